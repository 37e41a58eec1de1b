/*
 * Runnable that runs one of three static ApiService calls on a stored service, picked by an action
 * code fixed at construction.
 */
package app.common;

import com.evveza.proplus.ApiService;

public final class ApiTask implements Runnable {
    public final int action;
    public final ApiService service;

    public ApiTask(ApiService apiService, int action) {
        this.action = action;
        this.service = apiService;
    }

    @Override
    public final void run() {
        // 0 and 1 select their own call; every other value, negative included, takes the default.
        switch (action) {
            case 0:
                ApiService.runFirstAction(service);
                break;
            case 1:
                ApiService.runSecondAction(service);
                break;
            default:
                ApiService.runDefaultAction(service);
                break;
        }
    }
}
