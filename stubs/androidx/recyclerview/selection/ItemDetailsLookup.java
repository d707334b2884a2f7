// Replacement for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its calls.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Finds the item under a touch, or null where the touch is off the items. */
public abstract class ItemDetailsLookup<K> {

    public abstract @Nullable ItemDetails<K> getItemDetails(@NonNull MotionEvent e);

    /** The adapter position and selection key of one item. */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract @Nullable K getSelectionKey();
    }
}
