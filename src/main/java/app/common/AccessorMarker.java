package app.common;

/** Marker annotation on accessor interfaces such as MemoryAccessor. */
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
@interface AccessorMarker {
}
