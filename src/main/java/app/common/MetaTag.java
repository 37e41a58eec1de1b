package app.common;

/** Marker annotation on TypedMarker. */
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface MetaTag {
}
