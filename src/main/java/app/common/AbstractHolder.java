/*
 * Declares an empty abstract base type that carries the ClassMarker annotation.
 */
package app.common;

@ClassMarker
public abstract class AbstractHolder {
}
