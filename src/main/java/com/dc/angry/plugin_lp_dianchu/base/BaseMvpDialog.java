/*
 * Adds presenter wiring, behavior reporting and network-result handling to BaseDialog2.
 * Construction runs init, which creates the page id, creates the presenter, attaches this dialog
 * to it, and reports page entry. Request results come through one lazily built callback that moves
 * onto the main handler and is dropped once dismiss has detached the presenter. Successes go to
 * handleResponse; errors go to onRequestError, which maps codes and tip ids to toasts, message
 * dialogs or other dialogs.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import android.content.Context;
import android.os.Handler;

import com.dc.angry.api.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.WithdrawalCancelDialog;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.utils.log.Agl;

public abstract class BaseMvpDialog<P extends BasePresenter, T> extends BaseDialog2{
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5 ;

    public final Handler mainHandler;
    public P presenter;
    
    public String pageId;

    /**
     * Uses the manager's current activity as the context.
     */
    public BaseMvpDialog(){
        this(DianchuSdkManager.getInstance().getActivity());
    }
    
    public BaseMvpDialog(Context context){
        super(context);
        mainHandler = DianchuSdkManager.getInstance().getMainHandler();
        init();
    }
    
    public BaseMvpDialog(Context context, int res){
        super(context, res);
        mainHandler = DianchuSdkManager.getInstance().getMainHandler();
        init();
    }

    /**
     * Called from these constructors, so subclass field initializers have not run yet when
     * createPageId and createPresenter execute. pageId is created first because reportPageEnter
     * tags its report with it.
     */
    public final void init() {
        pageId = createPageId();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        reportPageEnter();
    }

    /** 
     * 需要实现的公共方法定义在此，方便抽取准则 
     * 绑定对应的presenter
     */
    public abstract P createPresenter();

    /**
     * 用于上报的id
     */
    public abstract String createPageId();
    
    public void reportEvent(String action){
        reportEventWithPage(action, pageId);
    }

    /**
     * Every event sent here is tagged as a ui behavior with the fixed id behavior_0600; only the
     * action and the page vary.
     */
    public void reportEventWithPage(String action, String pageId){
        BehaviorBean behaviorBean = new BehaviorBean(pageId);
        behaviorBean.behaviorType = "ui";
        behaviorBean.behavior_id = "behavior_0600";
        BehaviorReporter.processingEvent(action, behaviorBean);
    }

    /**
     * Sends the given behavior id under the reporter's current event rather than under a passed
     * action.
     */
    public void reportBehavior(String behaviorId){
        BehaviorBean behaviorBean = new BehaviorBean(pageId);
        behaviorBean.behaviorType = "ui";
        behaviorBean.behavior_id = behaviorId;
        BehaviorReporter.processingEvent(BehaviorReporter.currentEvent, behaviorBean);
    }

    /**
     * 请求返回的数据处理
     */
    public abstract void handleResponse(ResponseBean<T> data);

    /**
     * 请求错误的处理
     */
    public void onRequestError(ResponseErrBean errBean){
        // The error is reported first so that its returned id can be included in the error codes
        // shown to the user.
        long errorUUID = BehaviorReporter.reportError(errBean, pageId);
        
        dismissLoadingDialog();
        // Cancel, exit and app-not-installed codes only show a toast and end the handling.
        if (906011 == errBean.code || 906011 == errBean.pluginCode){//用户取消
            DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_pay_cancel);
            return;
        }else if (998002 == errBean.code || 901002 == errBean.code){//用户登录中取消回调
            DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_backpress_exit);
            return;
        }else if (998002 == errBean.pluginCode || 901002 == errBean.pluginCode){
            DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_backpress_exit);
            return;
        }else if (808006 == errBean.code || 809005 == errBean.code || 808006 == errBean.pluginCode || 809005 == errBean.pluginCode){
            DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_app_not_install);
            return;
        }
        // tipsResId picks the path. A positive id is shown as a toast unless code is 904002. -2
        // only logs. -3 shows the withdrawal dialog for quick login and the default dialog
        // otherwise. -5 closes all dialogs, then posts a dialog chosen by pluginCode. Any other
        // value falls to the last branch.
        if (errBean.tipsResId > 0 && (errBean.code != 904002)){
            DianchuSdkManager.getInstance().showToastText(getSdkString(errBean.tipsResId));
        }else if(errBean.tipsResId == -2){
            Agl.i("demoSDK>>>: "+errBean.info);
        }else if (errBean.tipsResId == -3) {
            if (DianchuSdkManager.getInstance().isQuickLogin()){
                DialogManager.getInstance().postShowDialog(new WithdrawalCancelDialog());
            }else {
                DialogUtil.showDefaultDialog();
            }
        }else if (errBean.tipsResId == -5){
            DialogManager.getInstance().dismissAll();
            DianchuSdkManager.getInstance().getMainHandler().post(() -> DialogUtil.showDialogByCode(errBean.pluginCode));
        }else {
            // For example, code 201 with report id 42 shows the toast (errorCode:902002-201-42),
            // whatever pluginCode is.
            if (errBean.code == 201 ||
                    errBean.code == 202 ||
                    errBean.code == 348 ||
                    errBean.code == 366){
                String errMessage = "(errorCode:902002-" + errBean.code + "-" + errorUUID + ")";
                DianchuSdkManager.getInstance().showToastText(errMessage);
                return;
            }
            if (errBean.pluginCode == 0) {
                //对于部分插件类的异常媒体无需显示任何错误提示，出现0错误码时，表示消息已被内部处理。
                Agl.i("demoSDK>>>: "+errBean.info);
                return;
            }
            //统一处理通用错误码
            if (errBean.code > 0) {
                // For example, code 500, pluginCode 7 and id 42 give (errorCode:500-7-42).
                // tipsResId 0 shows it in the common-error dialog and -4 in the third-party-server
                // dialog. Code 904002 with a positive tipsResId shows it in a message dialog with
                // that string, and any other case shows it as a toast.
                String errMessage = "(errorCode:" + errBean.code + "-" + errBean.pluginCode + "-" + errorUUID + ")";
                if (errBean.tipsResId == 0) {
                    DianchuSdkManager.getInstance().showMessageDialog(getSdkString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_comm_error_msg), errMessage);
                }else if (errBean.tipsResId == -4){
                    DianchuSdkManager.getInstance().showMessageDialog(getSdkString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_third_server_error), errMessage);
                }else {
                    if (errBean.code == 904002){
                        DianchuSdkManager.getInstance().showMessageDialog(getSdkString(errBean.tipsResId), errMessage);
                    }else {
                        DianchuSdkManager.getInstance().showToastText(errMessage);
                    }
                }
            }
            // Codes of 0 or below skip the message and only reach this log.
            Agl.i("demoSDK>>>: "+errBean.info);
        }
    }

    @Override
    public void onBackAction() {
        // Back hands this dialog to DialogManager.dismissAndShowTop instead of a plain dismiss.
        DialogManager.getInstance().dismissAndShowTop(this);
    }

    @Override
    public void show() {
        // hidden is read before super.show clears it. A dialog returning from hide gets the dialog
        // animation style posted to the main handler.
        boolean wasHidden = hidden;
        super.show();
        if (wasHidden) {
            mainHandler.post(()-> setWindowAnimation(R.style.dialog_anim_style));
        }
        hidden = false;
    }

    @Override
    public void dismiss() {
        // Detaching after super.dismiss makes presenter.getView return null, so result callbacks
        // still queued are dropped.
        super.dismiss();
        if (presenter != null){
            presenter.detachView();
        }
    }

    public void reportPageEnter() {
        reportEvent(BehaviorReporter.currentEvent);
    }

    public ApiCallbacks.ResultCallback<T> responseCallback;

    /**
     * Built once and reused, so every request from this dialog shares the same callback instance.
     */
    public ApiCallbacks.ResultCallback<T> getResponseCallback(){
        if (responseCallback != null){
            return responseCallback;
        }
        responseCallback = new ApiCallbacks.ResultCallback<T>() {
            @Override
            public void onSuccess(ResponseBean<T> data) {
                //这里将网络结果回调切到主线程运行
                mainHandler.post(()->{
                    // Both paths run on the main handler and first check that the presenter still
                    // has a view. After dismiss, results are discarded and the loading dialog is
                    // left alone.
                    if(presenter != null && presenter.getView() != null){
                        dismissLoadingDialog();
                        // On success, the request path is recorded under this page before the data
                        // is passed to handleResponse.
                        BehaviorReporter.reportBusinessRequest(pageId, data.requestPath);
                        handleResponse(data);
                    }
                });
            }

            @Override
            public void onError(ResponseErrBean data) {
                mainHandler.post(()->{
                    if(presenter != null && presenter.getView() != null){
                        dismissLoadingDialog();
                        onRequestError(data);
                    }
                });
            }
        };
        return responseCallback;
    }

}
