/*
 * Binds user center menu entries into rows of fixed height, filling each CommItemView from its
 * bean. Taps on the right background view are forwarded to the item click listener with the row's
 * position at click time.
 */
package com.dc.angry.plugin_lp_dianchu.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.bean.UsercenterRvBean;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.plugin_lp_dianchu.widget.CommItemView;
import com.dc.angry.utils.common.ViewCalculateUtil;

import java.util.List;

//用户中心 Adapter

public class UsercenterAdapter extends BaseRecyclerAdapter<UsercenterRvBean> {
    public final int orientation;

    public UsercenterAdapter(Context context, List<UsercenterRvBean> datas, int layoutId, int orientation) {
        super(context, datas, layoutId);
        this.orientation = orientation;
    }


    @Override
    public void convert(BaseViewHolder holder, UsercenterRvBean mBean) {
        CommItemView mCivItem = holder.findView(R.id.item_usercenter_rvciv);
        ViewCalculateUtil.setViewGroupLayoutParam(mCivItem, ViewGroup.LayoutParams.WRAP_CONTENT, 120);

        // With a red point, only the right text is shown, as the point's text; otherwise the right
        // text, the background text and the clickable flag are set together.
        if (mBean.isShowRedPoint) {
            mCivItem.setPointText(mBean.rightText);
        } else {
            mCivItem.setRightTexts(mBean.rightText, mBean.rightBgText, mBean.itemIsClickable);
        }
        mCivItem.setRightViewsVisibility(mBean.isShowRightBgView, mBean.isShowRightTextView);
        mCivItem.setLeftIconRes(mBean.iconRes);
        mCivItem.setLeftText(mBean.title);
        mCivItem.setRightIconIsShow(mBean.rightIconIsShow);

        /**
         * 第三世系 更改已绑定内容样式
         */
        if (mBean.isBindSocialFrag) {
            // Runs after setRightIconIsShow above, so in this case the icon is hidden whatever
            // rightIconIsShow says.
            mCivItem.setRightIconIsShow(false);
        }

        mCivItem.setVisibility(mBean.isVisbility ? View.VISIBLE : View.GONE);
        View tab = holder.findView(R.id.comm_item_right_line);
        int layoutPosition = holder.getLayoutPosition();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the right divider shows only on even positions: positions 0 and 2 show
            // it, while 1 and 3 hide it. INVISIBLE keeps the divider's space, unlike GONE.
            tab.setVisibility(layoutPosition % 2 != 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            tab.setVisibility(View.INVISIBLE);
        }

        mCivItem.getRightBgView().setOnClickListener(v -> getItemClickListener().onItemClick(attachedParent, v, mBean, holder.getLayoutPosition()));

    }
}
