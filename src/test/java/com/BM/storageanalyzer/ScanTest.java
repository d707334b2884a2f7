/*
 * Robolectric tests of the scan that MainActivity runs at start. The first test checks that the
 * scan fills FileSystemStructure.Roots with the primary storage and hands over to OutputActivity.
 * The second test walks through the storage permission answers: a refusal that may be asked again,
 * a grant, and a final refusal. Roots is static, so the second test clears it first, which lets it
 * show that nothing is scanned before permission is given.
 */
package com.BM.storageanalyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

/** Job 1: the scan at start. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Test
    public void scansThePrimaryStorageAndOpensTheOutputScreen() throws Exception {
        File root = AppRun.tree();
        Intent intent = AppRun.scan();
        assertEquals(OutputActivity.class.getName(), intent.getComponent().getClassName());
        DataModel primary = null;
        // The primary root is found by matching its path among all scanned roots. If none matches,
        // primary stays null and the next assertion throws.
        for (DataModel model : FileSystemStructure.Roots)
            if (model.getPath().equals(root.getPath()))
                primary = model;
        assertTrue(primary.isRoot());
        // Every file and folder counts with its own length.
        long total;
        // The expected size is summed independently with Files.walk. Files.walk includes the root
        // folder itself, so each folder's own length counts as well as each file's. The stream is
        // closed by try-with-resources.
        try (Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
            total = paths.mapToLong(path -> path.toFile().length()).sum();
        }
        assertEquals(total, primary.getSize());
        // Four entries directly under the root are expected from the tree that AppRun.tree writes.
        assertEquals(4, primary.getChildren().size());
    }

    @Test
    public void asksForStorageAgainWhenDeniedAndScansOnceGiven() throws Exception {
        AppRun.tree();
        FileSystemStructure.Roots.clear();
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        assertArrayEquals(storage, shadowOf(start.get()).getLastRequestedPermission().requestedPermissions);
        assertTrue(FileSystemStructure.Roots.isEmpty());

        // Denied once: the app's data stays and the question comes again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[1], true);
        // The denial is handed straight to onRequestPermissionsResult with request code 1. The
        // rationale flag for the write permission is true at this point, which the test treats as
        // a refusal that can still be asked again.
        start.get().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppRun.idle();
        // For this kind of denial, the app's data must not be cleared, and the same pair of
        // permissions must be requested again.
        assertFalse(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
        assertArrayEquals(storage, shadowOf(start.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(storage);
        start.get().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The test waits until Roots holds at least one entry per device from
        // EnvironmentSDCardCheck. Only then does it idle and check which activity was started.
        int devices = EnvironmentSDCardCheck.getDevices(app).size();
        AppRun.waitFor(() -> FileSystemStructure.Roots.size() >= devices);
        AppRun.idle();
        assertEquals(OutputActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Denied for good: the app closes.
        shadowOf(app).denyPermissions(storage);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[1], false);
        // A fresh MainActivity is built because the first one has already started OutputActivity.
        // This one is answered with a denial while the rationale flag is false.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(again.isFinishing());
    }
}
