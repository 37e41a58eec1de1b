package app.common;

/**
 * Implementation of {@link Clock} that uses the {@link System#currentTimeMillis} API.
 */
public class SystemTimeSource implements Clock {
    /**
     * Wall-clock time. It can jump backwards when the system clock is changed.
     */
    @Override
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
