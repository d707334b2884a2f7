/*
 * Checks the device list that getDevices builds from the primary storage, the system partition and
 * the volumes registered with the shadow StorageManager. volume() registers each volume over a
 * fresh folder in the app's cache directory. The test adds one volume of each kind, then compares
 * order, paths, types and the primary storage's StatFs sizes.
 */
package com.BM.storageanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

/** The storage volumes that the scan and the drawer run through. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentSDCardCheckTest {

    /** Adds a volume that Android lists, at a new folder of the given name. */
    static File volume(String name, String description, boolean primary, boolean removable, String state) {
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        path.mkdirs();
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(name, path, description, Process.myUserHandle(), state)
                .setIsPrimary(primary).setIsRemovable(removable).build());
        return path;
    }

    @Test
    public void listsPrimarySystemAndMountedVolumesTyped() {
        Application app = RuntimeEnvironment.getApplication();
        // AppRun.storage registers 1000 blocks, 400 free, for the primary root.
        File primary = AppRun.storage();
        // The loop skips the primary volume and, by its state, the unmounted one, so 2 + 4 = 6
        // devices are expected.
        volume("primary", "Internal shared storage", true, false, Environment.MEDIA_MOUNTED);
        File sd = volume("sd", "SanDisk SD card", false, true, Environment.MEDIA_MOUNTED);
        File usb = volume("usb", "Generic USB drive", false, true, Environment.MEDIA_MOUNTED);
        File other = volume("other", "Removable disk", false, true, Environment.MEDIA_MOUNTED);
        File inner = volume("inner", "Internal storage", false, false, Environment.MEDIA_MOUNTED);
        volume("gone", "SD card", false, true, Environment.MEDIA_UNMOUNTED);

        List<EnvironmentSDCardCheck.Device> devices = EnvironmentSDCardCheck.getDevices(app);
        assertEquals(6, devices.size());
        EnvironmentSDCardCheck.Device first = devices.get(0);
        assertTrue(first.isPrimary());
        assertEquals(primary.getPath(), first.getPath());
        assertEquals(AppRun.TOTAL, first.totalsize);
        // Used is total minus free: 1000 − 400 = 600 blocks.
        assertEquals(AppRun.TOTAL - AppRun.FREE, first.usedSize);
        assertFalse(devices.get(1).isPrimary());
        assertEquals("system", devices.get(1).mType);
        assertEquals(Environment.getRootDirectory().getPath(), devices.get(1).getPath());
        // Extra volumes follow system in registration order. A description with SD gives MicroSD,
        // USB gives USB, and neither leaves unknown. A non-removable volume is internal whatever
        // its description says.
        String[][] expected = {{sd.getPath(), "MicroSD"}, {usb.getPath(), "USB"}, {other.getPath(), "unknown"}, {inner.getPath(), "internal"}};
        for (int i = 0; i < expected.length; i++) {
            EnvironmentSDCardCheck.Device device = devices.get(i + 2);
            assertFalse(device.isPrimary());
            assertEquals(expected[i][0], device.getPath());
            assertEquals(expected[i][1], device.getType());
        }
    }
}
