package com.dc.angry.plugin_lp_dianchu.mvvm;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData for one-off events of a view model.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
}
