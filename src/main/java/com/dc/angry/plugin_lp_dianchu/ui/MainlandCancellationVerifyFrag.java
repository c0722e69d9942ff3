/*
 * Asks for a real name and ID number to confirm that the user owns the current account before it
 * is cancelled. The verify button validates the input, hashes it with MD5 into idHash and sends
 * the hash with the account token through CancelAccountModel. The reply reaches accessSuccess,
 * which passes idHash to the next cancellation screen when the server reports a match and shows an
 * error toast otherwise. gameAccount is fetched in initView, and its token goes into the request.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.model.CancelAccountModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.widget.EditerIconView;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.EncryptUtils;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

public class MainlandCancellationVerifyFrag extends BaseFragment<CancelAccountModel, String> {

    public TextView topTextView;
    public UsercenterTitleView titleView;
    public TextView midTextView;
    public EditerIconView nameInput;
    public EditerIconView idInput;
    public TextView verifyButton;
    /**
     * Kept as a field because the reply arrives later in accessSuccess, which passes this same
     * hash on.
     */
    public String idHash;
    /**
     * Taken from DianchuSdkManager in initView; its token identifies the account in the verify
     * request.
     */
    public GameAccountBean gameAccount;

    @Override
    public CancelAccountModel getModelP() {
        return new CancelAccountModel(this);
    }

    @Override
    public void initView() {
        DianchuSdkManager dianchuSdkManager = DianchuSdkManager.getInstance();
        gameAccount = dianchuSdkManager.getCurrentAccount();
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId,"behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });
        verifyButton.setOnClickListener(new SafeClickListener(pageId,"behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                String nameInputText = nameInput.getEditTextString();
                String idInputText = idInput.getEditTextString();
                // The checks run in order (empty name, empty ID, then ID format), so only the
                // first failing check shows its toast.
                if (TextUtils.isEmpty(nameInputText)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_real_name);
                } else if (TextUtils.isEmpty(idInputText)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_id_num_error);
                } else if (!DeviceIdUtil.isValidIdNumber(idInputText)){
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_id_num_error);
                } else {
                    // Splits the ID into its first four, last four and middle characters. For an
                    // 18-character ID, before is characters 0 to 3, after is 14 to 17 and center
                    // is 4 to 13. Fewer than eight characters would make substring throw.
                    int beforeLength = 0;
                    int afterLength = 4;
                    int idLength = idInputText.length();
                    String before = idInputText.substring(beforeLength, beforeLength + afterLength);
                    String after = idInputText.substring(idLength - afterLength);
                    String center = idInputText.substring(beforeLength + afterLength, idLength - afterLength);

                    // hash of the reordered id number, the name and the last four digits again
                    idHash = EncryptUtils.encryptMD5ToString(before + after + center + nameInputText + after);

                    loading();
                    // The request is logged by endpoint path and behavior code before the model
                    // sends it.
                    BehaviorReporter.reportRequest(pageId,"usercenter/client/CheckUserInfoIdentity","behavior_0100");
                    model.verify(gameAccount.getLonge_token(), idHash);
                }
            }
        });
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_verify_cancellation_title);
        topTextView = findViewById(R.id.frag_verify_cancellation_top);
        ViewCalculateUtil.setTextSize(topTextView, 28);
        midTextView = findViewById(R.id.frag_verify_cancellation_mid_2);
        ViewCalculateUtil.setTextSize(midTextView, 24);
        ViewCalculateUtil.setViewLayoutParam(midTextView,585, ViewGroup.LayoutParams.WRAP_CONTENT, 10, 0, 0, 0);
        nameInput = findViewById(R.id.frag_verify_cancellation_name);
        idInput = findViewById(R.id.frag_verify_cancellation_id);
        verifyButton = findViewById(R.id.frag_verify_cancellation_verify);
        ViewCalculateUtil.setViewLayoutParam(verifyButton,585, 64, 69, 0, 0, 0);
        ViewCalculateUtil.setTextSize(verifyButton, 30);
        onConfigChanged();
    }

    @Override
    public void onConfigChanged() {
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewLayoutParam(nameInput, 645, 71,24, 0, 0, 0);
            ViewCalculateUtil.setViewLayoutParam(topTextView,585, ViewGroup.LayoutParams.WRAP_CONTENT, 44, 0, 0, 0);
            ViewCalculateUtil.setViewLayoutParam(idInput, 645, 71,19, 0, 0, 0);
        } else {
            int statusBar = UIUtils.getUIUtils().getSystemBarHeight(context);
            boolean isNotch = NotchUtils.hasNotchScreen(getActivity());
            if (isNotch) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, statusBar+80);
            }  else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            ViewCalculateUtil.setViewLayoutParam(topTextView,585, ViewGroup.LayoutParams.WRAP_CONTENT, 84, 0, 0, 0);
            titleView.setStatusBarVisible(isNotch);
            ViewCalculateUtil.setViewLayoutParam(nameInput, 645, 71,32, 0, 0, 0);
            ViewCalculateUtil.setViewLayoutParam(idInput, 645, 71,39, 0, 0, 0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_mainland_verify_cancellation;
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public String getPageId() {
        return "page_036";
    }

    @Override
    public void accessSuccess(ResponseBean<String> success) {
        super.accessSuccess(success);
        JSONObject jsonObject = JSON.parseObject(success.body);
        JSONObject data = jsonObject.getJSONObject("data");
        boolean isExist = data.getBoolean("is_exist");
        if (isExist) {
            Bundle bundle = new Bundle();
            bundle.putInt("jumpToCancelFragType", 1);
            bundle.putString("JUMP_TO_CANCELFRAG_ID_HASH", idHash);
            Navigation.findNavController(verifyButton).navigate(R.id.action_mainlandCancellationVerify_to_mainlandCancellationAgain, bundle);
        } else {
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_frag_cancel_error_tips);
        }
    }
}
