/*
 * Checks the apps view behind the drawer's third storage entry, using two packages installed with
 * fixed storage stats on the primary volume. Each test sets the usage-access app-op, opens
 * OutputActivity after a full scan through AppRun, picks the entry and waits for the loading view
 * to hide before reading rows. One test reads package and part sizes and the settings screen sent
 * on delete. The other follows the permission round trip: toast, settings request, a cancelled
 * answer, then an accepted one.
 */
package com.BM.storageanalyzer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

/** Job 8: the apps' storage behind the drawer's cache entry. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a package whose apk, cache and data take the given bytes on the primary volume; as
     * on a phone, the data bytes include the cache.
     */
    private void install(String name, long apk, long cache, long data) {
        // The package is installed with an ApplicationInfo of the same name, and its sizes are
        // filed separately with the stats manager below.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.codeBytes = apk;
        stats.cacheBytes = cache;
        stats.dataBytes = data;
        // Stats go under the UUID of the first listed storage volume, so a volume must be
        // registered before install runs, as phone() does. UUID.fromString fails if that UUID is
        // not in UUID form.
        UUID volume = UUID.fromString(app.getSystemService(StorageManager.class).getStorageVolumes().get(0).getUuid());
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(volume, name, Process.myUserHandle(), stats);
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app-op for this app's own uid and package. MODE_ALLOWED lets the
        // entry scan, and MODE_IGNORED makes it ask for access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static void pickCache(OutputActivity activity) {
        // The first drawer item holds a submenu whose entry at index 2 is the apps' storage and
        // whose entry at index 0 is the device's storage. The item goes straight to the activity's
        // listener.
        MenuItem cache = activity.navigationView.getMenu().getItem(0).getSubMenu().getItem(2);
        activity.onNavigationItemSelected(cache);
    }

    private static void waitForLoading(OutputActivity activity) {
        // The loading view turns INVISIBLE once the entry's content is shown; waitFor fails the
        // test if that takes about ten seconds.
        View loading = activity.findViewById(R.id.loading_fragments);
        AppRun.waitFor(() -> loading.getVisibility() == View.INVISIBLE);
    }

    @Before
    public void phone() throws Exception {
        AppRun.tree();
        // The primary volume is registered before the installs because install files their stats
        // under its UUID.
        EnvironmentSDCardCheckTest.volume("primary", "Internal shared storage", true, false, Environment.MEDIA_MOUNTED);
        // Music: apk 3000, cache 500, data 1500. Notes: apk 1000, cache 200, data 300.
        install("com.example.music", 3000, 500, 1500);
        install("com.example.notes", 1000, 200, 300);
    }

    @Test
    public void listsAppsPartsAndSendsDeleteToTheirSettings() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        OutputActivity activity = AppRun.output();
        pickCache(activity);
        waitForLoading(activity);
        assertEquals("/data", FilesTest.text(activity, R.id.current_folder));
        // Rows come largest first. Music is 3000 + 1500 = 4500 bytes and notes is 1000 + 300 =
        // 1300, so the cache, already inside data, is not added twice.
        assertEquals(List.of("com.example.music", "com.example.notes"), FilesTest.names(activity));
        assertEquals(Formatter.formatShortFileSize(activity, 4500), FilesTest.holder(activity, "com.example.music").size.getText().toString());
        assertEquals(Formatter.formatShortFileSize(activity, 1300), FilesTest.holder(activity, "com.example.notes").size.getText().toString());

        // A long press selects the notes row. Confirming the delete starts the app details
        // settings for that package, addressed by a package: URI.
        FilesTest.touch(activity, "com.example.notes", 1000);
        FilesTest.deleteSelection(activity);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), settings.getData());

        // Opening the music row lists its parts. Data shows 1500 − 500 = 1000, the data without
        // the cache, and Cache gets the plain file icon.
        FilesTest.row(activity, "com.example.music").performClick();
        assertEquals(List.of("apk-file", "Data", "Cache"), FilesTest.names(activity));
        assertEquals(Formatter.formatShortFileSize(activity, 1000), FilesTest.holder(activity, "Data").size.getText().toString());
        assertEquals(R.drawable.ic_insert_drive_file_black_24dp, FilesTest.icon(activity, "Cache"));
    }

    @Test
    public void asksForUsageAccessAndScansOnceItIsGiven() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        OutputActivity activity = AppRun.output();
        pickCache(activity);
        assertEquals(app.getString(R.string.give_appusage_permission), ShadowToast.getTextOfLatestToast());
        // The usage-access settings open after the toast was shown for a while.
        Intent[] asked = new Intent[1];
        // getNextStartedActivityForResult takes one intent off the queue per call, so this polls
        // until the usage-access request appears. The one-element array carries it out of the
        // lambda, which can capture only effectively final locals.
        AppRun.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            return next != null && Settings.ACTION_USAGE_ACCESS_SETTINGS.equals((asked[0] = next.intent).getAction());
        });

        // A cancelled answer leaves access off: the activity toasts that it cannot go on, and the
        // loading view stays hidden.
        shadowOf(activity).receiveResult(asked[0], Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.cannot_access_without_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_fragments).getVisibility());
        // The user picks the device's storage instead, and it loads.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(0).getSubMenu().getItem(0));
        waitForLoading(activity);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), FilesTest.text(activity, R.id.current_folder));

        // Access is granted before the OK result arrives, so picking the entry again lists both
        // apps.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(asked[0], Activity.RESULT_OK, null);
        pickCache(activity);
        waitForLoading(activity);
        assertEquals(List.of("com.example.music", "com.example.notes"), FilesTest.names(activity));
    }
}
