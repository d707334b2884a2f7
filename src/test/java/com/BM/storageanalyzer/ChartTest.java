/*
 * Drives the pie chart on the second page of OutputActivity and the drawer's volume switch, on
 * AppRun's tree and on an added memory card. Helpers flip the pager to the chart, read slice
 * labels and tap a slice by searching for a point that maps to it. One test drills into a folder,
 * taps a file and goes back. The other picks the card before the chart page was shown and checks
 * that both pages follow it.
 */
package com.BM.storageanalyzer;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 6, the Chart tab, and job 7, switching the volume. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    static PieChart showChart(OutputActivity activity) {
        // Jumping to page 1 without animation and idling lets the chart's fragment be created and
        // laid out before the lookup.
        activity.viewpager.setCurrentItem(1, false);
        AppRun.idle();
        return activity.findViewById(R.id.chart);
    }

    static List<String> labels(PieChart chart) {
        List<String> labels = new ArrayList<>();
        for (PieEntry entry : chart.getData().getDataSet().getEntries())
            labels.add(entry.getLabel().split("\n")[0]);
        return labels;
    }

    /** Taps the chart at a point of the slice with the given label. */
    static void tap(PieChart chart, String label) {
        int index = labels(chart).indexOf(label);
        // Probes every 4 pixels for a point whose highlight has the slice's index. An unknown
        // label gives index −1, matches nothing and ends in the AssertionError.
        for (int y = 0; y < chart.getHeight(); y += 4)
            for (int x = 0; x < chart.getWidth(); x += 4)
                if (chart.getHighlightByTouchPoint(x, y) != null && chart.getHighlightByTouchPoint(x, y).getIndex() == index) {
                    long now = SystemClock.uptimeMillis();
                    // A down and an up at the same point and time make a tap.
                    chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                    AppRun.idle();
                    return;
                }
        throw new AssertionError("no slice " + label);
    }

    @Test
    public void showsSlicesOverOnePercentAndAnswersTaps() throws Exception {
        File root = AppRun.tree();
        OutputActivity activity = AppRun.output();
        PieChart chart = showChart(activity);
        DataModel rootModel = ((FilesFragment) activity.pageAdapter.getFilesFragment()).ChildrenData.get(0).getParent();
        // notes.unknownext is 1% of the folder, so it gets no slice.
        assertEquals(List.of("Music", "Documents", "photo.jpg"), labels(chart));
        // The centre text is the shown folder's total, here the root model's size.
        assertEquals(Formatter.formatShortFileSize(activity, rootModel.getSize()), chart.getCenterText().toString());

        tap(chart, "Music");
        File music = new File(root, "Music");
        assertEquals(List.of("song.mp3", "clip.mp4"), labels(chart));
        // Music's centre total is its own length plus 6000 + 1000, and its path fills the info
        // line.
        assertEquals(Formatter.formatShortFileSize(activity, music.length() + 7000), chart.getCenterText().toString());
        assertEquals(music.getPath(), FilesTest.text(activity, R.id.file_info));

        tap(chart, "song.mp3");
        // A file slice only fills the info line with the upper-case name and size, and the chart
        // stays on Music.
        assertEquals("SONG.MP3 " + Formatter.formatShortFileSize(activity, 6000), FilesTest.text(activity, R.id.file_info));
        assertEquals(List.of("song.mp3", "clip.mp4"), labels(chart));

        activity.findViewById(R.id.back_chart).performClick();
        assertEquals(List.of("Music", "Documents", "photo.jpg"), labels(chart));
        assertEquals(Formatter.formatShortFileSize(activity, rootModel.getSize()), chart.getCenterText().toString());
        assertEquals(root.getPath(), FilesTest.text(activity, R.id.file_info));
    }

    @Test
    public void drawerPickShowsTheVolumeInBothTabs() throws Exception {
        AppRun.tree();
        // The card is a removable, non-primary volume described as an SD card. The drawer lists it
        // first in its second group as memory card.
        File card = EnvironmentSDCardCheckTest.volume("card", "SD card", false, true, Environment.MEDIA_MOUNTED);
        AppRun.file(card, "big.bin", 3000);
        AppRun.file(card, "small.bin", 1000);
        OutputActivity activity = AppRun.output();
        MenuItem entry = activity.navigationView.getMenu().getItem(1).getSubMenu().getItem(0);
        assertEquals("memory card", entry.getTitle());

        // Picked at launch, before the Chart tab was ever shown.
        activity.onNavigationItemSelected(entry);
        View loading = activity.findViewById(R.id.loading_fragments);
        // Loading shows at once and hides when the card's scan ends. Rows then come largest first:
        // 3000 before 1000.
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppRun.waitFor(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals(card.getPath(), FilesTest.text(activity, R.id.current_folder));
        assertEquals(List.of("big.bin", "small.bin"), FilesTest.names(activity));
        assertEquals("memory card", activity.navVolumeName.getText().toString());
        assertEquals(card.getPath(), activity.navVolumePath.getText().toString());

        // Although the chart page is shown only now, it builds from the card, not the primary
        // storage.
        PieChart chart = showChart(activity);
        assertEquals(List.of("big.bin", "small.bin"), labels(chart));
        assertEquals(card.getPath(), FilesTest.text(activity, R.id.file_info));
    }
}
