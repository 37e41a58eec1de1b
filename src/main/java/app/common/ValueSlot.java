package app.common;

/** A slot holding one value, read with get and written with set. */
public interface ValueSlot<T> {
    Object get();

    void set(T value);
}
