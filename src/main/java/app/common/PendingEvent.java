package app.common;

/** An event waiting for an EventHub to dispatch it to the hub's delegate. */
interface PendingEvent {
}
