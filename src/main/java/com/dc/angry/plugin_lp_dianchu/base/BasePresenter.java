/*
 * Presenter base that links a weakly held BaseMvpDialog view to a model from createModel. The
 * model field is assigned during instance initialization, before the constructor body and before
 * subclass fields are set. getModel throws if createModel returned null. attachView and detachView
 * bracket the view's lifetime, and getView returns null outside it.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends BaseMvpDialog, M extends BaseModel<T>, T>{
    public WeakReference<V> viewRef;
    public Handler mainHandler;
    public String pageId = "";

    {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public M model = createModel();

    public BasePresenter(){
        this("");
    }

    public BasePresenter(String pageId){
        // An empty or null id keeps the default empty pageId.
        if (!TextUtils.isEmpty(pageId)){
            this.pageId = pageId;
        }

    }

    public void attachView(V v){
        viewRef = new WeakReference<>(v);
    }

    public abstract M createModel();

    public M getModel() {
        if (model == null){
            throw new IllegalArgumentException("model is null, please Override registerModel method init m");
        }
        return model;
    }

    public V getView(){
        if (viewRef != null){
            return viewRef.get();
        }
        return null;
    }

    public void detachView(){
        if (viewRef != null){
            viewRef.clear();
            viewRef = null;
        }
    }


    public abstract ApiCallbacks.SuccessCallback<T> getContract();

    public <J> J parseJson(String data, Class<J> clz) {
        return getModel().parseJson(data, clz);
    }
}
