// Replacement for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its calls.
package androidx.recyclerview.selection;

import android.os.Bundle;

import androidx.annotation.NonNull;

/** Writes a selection into a Bundle and reads it back. */
public abstract class StorageStrategy<K> {
    private static final String KEYS = "keys";

    abstract @NonNull Bundle asBundle(@NonNull Selection<K> selection);

    abstract @NonNull Selection<K> asSelection(@NonNull Bundle state);

    public static @NonNull StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>() {
            @NonNull
            @Override
            Bundle asBundle(@NonNull Selection<Long> selection) {
                long[] keys = new long[selection.size()];
                int i = 0;
                for (Long key : selection)
                    keys[i++] = key;
                Bundle state = new Bundle();
                state.putLongArray(KEYS, keys);
                return state;
            }

            @NonNull
            @Override
            Selection<Long> asSelection(@NonNull Bundle state) {
                Selection<Long> selection = new Selection<>();
                long[] keys = state.getLongArray(KEYS);
                if (keys != null)
                    for (long key : keys)
                        selection.mKeys.add(key);
                return selection;
            }
        };
    }
}
