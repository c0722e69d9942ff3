/*
 * Shows the current account's display name and UID on two cards so the user can confirm which
 * account will be cancelled, then navigates to the next cancellation step. initView picks the
 * display name by account type and fills a two-item adapter. onConfigChanged switches the list
 * between a two-column grid in landscape and a single vertical list otherwise, and resizes the
 * title for notched screens. bindViews calls onConfigChanged after finding the views, since it
 * sets the RecyclerView's layout manager.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.plugin_lp_dianchu.comm.DCGridLayoutManager;
import com.dc.angry.plugin_lp_dianchu.comm.DCLinearLayoutManager;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.model.CancelAccountModel;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 海外注销校验页面
 */
public class OverseasCancellationVerifyFrag extends BaseFragment<CancelAccountModel, String> {

    public GameAccountBean account;

    public UsercenterTitleView titleView;

    public TextView topText;
    public RecyclerView recyclerView;
    public TextView nextButton;

    @Override
    public void onConfigChanged() {
        // A grid of two columns puts both cards side by side in one row.
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            recyclerView.setLayoutManager(new DCGridLayoutManager(getContext(), 2));
            ViewCalculateUtil.setViewLayoutParam(topText, 60, 0, 0, 0);

            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);

            ViewCalculateUtil.setViewLayoutParam(recyclerView, 40, 0, 10, 10);
            ViewCalculateUtil.setViewLayoutParam(nextButton, 585, 64, 0, 56, 122, 108);
        } else {
            // 竖屏
            ViewCalculateUtil.setViewLayoutParam(topText, 71, 0, 42, 42);

            // Any orientation other than landscape uses a vertical list, one card per row. On
            // notched screens the title grows by the system bar height.
            recyclerView.setLayoutManager(new DCLinearLayoutManager(getContext(), false));
            ViewCalculateUtil.setViewLayoutParam(recyclerView, 55, 0, 42, 42);

            final int height = UIUtils.getUIUtils().getSystemBarHeight(context);
            final boolean hasNotch = NotchUtils.hasNotchScreen(getActivity());
            if (hasNotch) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, height + 80);
            } else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            ViewCalculateUtil.setViewLayoutParam(nextButton, 585, 64, 0, 92, 122, 108);
            titleView.setStatusBarVisible(hasNotch);
        }
    }

    @Override
    public CancelAccountModel getModelP() {
        return new CancelAccountModel(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_verify_cancellation;
    }

    @Override
    public String getPageId() {
        return "page_039";
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void initView() {
        account = DianchuSdkManager.getInstance().getCurrentAccount();
        final List<String> accountList = new ArrayList<>();
        String useName;
        // Type 100 shows the phone number, types 1002 and 1003 the account field, and -2 a name
        // built from the UID. Other types use user_name, falling back to the built name when it is
        // empty.
        if ("100".equals(account.getType())) {
            useName = account.getPhoneNum();
        } else if ("1002".equals(account.getType()) || "1003".equals(account.getType())) {
            useName = account.getAccount();
        } else if ("-2".equals(account.getType())) {
            useName = LoginAccountHelper.buildDcAccountName(account.getUid());
        } else {
            useName = account.getUser_name();
            if (TextUtils.isEmpty(useName)) {
                useName = LoginAccountHelper.buildDcAccountName(account.getUid());
            }
        }
        // The order matters: convert titles position 0 as the account and every other position as
        // the UID.
        accountList.add(useName);
        accountList.add(account.getUid());
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(getContext(), accountList, R.layout.item_cancel_again) {
            @Override
            public void convert(BaseViewHolder holder, String name) {
                // The position chooses the card title, while name supplies the value shown beneath
                // it.
                int position = holder.getLayoutPosition();
                TextView title = holder.findView(R.id.item_cancel_title);
                TextView name_tv = holder.findView(R.id.item_cancel_again_tv);
                ConstraintLayout layout = holder.findView(R.id.item_cancel_content);
                name_tv.setText(name);
                ViewCalculateUtil.setViewLayoutParam(title, 45, 0, 0, 0);
                ViewCalculateUtil.setTextSize(title, 36);
                ViewCalculateUtil.setViewLayoutParam(name_tv, 0, 55, 0, 0);
                ViewCalculateUtil.setTextSize(name_tv, 42);
                if (position == 0) {
                    title.setText(R.string.sdk_cancellation_again_account);
                } else {
                    title.setText(R.string.sdk_cancellation_again_uid);
                }
                ViewCalculateUtil.setViewLayoutParam(layout, ViewGroup.LayoutParams.MATCH_PARENT, 240, 10, 10, 6, 6);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });

        nextButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // Moves on without further checks; this page only displays the account.
                Navigation.findNavController(v).navigate(R.id.overseasCancellationVerify_to_overseasCancellationAgain);
            }
        });
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_verify_cancellation_title);
        topText = findViewById(R.id.frag_verify_cancellation_top);
        ViewCalculateUtil.setTextSize(topText, 42);
        recyclerView = findViewById(R.id.frag_verify_cancellation_rv);
        nextButton = findViewById(R.id.frag_verify_cancellation_btn);
        ViewCalculateUtil.setTextSize(nextButton, 30);
        onConfigChanged();
    }

}
