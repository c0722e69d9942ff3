/*
 * Runs the payment screen. It lists the pay channels that are both configured in the pay_item
 * array and reported as supported by DianchuSdkManager, shows the product name and localized
 * price, and starts payment through that channel's ISocialPayService via PlusPayPresenter.
 * payError holds the result that dismiss() hands to the pending pay await: initView seeds it with
 * a cancellation, handleResponse clears it on success and onRequestError replaces it. In hide-UI
 * mode the view group is hidden and payment starts at once with the first channel.
 * GlobalDefined.code.INTOWEIXINPAYUIFLAG links startPay with onCreate2.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.R;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.adapter.PayItemAdapter;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.bean.PayItemBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.DebouncedItemClickListener;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusPayPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.PayResultBean;
import com.dc.angry.plugin_lp_dianchu.service.PayOrderManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;

public class PayDialog extends BaseMvpDialog<PlusPayPresenter, String> {

    public ImageView closeButton; //关闭键
    public TextView productNameView; //产品名
    public TextView priceView; //价格
    public RecyclerView payRecyclerView; //支付方式

    public TextView payButton; //支付按钮

    public List<PayItemBean> payItems;
    //下标与pay_item中配置的编号对应
    public final int[] payIcons = {
            R.mipmap.dc_pay_alipay, R.mipmap.dc_login_wechat,
            R.mipmap.dc_login_google, R.mipmap.dc_login_google, R.mipmap.dc_login_google,
            R.mipmap.dc_loign_huawei
    };

    public Throwable payError;// 本次支付的错误信息，用于回调支付，支付界面退出的时候。
    public ISocialPayService payService; //当前使用的支付服务
    public PayOrderManager payOrderManager;
    public PayItemBean selectedPayItem; //当前选择支付方式
    public PayItemAdapter payItemAdapter;

    /**
     * When true, initData hides the dialog's view group, initView starts payment without waiting
     * for a tap, and the error paths close every dialog through dismissAllIfHidden.
     */
    public boolean hideUi; //是否隐藏UI
    /**
     * Passed unchanged to presenter.onPay on every payment start.
     */
    public boolean consumedOrder;

    public PayDialog(boolean HIDE_UI, boolean consumedOrder) {
        this.hideUi = HIDE_UI;
        this.consumedOrder = consumedOrder;
    }

    /**
     * 隐藏UI时关闭所有弹窗。
     */
    public final void dismissAllIfHidden() {
        if (hideUi) {
            DialogManager.getInstance().dismissAll();
        }
    }

    @Override
    public PlusPayPresenter createPresenter() {
        return new PlusPayPresenter();
    }

    /**
     * Asks the selected channel's service for the localized price of the current product and uses
     * only the first returned entry. The shown price stays as it was when no service is found, the
     * list is null or empty, or the price string is empty.
     */
    public final void updatePrice() {
        String mProductId = payOrderManager.getProductInfo().productId;
        List<String> ids = new ArrayList<>();
        ids.add(mProductId);
        ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, selectedPayItem.getPayType());
        if (service != null) {
            List<ProductLocalizePrice> prices = service.getProductLocalizePrice(ids);
            if (prices != null && prices.size() > 0) {
                ProductLocalizePrice price = prices.get(0);
                String ss = price.price;
                if (!TextUtils.isEmpty(ss)) {
                    priceView.setText(ss);
                }
            }
        }
    }

    @Override
    public void onRequestError(ResponseErrBean errBean) {
        Throwable throwable = errBean.throwable;
        throwable.printStackTrace();
        boolean showExit = false;

        // Errors that are not DcEx skip the plugin-code handling. The raw throwable becomes the
        // result, the generic handler runs, and in hide-UI mode every dialog closes.
        if (!(throwable instanceof DcEx)) {
            payError = throwable;
            // 退出支付
            dismissAllIfHidden();
            super.onRequestError(errBean);
            return;
        }

        DcEx dcEx = (DcEx) errBean.throwable;
        // Plugin codes 1001 to 1005 and 1007 keep showExit false and can go on to handlePayFailure
        // below. Any other code, including zero or a negative value, sets showExit and runs the
        // generic handler first. For example, 1004 keeps showExit false, while 1006 sets it true.
        switch (errBean.pluginCode) {
            case 1007:
            case 1005:
            case 1004:
            case 1003:
            case 1002:
            case 1001:
                break;
            default:
                showExit = true;
                break;
        }

        if (showExit) {
            // 其他错误走通用错误处理
            super.onRequestError(errBean);
        }

        // Core codes 906011 and 906003 are handled the same way whatever showExit is. The page
        // behavior ends, the raw error is kept for dismiss(), and in hide-UI mode every dialog
        // closes. No toast or follow-up dialog is shown, though the generic handler has already
        // run when showExit was set.
        if (dcEx.getCode() == 906011) {
            BehaviorBean bean = new BehaviorBean();
            bean.behavior_id = "behavior_9999";
            bean.page_id = pageId;
            BehaviorReporter.endBehavior(bean);

            payError = throwable;
            // 退出支付
            dismissAllIfHidden();
            return;
        }

        if (dcEx.getCode() == 906003) {
            BehaviorBean bean = new BehaviorBean();
            bean.behavior_id = "behavior_9999";
            bean.page_id = pageId;
            BehaviorReporter.endBehavior(bean);

            payError = throwable;
            // 退出支付
            dismissAllIfHidden();
            return;
        }

        payError = throwable;
        if (!showExit) {
            // For the listed plugin codes the payload is parsed with fastjson into PayResultBean.
            // If that gives no bean, the raw error stays in payError and nothing else happens
            // here.
            PayResultBean bean = JSON.parseObject(dcEx.getPluginPayload(), PayResultBean.class);
            if (bean != null) {
                // 取消支付，关闭支付界面，还原为取消支付回调
                String cancelComment = getAppResources().getString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_pay_cancel);
                // The caller will see a plain purchase cancel instead of the plugin error. The
                // follow-up dialog is posted to the main handler, which defers it to a later turn
                // of the main message loop, after this dialog has been dismissed and the top
                // dialog shown.
                payError = IPayService.PayExFactory.PAY_PURCHASE_CANCELED.create(null, null, cancelComment);

                // 退出支付
                DialogManager.getInstance().dismissAndShowTop(this);

                DianchuSdkManager.getInstance().getMainHandler().post(() -> handlePayFailure(dcEx, bean));
            }
        } else {
            // Only a plugin code of zero or below gets the pay-failed toast. Positive codes have
            // already gone through super.onRequestError above.
            if (errBean.pluginCode <= 0)
                DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_pay_failed);
            dismissAllIfHidden();
        }
    }

    /**
     * Needs the PayOrderManager set in initView, because the product info, extra, params and
     * options passed to the presenter all come from it.
     */
    public final void startPay(String payType) {
        Agl.i("dianchuSDK>>>: start pay: payName is :" + payType);
        // Value 3 marks that a payment has been started, and onCreate2 reads it when the dialog
        // comes back.
        GlobalDefined.code.INTOWEIXINPAYUIFLAG = 3;

        showLoadingSafely();
        payService = ServiceFinderProxy.findService(ISocialPayService.class, payType);
        if (payService != null) {
            if (payService.getPayDelegate() != null) {
                // The notify URL is set on the delegate before the presenter starts the payment,
                // so that request carries it.
                payService.getPayDelegate().setNotifyUrl(DianchuSdkManager.getInstance().getNotifyUrl());
            }
            BehaviorReporter.reportRequestWithType(pageId, "", "behavior_0100", selectedPayItem.getPayType());
            presenter.onPay(payService, payOrderManager.getProductInfo(), payOrderManager.getPayExtra(),
                    payOrderManager.getPayParams(), payOrderManager.getPayOptions(), consumedOrder);
        } else {
            // No service is registered for this pay type, so the loading indicator is removed and
            // no request is sent.
            dismissLoadingDialog();
        }
    }

    /**
     * Besides closing, this ends the page behavior and settles the pending pay await. If an error
     * is held and an await exists, the await is failed with payError and then cleared. With the UI
     * shown, any held error is reported as a plain purchase cancel; in hide-UI mode the stored
     * error is passed as it is.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        BehaviorBean bean = new BehaviorBean();
        bean.behavior_id = "behavior_9999";
        bean.page_id = pageId;
        BehaviorReporter.endBehavior(bean);

        IAwait<PayOrderInfo> preProductTask = DianchuSdkManager.getInstance().getPayService().getPayAwait();
        if (payError != null && preProductTask != null) {
            // 取消支付，不触发调起，需要关闭任务回调。

            // 非直接拉起支付界面, 退出支付回调取消支付
            if (!hideUi) {
                // 取消支付，关闭支付界面，还原为取消支付回调
                String cancelComment = getAppResources().getString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_pay_cancel);
                payError = IPayService.PayExFactory.PAY_PURCHASE_CANCELED.create(null, null, cancelComment);
            }

            // 取消支付
            preProductTask.onError(payError);
            // 清空缓存的订单
            DianchuSdkManager.getInstance().getPayService().setPayAwait(null);
        }
        dismissLoadingDialog();
    }


    /**
     * The back action, the back key and the close button all open ExitPayDialog instead of closing
     * this dialog.
     */
    @Override
    public void onBackAction() {
        new ExitPayDialog(DianchuSdkManager.getInstance().getActivity()).show();
    }


    @Override
    public int getLayoutId() {
        return com.dc.angry.plugin_lp_dianchu.R.layout.dc_dialog_pay;
    }

    @Override
    public void initView() {
        //默认错误信息
        String cancelComment = getAppResources().getString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_pay_cancel);
        // Seeded with a purchase cancel carrying 809005, so dismissing before any payment succeeds
        // reports a cancellation.
        payError = IPayService.PayExFactory.PAY_PURCHASE_CANCELED.create(null, 809005, cancelComment);

        payOrderManager = DianchuSdkManager.getInstance().getPayService();
        String name = payOrderManager.getProductInfo().productName;
        productNameView.setText(name);

        // 支付方式
        List<String> supportPays = DianchuSdkManager.getInstance().getSocialPayServices();
        payItems = new ArrayList<>();
        // Entries are read as type-index strings. For example, "alipay-0" gives pay type alipay
        // and icon payIcons[0]. Any entry containing dianchu is skipped before anything else.
        String[] payItemConfigs = getAppResources().getStringArray(com.dc.angry.plugin_lp_dianchu.R.array.pay_item);
        for (String item : payItemConfigs) {
            if (item.contains("dianchu")) {
                continue;
            }
            // 只支持一种支付方式时直接使用该方式
            if (supportPays.size() == 1) {
                PayItemBean bean = new PayItemBean(-1, supportPays.get(0), false, supportPays.get(0));
                // 支付类型
                payItems.add(bean);
                break;
            } else {
                String[] s = item.split("-");
                if (!supportPays.contains(s[0])) {
                    continue;
                }
                // The number after the dash must parse as an int and index one of the six payIcons
                // entries.
                String value = s[1];
                int i = Integer.parseInt(value);
                String s1;
                // Only weixin and alipay get localized labels; other types show their raw type
                // string.
                switch (s[0]) {
                    case "weixin":
                        s1 = getSdkString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_social_text_weixin);
                        break;
                    case "alipay":
                        s1 = getSdkString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_social_text_alipay);
                        break;
                    default:
                        s1 = s[0];
                }
                PayItemBean bean = new PayItemBean(payIcons[i], s1, false, s[0]);
                //支付类型
                payItems.add(bean);
            }
        }

        // The first listed channel is preselected and its price is fetched straight away.
        if (payItems.size() > 0) {
            selectedPayItem = payItems.get(0);
            selectedPayItem.setSelect(true);
            updatePrice();
        }
        // The adapter is created before the empty check, so it exists even when no channel is
        // available.
        payItemAdapter = new PayItemAdapter(getContext(), payItems);
        // 无有效的支付渠道
        if (payItems.size() == 0) {
            return;
        }
        // 隐藏UI时直接调起支付
        if (hideUi) {
            selectedPayItem = payItems.get(0);
            startPay(selectedPayItem.getPayType());
        } else {
            payRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if (!hideUi)
                payRecyclerView.setAdapter(payItemAdapter);
        }
    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        super.onActivityForResult(requestCode, resultCode, data);
        // Results are forwarded only after startPay has found a service, and only to services that
        // implement ISocialLifecycle.
        if (payService == null) {
            return;
        }
        if (payService instanceof ISocialLifecycle) {
            ((ISocialLifecycle) payService).onActivityResult(DianchuSdkManager.getInstance().getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        new ExitPayDialog(DianchuSdkManager.getInstance().getActivity()).show();
    }

    @Override
    public void initListener() {
        closeButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6059") {
            @Override
            public void onSafeClick(View v) {
                new ExitPayDialog(DianchuSdkManager.getInstance().getActivity()).show();
            }
        });

        // Clicks are debounced over 32 ms. Tapping the row that is already selected does nothing.
        // Otherwise the selection flag moves to the tapped item, the price is refreshed and the
        // whole list is redrawn.
        payItemAdapter.setItemClickListener(new DebouncedItemClickListener<PayItemBean>(32L) {
            @Override
            public void onSafeItemClick(ViewGroup parent, View view, PayItemBean payItemBean, int position) {
                if (payItems.indexOf(selectedPayItem) == position) {// 当前选择
                    return;
                }
                selectedPayItem.setSelect(false);
                payItemBean.setSelect(true);
                selectedPayItem = payItemBean;
                updatePrice();
                payItemAdapter.notifyDataSetChanged();
            }
        });
        payButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6060") {
            @Override
            public void onSafeClick(View v) {
                startPay(selectedPayItem.getPayType());
            }
        });
    }

    @Override
    public void initData() {
        closeButton = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_dialog_pay_close);
        productNameView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_dialog_pay_name);
        priceView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_dialog_pay_price);
        payRecyclerView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_dialog_pay_rv);

        payButton = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_dialog_pay_pay);
        // The group is hidden rather than removed, so the view references bound above stay valid
        // in hide-UI mode.
        if (hideUi) {
            findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_dialog_pay_group).setVisibility(View.GONE);
        }
    }


    @Override
    public String createPageId() {
        return "page_026";
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    /**
     * Chooses the follow-up for a plugin pay failure. 1007 only shows a toast, 1005 opens identity
     * verification, and 1004 opens the age-8 pay tip. Any other code first copies the payload's
     * getAll and getEvery values into payLimitHigh and payLimitLow, then picks a tip by age: age
     * 12 gives behavior_0016 and the 8-16 tip, while age 16 or age 5 gives behavior_0017 and the
     * 16-18 tip. A behavior is started under the addiction event only when behavior_id is
     * non-empty.
     */
    public final void handlePayFailure(DcEx dcEx, PayResultBean bean) {
        BehaviorBean behaviorBean = new BehaviorBean();
        behaviorBean.page_id = pageId;

        if (dcEx.getPluginCode().intValue() == 1007) {
            DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_realname_verificationting);
        } else if (dcEx.getPluginCode().intValue() == 1005) {
            Agl.i("dianchuSDK>>>: Pay  failed : code: " + dcEx.getPluginCode() + " Jump to vericationfrag");
            behaviorBean.behavior_id = "behavior_0014";
            DialogUtil.showDialogOfType(IdVerificationDialog.TYPE_RETURN_DIALOG);
        } else if (dcEx.getPluginCode().intValue() == 1004) {
            Agl.i("dianchuSDK>>>: Pay  failed : code: " + dcEx.getPluginCode() + " Jump to addicationtipsfrag");
            behaviorBean.behavior_id = "behavior_0015";
            DialogUtil.showDialogType(AddictionTipsDialog2.TYPE_AGE_8_PAY);
        } else {
            Agl.i("dianchuSDK>>>: Pay  failed : code: " + dcEx.getPluginCode() + " Jump to addicationtipsfrag rechagre limit");
            int age = bean.getAge();
            AddictionTipsDialog2.payLimitHigh = bean.getAll();
            AddictionTipsDialog2.payLimitLow = bean.getEvery();
            if (age >= 8 && age < 16) {
                behaviorBean.behavior_id = "behavior_0016";
                DialogUtil.showDialogType(AddictionTipsDialog2.TYPE_AGE_8_16_PAY);
            } else {
                behaviorBean.behavior_id = "behavior_0017";
                DialogUtil.showDialogType(AddictionTipsDialog2.TYPE_AGE_16_18_PAY);
            }
        }
        if (!TextUtils.isEmpty(behaviorBean.behavior_id)) {
            BehaviorReporter.currentEvent = "addiction";
            BehaviorReporter.startBehavior(behaviorBean);
        }
    }

    @Override
    public void handleResponse(ResponseBean<String> bean) {
        payError = null; //调起成功，取消原来异常信息
        // payError is cleared before every dialog closes, so if dismiss() runs for this dialog it
        // leaves the pay await untouched.
        DialogManager.getInstance().dismissAll();
    }

    /**
     * Uses INTOWEIXINPAYUIFLAG to decide what to do with the loading indicator. Value 1 is
     * consumed and reset to 0, and loading stays. With value 3 and weixin selected, hide-UI mode
     * with one item closes loading and every dialog and leaves the flag at 3; otherwise loading
     * closes, a cancel toast appears and the flag resets to 0. Nothing happens when there is no
     * presenter view or no pay item.
     */
    @Override
    public void onCreate2() {
        if (presenter == null || presenter.getView() == null) {
            return;
        }
        if (payItems.size() == 0) {
            return;
        }
        // 显示分为三种
        if (GlobalDefined.code.INTOWEIXINPAYUIFLAG == 1) {
            // 当为1时，本次不关闭LOADING
            GlobalDefined.code.INTOWEIXINPAYUIFLAG = 0;
        } else if (hideUi && payItems.size() == 1) {
            if (GlobalDefined.code.INTOWEIXINPAYUIFLAG == 3 && "weixin".equals(selectedPayItem.getPayType())) {
                dismissLoadingDialog();
                DialogManager.getInstance().dismissAll();
            }
        } else if (GlobalDefined.code.INTOWEIXINPAYUIFLAG == 3 && "weixin".equals(selectedPayItem.getPayType())) {
            dismissLoadingDialog();
            DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_pay_cancel);
            GlobalDefined.code.INTOWEIXINPAYUIFLAG = 0;
        }
    }


    @Override
    public boolean needsRegistration() {
        return true;
    }
}
