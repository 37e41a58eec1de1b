/*
 * Runnable posted with a delay that clears the activity's group-changing flag, so points watchers
 * stop ignoring edits.
 */
package com.evveza.proplus;

 class ResetGroupChangeTask implements Runnable {
    private final SinglePanaBoxActivity.PreviewAdapter adapter;

    public ResetGroupChangeTask(SinglePanaBoxActivity.PreviewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        SinglePanaBoxActivity.setGroupChanging(adapter.activity, false);
    }


}
