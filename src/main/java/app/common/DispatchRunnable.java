/*
 * Defers one pending event: when run, it passes the event to the delegate of the listener's hub.
 * Dispatch therefore happens on whichever thread executes this runnable.
 */
package app.common;

class DispatchRunnable implements Runnable {
    public final PendingEvent event;
    public final EventHub.Listener owner;

    public DispatchRunnable(EventHub.Listener listener, PendingEvent pendingEvent) {
        this.owner = listener;
        this.event = pendingEvent;
    }

    @Override
    public final void run() {
        this.owner.hub.delegate.dispatch(this.event);
    }
}
