package com.BM.storageanalyzer;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Starts the app in Robolectric as a user would: copies the folder named by the system property
 * "tree" into the primary storage (or writes a small tree when none is given), starts MainActivity
 * and prints what the output screen shows. The README's start command runs it; the tests leave it
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws IOException {
        String tree = System.getProperty("tree");
        // A missing or empty property falls back to the small tree.
        if (tree == null || tree.isEmpty()) {
            AppRun.tree();
        } else {
            Path from = new File(tree).toPath(), to = AppRun.storage().toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator)
                    if (!path.equals(from))
                        Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
        OutputActivity activity = AppRun.output();
        System.out.println("Drawer:");
        Menu menu = activity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem group = menu.getItem(i);
            System.out.println("  " + group.getTitle());
            // Each top item must have a submenu; for one without, getSubMenu gives null here.
            for (int j = 0; j < group.getSubMenu().size(); j++)
                System.out.println("    " + group.getSubMenu().getItem(j).getTitle());
        }
        System.out.println("Header: " + activity.navVolumeName.getText() + " " + activity.navVolumePath.getText());
        System.out.println("Files tab: " + ((TextView) activity.findViewById(R.id.current_folder)).getText());
        for (int id : new int[]{R.id.free, R.id.used, R.id.this_folder})
            System.out.println("  " + ((TextView) activity.findViewById(id)).getText().toString().replace("\n", " "));
        for (DataModel row : ((FilesFragment) activity.pageAdapter.getFilesFragment()).ChildrenData)
            System.out.printf("  %-30s %10s %5s%n", row.getName(), row.getHRSize(), row.getPercentage());
    }
}
