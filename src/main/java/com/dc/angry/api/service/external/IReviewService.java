package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

/**
 * In-app review (store rating) service.
 */
public interface IReviewService {

    /**
     * Opens the review page. The TapTap version yields true as soon as the page is requested,
     * without waiting for the user.
     */
    ITask<Boolean> review();
}
