package com.dc.angry.plugin_lp_dianchu.mvvm;

/**
 * A screen that shows its model's requests: loading while one runs, then its result or error.
 */
public interface MvvmView<T> {
    void loading();

    void finishLoading();

    void accessError(ResponseErrBean response);

    void accessSuccess(ResponseBean<T> response);
}
