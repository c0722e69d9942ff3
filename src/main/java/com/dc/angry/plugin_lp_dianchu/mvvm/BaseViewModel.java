/*
 * Holds the four event streams that a Model posts to and a view observes, each created on first
 * access and then reused for the life of the view model. Because the models use postValue, values
 * reach observers on the main thread. Several posts made before that thread runs can collapse into
 * the last one.
 */
package com.dc.angry.plugin_lp_dianchu.mvvm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BaseViewModel<T> extends ViewModel implements ViewModelEvents<T> {
    public SingleLiveEvent<ResponseBean<T>> resultEvent;
    public SingleLiveEvent<ResponseErrBean> errorEvent;
    public SingleLiveEvent<ResponseBean<T>> dataEvent;
    public SingleLiveEvent<ResponseBean<T>> completeEvent;

    @Override
    public SingleLiveEvent<ResponseBean<T>> getResultEvent() {
        if(resultEvent == null){
            resultEvent = new SingleLiveEvent<>();
        }
        return resultEvent;
    }

    @Override
    public SingleLiveEvent<ResponseErrBean> getErrorEvent() {
        if(errorEvent ==null){
            errorEvent = new SingleLiveEvent<>();
        }
        return errorEvent;
    }

    /**
     * The return type is MutableLiveData to match the interface, but the object is still a
     * SingleLiveEvent.
     */
    @Override
    public MutableLiveData<ResponseBean<T>> getDataEvent() {
        if(dataEvent ==null){
            dataEvent = new SingleLiveEvent<>();
        }
        return dataEvent;
    }

    @Override
    public SingleLiveEvent<ResponseBean<T>> getCompleteEvent() {
        if(completeEvent ==null){
            completeEvent = new SingleLiveEvent<>();
        }
        return completeEvent;
    }
}
