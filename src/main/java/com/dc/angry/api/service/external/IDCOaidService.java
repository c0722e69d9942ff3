/*
 * Asynchronous OAID lookup through an ITask, plus a shared key-name constant.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

public interface IDCOaidService {

    String DC_OAID_KEY = "dc_oaid_key";

    ITask<String> getDCOaid();


}
