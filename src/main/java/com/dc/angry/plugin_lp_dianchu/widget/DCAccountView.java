/*
 * Account row inflated from dc_view_account that shows an account string and either a last-login
 * time or a server-and-role line. It also has an optional common-account label and a right icon
 * that can be swapped for a delete icon. initViews chooses time or role display once, from
 * DianchuSdkManager's login settings. Setters afterwards only fill texts and toggle visibility.
 * Outside layout edit mode, the label text goes through DianchuSdkManager's string lookup.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.widget.DCConstraintLayout;

import java.text.MessageFormat;

/**
 * @description 账号显示View
 */
public class DCAccountView extends DCConstraintLayout {

    public ImageView leftIconIv;
    public TextView phoneTv;
    public TextView timeTv;
    public TextView roleServerTv;
    public ImageView rightIconIv;
    public ImageView deleteIv;
    public View labelView;
    public TextView labelTv;

    public DCAccountView(Context context) {
        this(context, null);
    }

    public DCAccountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DCAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dc_view_account, this);
        initViews();
    }


    public final void initViews() {
        leftIconIv = findViewById(R.id.dc_item_check_account_icon);
        phoneTv = findViewById(R.id.dc_item_check_account_phone);
        timeTv = findViewById(R.id.dc_item_check_account_time_tv);
        roleServerTv = findViewById(R.id.dc_item_check_role_server);
        rightIconIv = findViewById(R.id.dc_item_check_account_upiv);
        deleteIv = findViewById(R.id.dc_item_check_account_delete);
        labelTv = findViewById(R.id.dc_item_check_account_labeltv);
        labelView = findViewById(R.id.dc_item_check_account_label);
        ImageView timeIconIv = findViewById(R.id.dc_item_check_account_time_icon);
        timeIconIv.setImageResource(com.dc.angry.api.R.mipmap.dc_icon_time);
        // Checking isInEditMode first means the layout preview never calls DianchuSdkManager. At
        // runtime this needs getLoginBean() and its advancedFunction to be non-null.
        // need_show_role_info swaps the time icon and time text for roleServerTv.
        if (!isInEditMode() && DianchuSdkManager.getInstance().getLoginBean().advancedFunction.need_show_role_info) {
            timeIconIv.setVisibility(GONE);
            timeTv.setVisibility(GONE);
            roleServerTv.setVisibility(VISIBLE);
        } else {
            timeIconIv.setVisibility(VISIBLE);
            timeTv.setVisibility(VISIBLE);
            roleServerTv.setVisibility(GONE);
        }
        // The preview reads the label from the context, while at runtime it comes through
        // getStringRes.
        if (isInEditMode()) {
            labelTv.setText(getContext().getString(R.string.sdk_common));
        } else {
            labelTv.setText(DianchuSdkManager.getInstance().getStringRes(R.string.sdk_common));
        }
    }

    public View getDeleteView() {
        return deleteIv;
    }

    public ImageView getRightIconView() {
        return rightIconIv;
    }

    /**
     * 获取右侧图标，与 getRightIconView 相同
     */
    public View getUpIconView() {
        return rightIconIv;
    }

    public void setAccountInfo(int resId) {
        phoneTv.setText(resId);
    }

    /**
     * Null or empty input is ignored, so the previous text stays rather than being cleared.
     */
    public void setAccountInfo(String str) {
        if (!TextUtils.isEmpty(str)) {
            phoneTv.setText(str);
        }
    }

    /**
     * 是否显示常用登陆
     */
    public void setCommAccountLabel(boolean isComm) {
        // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift.
        labelView.setVisibility(isComm ? VISIBLE : INVISIBLE);
        labelTv.setVisibility(isComm ? VISIBLE : INVISIBLE);
    }

    public void setIconRes(int res) {
        // Only changes the image; visibility is handled by setRightIcon.
        rightIconIv.setImageResource(res);
    }

    public void setLeftIconRes(int res) {
        leftIconIv.setImageResource(res);
    }

    /**
     * 设置登陆时间
     *
     * @param str 时间字符串
     */
    public void setTimeStr(String str) {
        // Same empty-input rule as setAccountInfo: the previous time stays.
        if (!TextUtils.isEmpty(str)) {
            timeTv.setText(str);
        }
    }

    /**
     * @param serverName 区服名字
     * @param roleName   角色名字
     */
    public void setServerAndRole(String serverName, String roleName) {
        // Empty names are replaced by a dash placeholder so both parts always appear. For example,
        // ("S1", null) shows S1, two spaces, then the placeholder.
        if (TextUtils.isEmpty(serverName)) {
            serverName = "————";
        }

        if (TextUtils.isEmpty(roleName)) {
            roleName = "————";
        }
        roleServerTv.setText(MessageFormat.format("{0}  {1}", serverName, roleName));
    }

    /**
     * 设置右侧图标
     *
     * @param resId    资源id
     * @param isDelete true 是删除图标
     */
    public void setRightIcon(int resId, boolean isDelete) {
        // Exactly one of the two right views is visible, and resId goes to whichever one is shown.
        // The hidden one uses INVISIBLE, so it keeps its space.
        if (isDelete) {
            rightIconIv.setVisibility(INVISIBLE);
            deleteIv.setVisibility(VISIBLE);
            deleteIv.setImageResource(resId);
        } else {
            rightIconIv.setVisibility(VISIBLE);
            deleteIv.setVisibility(INVISIBLE);
            rightIconIv.setImageResource(resId);
        }
    }


}
