// Replacement for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its calls.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashSet;

/** The selected keys, in the order they were selected. */
public class Selection<K> implements Iterable<K> {
    final LinkedHashSet<K> mKeys = new LinkedHashSet<>();

    @NonNull
    @Override
    public Iterator<K> iterator() {
        return mKeys.iterator();
    }

    public int size() {
        return mKeys.size();
    }
}
