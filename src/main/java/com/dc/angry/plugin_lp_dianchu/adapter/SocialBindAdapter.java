/*
 * Binds social accounts into rows that show a bound marker and a round icon that highlights when
 * pressed. Once an account is bound, its icon is disabled and dimmed.
 */
package com.dc.angry.plugin_lp_dianchu.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.bean.BindSocialBean;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.widget.DCConstraintLayout;

import java.util.List;

public class SocialBindAdapter extends BaseRecyclerAdapter<BindSocialBean> {

    public SocialBindAdapter(Context context, List<BindSocialBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, BindSocialBean bindSocialBean) {
        ImageView iv = holder.findView(R.id.dc_item_social_iv);
        holder.setImageRes(R.id.dc_item_social_iv, bindSocialBean.socialRes);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.OVAL);
        normalDrawable.setStroke(UIUtils.getUIUtils().getWidth(20), ContextCompat.getColor(context, com.dc.angry.api.R.color.dc_transparent));
        normalDrawable.setColor(ContextCompat.getColor(context, com.dc.angry.api.R.color.dc_text_pre));

        // StateListDrawable uses the first state set that matches. The pressed-and-enabled oval
        // must therefore come before the empty set, which matches every state.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, normalDrawable);
        sld.addState(new int[]{}, ContextCompat.getDrawable(context, R.color.transparent));
        iv.setBackground(sld);
        DCConstraintLayout.LayoutParams layoutParams = (DCConstraintLayout.LayoutParams) iv.getLayoutParams();
        DCConstraintLayout.LayoutInfo autoLayoutInfo = layoutParams.getAutoLayoutInfo();
        // Sets the auto layout width and height to 96, then sets the params back on the view so
        // the change takes effect.
        autoLayoutInfo.width = 96;
        autoLayoutInfo.height = 96;
        iv.setLayoutParams(layoutParams);
        holder.setVisible(R.id.dc_item_social_bind, bindSocialBean.isBind);

        // A bound icon is disabled, so its pressed highlight never shows. It is also dimmed to 0.6
        // alpha, except when its social type is 105, which stays fully opaque.
        iv.setEnabled(!bindSocialBean.isBind);
        if (bindSocialBean.isBind && !"105".equals(bindSocialBean.socialType)) {
            iv.setAlpha(.6f);
        } else {
            iv.setAlpha(1f);
        }
    }
}
