/*
 * Builds a title bar from a status-bar spacer, a back icon and a title text, inflated from
 * view_title. The constructor reads the title resource and the left-icon attribute. initView then
 * sizes the children through ViewCalculateUtil and sets the title through DianchuSdkManager's
 * string lookup. The setters change the icon, the title and the spacer afterwards.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

public class UsercenterTitleView extends ConstraintLayout {

    public View statusBarView;
    public TextView titleView;
    public ImageView backIcon;
    public boolean leftIconVisible, titleVisible;
    public int titleRes;

    public UsercenterTitleView(Context context) {
        this(context,null);
    }

    public UsercenterTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UsercenterTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_title, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UsercenterTitleView);

        leftIconVisible = typedArray.getBoolean(R.styleable.UsercenterTitleView_left_icon_visibility, true);
        titleRes = typedArray.getResourceId(R.styleable.UsercenterTitleView_title_text, 0);
        typedArray.recycle();
        initView();
    }

    public final void initView() {
         backIcon =  findViewById(R.id.view_back);
        int padding = DianchuSdkManager.getInstance().getCutoutWidth();
        // The back icon's layout takes the display cutout width reported by DianchuSdkManager as
        // an extra value.
        ViewCalculateUtil.setViewLayoutParam(backIcon, 60,42,0,0,20,0,padding);
        ViewCalculateUtil.setViewPadding(backIcon, 4, 4, 14,22);
        statusBarView = findViewById(R.id.view_status);
        int statusBarHeight = UIUtils.getUIUtils().getSystemBarHeight(getContext());
        // The spacer's height is set to the system bar height reported by UIUtils.
        ViewCalculateUtil.setViewGroupLayoutParam(statusBarView, LayoutParams.MATCH_PARENT, statusBarHeight);
        this.titleView = findViewById(R.id.view_title);
        // titleRes is 0 when title_text is not set, and it is still passed to getStringRes.
        titleView.setText(DianchuSdkManager.getInstance().getStringRes(titleRes));
        ViewCalculateUtil.setTextSize(titleView,34);
        ViewCalculateUtil.setViewGroupLayoutParam(titleView, LayoutParams.MATCH_PARENT,80);
    }

    public void setLeftIconIsVisibility(boolean isVisibility) {
        // INVISIBLE keeps the icon's space in the layout, unlike setStatusBarVisible, which uses
        // GONE and collapses the spacer.
        backIcon.setVisibility(isVisibility ? VISIBLE : INVISIBLE);
    }

    public void setTitle(int titleRes) {
        // Resolves the resource through DianchuSdkManager, then hands the text to
        // setTitle(String).
        setTitle(DianchuSdkManager.getInstance().getStringRes(titleRes));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setLeftIconImage(int resId){
        backIcon.setImageResource(resId);
    }

    public void setStatusBarVisible(boolean isVisible){
        if(isVisible){
            statusBarView.setVisibility(View.VISIBLE);
        }else {
            statusBarView.setVisibility(View.GONE);
        }
    }
}
