// Replacement for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its calls.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the selected keys of a RecyclerView's items. A long press on an item selects it; while
 * anything is selected, a tap on an item toggles it. Every change is told to the observers.
 */
public class SelectionTracker<K> {
    private final String mSelectionId;
    private final StorageStrategy<K> mStorage;
    private final SelectionPredicate<K> mPredicate;
    private final Selection<K> mSelection = new Selection<>();
    private final List<SelectionObserver<K>> mObservers = new ArrayList<>();

    private SelectionTracker(Builder<K> builder) {
        mSelectionId = builder.mSelectionId;
        mStorage = builder.mStorage;
        mPredicate = builder.mPredicate;
        final ItemDetailsLookup<K> lookup = builder.mDetailsLookup;
        final GestureDetector detector = new GestureDetector(builder.mRecyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        K key = keyAt(e);
                        if (key != null)
                            select(key);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        K key = keyAt(e);
                        if (key == null || mSelection.size() == 0)
                            return false;
                        if (isSelected(key))
                            setState(key, false);
                        else
                            select(key);
                        return true;
                    }

                    private K keyAt(MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> details = lookup.getItemDetails(e);
                        return details == null ? null : details.getSelectionKey();
                    }
                });
        builder.mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    public void addObserver(@NonNull SelectionObserver<K> observer) {
        mObservers.add(observer);
    }

    public boolean select(@NonNull K key) {
        return !isSelected(key) && setState(key, true);
    }

    public boolean clearSelection() {
        List<K> cleared = new ArrayList<>(mSelection.mKeys);
        mSelection.mKeys.clear();
        for (K key : cleared)
            notifyItemStateChanged(key, false);
        return !cleared.isEmpty();
    }

    public @NonNull Selection<K> getSelection() {
        return mSelection;
    }

    public boolean isSelected(@Nullable K key) {
        return mSelection.mKeys.contains(key);
    }

    public void onSaveInstanceState(@NonNull Bundle state) {
        state.putBundle(stateKey(), mStorage.asBundle(mSelection));
    }

    public void onRestoreInstanceState(@Nullable Bundle state) {
        Bundle saved = state == null ? null : state.getBundle(stateKey());
        if (saved == null)
            return;
        for (K key : mStorage.asSelection(saved))
            select(key);
    }

    private String stateKey() {
        return "androidx.recyclerview.selection:" + mSelectionId;
    }

    private boolean setState(K key, boolean selected) {
        if (!mPredicate.canSetStateForKey(key, selected))
            return false;
        if (selected)
            mSelection.mKeys.add(key);
        else
            mSelection.mKeys.remove(key);
        notifyItemStateChanged(key, selected);
        return true;
    }

    private void notifyItemStateChanged(K key, boolean selected) {
        for (SelectionObserver<K> observer : new ArrayList<>(mObservers))
            observer.onItemStateChanged(key, selected);
    }

    public static final class Builder<K> {
        private final String mSelectionId;
        private final RecyclerView mRecyclerView;
        private final ItemDetailsLookup<K> mDetailsLookup;
        private final StorageStrategy<K> mStorage;
        /**
         * The library's builder starts with a select-anything predicate. In this stub the
         * predicate stays null until withSelectionPredicate is called, yet setState calls
         * canSetStateForKey on it.
         */
        private SelectionPredicate<K> mPredicate;

        /**
         * Unlike the library's builder, which uses the key provider to map between keys and
         * positions, this stub never keeps the keyProvider argument.
         */
        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                       @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                       @NonNull StorageStrategy<K> storage) {
            mSelectionId = selectionId;
            mRecyclerView = recyclerView;
            mDetailsLookup = detailsLookup;
            mStorage = storage;
        }

        public @NonNull Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            mPredicate = predicate;
            return this;
        }

        public @NonNull SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }

    /** Told of every key whose state changes. */
    public abstract static class SelectionObserver<K> {
        /**
         * Only per-item changes are reported in this stub. The library's observer also has
         * callbacks for the whole selection changing and for it being restored, and this stub
         * never calls them.
         */
        public void onItemStateChanged(@NonNull K key, boolean selected) {
        }
    }

    /** Decides which keys may be selected. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);
    }
}
