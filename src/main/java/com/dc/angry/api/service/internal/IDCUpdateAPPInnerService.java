/*
 * Declares the app-update service: a check tied to an Activity, plus a stored status that moves
 * through the four constants below.
 */
package com.dc.angry.api.service.internal;

import android.app.Activity;

import com.dc.angry.base.task.ITask;

public interface IDCUpdateAPPInnerService {
    /**
     * Values rise in the order of the flow: start, request start, request end, then finish.
     */
    int UPDATE_APP_STATUS_START = 0;
    int UPDATE_APP_STATUS_REQUEST_START = 1;
    int UPDATE_APP_STATUS_REQUEST_END = 2;
    int UPDATE_APP_STATUS_FINISH = 3;

    ITask<Boolean> checkAppUpdateForActivity(int type, final Activity activity);
    void setUpdateAppStatus(int updateAppStatus);
    int getUpdateAppStatus();
    boolean isOpenAppUpdate();
}
