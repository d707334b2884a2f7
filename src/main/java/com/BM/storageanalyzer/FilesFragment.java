/*
 * Lets the user browse the scanned folder tree of one storage root, see free, used and current
 * folder sizes, open files in another app, and select children to delete them. onCreate picks the
 * root node from FileSystemStructure.Roots by the path argument, and onCreateView builds the list,
 * adapter, selection tracker and all listeners. The listeners share CurrentFolder and
 * ChildrenData, and they share selection mode through the adapter's InSelectionMode flag, which
 * the tracker observer, the back button, the all checkbox and the delete dialog turn on and off.
 * In cache mode, deletion sends the user to the system app settings instead of removing files.
 * clear and initialize let outside code swap the shown root once the view exists.
 */
package com.BM.storageanalyzer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionPredicates;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class FilesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Path of the storage root this fragment shows, read from the arguments; it is only used to
     * find the matching root node.
     */
    private String rootPath;
    /**
     * Folder node whose children are listed; moved by item clicks and the back button, and
     * replaced by initialize.
     */
    private DataModel CurrentFolder;
    private SelectionTracker<Long> tracker;
    /**
     * List handed to the adapter; after that, each change to it is followed by
     * notifyDataSetChanged.
     */
    final ArrayList<DataModel> ChildrenData = new ArrayList<>();
    /**
     * Root view kept so clear and initialize can look up the widgets after onCreateView.
     */
    private View view;

    /**
     * The path goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    static FilesFragment newInstance(String path) {
        FilesFragment fragment = new FilesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, path);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rootPath = getArguments().getString(ARG_PARAM1);
        }
        // A root with this exact path must already be in Roots before the view is built, because
        // onCreateView dereferences CurrentFolder right away.
        for (DataModel root : FileSystemStructure.Roots)
            if (root.getFile().getPath().equals(rootPath)) {
                CurrentFolder = root;
                break;
            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_files, container, false);
        final TextView FreeSpaceView = view.findViewById(R.id.free);
        final TextView UsedSpaceView = view.findViewById(R.id.used);
        final TextView ThisFolderView = view.findViewById(R.id.this_folder);
        final TextView CurrentFolderView = view.findViewById(R.id.current_folder);
        final RecyclerView FilesRecyclerView = view.findViewById(R.id.recycler_view_files);
        final KonfettiView konfettiView = view.findViewById(R.id.viewKonfetti);
        FilesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        FilesRecyclerView.setLayoutManager(layoutManager);
        FilesRecyclerView.addItemDecoration(new DividerItemDecoration(FilesRecyclerView.getContext(), layoutManager.getOrientation()));
        final CheckBox AllView = view.findViewById(R.id.all);
        final ImageView DeleteView = view.findViewById(R.id.delete);
        final ImageView backView = view.findViewById(R.id.back);

        // Free and used space come from UtilityClass for the storage holding the root's file; each
        // label is the localized title, a line break, then a short size such as 1.2 GB.
        FreeSpaceView.setText(String.format(getString(R.string.free) + ":\n%s", Formatter.formatShortFileSize(getContext(), UtilityClass.getAvailableMemorySize(CurrentFolder.getFile()))));
        UsedSpaceView.setText(String.format(getString(R.string.used) + ":\n%s", Formatter.formatShortFileSize(getContext(), UtilityClass.getUsedMemorySize(CurrentFolder.getFile()))));
        ThisFolderView.setText(String.format(getString(R.string.this_folder) + ":\n%s", CurrentFolder.getHRSize()));
        CurrentFolderView.setText(CurrentFolder.getPath());
        // Selecting the path view lets a marquee ellipsize scroll a long path, if the layout sets
        // one.
        CurrentFolderView.setSelected(true);
        ChildrenData.clear();
        // Sort orders the folder's own child list in place, in the order DataModelSizeComparator
        // gives, and returns that same list.
        ChildrenData.addAll(Sort(CurrentFolder.getChildren()));
        final MyAdapter adapter = new MyAdapter(getContext(), ChildrenData);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is static, so clicks add up across fragments; on the eighth click,
                // or any later one, the ad is shown only if loaded, and the counter resets only
                // when it is shown.
                UtilityClass.clicks += 1;
                if (UtilityClass.clicks >= 8)
                    if (((OutputActivity) requireActivity()).mInterstitialAd.isLoaded()) {
                        ((OutputActivity) requireActivity()).mInterstitialAd.show();
                        UtilityClass.clicks = 0;
                    }
                try {
                    // A view no longer in the layout gives NO_POSITION (-1), and get(-1) then
                    // throws the IndexOutOfBoundsException that the outer catch swallows.
                    int itemPosition = FilesRecyclerView.getChildLayoutPosition(view);
                    // While items are being selected, a tap belongs to the tracker, so it neither
                    // navigates nor opens a file, though it still counted toward the ad.
                    if (adapter.InSelectionMode)
                        return;
                    DataModel clickedElement = ChildrenData.get(itemPosition);
                    // In cache mode an entry may not be a real directory on disk but still have
                    // child nodes, and that is enough to descend into it.
                    if ((clickedElement.getFile().isDirectory() || (FileSystemStructure.InCacheMode && clickedElement.getChildren().size() > 0))) {
                        CurrentFolder = clickedElement;
                        CurrentFolderView.setText(CurrentFolder.getPath());
                        ChildrenData.clear();
                        ChildrenData.addAll(Sort(CurrentFolder.getChildren()));
                        adapter.notifyDataSetChanged();
                        ThisFolderView.setText(String.format(getString(R.string.this_folder) + ":\n%s", CurrentFolder.getHRSize()));
                    } else if (URLConnection.getFileNameMap().getContentTypeFor(clickedElement.getPath()) != null) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(Uri.fromFile(clickedElement.getFile()), URLConnection.getFileNameMap().getContentTypeFor(clickedElement.getPath()));
                        // A plain file URI is tried first; if starting the activity throws, the
                        // file is offered again through the FileProvider with a read grant, and a
                        // toast appears only when both attempts fail.
                        try {
                            startActivity(viewIntent);
                        } catch (Exception e) {
                            try {
                                Uri uri = FileProvider.getUriForFile(requireContext(), "com.BM.storageanalyzer.provider", clickedElement.getFile());
                                viewIntent.setDataAndType(uri, URLConnection.getFileNameMap().getContentTypeFor(clickedElement.getPath()));
                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(viewIntent);
                            } catch (Exception e2) {
                                Toast.makeText(getContext(), R.string.couldnt_find_application, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
            }
        });
        FilesRecyclerView.setAdapter(adapter);

        // Checking selects every child by item id, which fires the selection observer; unchecking
        // ends selection mode and hides the checkboxes.
        AllView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < ChildrenData.size(); i++)
                        tracker.select(adapter.getItemId(i));
                } else {
                    tracker.clearSelection();
                    adapter.InSelectionMode = false;
                    DeleteView.setVisibility(View.INVISIBLE);
                    AllView.setVisibility(View.INVISIBLE);
                    // Setting the same checked state again does not fire this listener a second
                    // time.
                    AllView.setChecked(false);
                    for (int i = 0; i < ChildrenData.size(); i++) {
                        // Only bound, on-screen rows have a view holder; null is skipped, and rows
                        // that bind later get their checkbox state from the adapter.
                        MyAdapter.MyViewHolder holder = (MyAdapter.MyViewHolder) FilesRecyclerView.findViewHolderForItemId(adapter.getItemId(i));
                        if (holder != null)
                            holder.checkBox.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        DeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is captured before the dialog so the positive button acts on what
                // was selected when delete was tapped.
                final Selection<Long> keys = tracker.getSelection();
                new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle)
                        .setTitle(R.string.delete_files)
                        .setMessage(tracker.getSelection().size() + getString(R.string.files_will_be_deleted))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // In cache mode the entries are not deleted here; the user is sent
                                // to system settings and the selection is dropped.
                                if (FileSystemStructure.InCacheMode) {
                                    Toast.makeText(getContext(), R.string.redirect_to_settings, Toast.LENGTH_SHORT).show();
                                    // One selected item at the root, or any selection below the
                                    // root, opens the details page of a single package; several
                                    // items at the root open the general application list.
                                    if ((keys.size() == 1 || !CurrentFolder.isRoot())) {
                                        // At the root the selected item's name is used as the
                                        // package name, and below the root the current folder's
                                        // name is used.
                                        String name = CurrentFolder.isRoot() ? ChildrenData.get(keys.iterator().next().intValue()).getName() : CurrentFolder.getName();
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + name)));
                                    } else {
                                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS));
                                    }
                                    tracker.clearSelection();
                                    return;
                                }
                                long freed = 0;
                                boolean success = false;
                                ArrayList<DataModel> DeletedData = new ArrayList<>();
                                // Each key is used as an index into ChildrenData; an entry counts
                                // as deleted only if its file is gone after DeleteRecursive, and
                                // any that remains produces its own toast.
                                for (Long key : keys) {
                                    DataModel SelectedData = ChildrenData.get(key.intValue());
                                    File SelectedFile = SelectedData.getFile();
                                    UtilityClass.DeleteRecursive(SelectedFile);
                                    if (!SelectedFile.exists() && !FileSystemStructure.InCacheMode) {
                                        DeletedData.add(SelectedData);
                                        success = true;
                                        // freed adds up the model sizes of entries whose files are
                                        // gone, for example 10 MB plus 5 MB gives 15 MB.
                                        freed += SelectedData.getSize();
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.couldnt_delete) + SelectedData.getName(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // subtract the freed size from every folder up to the root
                                DataModel tmp = CurrentFolder;
                                // With freed at 15 MB, the current folder and each ancestor up to
                                // the node marked as root lose 15 MB, and the loop ends with tmp
                                // on that root.
                                while (true) {
                                    tmp.setSize(tmp.getSize() - freed);
                                    if (tmp.isRoot())
                                        break;
                                    tmp = tmp.getParent();
                                }
                                // tmp is the root here, so free and used space are read again from
                                // the root's storage after deletion.
                                FreeSpaceView.setText(String.format(getString(R.string.free) + ":\n%s", Formatter.formatShortFileSize(getContext(), UtilityClass.getAvailableMemorySize(tmp.getFile()))));
                                UsedSpaceView.setText(String.format(getString(R.string.used) + ":\n%s", Formatter.formatShortFileSize(getContext(), UtilityClass.getUsedMemorySize(tmp.getFile()))));
                                ThisFolderView.setText(String.format(getString(R.string.this_folder) + ":\n%s", CurrentFolder.getHRSize()));

                                // Deleted entries leave both the shown list and the folder node,
                                // so navigating back here later does not show them again.
                                ChildrenData.removeAll(DeletedData);
                                CurrentFolder.removeAll(DeletedData);
                                adapter.notifyDataSetChanged();
                                tracker.clearSelection();
                                adapter.InSelectionMode = false;
                                DeleteView.setVisibility(View.INVISIBLE);
                                AllView.setVisibility(View.INVISIBLE);
                                AllView.setChecked(false);
                                // Confetti and the freed-size toast appear only if at least one
                                // entry was deleted.
                                if (success) {
                                    Toast congrats = Toast.makeText(requireContext(), getString(R.string.congratulation_you_have_freed) + Formatter.formatShortFileSize(requireContext(), freed), Toast.LENGTH_LONG);
                                    congrats.show();
                                    konfettiView.build()
                                            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                                            .setDirection(0.0, 359.0)
                                            .setSpeed(1f, 5f)
                                            .setFadeOutEnabled(true)
                                            .setTimeToLive(2000L)
                                            .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                                            .addSizes(new Size(12, 5f))
                                            .setPosition((float) (konfettiView.getX() + konfettiView.getWidth() / 2.0), (float) (konfettiView.getY() + konfettiView.getHeight() / 2.0))
                                            .burst(200);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first leaves selection mode if it is on; only otherwise does it climb to
                // the parent folder, and at the root it does nothing.
                if (adapter.InSelectionMode) {
                    tracker.clearSelection();
                    adapter.InSelectionMode = false;
                    DeleteView.setVisibility(View.INVISIBLE);
                    AllView.setVisibility(View.INVISIBLE);
                    AllView.setChecked(false);
                    for (int i = 0; i < ChildrenData.size(); i++) {
                        MyAdapter.MyViewHolder holder = (MyAdapter.MyViewHolder) FilesRecyclerView.findViewHolderForItemId(adapter.getItemId(i));
                        if (holder != null)
                            holder.checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (!CurrentFolder.isRoot()) {
                    CurrentFolder = CurrentFolder.getParent();
                    CurrentFolderView.setText(CurrentFolder.getPath());
                    ChildrenData.clear();
                    ChildrenData.addAll(Sort(CurrentFolder.getChildren()));
                    adapter.notifyDataSetChanged();
                    ThisFolderView.setText(String.format(getString(R.string.this_folder) + ":\n%s", CurrentFolder.getHRSize()));
                }
            }
        });

        // The tracker is built after the adapter is attached to the RecyclerView; the listeners
        // above reach it through the field only when they fire, by which time it is set.
        tracker = new SelectionTracker.Builder<>(
                "SampleSelectionID1234",
                FilesRecyclerView,
                new ItemKeyProvider<Long>(ItemKeyProvider.SCOPE_MAPPED) {
                    @Override
                    public Long getKey(int position) {
                        return adapter.getItemId(position);
                    }

                    @Override
                    public int getPosition(@NonNull Long key) {
                        RecyclerView.ViewHolder viewHolder = FilesRecyclerView.findViewHolderForItemId(key);
                        return (viewHolder == null) ? RecyclerView.NO_POSITION : viewHolder.getLayoutPosition();
                    }
                },
                new MyDetailsLookup(FilesRecyclerView),
                StorageStrategy.createLongStorage()
        )
                .withSelectionPredicate(SelectionPredicates.<Long>createSelectAnything())
                .build();

        // The first item state change turns on selection mode, showing the delete and all controls
        // and the checkboxes of visible rows.
        tracker.addObserver(new SelectionTracker.SelectionObserver() {
            @Override
            public void onItemStateChanged(@NonNull Object key, boolean selected) {
                super.onItemStateChanged(key, selected);
                if (!adapter.InSelectionMode) {
                    adapter.InSelectionMode = true;
                    DeleteView.setVisibility(View.VISIBLE);
                    AllView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < ChildrenData.size(); i++) {
                        MyAdapter.MyViewHolder holder = (MyAdapter.MyViewHolder) FilesRecyclerView.findViewHolderForItemId(adapter.getItemId(i));
                        if (holder != null)
                            holder.checkBox.setVisibility(View.VISIBLE);
                    }
                }
                // Keys are Long because the tracker stores them with long storage.
                MyAdapter.MyViewHolder holder = (MyAdapter.MyViewHolder) FilesRecyclerView.findViewHolderForItemId((Long) key);
                if (holder != null) {
                    if (adapter.InSelectionMode) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }
                    holder.view.setActivated(selected);
                    holder.checkBox.setChecked(selected);
                    // When the last item is deselected, selection mode ends and the checkboxes are
                    // hidden again; this check runs only when the changed row is on screen.
                    if (tracker.getSelection().size() == 0) {
                        adapter.InSelectionMode = false;
                        DeleteView.setVisibility(View.INVISIBLE);
                        AllView.setVisibility(View.INVISIBLE);
                        AllView.setChecked(false);
                        for (int i = 0; i < ChildrenData.size(); i++) {
                            holder = (MyAdapter.MyViewHolder) FilesRecyclerView.findViewHolderForItemId(adapter.getItemId(i));
                            if (holder != null)
                                holder.checkBox.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        // The adapter gets the tracker once it is fully built so it can show each row's selected
        // state.
        adapter.setTracker(tracker);
        return view;
    }

    /**
     * Collections.sort changes the given list itself, so the folder node's child order changes
     * too.
     */
    private ArrayList<DataModel> Sort(ArrayList<DataModel> list) {
        Collections.sort(list, new DataModelSizeComparator());
        return list;
    }
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // tracker is null if the view was never created, so the selection is saved only when it
        // exists.
        if (tracker != null)
            tracker.onSaveInstanceState(state);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle state) {
        super.onViewStateRestored(state);
        // The tracker already exists here because onCreateView, which builds it, runs before this
        // callback.
        tracker.onRestoreInstanceState(state);
    }
    /**
     * Empties the list and labels while keeping the views; it needs onCreateView to have run,
     * since it looks widgets up in the stored view.
     */
    public void clear() {
        TextView FreeSpaceView = view.findViewById(R.id.free);
        TextView UsedSpaceView = view.findViewById(R.id.used);
        TextView ThisFolderView = view.findViewById(R.id.this_folder);
        TextView CurrentFolderView = view.findViewById(R.id.current_folder);
        RecyclerView FilesRecyclerView = view.findViewById(R.id.recycler_view_files);
        MyAdapter adapter = (MyAdapter) FilesRecyclerView.getAdapter();
        ChildrenData.clear();
        adapter.notifyDataSetChanged();
        // Each size label gets a lone line break, matching the line count of its filled
        // title-and-size text.
        FreeSpaceView.setText("\n");
        ThisFolderView.setText("\n");
        UsedSpaceView.setText("\n");
        CurrentFolderView.setText("");
    }
    /**
     * Shows a new root folder in the existing view; it also needs onCreateView to have run.
     */
    public void initialize(DataModel dataModel) {
        CurrentFolder = dataModel;
        TextView FreeSpaceView = view.findViewById(R.id.free);
        TextView UsedSpaceView = view.findViewById(R.id.used);
        TextView ThisFolderView = view.findViewById(R.id.this_folder);
        TextView CurrentFolderView = view.findViewById(R.id.current_folder);
        RecyclerView FilesRecyclerView = view.findViewById(R.id.recycler_view_files);
        MyAdapter adapter = (MyAdapter) FilesRecyclerView.getAdapter();
        // Children are appended without clearing, so calling clear first keeps the list from
        // holding two folders' entries.
        ChildrenData.addAll(Sort(CurrentFolder.getChildren()));
        FreeSpaceView.setText(String.format(getString(R.string.free) + ":\n%s", Formatter.formatShortFileSize(getContext(), UtilityClass.getAvailableMemorySize(CurrentFolder.getFile()))));
        UsedSpaceView.setText(String.format(getString(R.string.used) + ":\n%s", Formatter.formatShortFileSize(getContext(), UtilityClass.getUsedMemorySize(CurrentFolder.getFile()))));
        ThisFolderView.setText(String.format(getString(R.string.this_folder) + ":\n%s", CurrentFolder.getHRSize()));
        CurrentFolderView.setText(CurrentFolder.getPath());
        adapter.notifyDataSetChanged();
    }
}
