package app.common;

import java.util.Iterator;

/** Iterator that yields each element of a wrapped iterator passed through transform. */
abstract class AbstractTransformIterator<T, R> implements Iterator<R> {
    private final Iterator<? extends T> iterator;

    AbstractTransformIterator(Iterator<? extends T> iterator) {
        this.iterator = iterator;
    }

    abstract R transform(T elem);

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final R next() {
        return transform(iterator.next());
    }
}
