/*
 * An empty generic interface that carries the TypeTag, UsageTag and MetaTag annotations.
 */
package app.common;

@TypeTag
@UsageTag
@MetaTag
public interface TypedMarker<T> {
}
