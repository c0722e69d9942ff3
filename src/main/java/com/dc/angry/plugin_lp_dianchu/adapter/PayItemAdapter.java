/*
 * Binds payment methods into rows showing an icon, a name and a check box whose state comes from
 * the bean's isSelect.
 */
package com.dc.angry.plugin_lp_dianchu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.bean.PayItemBean;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;

import java.util.List;

public class PayItemAdapter extends BaseRecyclerAdapter<PayItemBean> {

    public PayItemAdapter(Context context, List<PayItemBean> dataList) {
        super(context, dataList, R.layout.dc_item_pay);
    }

    /**
     * Static accessor for the base adapter's attachedParent, which is passed as the parent
     * argument of item clicks.
     */
    public static ViewGroup getParentGroup(PayItemAdapter adapter) {
        return adapter.attachedParent;
    }

    @Override
    public void convert(BaseViewHolder holder, PayItemBean payItem) {
        TextView mTvPayName = holder.findView(R.id.item_pay_name);
        ImageView mIvIcon = holder.findView(R.id.item_pay_icon);
        CheckBoxView mCivSelect = holder.findView(R.id.item_pay_select);

        mIvIcon.setImageResource(payItem.getIconRes());
        mCivSelect.setCheckStatus(payItem.isSelect());

        // Only the check box reacts to taps, and the tap does not change the bean. The shown check
        // state therefore updates only after the item's isSelect changes and the row is bound
        // again.
        mCivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemClickListener().onItemClick(getParentGroup(PayItemAdapter.this), holder.itemView, payItem, holder.getAdapterPosition());
            }
        });

        mTvPayName.setText(payItem.getPayName());
    }
}
