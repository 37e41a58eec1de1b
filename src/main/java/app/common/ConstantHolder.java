/*
 * A value slot that holds one object fixed at construction and passes it to ArgChecks.checkNotNull
 * before storing it.
 */
package app.common;

public final class ConstantHolder<T> implements ValueSlot<T> {
    public final Object value;

    public ConstantHolder(T obj) {
        ArgChecks.checkNotNull(obj, "object");
        this.value = obj;
    }

    @Override
    public final Object get() {
        return this.value;
    }

    // Ignored: the held value never changes.
    @Override
    public final void set(Object obj) {
    }
}
