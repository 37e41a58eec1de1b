/*
 * Callback with a single no-argument, no-result action to run.
 */
package app.common;

public interface ActionCallback {
    void perform();
}
