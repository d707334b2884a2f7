/*
 * Orders data models by size, largest first, by comparing their sizes in reversed natural long
 * order.
 */
package com.BM.storageanalyzer;

import java.util.Collections;
import java.util.Comparator;

public class DataModelSizeComparator implements Comparator<DataModel> {
    private Comparator<Long> comparator = Collections.reverseOrder();

    @Override
    public int compare(DataModel c1, DataModel c2) {
        return this.comparator.compare(c1.getSize(), c2.getSize());
    }
}
