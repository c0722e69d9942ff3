/*
 * Contract for the four event streams a view model exposes; BaseViewModel implements it with
 * SingleLiveEvent instances created on first use.
 */
package com.dc.angry.plugin_lp_dianchu.mvvm;

import androidx.lifecycle.MutableLiveData;

public interface ViewModelEvents<T> {

    SingleLiveEvent<ResponseBean<T>> getResultEvent();
    SingleLiveEvent<ResponseErrBean> getErrorEvent();
    MutableLiveData<ResponseBean<T>> getCompleteEvent();
    MutableLiveData<ResponseBean<T>> getDataEvent();
}
