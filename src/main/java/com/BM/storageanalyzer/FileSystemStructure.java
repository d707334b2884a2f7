package com.BM.storageanalyzer;

import java.util.concurrent.CopyOnWriteArrayList;

class FileSystemStructure {
    /**
     * Shared static state for the whole process; ChartFragment looks up its root in Roots by path.
     * The scan threads append to Roots while other threads read it, hence a list safe for that.
     */
    static EnvironmentSDCardCheck.Device currentRoot;
    static CopyOnWriteArrayList<DataModel> Roots = new CopyOnWriteArrayList<>();
    static boolean InCacheMode = false;

    FileSystemStructure() {
    }
}
