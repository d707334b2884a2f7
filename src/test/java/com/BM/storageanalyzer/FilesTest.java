/*
 * Exercises the Files page of OutputActivity on AppRun's tree: browsing by size, opening files
 * through the app's content provider, selecting and deleting rows, and rebinding rows. Helpers
 * find rows through FilesFragment's ChildrenData and scroll them into view so RecyclerView binds a
 * holder, then read its views. touch and deleteSelection drive the selection tracker and the
 * confirm dialog as a user would. Each test starts from AppRun.output, so the scan has finished
 * before any check.
 */
package com.BM.storageanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 3, 4 and 5: browse, open, select and delete on the Files tab. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /** The bound row that shows name, scrolled into view. */
    static MyAdapter.MyViewHolder holder(OutputActivity activity, String name) {
        // A row's position is its index in ChildrenData. Scrolling there and idling makes
        // RecyclerView bind it, since only rows in view have holders. A name not listed fails with
        // an AssertionError.
        FilesFragment files = (FilesFragment) activity.pageAdapter.getFilesFragment();
        RecyclerView list = activity.findViewById(R.id.recycler_view_files);
        for (int i = 0; i < files.ChildrenData.size(); i++)
            if (files.ChildrenData.get(i).getName().equals(name)) {
                list.scrollToPosition(i);
                AppRun.idle();
                return (MyAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        throw new AssertionError(name + " is not listed");
    }

    static View row(OutputActivity activity, String name) {
        return holder(activity, name).view;
    }

    static List<String> names(OutputActivity activity) {
        List<String> names = new ArrayList<>();
        // Names are read from bound rows in ChildrenData order, so this checks both the sort and
        // what each row shows.
        for (DataModel model : ((FilesFragment) activity.pageAdapter.getFilesFragment()).ChildrenData)
            names.add(holder(activity, model.getName()).name.getText().toString());
        return names;
    }

    static String text(OutputActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Touches a row through its list, held for the given time: 0 taps, 1000 long-presses. */
    static void touch(OutputActivity activity, String name, long heldMillis) {
        View row = row(activity, name);
        RecyclerView list = (RecyclerView) row.getParent();
        // The row's centre in the list's own space, since getX and getY are relative to the
        // parent.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock by the hold time lets 1000 ms pass the long-press
        // timeout, which starts selection; 0 ms gives a plain tap.
        ShadowLooper.idleMainLooper(heldMillis, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    /** Taps the delete icon and confirms. */
    static void deleteSelection(OutputActivity activity) {
        activity.findViewById(R.id.delete).performClick();
        AppRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    static int icon(OutputActivity activity, String name) {
        ImageView thumb = holder(activity, name).thumb;
        // Icons compare by the resource id the thumbnail's drawable was created from.
        return shadowOf(thumb.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browsesFoldersSortedBySize() throws Exception {
        File root = AppRun.tree();
        OutputActivity activity = AppRun.output();
        // Music counts its own length plus 6000 + 1000. The total adds Documents with 2500, photo
        // and notes with 400 + 100, and the root's own length.
        long music = new File(root, "Music").length() + 7000;
        long total = music + new File(root, "Documents").length() + 2500 + 500 + root.length();
        // Free and used come from the StatFs figures: 400 blocks free, and 1000 − 400 = 600 used.
        assertEquals("Free:\n" + Formatter.formatShortFileSize(activity, AppRun.FREE), text(activity, R.id.free));
        assertEquals("Used:\n" + Formatter.formatShortFileSize(activity, AppRun.TOTAL - AppRun.FREE), text(activity, R.id.used));
        assertEquals("This folder:\n" + Formatter.formatShortFileSize(activity, total), text(activity, R.id.this_folder));
        assertEquals(List.of("Music", "Documents", "photo.jpg", "notes.unknownext"), names(activity));
        MyAdapter.MyViewHolder musicRow = holder(activity, "Music");
        assertEquals(Formatter.formatShortFileSize(activity, music), musicRow.size.getText().toString());
        // The percentage rounds up. With folder lengths of 0, 7000 × 100 / 10000 gives 70%.
        assertEquals((int) Math.ceil(music * 100.0 / total) + "%", musicRow.percentage.getText().toString());
        assertEquals(R.drawable.ic_folder_black_24dp, icon(activity, "Music"));
        // An unknown extension gets the plain file icon, while folders, mp3 and mp4 each get their
        // own.
        assertEquals(R.drawable.ic_insert_drive_file_black_24dp, icon(activity, "notes.unknownext"));

        row(activity, "Music").performClick();
        assertEquals(new File(root, "Music").getPath(), text(activity, R.id.current_folder));
        assertEquals(List.of("song.mp3", "clip.mp4"), names(activity));
        assertEquals(R.drawable.ic_audiotrack_black_24dp, icon(activity, "song.mp3"));
        assertEquals(R.drawable.ic_video_library_black_24dp, icon(activity, "clip.mp4"));

        // Back returns to the parent folder in the same order.
        activity.findViewById(R.id.back).performClick();
        assertEquals(root.getPath(), text(activity, R.id.current_folder));
        assertEquals(List.of("Music", "Documents", "photo.jpg", "notes.unknownext"), names(activity));
    }

    @Test
    public void opensAFileThroughTheProviderOrSaysNoAppTakesIt() throws Exception {
        File root = AppRun.tree();
        OutputActivity activity = AppRun.output();
        // A viewer that takes PDFs by content URI only, so the file URI is refused first.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // With activity checking on, starting an intent that no activity resolves throws. So
        // photo.jpg, which no viewer takes, ends in the toast.
        shadowOf(app).checkActivities(true);

        row(activity, "Documents").performClick();
        assertEquals(R.drawable.ic_picture_as_pdf_black_24dp, icon(activity, "report.pdf"));
        row(activity, "report.pdf").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The PDF reaches the viewer as a content URI from the app's provider, typed
        // application/pdf and with read permission granted.
        Uri uri = opened.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.BM.storageanalyzer.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Documents/report.pdf"));
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        activity.findViewById(R.id.back).performClick();
        row(activity, "photo.jpg").performClick();
        assertEquals("Couldn't find an application to open this file", ShadowToast.getTextOfLatestToast());
        // A failed open leaves the browser in the root folder.
        assertEquals(root.getPath(), text(activity, R.id.current_folder));
    }

    @Test
    public void deletesTheSelectionAndFreesItsSize() throws Exception {
        File root = AppRun.tree();
        OutputActivity activity = AppRun.output();
        DataModel rootModel = ((FilesFragment) activity.pageAdapter.getFilesFragment()).ChildrenData.get(0).getParent();
        long before = rootModel.getSize();
        // A long press starts selection on photo.jpg, and in selection mode a plain tap adds
        // notes.unknownext.
        touch(activity, "photo.jpg", 1000);
        touch(activity, "notes.unknownext", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete).getVisibility());
        // While selecting, every row shows its checkbox, checked only for selected rows.
        assertTrue(holder(activity, "Music").checkBox.isShown());
        assertTrue(holder(activity, "notes.unknownext").checkBox.isChecked());
        assertFalse(holder(activity, "Music").checkBox.isChecked());

        deleteSelection(activity);
        assertFalse(new File(root, "photo.jpg").exists());
        assertFalse(new File(root, "notes.unknownext").exists());
        assertEquals(List.of("Music", "Documents"), names(activity));
        // Deleting 400 + 100 bytes lowers the root size by 500, and the header and toast report
        // the same amount. Selection then ends, hiding the delete icon.
        assertEquals(before - 500, rootModel.getSize());
        assertEquals("This folder:\n" + Formatter.formatShortFileSize(activity, before - 500), text(activity, R.id.this_folder));
        assertEquals("Congratulations! You have freed " + Formatter.formatShortFileSize(activity, 500), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void keepsAnEntryThatCannotBeDeleted() throws Exception {
        File root = AppRun.tree();
        File locked = new File(root, "locked");
        locked.mkdir();
        // A name that is not valid text: java.io.File cannot name it, so it cannot delete it.
        assertEquals(0, new ProcessBuilder("sh", "-c", "touch \"$(printf '\\377')\"").directory(locked).start().waitFor());
        OutputActivity activity = AppRun.output();
        DataModel rootModel = ((FilesFragment) activity.pageAdapter.getFilesFragment()).ChildrenData.get(0).getParent();
        long before = rootModel.getSize();
        // The back arrow first leaves selection mode, staying in the folder.
        touch(activity, "locked", 1000);
        activity.findViewById(R.id.back).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete).getVisibility());
        assertEquals(root.getPath(), text(activity, R.id.current_folder));
        // Selected again and deleted, the folder survives. A toast names it, its row stays and the
        // root size is unchanged.
        touch(activity, "locked", 1000);
        deleteSelection(activity);
        assertTrue(locked.exists());
        assertEquals("Couldn't delete locked", ShadowToast.getTextOfLatestToast());
        assertTrue(names(activity).contains("locked"));
        assertEquals(before, rootModel.getSize());
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewItemsLook() throws Exception {
        File root = AppRun.storage();
        for (String name : new String[]{"a.bin", "b.bin", "c.bin"})
            AppRun.file(root, "Big/" + name, 30000);
        File photo = AppRun.file(root, "photo.jpg", 10);
        OutputActivity activity = AppRun.output();
        // Small shares show colorSecondary, larger ones primaryText.
        int plain = activity.getColor(R.color.primaryText), low = activity.getColor(R.color.colorSecondary);
        assertEquals(low, holder(activity, "photo.jpg").percentage.getCurrentTextColor());
        // Big's row shows a.bin, a third, inside Big, then Big again, over half.
        row(activity, "Big").performClick();
        assertEquals(low, holder(activity, "a.bin").percentage.getCurrentTextColor());
        activity.findViewById(R.id.back).performClick();
        assertEquals(plain, holder(activity, "Big").percentage.getCurrentTextColor());

        // The photo's row is bound to Big before the photo's thumbnail is ready.
        MyAdapter adapter = (MyAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view_files)).getAdapter();
        // photo.jpg sits at position 1, below Big. Clearing PathThumbHashMap makes its thumbnail
        // be made again, which finishes later.
        MyAdapter.MyViewHolder recycled = holder(activity, "photo.jpg");
        adapter.PathThumbHashMap.clear();
        adapter.onBindViewHolder(recycled, 1);
        // Binding the photo starts its thumbnail, then rebinding the holder to Big at once happens
        // before that thumbnail is ready.
        adapter.onBindViewHolder(recycled, 0);
        // Waits until the thumbnail is cached, then idles so any posted update runs. The holder
        // must still show Big's folder icon.
        AppRun.waitFor(() -> adapter.PathThumbHashMap.containsKey(photo.getPath()));
        AppRun.idle();
        assertEquals(R.drawable.ic_folder_black_24dp, shadowOf(recycled.thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletesALinkButNotTheFolderItLeadsTo() throws Exception {
        File root = AppRun.tree();
        // The link's target is a temp directory outside the scanned storage.
        File elsewhere = Files.createTempDirectory("elsewhere").toFile();
        File kept = AppRun.file(elsewhere, "kept.txt", 10);
        Files.createSymbolicLink(new File(root, "Documents/link").toPath(), elsewhere.toPath());
        OutputActivity activity = AppRun.output();
        touch(activity, "Documents", 1000);
        // Deleting Documents removes the link inside it without following it, so kept.txt
        // survives.
        deleteSelection(activity);
        assertFalse(new File(root, "Documents").exists());
        assertTrue(kept.exists());
    }
}
