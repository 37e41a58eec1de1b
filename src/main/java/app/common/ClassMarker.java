package app.common;

/** Marker annotation on base classes such as AbstractHolder. */
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface ClassMarker {
}
