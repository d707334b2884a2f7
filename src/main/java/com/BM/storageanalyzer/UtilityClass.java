/*
 * Reports free, total and used bytes of the filesystem that holds a path, formats one size as a
 * rounded-up percentage of another, deletes a file tree, and builds DataModel trees whose node
 * sizes add up to their parent's. AnalyzeStorage walks a directory recursively and sums sizes from
 * the leaves up. AnalyzeCache builds a "/data" root with one node per installed package, each
 * split into code, cache and data children. On API 26 and later it reads the sizes directly from
 * StorageStatsManager. Below that it calls getPackageSizeInfo through reflection, whose callbacks
 * arrive later, so it blocks until every expected package node has been collected.
 */
package com.BM.storageanalyzer;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class UtilityClass {

    static int clicks;


    /**
     * Free space is the blocks usable by apps times the block size, e.g. 1000 blocks of 4096 bytes
     * give 4,096,000 bytes.
     */
    static long getAvailableMemorySize(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Capacity is block count times block size, e.g. 2000 blocks of 4096 bytes give 8,192,000
     * bytes.
     */
    static long getTotalMemorySize(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Used is capacity minus available, so free blocks that apps cannot use count as used. With
     * the figures above this gives 8,192,000 - 4,096,000 = 4,096,000. Each call makes its own
     * StatFs reading.
     */
    static long getUsedMemorySize(File path)
    {
        long totalSize =  getTotalMemorySize(path);
        long availableSize = getAvailableMemorySize(path);
        return totalSize - availableSize;
    }

    /**
     * Rounds up to a whole percent, e.g. 1 of 3 gives 33.33, then 34, then "34%". Only 0 over 0
     * gives NaN, which is shown as "0%". A nonzero size over zero is infinite and is passed to the
     * formatter unchanged.
     */
    static String CalculatePercentage (long SelectedSize, long ROOTSize) {
        Double percentage = Math.ceil(((double)SelectedSize/ROOTSize)*100);
        if (Double.isNaN(percentage)) {
            percentage = 0.0;
        }
            return String.format(Locale.getDefault(), "%.0f%%", percentage);
    }

    /**
     * Goes depth first, removing children before their directory, because File.delete removes only
     * empty directories.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            try{
                // listFiles() returns null for an unreadable directory; the exception that follows
                // is swallowed, so deletion then goes on with the directory itself, which fails if
                // it still has children. A link to a folder is not entered: only the link goes.
                if (fileOrDirectory.getCanonicalFile().equals(new File(fileOrDirectory.getParentFile().getCanonicalFile(), fileOrDirectory.getName())))
                    for (File child : fileOrDirectory.listFiles()) {
                        DeleteRecursive(child);
                    }
            }catch (Exception e)
            {}
            }
        // If the plain delete fails, the retry works on the canonical path, so for a link it acts
        // on the file the link resolves to.
        if (!fileOrDirectory.delete()) {
            try {
                fileOrDirectory.getCanonicalFile().delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the tree depth first and gives each child a back-link to its node. A directory's size
     * is its own entry length plus the sizes of all its children, e.g. an entry of 4096 with files
     * of 100 and 200 gives 4396.
     */
    static DataModel AnalyzeStorage (Context context, File dir) {
        long size = dir.length();
        File[] allFiles = dir.listFiles();
        DataModel root = new DataModel(context, dir);
        // Plain files and directories that cannot be listed become leaves with an empty child
        // list, so callers can always iterate the children.
        if (dir.isFile() || allFiles == null) {
            root.setSize(size);
            root.setChildren(new ArrayList<DataModel>());
            return root;
        }
        ArrayList<DataModel> children = new ArrayList<>();
        for (File item : allFiles) {
            DataModel childNode = AnalyzeStorage(context, item);
            childNode.setParent(root);
            children.add(childNode);
            size += childNode.getSize();
        }
        root.setChildren(children);
        root.setSize(size);
        return root;
    }

    /**
     * Returns a root marked with setRoot whose size is the sum of all package totals collected.
     */
    static DataModel AnalyzeCache (Context context) {
        File directory = new File("/data");
        DataModel root = new DataModel(context, directory);
        // Package sizes may come in on several binder threads at once, so the lists are synchronized.
        List<DataModel> allChildren = Collections.synchronizedList(new ArrayList<DataModel>());
        List<Long> allSize = Collections.synchronizedList(new ArrayList<Long>());
        root.setRoot();
        final PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> applicationList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        // Counts the package nodes still expected. Each failed package lowers it so that the wait
        // at the end can finish.
        int packageCount = applicationList.size();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storage = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            // obtain the primary storage entry - the first entry of getStorageVolumes
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = sm.getStorageVolumes();
                UserHandle uh = android.os.Process.myUserHandle();
                String uuid = volumes.get(0).getUuid();
                // A null UUID marks the built-in volume, which the stats service addresses as
                // UUID_DEFAULT.
                UUID volumeUuid = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
            // package identifiers for the list of packages on the device
            for (ApplicationInfo app : applicationList) {
                try {
                    // A package whose stats cannot be read, for example when usage access has not
                    // been granted, falls through to the catch and gets no node.
                    StorageStats stats = storage.queryStatsForPackage(volumeUuid, app.packageName, uh);
                    DataModel packageFolder = new DataModel(context, new File("/data/" + app.packageName));
                    // The package total is cache plus data plus app bytes, e.g. 2 MB + 5 MB + 10
                    // MB = 17 MB, and the three child nodes below carry those same parts. The data
                    // bytes include the cache, so the cache is taken out of them.
                    long cache = stats.getCacheBytes(), data = stats.getDataBytes() - cache, apk = stats.getAppBytes(), total = cache + data + apk;
                    packageFolder.setSize(total);
                    ArrayList<DataModel> children = new ArrayList<>();
                    // On this path the child names are fixed strings, unlike the string resources
                    // used below API 26.
                    DataModel APKFile = new DataModel(context, new File("/data/" + app.packageName + '/' + "apk-file"));
                    APKFile.setParent(packageFolder);
                    APKFile.setSize(apk);
                    DataModel CACHEFile = new DataModel(context, new File("/data/" + app.packageName + "/Cache"));
                    CACHEFile.setParent(packageFolder);
                    CACHEFile.setSize(cache);
                    DataModel DATAFile = new DataModel(context, new File("/data/" + app.packageName + "/Data"));
                    DATAFile.setParent(packageFolder);
                    DATAFile.setSize(data);
                    children.add(APKFile);
                    children.add(CACHEFile);
                    children.add(DATAFile);
                    // The package total is also kept in allSize so the root can be summed without
                    // walking the tree again.
                    allSize.add(packageFolder.getSize());
                    packageFolder.setChildren(children);
                    packageFolder.setParent(root);
                    allChildren.add(packageFolder);
                } catch (Exception e) {
                    // Keeps the expected count equal to the number of nodes actually added.
                    packageCount--;
                    e.printStackTrace();
                }
            }
        } else {
                try {
                    // The method is looked up by name at run time. If the lookup fails, the error
                    // is only logged and no package is queried.
                    Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    for (ApplicationInfo app : applicationList) {
                        try {
                            // invoke returns at once. The observer runs later on a binder thread
                            // with the sizes.
                            method.invoke(packageManager, app.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
                                    DataModel packageFolder = new DataModel(context, new File("/data/" + app.packageName));
                                    // The package total is the sum of the three reported fields,
                                    // and the three children below carry those same parts.
                                    packageFolder.setSize(pStats.codeSize + pStats.cacheSize + pStats.dataSize);
                                    ArrayList<DataModel> children = new ArrayList<>();
                                    DataModel APKFile = new DataModel(context, new File("/data/" + app.packageName + "/" + context.getString(R.string.apk_file)));
                                    APKFile.setParent(packageFolder);
                                    APKFile.setSize(pStats.codeSize);
                                    DataModel CACHEFile = new DataModel(context, new File("/data/" + app.packageName + "/" + context.getString(R.string.cache_files)));
                                    CACHEFile.setParent(packageFolder);
                                    CACHEFile.setSize(pStats.cacheSize);
                                    DataModel DATAFile = new DataModel(context, new File("/data/" + app.packageName + "/" + context.getString(R.string.data_files)));
                                    DATAFile.setParent(packageFolder);
                                    DATAFile.setSize(pStats.dataSize);
                                    children.add(APKFile);
                                    children.add(CACHEFile);
                                    children.add(DATAFile);
                                    // allSize is filled before allChildren, so by the time the
                                    // wait sees the last child its size has already been added.
                                    allSize.add(packageFolder.getSize());
                                    packageFolder.setChildren(children);
                                    packageFolder.setParent(root);
                                    allChildren.add(packageFolder);
                                }
                            });
                        } catch (Exception e) {
                            // Counts down for a package whose call threw, because no callback will
                            // come for it.
                            packageCount--;
                        }
                    }
                } catch (Exception e) {
                    Log.e("exception: ", e.getMessage());
                }
            }
        // wait until every package has reported its sizes
        while (allChildren.size() < packageCount) ;
        // Copies the synchronized list into a plain ArrayList after all packages are in.
        root.setChildren(new ArrayList<>(allChildren));
        long total = 0;
        // Adds up the package totals, e.g. packages of 17 MB and 3 MB give a root of 20 MB.
        for (long s : allSize)
            total += s;
        root.setSize(total);
        return root;
    }
}
