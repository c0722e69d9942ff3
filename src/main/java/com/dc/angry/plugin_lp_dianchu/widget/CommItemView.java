/*
 * Row widget inflated from comm_item_view, with a left icon and label plus, on the right, a plain
 * text, a backgrounded text and an optional icon. The constructor reads the left_icon, left_text
 * and right_icon_visibility attributes into fields. initViews then finds each child, applies those
 * values and sizes the children through ViewCalculateUtil. Setters afterwards change texts, colors
 * and backgrounds, and setRightViewsVisibility decides which of the two right texts shows.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dc.angry.api.R;
import com.dc.angry.utils.common.ViewCalculateUtil;

/**
 * @description 左侧是 icon  中间是text 右侧是text view
 */
public class CommItemView extends LinearLayout {
    /**
     * These resource ids are used when the XML leaves left_icon or left_text unset.
     */
    public static final int DEFAULT_LEFT_ICON = R.mipmap.dc_user_email;
    public static final int DEFAULT_LEFT_TEXT = com.dc.angry.plugin_lp_dianchu.R.string.default_text;

    public ImageView leftIconIv;
    public TextView leftTv;
    public TextView rightTv;  // 右侧文本
    public TextView rightBgTv; //右侧有背景的文本
    public ImageView rightIconIv; // 右侧图标
    public int leftIconRes;
    public int leftTextRes;
    public boolean rightIconVisible;

    public CommItemView(Context context) {
        this(context, null);
    }

    public CommItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first because initViews finds the children with findViewById.
        // initViews must also run after the attribute fields are filled.
        LayoutInflater.from(context).inflate(com.dc.angry.plugin_lp_dianchu.R.layout.comm_item_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.dc.angry.plugin_lp_dianchu.R.styleable.CommItemView);
        leftIconRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.CommItemView_left_icon, DEFAULT_LEFT_ICON);
        leftTextRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.CommItemView_left_text, DEFAULT_LEFT_TEXT);
        rightIconVisible = typedArray.getBoolean(com.dc.angry.plugin_lp_dianchu.R.styleable.CommItemView_right_icon_visibility, false);
        // The TypedArray is recycled only after all three values have been copied into fields.
        typedArray.recycle();
        initViews();
    }


    public final void initViews() {
        // 初始化左侧icon
        leftIconIv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.comm_item_left_icon);
        leftIconIv.setImageResource(leftIconRes);
        ViewCalculateUtil.setViewLayoutParam(leftIconIv, 54, 0, 0, 56, 0);
        // 文本
        leftTv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.comm_item_left_tv);
        leftTv.setText(leftTextRes);
        ViewCalculateUtil.setTextSize(leftTv, 26);
        ViewCalculateUtil.setViewLayoutParam(leftTv, 0, 0, 41, 0);

        rightTv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.comm_item_right_tv);
        ViewCalculateUtil.setTextSize(rightTv,26);
        ViewCalculateUtil.setViewLayoutParam(rightTv, 0, 0, 0, 50);
        rightBgTv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.comm_item_right_tv1);
        ViewCalculateUtil.setTextSize(rightBgTv,22);
        ViewCalculateUtil.setViewLayoutParam(rightBgTv, 0, 0, 0, 30);
        ViewCalculateUtil.setViewPadding(rightBgTv,5,5,24,24);
        rightIconIv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.comm_item_right_icon_iv);
        // Initial visibility follows right_icon_visibility, which defaults to false, so the right
        // icon starts GONE unless the XML sets it.
        rightIconIv.setVisibility(rightIconVisible ? View.VISIBLE : View.GONE);
        ViewCalculateUtil.setViewLayoutParam(rightIconIv,24,0,0,0,50);

        // 空点击监听，消费点击事件
        rightBgTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //什么都不做
            }
        });
    }



    public TextView getRightBgView(){
        return rightBgTv;
    }

    public void setLeftIconRes(int resId) {
        leftIconIv.setImageResource(resId);
    }

    public void setLeftText(String text) {
        leftTv.setText(text);
    }

    public void setLeftTextRes(int resId) {
        leftTv.setText(resId);
    }

    /**
     * 设置右侧标注文本
     */
    public void setPointText(String str) {
        // Turns rightTv into a centered badge with white text on the sdk_point background, a
        // smaller text size and its start-to-end constraint removed.
        rightTv.setText(str);
        rightTv.setTextColor(getContext().getResources().getColor(com.dc.angry.plugin_lp_dianchu.R.color.white));
        rightTv.setBackgroundResource(com.dc.angry.plugin_lp_dianchu.R.mipmap.sdk_point);
        ViewCalculateUtil.setTextSize(rightTv,24);
        // The cast requires the layout to place rightTv inside a ConstraintLayout; any other
        // parent type throws ClassCastException.
        ConstraintLayout.LayoutParams rightTvLayoutParam = (ConstraintLayout.LayoutParams) rightTv.getLayoutParams();
        // 设置居中
        rightTv.setGravity(android.view.Gravity.CENTER);
        // -1 is ConstraintLayout's unset value, so this drops the start-to-end constraint, and
        // setLayoutParams then applies the change.
        rightTvLayoutParam.startToEnd = -1;
        rightTv.setLayoutParams(rightTvLayoutParam);
        ViewCalculateUtil.setViewLayoutParam(rightTv,33);
    }

    public void setRightIconIsShow(boolean show) {
        rightIconIv.setVisibility(show ? View.VISIBLE : GONE);
    }

    /**
     * Writes the same text into both right views, while the resource-id overload below updates
     * rightTv only.
     */
    public void setRightText(String text) {
        rightTv.setText(text);
        rightBgTv.setText(text);
    }

    public void setRightText(int  text){
        rightTv.setText(text);
    }

    /**
     * rightBgTv shows only when isShowNumber is true. rightTv shows when rightIconIsShow is true,
     * and otherwise only when isShowNumber is false. For example, (true, false) shows rightBgTv
     * alone and (true, true) shows both. rightIconIv itself is untouched.
     */
    public void setRightViewsVisibility(boolean isShowNumber, boolean rightIconIsShow){
        this.rightBgTv.setVisibility(isShowNumber?VISIBLE:GONE);
        if(rightIconIsShow){
            this.rightTv.setVisibility(VISIBLE);
        }else {
            this.rightTv.setVisibility(isShowNumber?GONE:VISIBLE);
        }

    }

    // 两个都是右面的text
    public void setRightTexts(String accountID, String txInfo, boolean if_dogeshow){
        // accountID goes to rightTv and txInfo to rightBgTv. The flag picks dc_main_color or
        // dc_user_center_sub_color, and only rightTv's color changes.
        rightTv.setText(accountID);
        rightBgTv.setText(txInfo);
        rightTv.setTextColor(if_dogeshow ?
                getContext().getResources().getColor(R.color.dc_main_color)
                : getContext().getResources().getColor(R.color.dc_user_center_sub_color));
        ViewCalculateUtil.setTextSize(rightTv,24);
    }

    /**
     * 修改右侧的背景
     *
     * @param resId 背景id
     */
    public void setRightTvBg(int resId) {
        // A non-positive id such as 0 removes the background instead of loading a resource.
        if (resId > 0) {
            rightTv.setBackgroundResource(resId);
        } else {
            rightTv.setBackground(null);
        }

    }


}
