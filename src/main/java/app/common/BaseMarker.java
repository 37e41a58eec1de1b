package app.common;

/** Empty marker interface that CompatMarker and ScopedMarker extend. */
public interface BaseMarker {
}
