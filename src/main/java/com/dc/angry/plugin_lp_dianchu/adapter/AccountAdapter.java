/*
 * Binds saved game accounts into list rows. Each row shows the account's label, icon, a relative
 * last-login time, its server and role, and an identifier picked by account type. The footer row
 * instead forwards a click to the listener's onAddClick. Other rows forward taps on the delete
 * icon to onDeleteClick, passing the row position and the bean. The listener is set through
 * setListener or the public field; while none is set, both clicks do nothing.
 */
package com.dc.angry.plugin_lp_dianchu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.widget.DCAccountView;
import com.dc.angry.utils.common.DateUtil;
import com.dc.angry.utils.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountAdapter extends BaseRecyclerAdapter<GameAccountBean> {

    public AccountListener listener;
    public List<GameAccountBean> accounts;
    public boolean isEditMode;

    public AccountAdapter(Context context, List<GameAccountBean> datas, int layoutId) {
        super(context, datas, layoutId);
        accounts = datas;
    }

    @Override
    public void convert(BaseViewHolder holder, GameAccountBean gameAccountBean) {
        DCAccountView mCavAccountInfo = holder.findView(R.id.dc_item_account_info);
        // The position is read once here and captured by the delete callback, so the callback
        // reports where the row sat when it was bound.
        int layoutPosition = holder.getLayoutPosition();
        if (isFooter(layoutPosition)) {
            holder.itemView.setOnClickListener(new SafeClickListener(null, null) {
                @Override
                public void onSafeClick(View view) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        } else {
            mCavAccountInfo.setRightIcon(com.dc.angry.api.R.mipmap.dc_icon_delete, true);
            mCavAccountInfo.getDeleteView().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(layoutPosition, gameAccountBean);
                }

            });

            mCavAccountInfo.setCommAccountLabel(gameAccountBean.isCommAccount);
            mCavAccountInfo.setLeftIconRes(gameAccountBean.resId);
            // Elapsed milliseconds since the last login. A login time in the future makes this
            // negative, and within the same year that case falls through to the month-day display.
            long loginTime = System.currentTimeMillis() - gameAccountBean.getLast_login_time();
            // Accounts last used in a different year, as reported by DateUtil, show the full date.
            // Within the same year, the last 24 hours show minutes or hours, and anything older
            // shows the month and day.
            if (!DateUtil.year().equals(DateUtil.year(gameAccountBean.getLast_login_time()))) {
                mCavAccountInfo.setTimeStr(StringUtils.safeFormat(DianchuSdkManager.getInstance().getStringRes(R.string.sdk_check_account_d), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(gameAccountBean.getLast_login_time()))));
            } else if (loginTime >= 0 && loginTime <= 24 * 60 * 60 * 1000) {
                // Example: 90 minutes elapsed is 5,400,000 ms, so hour is 1.5 and the row shows 1
                // hour; 30 minutes gives an hour of 0.5 and shows 30 minutes.
                float hour = loginTime / (float) (60 * 1000 * 60);
                if (hour < 1) {
                    mCavAccountInfo.setTimeStr(StringUtils.safeFormat(DianchuSdkManager.getInstance().getStringRes(R.string.sdk_check_account_m), String.valueOf((int) (hour * 60))));
                } else {
                    mCavAccountInfo.setTimeStr(StringUtils.safeFormat(DianchuSdkManager.getInstance().getStringRes(R.string.sdk_check_account_h), String.valueOf((int) hour)));
                }
            } else {
                mCavAccountInfo.setTimeStr(StringUtils.safeFormat(DianchuSdkManager.getInstance().getStringRes(R.string.sdk_check_account_d), new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(gameAccountBean.getLast_login_time()))));
            }
            mCavAccountInfo.setServerAndRole(gameAccountBean.getServerName(), gameAccountBean.getRoleName());
            // The type code decides which identifier is shown. Codes not matched here show the
            // user name when it is present, and otherwise the same built name used for type -2.
            if ("100".equals(gameAccountBean.getType())) {
                mCavAccountInfo.setAccountInfo(gameAccountBean.getPhoneNum());
            } else if ("1002".equals(gameAccountBean.getType()) || "1003".equals(gameAccountBean.getType())) {
                mCavAccountInfo.setAccountInfo(gameAccountBean.getAccount());
            } else if ("-2".equals(gameAccountBean.getType())) {
                mCavAccountInfo.setAccountInfo(LoginAccountHelper.buildDcAccountName(gameAccountBean.getUid()));
            } else if ("1009".equals(gameAccountBean.getType())) {
                mCavAccountInfo.setAccountInfo(gameAccountBean.getUid());
            } else if (!TextUtils.isEmpty(gameAccountBean.getUser_name()))
                mCavAccountInfo.setAccountInfo(gameAccountBean.getUser_name());
            else
                mCavAccountInfo.setAccountInfo(LoginAccountHelper.buildDcAccountName(gameAccountBean.getUid()));

        }
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }


    public interface AccountListener {

        void onDeleteClick(int position, GameAccountBean mGameAccountBean);

        void onAddClick();
    }
}
