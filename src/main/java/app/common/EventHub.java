package app.common;

/** Hands events to its delegate; a Listener reaches its hub through its hub field. */
final class EventHub {
    final Delegate delegate;

    EventHub(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Receives each event the hub dispatches. */
    interface Delegate {
        void dispatch(PendingEvent event);
    }

    /** A listener of one hub. */
    static final class Listener {
        final EventHub hub;

        Listener(EventHub hub) {
            this.hub = hub;
        }
    }
}
