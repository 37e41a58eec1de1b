/*
 * Presents a packed map's entries as an immutable list. Each get builds a fresh
 * SimpleImmutableEntry from the map's interleaved key/value array, so size and contents come
 * straight from that table.
 */
package app.common;

import java.util.AbstractMap;
import java.util.Objects;

class ImmutableEntryList extends ImmutableListBase {
    public final PackedImmutableMap.EntrySet table;

    public ImmutableEntryList(PackedImmutableMap.EntrySet entrySet) {
        this.table = entrySet;
    }

    // Keys and values are stored interleaved; keyOffset says which slot of each pair holds the key.
    @Override
    public final Object get(int i) {
        PackedImmutableMap.EntrySet entrySet = this.table;
        // Rejects indexes outside 0 to size - 1 before the doubled index can reach past the array.
        ArgChecks.checkElementIndex(i, entrySet.size);
        int idx = i * 2;
        Object key = entrySet.alternatingEntries[entrySet.keyOffset + idx];
        Objects.requireNonNull(key);
        // keyOffset ^ 1 picks the other slot of the pair. For index 1 with keyOffset 0, the key is
        // at 2 and the value at 3; with keyOffset 1, the key is at 3 and the value at 2.
        Object value = entrySet.alternatingEntries[idx + (entrySet.keyOffset ^ 1)];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry(key, value);
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final int size() {
        return this.table.size;
    }
}
