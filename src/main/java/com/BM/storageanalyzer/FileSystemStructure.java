package com.BM.storageanalyzer;

import java.util.ArrayList;

class FileSystemStructure {
    /**
     * Shared static state for the whole process; ChartFragment looks up its root in Roots by path.
     */
    static EnvironmentSDCardCheck.Device currentRoot;
    static ArrayList<DataModel> Roots = new ArrayList<>();
    static boolean InCacheMode = false;

    FileSystemStructure() {
    }
}
