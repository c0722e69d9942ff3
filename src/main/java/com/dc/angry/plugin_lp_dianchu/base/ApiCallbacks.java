/*
 * Declares the two callback shapes for API results. ResultCallback receives either a ResponseBean
 * on success or a ResponseErrBean on error. SuccessCallback takes only the success bean and
 * inherits everything else from AccountErrorListener.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import com.dc.angry.plugin_lp_dianchu.comm.AccountErrorListener;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class ApiCallbacks {
    public interface ResultCallback<T> {
        void onSuccess(ResponseBean<T> response);

        void onError(ResponseErrBean response);
    }

    /**
     * 接口请求成功的回调
     */
    public interface SuccessCallback<T> extends AccountErrorListener {
        void onSuccess(ResponseBean<T> response);

    }
}
