package app.common;

/** Meta-annotation on the nullness annotations NullableType, TypeParamMarker and TypeUseMarker. */
@java.lang.annotation.Target(java.lang.annotation.ElementType.ANNOTATION_TYPE)
public @interface NonNullMarker {
}
