package com.BM.storageanalyzer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.LockSupport;

/** Plays the phone and its user: storage with a folder tree, granted permissions, the app started. */
class AppRun {
    /** The primary storage's StatFs figures: 1000 blocks, 400 of them free. */
    static final long TOTAL = 1000L * ShadowStatFs.BLOCK_SIZE, FREE = 400L * ShadowStatFs.BLOCK_SIZE;

    /** The primary storage, emptied, with its StatFs figures. */
    static File storage() {
        File root = Environment.getExternalStorageDirectory();
        // Emptying the storage first keeps files left by an earlier test out of the sizes.
        UtilityClass.DeleteRecursive(root);
        root.mkdirs();
        // 1000 blocks, with 400 free and 400 available, match TOTAL and FREE.
        ShadowStatFs.registerStats(root, 1000, 400, 400);
        return root;
    }

    /**
     * Writes a tree into the primary storage: Music/song.mp3 (6000), Music/clip.mp4 (1000),
     * Documents/report.pdf (2500), photo.jpg (400), notes.unknownext (100); folders count 0 bytes
     * here.
     */
    static File tree() throws IOException {
        File root = storage();
        file(root, "Music/song.mp3", 6000);
        file(root, "Music/clip.mp4", 1000);
        file(root, "Documents/report.pdf", 2500);
        file(root, "photo.jpg", 400);
        file(root, "notes.unknownext", 100);
        return root;
    }

    static File file(File root, String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly size bytes without writing them.
            out.setLength(size);
        }
        return file;
    }

    /**
     * Starts MainActivity as the launcher does, with both storage permissions granted, waits for
     * every device's scan and returns the intent that MainActivity sent.
     */
    static Intent scan() {
        // These fields are static and outlive a test. Clearing Roots makes the wait below count
        // only this launch's roots.
        FileSystemStructure.Roots.clear();
        FileSystemStructure.InCacheMode = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The devices are counted before launch, and the scan is done once there is one root per
        // device.
        int devices = EnvironmentSDCardCheck.getDevices(app).size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> FileSystemStructure.Roots.size() >= devices);
        // This runs what the scan posted back, which includes starting the next screen.
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("MainActivity opened no screen", intent);
        return intent;
    }

    /** Scans, then opens the output screen from the intent MainActivity sent. */
    static OutputActivity output() {
        ActivityController<OutputActivity> controller = Robolectric.buildActivity(OutputActivity.class, scan()).setup();
        idle();
        return controller.get();
    }

    /** Runs what is due on the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean met();
    }

    /**
     * Waits about ten seconds at most for work on other threads, running the main thread
     * meanwhile. Robolectric's clock stands still here, so the wait counts parked intervals.
     */
    static void waitFor(Condition condition) {
        boolean met = condition.met();
        // 1000 rounds of 10 ms parks give the ten seconds.
        for (int i = 0; i < 1000 && !met; i++) {
            idle();
            LockSupport.parkNanos(10_000_000L);
            met = condition.met();
        }
        assertTrue("timed out", met);
    }
}
