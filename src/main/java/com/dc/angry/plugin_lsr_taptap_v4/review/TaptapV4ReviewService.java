/*
 * Implements IReviewService by opening the TapTap review page through the UI handler.
 */
package com.dc.angry.plugin_lsr_taptap_v4.review;

import com.dc.angry.api.service.external.IReviewService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.UIHandler;
import com.taptap.sdk.review.TapTapReview;

@ServiceProvider(IReviewService.class)
public class TaptapV4ReviewService implements IReviewService {
    @Override
    public ITask<Boolean> review() {
        return Tasker.just(()-> {
            UIHandler.INSTANCE.runOnUiThread(()-> TapTapReview.openReview());
            // True only means the open request was handed to the UI handler; it does not report
            // whether the review page opened.
            return true;
        }).toTask();
    }

}
