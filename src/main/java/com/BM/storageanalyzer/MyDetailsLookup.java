package com.BM.storageanalyzer;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the row under a touch for the selection tracker, or null when the touch is off the rows.
 */
class MyDetailsLookup extends ItemDetailsLookup<Long> {
    private final RecyclerView recyclerView;

    MyDetailsLookup(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Nullable
    @Override
    public ItemDetails<Long> getItemDetails(@NonNull MotionEvent e) {
        // The touch coordinates are taken relative to recyclerView.
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view == null)
            return null;
        // Every row is cast to MyViewHolder, so a row holder of any other class would throw here.
        return ((MyAdapter.MyViewHolder) recyclerView.getChildViewHolder(view)).getItemDetails();
    }
}
