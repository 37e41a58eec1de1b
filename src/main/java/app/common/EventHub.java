package app.common;

/** Hands events to its delegate; a Listener reaches its hub through this$0. */
final class EventHub {
    final Delegate delegate;

    EventHub(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Receives each event the hub dispatches. */
    interface Delegate {
        void dispatch(PendingEvent event);
    }

    /** A listener of one hub, this$0. */
    static final class Listener {
        final EventHub this$0;

        Listener(EventHub hub) {
            this.this$0 = hub;
        }
    }
}
