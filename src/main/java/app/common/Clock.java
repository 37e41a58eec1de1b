package app.common;

/** Source of wall-clock time, implemented by SystemTimeSource. */
public interface Clock {
    long currentTimeMillis();
}
