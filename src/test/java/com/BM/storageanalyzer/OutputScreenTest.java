/*
 * Robolectric tests of the output screen that OutputActivity shows after a scan. The first test
 * checks the drawer's menu groups, its header, the two tabs and the hidden banner. The second test
 * drives the Back key, first to close the drawer and then to leave a folder. In each test,
 * AppRun.tree builds a storage tree before AppRun.output opens the screen, so the header and the
 * folder label can be compared with that tree's root path.
 */
package com.BM.storageanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Job 2, the output screen, and job 9, the Back key. */
@RunWith(RobolectricTestRunner.class)
public class OutputScreenTest {
    @Test
    public void showsTheDrawerHeaderAndTabs() throws Exception {
        File root = AppRun.tree();
        OutputActivity activity = AppRun.output();
        // The screen is expected to open with the drawer already shown. This is why the second
        // test has to close it before it can reach the file rows.
        assertTrue(activity.mDrawerLayout.isDrawerOpen(activity.navigationView));
        Menu menu = activity.navigationView.getMenu();
        assertEquals("internal storage", menu.getItem(0).getTitle());
        Menu internal = menu.getItem(0).getSubMenu();
        assertEquals(3, internal.size());
        assertEquals("device storage", internal.getItem(0).getTitle());
        assertEquals("system", internal.getItem(1).getTitle());
        assertEquals("cache", internal.getItem(2).getTitle());
        assertEquals("external storages", menu.getItem(1).getTitle());
        // The header names the primary volume and shows the same path that AppRun.tree returned as
        // the root.
        assertEquals("device storage", activity.navVolumeName.getText().toString());
        assertEquals(root.getPath(), activity.navVolumePath.getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals("Files", tabs.getTabAt(0).getText());
        assertEquals("Chart", tabs.getTabAt(1).getText());
        // The ad stand-in reports no fill, and the banner hides.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void backKeyClosesTheDrawerThenGoesUp() throws Exception {
        File root = AppRun.tree();
        OutputActivity activity = AppRun.output();
        // With the drawer open, this first Back is expected only to start closing the drawer,
        // which the assertion after the frame loop checks.
        activity.onBackPressed();
        // Robolectric draws no frames: the drawer's slide is driven here, a frame at a time.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's slide by one step. Sixty frames of 16 ms each
            // give 960 ms, which the test expects to be enough for the drawer to finish closing.
            activity.mDrawerLayout.computeScroll();
        }
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.navigationView));
        FilesTest.row(activity, "Music").performClick();
        TextView folder = activity.findViewById(R.id.current_folder);
        assertEquals(new File(root, "Music").getPath(), folder.getText().toString());
        // Now that the drawer is closed, Back is expected to leave Music for its parent.
        // AppRun.idle is called before the label is read again.
        activity.onBackPressed();
        AppRun.idle();
        assertEquals(root.getPath(), folder.getText().toString());
    }
}
