package app.common;

import java.util.AbstractList;

/** A list that can't be changed (AbstractList's mutators throw UnsupportedOperationException). */
abstract class ImmutableListBase extends AbstractList<Object> {
    /** Whether this list is a view over storage it doesn't own. */
    abstract boolean isPartialView();
}
