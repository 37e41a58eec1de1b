package app.common;

/** Holder types for values that an accessor reads. */
final class ValueHolders {
    /** One value read at an offset; implementations carry the value. */
    interface Entry {
    }
}
