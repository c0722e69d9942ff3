package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

/**
 * OAID lookup through the MSA (mdid) SDK.
 */
public interface IMsaMdidService {

    /**
     * OAID as reported by the MSA SDK.
     */
    ITask<String> getMdidOaid();
}
