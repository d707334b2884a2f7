/*
 * Binds each DataModel in the list to a row showing its name, human-readable size, percentage, a
 * thumbnail and a selection checkbox. onBindViewHolder picks the thumbnail. Cache mode draws app
 * icons. Folders, audio, PDF and other files get fixed icons. Video and image files get a
 * thumbnail decoded on a background task, stored in PathThumbHashMap and posted back to the UI
 * thread. Each row's ImageView tag holds its bound path, so a late thumbnail lands only on a row
 * that still shows that file. Selection state is read from the SelectionTracker given to
 * setTracker, with item ids equal to positions.
 */
package com.BM.storageanalyzer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
    /**
     * Held by reference, not copied, so its order defines positions and therefore item ids and
     * selection keys.
     */
    private ArrayList<DataModel> mDataset;
    private Context context;
    /**
     * Read by onCreateViewHolder as each row is inflated, so rows created before setClickListener
     * is called keep the earlier value.
     */
    private View.OnClickListener mClickListener;
    /**
     * Stays null until setTracker is called. onBindViewHolder dereferences it only while
     * InSelectionMode is true, so the tracker must be set before that flag is turned on.
     */
    private SelectionTracker<Long> mTracker = null;

    /**
     * Flipped by outside code. Each bind reads it, so rows already on screen change only when they
     * are bound again.
     */
    public boolean InSelectionMode = false;
    
    /**
     * Thumbnail cache keyed by file path. Background tasks write it while the UI thread reads it,
     * so it is synchronized, and it is never cleared, so it lasts as long as the adapter.
     */
    Map<String,Bitmap> PathThumbHashMap = Collections.synchronizedMap(new HashMap<String,Bitmap>());
    /**
     * Looks up the row's views once at creation so that binding does not search the layout again.
     * onClick forwards to mClickListener when one is set.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name,size,percentage;
        ImageView thumb;
        CheckBox checkBox;
        View view;
        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.file_name);
            size = view.findViewById(R.id.file_size);
            percentage = view.findViewById(R.id.file_percentage);
            thumb = view.findViewById(R.id.Thumbnail);
            checkBox = view.findViewById(R.id.checkbox);
            this.view = view;
        }
        @Override
        public void onClick(View v) {
            if (mClickListener != null) mClickListener.onClick(v);
        }
        /**
         * Gives the selection library this row's position and key. Both are read when asked, so
         * they follow the holder's current binding, and the key is the adapter's position-based
         * item id.
         */
        ItemDetailsLookup.ItemDetails<Long> getItemDetails()
        {
            return new ItemDetailsLookup.ItemDetails<Long>() {
                @Override
                public int getPosition() {
                    return getAdapterPosition();
                }

                @Override
                public Long getSelectionKey() {
                    return getItemId();
                }
            };
        }
    }
    /**
     * Stable ids make RecyclerView ask getItemId for each row, which the tracker's Long keys
     * depend on. The context must be an Activity, because the thumbnail tasks cast it to one to
     * reach the UI thread.
     */
    MyAdapter(Context context, ArrayList<DataModel> myDataset){
        mDataset = myDataset;
        this.context = context;
        setHasStableIds(true);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the layout's own LayoutParams and
        // leaves RecyclerView to add the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_listview_element, parent, false);
        itemView.setOnClickListener(mClickListener);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        DataModel data=mDataset.get(position);
        holder.name.setText(data.getName());
        holder.size.setText(data.getHRSize());
        holder.percentage.setText(data.getPercentage());

        final File file = data.getFile();
        // The tag tells a late thumbnail whether the row still shows its file.
        holder.thumb.setTag(file.getPath());
        // In cache mode, three fixed titles get a generic file icon. Any other title is treated as
        // a package name, and that application's icon is drawn.
        if(FileSystemStructure.InCacheMode){
            String title = data.getName();
            if(title.equals(context.getString(R.string.apk_file))){
                holder.thumb.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
            }
            else if(title.equals(context.getString(R.string.cache_files))){
                holder.thumb.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
            }
            else if(title.equals(context.getString(R.string.data_files))){
                holder.thumb.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
            }
            else{
                try {
                    Drawable d = context.getPackageManager().getApplicationIcon(title);
                    // The icon is rendered into a bitmap of its intrinsic size and then scaled to
                    // 120x120, the same size as the file thumbnails.
                    Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(),d.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    d.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
                    d.draw(canvas);
                    holder.thumb.setImageBitmap(Bitmap.createScaledBitmap(bm,120,120,true));
                } catch (Exception e) {
                    // Reached when no package has this title, or when the icon reports no positive
                    // intrinsic size, which makes createBitmap throw.
                    holder.thumb.setImageResource(R.drawable.ic_folder_black_24dp);
                }
            }
        }
        else if(file.isDirectory())
            holder.thumb.setImageResource(R.drawable.ic_folder_black_24dp);
        else{
            try {
                // The MIME type is guessed from the file name alone. For example, "clip.mp4" gives
                // "video/mp4" and type "video". An unknown extension yields null, so substring
                // throws and the catch shows the generic file icon.
                String mimeType = URLConnection.getFileNameMap().getContentTypeFor(file.getPath());
                String type= mimeType.substring(0, mimeType.indexOf('/'));
                if(type.equals("audio")) {
                    holder.thumb.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                }
                else if(type.equals("video")) {
                    // On a cache hit the thumbnail is drawn at once. On a miss a placeholder is
                    // shown and decoding is queued.
                    Bitmap bm = PathThumbHashMap.get(file.getPath());
                    if(bm==null) {
                        // A placeholder is shown first and the decoded thumbnail replaces it
                        // later, unless the holder has been bound to another file by then.
                        holder.thumb.setImageResource(R.drawable.ic_video_library_black_24dp);
                        // AsyncTask.execute runs its tasks one after another on the default serial
                        // executor. Every bind of an uncached file queues another decode,
                        // including a second bind of the same file before the first decode ends.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A null result, when no frame can be read, is never cached, so
                                // the next bind of this file tries again.
                                Bitmap bm = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                if (bm != null) {
                                    final Bitmap temp_bm = Bitmap.createScaledBitmap(bm, 120, 120, true);
                                    // Cached before posting, so a rebind that happens before the
                                    // UI update already finds the bitmap. The post goes through
                                    // the Activity's UI thread because views may only be changed
                                    // there.
                                    PathThumbHashMap.put(file.getPath(), temp_bm);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the holder was rebound in the meantime, only the
                                            // cache keeps this bitmap, ready for the next bind of
                                            // the path.
                                            if (file.getPath().equals(holder.thumb.getTag()))
                                                holder.thumb.setImageBitmap(temp_bm);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    else
                        holder.thumb.setImageBitmap(bm);
                }
                else if(type.equals("image")) {
                    Bitmap bm = PathThumbHashMap.get(file.getPath());
                    if(bm==null) {
                        holder.thumb.setImageResource(R.drawable.ic_image_black_24dp);
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The whole image is decoded at full resolution before it is cut
                                // down.
                                Bitmap temp_bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                                // Scales and centre-crops to 120x120 while keeping the aspect
                                // ratio, whereas the video branch stretches to 120x120.
                                final Bitmap bm = ThumbnailUtils.extractThumbnail(temp_bm,120,120);
                                // Unlike the video branch, a null result is stored too. get
                                // returns null for it just as for a missing key, so the next bind
                                // decodes the file again.
                                PathThumbHashMap.put(file.getPath(), bm);
                                if (bm != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (file.getPath().equals(holder.thumb.getTag()))
                                                holder.thumb.setImageBitmap(bm);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    else
                        holder.thumb.setImageBitmap(bm);
                }
                else if (mimeType.equals("application/pdf")){
                    holder.thumb.setImageResource(R.drawable.ic_picture_as_pdf_black_24dp);
                }
                else {
                    holder.thumb.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
                }
            } catch (Exception e) {
                holder.thumb.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
            }
        }
        try {
            String percent = data.getPercentage();
            // Parses the number in front of '%', for example "37%" gives 37. A value from 0 up to
            // but not including 50 takes the secondary colour; anything else takes the primary
            // text colour.
            float pno = NumberFormat.getInstance().parse(percent.substring(0,percent.indexOf('%'))).floatValue();
            if (pno >= 0.0f && pno < 50.0f) {
                holder.percentage.setTextColor(context.getResources().getColor(R.color.colorSecondary));
            }
            // A recycled row may still have the tint from an earlier item.
            else
                holder.percentage.setTextColor(context.getResources().getColor(R.color.primaryText));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both branches set visibility, activated state and check state, so a recycled row never
        // keeps the selection look of the item it showed before. Because item ids are positions,
        // the tracker is asked about this row's position.
        if (InSelectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            boolean isItemSelected = mTracker.isSelected(holder.getItemId());
            holder.view.setActivated(isItemSelected);
            holder.checkBox.setChecked(isItemSelected);
        }
        else {
            holder.checkBox.setVisibility(View.GONE);
            holder.view.setActivated(false);
            holder.checkBox.setChecked(false);
        }
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Only rows inflated after this call receive the listener, so it has to be set before rows are
     * created.
     */
    void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }
    void setTracker(SelectionTracker<Long> tracker)
    {
        mTracker = tracker;
    }

    @Override
    public long getItemId(int position) { // An item id should be the item's position
        // Keys held by the tracker are therefore positions. Inserting, removing or reordering
        // entries in mDataset changes which item a stored key refers to.
        return position;
    }
}
