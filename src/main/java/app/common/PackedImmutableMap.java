package app.common;

/** An immutable map packed into one array, keys and values interleaved. */
final class PackedImmutableMap {
    /** The map's entries: size pairs in alternatingEntries, the key at keyOffset (0 or 1) of each pair. */
    static final class EntrySet {
        final Object[] alternatingEntries;
        final int keyOffset;
        final int size;

        EntrySet(Object[] alternatingEntries, int keyOffset, int size) {
            this.alternatingEntries = alternatingEntries;
            this.keyOffset = keyOffset;
            this.size = size;
        }
    }
}
