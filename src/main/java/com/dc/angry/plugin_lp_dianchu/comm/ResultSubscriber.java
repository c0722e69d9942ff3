/*
 * Callback for asynchronous tasks that splits outcomes into a result path and an error path that
 * feeds an AccountErrorListener. When a listener is present, a ResultBean with a nonzero code is
 * treated as a business error: it is wrapped in a ResponseErrBean and sent to the listener and to
 * the onErrorBean and onBizError hooks, and onResult is skipped. Thrown errors are mapped by their
 * DcEx code and plugin code to a ResponseErrBean with a matching tip string resource, then passed
 * to onErrorBean and the listener. Subclasses supply onResult and may override the two hooks.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public abstract class ResultSubscriber<T> implements IAwait<T> {
    /**
     * Optional; when null, coded results reach onResult and thrown errors are dropped.
     */
    public AccountErrorListener presenter;

    public ResultSubscriber(AccountErrorListener t) {
        this.presenter = t;
    }

    public ResultSubscriber() {
    }

    @Override
    public void onSuccess(T t) {
        if (t instanceof ResultBean) {
            ResultBean resultBean = (ResultBean) t;
            int code = resultBean.getCode();
            if (presenter != null && code != 0) {
                ResponseErrBean errBean = new ResponseErrBean(resultBean);
                int codeTemp = resultBean.getPluginCode();
                // Plugin code 429 swaps in the trying-too-often tip; other codes keep the tip set
                // by the bean's constructor.
                if (codeTemp == 429) {
                    errBean.tipsResId = R.string.sdk_trying_too_often_tips;
                }
                // The listener is called first, then the hooks; onError calls onErrorBean before
                // the listener.
                presenter.accessError(errBean);
                onErrorBean(errBean);
                onBizError();
                return;
            }
        }
        // Reached for values that are not a ResultBean, for zero codes, or when no listener is
        // set.
        onResult(t);

    }

    @Override
    public void onError(Throwable e) {    //失败返回
        // Without a listener the error is ignored entirely, including onErrorBean.
        if (presenter == null) {
            return;
        }
        if (e instanceof DcEx) {
            // Holds the plugin code, or -404 when the exception has none; the branches below test
            // both this and the exception's own code.
            int code = -404;
            DcEx socialEx = (DcEx) e;
            if (socialEx.getPluginCode() == null) {
                code = -404;
            } else {
                code = socialEx.getPluginCode();
            }
            // Branches are tried in order, so a code that matches several takes the first.
            if (998002 == socialEx.getCode() || 901002 == socialEx.getCode()) {
                ResponseErrBean errBean = new ResponseErrBean(socialEx.getCode(), socialEx.getPluginMessage(),
                        R.string.sdk_backpress_exit);
                errBean.throwable = e;
                errBean.detail = socialEx.getMessage();
                errBean.pluginCode = code;
                onErrorBean(errBean);
                presenter.accessError(errBean);
            } else if (808006 == code) {
                ResponseErrBean errBean = new ResponseErrBean(code, socialEx.getPluginMessage(),
                        R.string.sdk_app_is_uninstall);
                errBean.throwable = e;
                onErrorBean(errBean);
                presenter.accessError(errBean);
            } else if (808006 == socialEx.getCode()) {
                ResponseErrBean errBean = new ResponseErrBean(socialEx.getCode(), socialEx.getPluginMessage(),
                        R.string.sdk_app_is_uninstall);
                errBean.throwable = e;
                onErrorBean(errBean);
                presenter.accessError(new ResponseErrBean(socialEx.getCode(),
                        socialEx.getPluginMessage(), R.string.sdk_app_is_uninstall));
            } else if (904001 == socialEx.getCode()
                    || 904002 == socialEx.getCode()
                    || 904003 == socialEx.getCode()
                    || 904004 == socialEx.getCode()
                    || 906008 == socialEx.getCode()
                    || 906009 == socialEx.getCode()
                    || 998001 == socialEx.getCode()
                    || 999002 == socialEx.getCode()
                    || 904004 == code
                    || 904002 == code
                    || 904003 == code
                    || 904001 == code
                    || 906008 == code
                    || 906009 == code
                    || 998001 == code
                    || 999002 == code) {
                // Example: exception code 904002 with no plugin code gives code -404, fails the
                // earlier tests, and lands here with tip -4 and pluginCode -404.
                ResponseErrBean errBean = new ResponseErrBean(socialEx.getCode(), socialEx.getPluginMessage(),
                        -4);
                errBean.throwable = e;
                errBean.detail = socialEx.getMessage();
                errBean.pluginCode = code;
                onErrorBean(errBean);
                presenter.accessError(errBean);
            } else if (998003 == socialEx.getCode() || 998003 == code) {
                // The tip comes from toErrorBean.
                ResponseErrBean errBean = toErrorBean(code, socialEx);
                errBean.throwable = e;
                errBean.detail = socialEx.getMessage();
                errBean.pluginCode = code;
                onErrorBean(errBean);
                presenter.accessError(errBean);
            } else {
                // Any other DcEx gets tip 0, with detail and plugin code filled in.
                ResponseErrBean errBean = new ResponseErrBean(socialEx.getCode(), socialEx.getPluginMessage(),
                        0);
                errBean.throwable = e;
                errBean.detail = socialEx.getMessage();
                errBean.pluginCode = code;
                onErrorBean(errBean);
                presenter.accessError(errBean);
            }
        } else {
            // A non-DcEx error gets code -1 and its message; detail stays unset.
            ResponseErrBean errBean = new ResponseErrBean(-1, e.getMessage(),
                    0);
            errBean.throwable = e;
            onErrorBean(errBean);
            presenter.accessError(errBean);
        }
    }

    /**
     * Builds a bean with the exception's code and plugin message and the phone-login error tip.
     */
    public static ResponseErrBean toErrorBean(int code, DcEx socialEx) {
        int tipsResId;
        if (600007 == code || 600007 == socialEx.getCode()) {
            tipsResId = R.string.sdk_ali_phone_login_error_tips_other;
        } else if (600009 == code || 600009 == socialEx.getCode()) {
            tipsResId = R.string.sdk_ali_phone_login_error_tips_other;
        } else if (600013 == code || 600013 == socialEx.getCode()) {
            tipsResId = R.string.sdk_ali_phone_login_error_tips_other;
        } else {
            tipsResId = R.string.sdk_ali_phone_login_error_tips_other;
        }
        return new ResponseErrBean(socialEx.getCode(), socialEx.getPluginMessage(),
                tipsResId);
    }

    @Override
    public void onSubscribe(IDisposable disposable) {

    }

    /**
     * Receives successful values, and coded ResultBeans when no listener is set.
     */
    public abstract void onResult(T t);

    /**
     * Gets every error bean built here, after the listener in onSuccess and before it in onError.
     */
    public void onErrorBean(ResponseErrBean bean) {
        //子类重写
    }

    /**
     * Called only for coded ResultBeans in onSuccess, after onErrorBean.
     */
    public void onBizError() {
        //子类重写
    }
}
