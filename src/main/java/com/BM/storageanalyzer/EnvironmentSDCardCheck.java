package com.BM.storageanalyzer;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the storage volumes to analyze: the primary shared storage, the system partition and every
 * other mounted volume.
 */
class EnvironmentSDCardCheck {

    /**
     * The order is fixed: the primary storage first, the system partition second, then the other
     * volumes in the order StorageManager lists them. The tests read devices by these indexes.
     */
    static ArrayList<Device> getDevices(Context context) {
        ArrayList<Device> devices = new ArrayList<>();
        devices.add(new Device(Environment.getExternalStorageDirectory().getPath(), true));
        Device system = new Device(Environment.getRootDirectory().getPath(), false);
        system.mType = "system";
        devices.add(system);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // The primary volume is already in the list from getExternalStorageDirectory. Volumes
            // in any state but mounted are dropped.
            if (volume.isPrimary() || !Environment.MEDIA_MOUNTED.equals(volume.getState()))
                continue;
            File directory;
            try {
                // Before Android 11 the volume's folder is only reachable through getPathFile.
                directory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? volume.getDirectory()
                        : (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
            } catch (Exception e) {
                // A volume whose folder cannot be resolved is left out, and the rest are still
                // listed.
                continue;
            }
            Device device = new Device(directory.getPath(), false);
            // Android tells a volume's kind only in its description, such as "SD card" or
            // "USB drive".
            String description = volume.getDescription(context).toUpperCase(Locale.ROOT);
            // A volume that is not removable counts as internal whatever its description says. USB
            // is tested before SD, so a description naming both gives "USB".
            if (!volume.isRemovable())
                device.mType = "internal";
            else if (description.contains("USB"))
                device.mType = "USB";
            else if (description.contains("SD"))
                device.mType = "MicroSD";
            devices.add(device);
        }
        return devices;
    }

    /**
     * A storage volume's root folder, with the volume's kind and its used and total sizes in bytes.
     */
    static class Device extends File {
        /**
         * A removable volume whose description names neither USB nor SD keeps this value.
         */
        String mType = "unknown";
        long usedSize;
        long totalsize;
        private final boolean primary;

        Device(String path, boolean primary) {
            super(path);
            this.primary = primary;
            usedSize = UtilityClass.getUsedMemorySize(this);
            totalsize = UtilityClass.getTotalMemorySize(this);
        }

        boolean isPrimary() {
            return primary;
        }

        String getType() {
            return mType;
        }
    }
}
