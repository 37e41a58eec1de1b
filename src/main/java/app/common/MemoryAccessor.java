/*
 * Contract for reading, writing and clearing a value at an offset within an object.
 */
package app.common;

@AccessorMarker
interface MemoryAccessor {
    ValueHolders.Entry readValue(long offset, Object object);

    void writeValue(long offset, Object target, Object value);

    void clearValue(long offset, Object target);
}
