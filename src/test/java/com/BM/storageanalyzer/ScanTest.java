package com.BM.storageanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        for (DataModel model : FileSystemStructure.Roots)
            if (model.getPath().equals(root.getPath()))
                primary = model;
        assertTrue(primary.isRoot());
        // Every file and folder counts with its own length.
        long total;
        try (Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
            total = paths.mapToLong(path -> path.toFile().length()).sum();
        }
        assertEquals(total, primary.getSize());
        assertEquals(4, primary.getChildren().size());
    }
}
