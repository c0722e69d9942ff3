/*
 * Adapts a ResultSubscriber to an IAwait: each ResultBean delivered to onResult is passed straight
 * to the wrapped await's onSuccess, so a pending task can resume with it.
 */
package com.dc.angry.plugin_lp_dianchu.help;

import com.dc.angry.base.task.IAwait;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;

public class AwaitCallback extends ResultSubscriber<ResultBean> {

    public final IAwait iAwait;

    public AwaitCallback(IAwait iAwait) {
        this.iAwait = iAwait;
    }

    @Override
    public void onResult(ResultBean data) {
        iAwait.onSuccess(data);
    }

}
