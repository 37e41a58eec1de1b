package app.common;

import java.util.List;

/** A fixed list of strings that StringIterator reads. */
final class StringSource {
    final List<String> items;

    StringSource(List<String> items) {
        this.items = items;
    }
}
