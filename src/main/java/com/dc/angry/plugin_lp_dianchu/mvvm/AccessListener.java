package com.dc.angry.plugin_lp_dianchu.mvvm;

/**
 * Told of a successful request of a model.
 */
public interface AccessListener<T> {
    void accessSucceed(ResponseBean<T> responseBean);
}
