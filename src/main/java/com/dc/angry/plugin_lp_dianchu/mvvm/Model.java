/*
 * Base class for request models. It binds each model to a view model scoped to the given fragment
 * or activity, keeps a request parameter map, and offers helpers to post results and errors and to
 * parse JSON. Subclasses fill params, send it, and post outcomes through getBaseViewModel().
 */
package com.dc.angry.plugin_lp_dianchu.mvvm;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.dc.angry.plugin_lp_dianchu.comm.AccountErrorListener;

import java.util.HashMap;
import java.util.Map;

public abstract class Model<T> implements AccessListener<T>, AccountErrorListener {
    /**
     * There is one map per model, reused across calls; callers clear it when they need a fresh
     * request.
     */
    public Map<String,Object> params = new HashMap<>();
    private BaseViewModel<T> mBaseViewModel;

    /**
     * getVMClass() runs here, before any subclass field is set, so implementations must not read
     * their own fields. ViewModelProviders returns the same view model for the same fragment,
     * which lets the model and the view share events.
     */
    public Model(Fragment fragment) {
        mBaseViewModel = ViewModelProviders.of(fragment).get(getVMClass());
    }
    public Model(FragmentActivity activity){
        mBaseViewModel = ViewModelProviders.of(activity).get(getVMClass());
    }
    public abstract Class<? extends BaseViewModel<T>> getVMClass();

    @Override
    public void accessSucceed(ResponseBean<T> responseBean) {
        mBaseViewModel.getDataEvent().postValue(responseBean);
    }

    @Override
    public void accessError(ResponseErrBean responseErrBean) {
        mBaseViewModel.getErrorEvent().postValue(responseErrBean);
    }


    /**
     * json 转为 object
     */
    public <J> J fromJson(String jsonStr, Class<J> cl) {
        // Parses with fastjson into the given class; callers check the result and its data part
        // for null.
        return JSON.parseObject(jsonStr,cl);
    }

    public BaseViewModel<T> getBaseViewModel() {
        return mBaseViewModel;
    }
}
