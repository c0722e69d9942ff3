package com.dc.angry.plugin_lp_dianchu.comm;

import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

/**
 * Told of a failed request, as ResultSubscriber turns it into an error bean.
 */
public interface AccountErrorListener {
    void accessError(ResponseErrBean errBean);
}
