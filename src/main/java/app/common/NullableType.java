/*
 * Runtime-retained annotation for type uses and type parameters, itself carrying NonNullMarker.
 */
package app.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@NonNullMarker
public @interface NullableType {}
