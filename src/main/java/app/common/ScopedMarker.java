/*
 * An empty interface that extends BaseMarker and declares no members of its own.
 */
package app.common;

public interface ScopedMarker extends BaseMarker {
}
