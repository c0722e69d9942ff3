/*
 * Binds order records into list rows laid out for either landscape or portrait. convert shows the
 * half of the row layout that matches the orientation and hides the other. It then sizes the row
 * and its text views through ViewCalculateUtil and calls bindOrderViews to set text sizes and fill
 * in the price, order id and creation time. The order button forwards taps to the click listener
 * with the row's current position. setOrientation only changes the field, so rows already on
 * screen keep their old layout until they are bound again.
 */
package com.dc.angry.plugin_lp_dianchu.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends BaseRecyclerAdapter<OrderInfo> {

    /**
     * Compared against Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. Any other
     * value leaves both layout halves as they were and fills in no order text.
     */
    public int orientation;
    public OnOrderClickListener clickListener;


    public OrderAdapter(Context context, List<OrderInfo> datas, int layoutId, int orientation) {
        super(context, datas, layoutId);
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void convert(BaseViewHolder holder, OrderInfo orderInfo) {
        View itemView = holder.itemView;
        TextView mBtn = holder.findView(R.id.item_order_btn);
        ViewCalculateUtil.setTextSize(mBtn, 25);
        mBtn.setOnClickListener(v -> {
            if (clickListener != null) {
                // The position is read at click time, not at bind time.
                clickListener.onItemClick(holder.getLayoutPosition(), orderInfo);
            }
        });
        // Each branch looks up its own views, because landscape and portrait use separate view ids
        // inside the same item.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.setVisible(R.id.frag_order_landscape, true);
            holder.setVisible(R.id.frag_order_portrait, false);
            ViewCalculateUtil.setViewGroupLayoutParam(itemView, ViewGroup.LayoutParams.MATCH_PARENT, 134);

            TextView mTvPrice = holder.findView(R.id.item_order_price);
            ViewCalculateUtil.setViewLayoutParam(mTvPrice, 0, 0, 47, 0);
            TextView mTvOrderID = holder.findView(R.id.item_order_id);
            ViewCalculateUtil.setViewLayoutParam(mTvOrderID, 0, 0, 292, 0);
            TextView mTvOrder = holder.findView(R.id.item_order_id1);
            ViewCalculateUtil.setViewLayoutParam(mTvOrder, 0, 0, 0, 0);
            TextView mTvOrderTime = holder.findView(R.id.item_order_time);
            ViewCalculateUtil.setViewLayoutParam(mTvOrderTime, 15, 0, 292, 0);
            ViewCalculateUtil.setViewLayoutParam(mBtn, 196, 56, 0, 0, 0, 55);
            bindOrderViews(mTvPrice, mTvOrderID, mTvOrder, mTvOrderTime, orderInfo);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            holder.setVisible(R.id.frag_order_landscape, false);
            holder.setVisible(R.id.frag_order_portrait, true);
            ViewCalculateUtil.setViewGroupLayoutParam(itemView, ViewGroup.LayoutParams.MATCH_PARENT, 196);

            TextView mTvPrice = holder.findView(R.id.item_order_price_p);
            ViewCalculateUtil.setViewLayoutParam(mTvPrice, 30, 0, 44, 0);
            TextView mTvOrderID = holder.findView(R.id.item_order_id_p);
            ViewCalculateUtil.setViewLayoutParam(mTvOrderID, 20, 0, 44, 0);
            // Unlike in landscape, the layout params of the portrait order view are left
            // untouched.
            TextView mTvOrder = holder.findView(R.id.item_order_id_p1);
            TextView mTvOrderTime = holder.findView(R.id.item_order_time_p);
            ViewCalculateUtil.setViewLayoutParam(mTvOrderTime, 6, 0, 44, 0);
            ViewCalculateUtil.setViewLayoutParam(mBtn, 196, 56, 0, 0, 0, 26);
            bindOrderViews(mTvPrice, mTvOrderID, mTvOrder, mTvOrderTime, orderInfo);
        }
    }

    /**
     * Shared by both orientations, so text sizes and contents are applied the same way to
     * whichever views were chosen.
     */
    public final void bindOrderViews(TextView mTvPrice, TextView mTvOrderID, TextView mTvOrder, TextView mTvOrderTime, OrderInfo orderInfo) {
        ViewCalculateUtil.setTextSize(mTvPrice, 31);
        ViewCalculateUtil.setTextSize(mTvOrderID, 25);
        ViewCalculateUtil.setTextSize(mTvOrder, 25);
        ViewCalculateUtil.setTextSize(mTvOrderTime, 25);

        mTvPrice.setText(orderInfo.getPrice());
        mTvOrder.setText(orderInfo.getOrder_id());
        // The creation time is treated as seconds and scaled by 1000L into milliseconds for Date,
        // so 86,400 becomes 86,400,000 ms. The long literal keeps the product in long arithmetic.
        mTvOrderTime.setText(StringUtils.safeFormat(context.getString(R.string.sdk_pay_order_time), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(orderInfo.getCreate_order_time() * 1000L))));
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnOrderClickListener {
        void onItemClick(int position, OrderInfo orderInfo);
    }
}
