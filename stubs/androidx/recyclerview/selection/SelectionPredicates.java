// Replacement for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its calls.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

public final class SelectionPredicates {
    private SelectionPredicates() {
    }

    /** A predicate that lets every key be selected and unselected. */
    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        return new SelectionTracker.SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(@NonNull K key, boolean nextState) {
                return true;
            }
        };
    }
}
