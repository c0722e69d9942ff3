/*
 * Builds and runs a configurable tips dialog. It can show a title, content text, one or two
 * buttons, an optional checkbox, an icon, a bottom checkbox row and a progress bar. `Builder`
 * collects every option, and `create()` passes that builder to the dialog. The dialog keeps the
 * builder and reads it in `getContentView`, `initView`, `initData` and `initEvent`. Those methods
 * need the views that `initView` finds, so `initView` must run before them. Button clicks are
 * forwarded to the builder's listeners together with the current checkbox state.
 */
package com.dc.angry.abstraction.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.widget.DCConstraintLayout;
import com.dc.angry.widget.DCProcessBar;

public class TipsDialog extends DCBaseDialog {

    /**
     * The builder is shared, not copied, so changing it after `create()` still affects any init
     * method that has not yet run.
     */
    private final Builder mBuilder;
    /**
     * The status is only stored and returned. It starts at 1 and changes only through
     * `setDCProcessBarStatus`.
     */
    private int mBarStatus = 1;
    private TextView mTitle, mContent, mLeftBtn, mRightBtn, mSingleBtn, mBottomTv;
    private DCCheckBoxView mCheckBox, mBottomCheckBox;
    private ImageView mTipsIcon;
    private DCProcessBar mDCProcessBar;

    private TipsDialog(Activity activity, Builder builder) {
        super(activity, R.style.DcDialogHalfTransparent);
        this.mBuilder = builder;
    }

    /**
     * The parent dismiss runs first, then the builder's dismiss callback. The callback runs on
     * every call to this method, not only the first.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mBuilder.mOnDismissListener != null) mBuilder.mOnDismissListener.call();
    }

    @Override
    public boolean getAdapterFullScreenStatus() {
        return false;
    }

    /**
     * Returns a boolean, while `getCheckBoxStatus` returns the main checkbox state as the int 1 or
     * 0 that the click listeners receive.
     */
    public boolean getBottomCheckBoxStatus() {
        return mBottomCheckBox.isChecked();
    }

    /**
     * 复选框选择状态：1 选中，0 未选中
     */
    public int getCheckBoxStatus() {
        return mCheckBox.isChecked() ? 1 : 0;
    }

    /**
     * Chooses the layout from the builder's model number: 1 is big, 2 is mid, 3 is small and 4 is
     * small_2. Any other value uses the mid layout, including the default 0 when `setDialogModel`
     * is never called.
     */
    @Override
    public int getContentView() {
        if (mBuilder.mDialogModel == 3) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_small_tips;
        } else if (mBuilder.mDialogModel == 1) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_big_tips;
        } else if (mBuilder.mDialogModel == 2) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_mid_tips;
        } else if (mBuilder.mDialogModel == 4) {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_small_2_tips;
        } else {
            return com.dc.angry.abstraction.R.layout.dc_dialog_common_mid_tips;
        }
    }

    public int getProcessBarStatus() {
        return mBarStatus;
    }

    @Override
    public void initData() {
        // For the title, content and each button, a resource id greater than 0 wins over a text
        // string. The text is used only when it is non-empty.
        if (mBuilder.mTitleResId > 0) {
            mTitle.setText(mBuilder.mTitleResId);
        } else if (!TextUtils.isEmpty(mBuilder.mTitleResText)) {
            mTitle.setText(mBuilder.mTitleResText);
        }

        if (mBuilder.mContentResId > 0) {
            // Format arguments are applied only when at least one is given. With a resource id,
            // `getString` does the formatting; with plain text, `String.format` does. For example,
            // the text "Left %d" with the argument 3 shows "Left 3".
            if (mBuilder.mContentArgs != null && mBuilder.mContentArgs.length > 0) {
                mContent.setText(getContext().getString(mBuilder.mContentResId, mBuilder.mContentArgs));
            } else {
                mContent.setText(mBuilder.mContentResId);
            }
        } else if (!TextUtils.isEmpty(mBuilder.mContentResText)) {
            if (mBuilder.mContentArgs != null && mBuilder.mContentArgs.length > 0) {
                mContent.setText(String.format(mBuilder.mContentResText, mBuilder.mContentArgs));
            } else {
                mContent.setText(mBuilder.mContentResText);
            }
        }

        // A gravity of 0, the builder default, leaves the gravity defined in the layout.
        if (mBuilder.mContentGravity > 0) mContent.setGravity(mBuilder.mContentGravity);

        // The positive, negative and single labels all write to the single button, in that order.
        // With a positive "OK" and a negative "Cancel" but no single label, the single button
        // shows "Cancel".
        if (mBuilder.mPositiveButtonResId > 0) {
            mRightBtn.setText(mBuilder.mPositiveButtonResId);
            mSingleBtn.setText(mBuilder.mPositiveButtonResId);
        } else if (!TextUtils.isEmpty(mBuilder.mPositiveButtonResText)) {
            mRightBtn.setText(mBuilder.mPositiveButtonResText);
            mSingleBtn.setText(mBuilder.mPositiveButtonResText);
        }

        if (mBuilder.mNegativeButtonResId > 0) {
            mLeftBtn.setText(mBuilder.mNegativeButtonResId);
            mSingleBtn.setText(mBuilder.mNegativeButtonResId);
        } else if (!TextUtils.isEmpty(mBuilder.mNegativeButtonResText)) {
            mLeftBtn.setText(mBuilder.mNegativeButtonResText);
            mSingleBtn.setText(mBuilder.mNegativeButtonResText);
        }

        if (mBuilder.mSingleButtonResId > 0) {
            mSingleBtn.setText(mBuilder.mSingleButtonResId);
        } else if (!TextUtils.isEmpty(mBuilder.mSingleButtonResText)) {
            mSingleBtn.setText(mBuilder.mSingleButtonResText);
        }

        // Shows either the single button or the left/right pair, never both.
        if (mBuilder.mShowSingleButton) {
            mSingleBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.GONE);
        } else {
            mSingleBtn.setVisibility(View.GONE);
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
        }
        // With the progress bar on, the two buttons become INVISIBLE, so they keep their space,
        // and the content is removed. This runs after the single-button branch, so a visible
        // single button stays visible.
        if (mBuilder.mShowProcessBar) {
            mLeftBtn.setVisibility(View.INVISIBLE);
            mRightBtn.setVisibility(View.INVISIBLE);
            mContent.setVisibility(View.GONE);
            // The null check allows layouts that have no progress bar view; `findViewById` returns
            // null in that case.
            if (mDCProcessBar != null) {
                mDCProcessBar.setVisibility(View.VISIBLE);
                mDCProcessBar.setMaxProcess(mBuilder.mProcessBarInfo.maxProcess);
                mDCProcessBar.setCurrentProcess(mBuilder.mProcessBarInfo.currentProcess);
            }
        }
    }

    @Override
    public void initEvent() {
        // Each button listener passes this dialog, the clicked view and the main checkbox state as
        // 1 or 0. The dialog does not close itself, so a listener must call `dismiss` if it wants
        // the dialog closed.
        mLeftBtn.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View v) {
                if (mBuilder.mLeftOnClickListener != null)
                    mBuilder.mLeftOnClickListener.onClick(TipsDialog.this, mLeftBtn, getCheckBoxStatus());
            }
        });

        mRightBtn.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View v) {
                if (mBuilder.mRightOnClickListener != null)
                    mBuilder.mRightOnClickListener.onClick(TipsDialog.this, mRightBtn, getCheckBoxStatus());
            }
        });

        mSingleBtn.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View v) {
                if (mBuilder.mSingleOnClickListener != null)
                    mBuilder.mSingleOnClickListener.onClick(TipsDialog.this, mSingleBtn, getCheckBoxStatus());
            }
        });

        // Tapping the content text toggles the main checkbox, but only when the builder did not
        // hide it.
        mContent.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View v) {
                if (!mBuilder.mCheckBoxIsHide) mCheckBox.setCheckStatus(!mCheckBox.isChecked());
            }
        });

        mTipsIcon.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View v) {
                if (mBuilder.mTipsIconOnClickListener != null)
                    mBuilder.mTipsIconOnClickListener.onClick(TipsDialog.this, mTipsIcon, getCheckBoxStatus());
            }
        });

        // The bottom checkbox and its label both toggle the same checkbox, so the whole row acts
        // as one control.
        mBottomCheckBox.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View v) {
                mBottomCheckBox.setCheckStatus(!mBottomCheckBox.isChecked());
            }
        });

        mBottomTv.setOnClickListener(new DCLazyOnClickListener() {
            @Override
            public void onLazyClick(View v) {
                mBottomCheckBox.setCheckStatus(!mBottomCheckBox.isChecked());
            }
        });
    }

    @Override
    public void initView() {
        mTitle = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_title);
        mContent = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_content);
        // Lets content longer than the view scroll inside the `TextView` itself.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mLeftBtn = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_left);
        mRightBtn = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_right);
        mSingleBtn = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_single);
        mCheckBox = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_checkbox);
        mDCProcessBar = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_process);
        // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
        mCheckBox.setVisibility(mBuilder.mCheckBoxIsHide ? View.INVISIBLE : View.VISIBLE);
        mTipsIcon = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_icon);
        // The icon changes only when it is both enabled and given a resource greater than 0;
        // otherwise it keeps the visibility set in the layout. Custom layout params, if given,
        // replace the icon's own params.
        if (mBuilder.mTipsIconIsShow && mBuilder.mTipsIconRes > 0) {
            mTipsIcon.setVisibility(View.VISIBLE);
            mTipsIcon.setImageResource(mBuilder.mTipsIconRes);
            if (mBuilder.mTipsIconParams != null) {
                mTipsIcon.setLayoutParams(mBuilder.mTipsIconParams);
            }
        }
        mBottomTv = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_bottom_text);
        mBottomCheckBox = findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_bottom_checkbox);
        // The bottom row needs both the show flag and a resource greater than 0. Its text comes
        // only from a resource id.
        if (mBuilder.mBottomViewIsShow && mBuilder.mBottomTvRes > 0) {
            mBottomTv.setVisibility(View.VISIBLE);
            mBottomCheckBox.setVisibility(View.VISIBLE);
            mBottomTv.setText(mBuilder.mBottomTvRes);
        }
    }

    /**
     * Returns the builder flag, which defaults to true.
     */
    @Override
    public boolean interceptBackPressed() {
        return mBuilder.mInterceptBackPressed;
    }

    /**
     * Ids of 0 or below are ignored, so the current content text stays. This also holds for the
     * other runtime setters below.
     */
    public void setContentViewRes(int contentResId) {
        if (contentResId <= 0) return;
        mContent.setText(contentResId);
    }

    /**
     * Updates an already built progress bar. Unlike the builder path, the `showProcessBar` flag is
     * not checked here.
     */
    public void setDCProcessBarInfo(ProcessBarInfo processBarInfo) {
        if (mDCProcessBar != null) {
            mDCProcessBar.setMaxProcess(processBarInfo.maxProcess);
            mDCProcessBar.setCurrentProcess(processBarInfo.currentProcess);
        }
    }

    /**
     * The status is always stored, even when the id is 0 or below and the right button text is
     * left unchanged.
     */
    public void setDCProcessBarStatus(int status, int contentRes) {
        mBarStatus = status;
        if (contentRes <= 0) return;
        mRightBtn.setText(contentRes);
    }

    public void setPositiveButtonResId(int contentRes) {
        if (contentRes <= 0) return;
        mRightBtn.setText(contentRes);
    }

    /**
     * Posts the change through `UIHandler` with a 16 ms delay instead of applying it at once. The
     * cast needs the title's layout params to be `DCConstraintLayout.LayoutParams`. Setting the
     * params again after the margin change lets the new top margin take effect.
     */
    public void setTitleParams(int margin) {
        UIHandler.INSTANCE.postDelay(() -> {
            DCConstraintLayout.LayoutParams layoutParams = (DCConstraintLayout.LayoutParams) mTitle.getLayoutParams();
            layoutParams.getAutoLayoutInfo().topMargin = margin;
            mTitle.setLayoutParams(layoutParams);
        }, 16L);
    }

    public void setTitleRes(int contentRes) {
        if (contentRes <= 0) return;
        mTitle.setText(contentRes);
    }

    /**
     * `checkboxStatus` is 1 when the main checkbox is checked and 0 when it is not.
     */
    public interface DCOnClickListener {
        void onClick(TipsDialog dialog, View v, int checkboxStatus);
    }

    /**
     * Every setter returns the builder for chaining. Options that are never set keep these
     * defaults: checkbox hidden, back press intercepted, two buttons, no icon, no bottom row and
     * no progress bar.
     */
    public static class Builder {

        private final Activity mActivity;
        private boolean mCheckBoxIsHide = true, mTipsIconIsShow = false, mBottomViewIsShow = false,
                mInterceptBackPressed = true, mShowSingleButton = false, mShowProcessBar = false;
        private int mDialogModel, mTitleResId, mContentResId, mPositiveButtonResId, mNegativeButtonResId,
                mSingleButtonResId, mContentGravity, mTipsIconRes, mBottomTvRes;
        private String mTitleResText, mContentResText, mPositiveButtonResText, mNegativeButtonResText, mSingleButtonResText;
        private Object[] mContentArgs;
        private DCOnClickListener mRightOnClickListener, mLeftOnClickListener, mSingleOnClickListener, mTipsIconOnClickListener;
        private DCConstraintLayout.LayoutParams mTipsIconParams;
        private Action0 mOnDismissListener;
        /**
         * Starts as a maximum of 100 and a current value of 0, so a progress bar shown without
         * `setProcessBarInfo` begins empty.
         */
        private ProcessBarInfo mProcessBarInfo = new ProcessBarInfo();

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public Builder checkBoxIsHide(boolean isHide) {
            this.mCheckBoxIsHide = isHide;
            return this;
        }

        public TipsDialog create() {
            return new TipsDialog(mActivity, this);
        }

        public Builder interceptBackPressed(boolean interceptBackPressed) {
            mInterceptBackPressed = interceptBackPressed;
            return this;
        }

        public Builder setBottomViewParams(boolean bottomViewIsShow, int bottomTvRes) {
            mBottomViewIsShow = bottomViewIsShow;
            mBottomTvRes = bottomTvRes;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            mContentGravity = contentGravity;
            return this;
        }

        /**
         * Replaces only the id and leaves any format arguments set earlier, which are then applied
         * to this resource.
         */
        public Builder setContentRes(int contentRes) {
            this.mContentResId = contentRes;
            return this;
        }

        /**
         * Only 1 to 4 pick distinct layouts; see `getContentView`.
         */
        public Builder setDialogModel(int dialogModel) {
            this.mDialogModel = dialogModel;
            return this;
        }

        public Builder setDismissListener(Action0 dismissListener) {
            mOnDismissListener = dismissListener;
            return this;
        }

        /**
         * Sets the label and the listener together. The matching String overload writes a separate
         * text field, which is used only while this id is 0 or below.
         */
        public Builder setNegativeButton(int leftBtnRes, DCOnClickListener negativeButtonListener) {
            this.mNegativeButtonResId = leftBtnRes;
            this.mLeftOnClickListener = negativeButtonListener;
            return this;
        }

        public Builder setPositiveButton(int rightBtnRes, DCOnClickListener freeze) {
            this.mPositiveButtonResId = rightBtnRes;
            this.mRightOnClickListener = freeze;
            return this;
        }

        public Builder setProcessBarInfo(ProcessBarInfo processBarInfo) {
            mProcessBarInfo = processBarInfo;
            return this;
        }

        public Builder setSingleButton(int singleBtnRes, DCOnClickListener singleButtonListener) {
            this.mSingleButtonResId = singleBtnRes;
            this.mSingleOnClickListener = singleButtonListener;
            return this;
        }

        /**
         * The icon shows only when `tipsIconIsShow` is true and `tipsIconRes` is greater than 0.
         * `iconParams` may be null to keep the layout's params.
         */
        public Builder setTipsIconParams(DCConstraintLayout.LayoutParams iconParams, boolean tipsIconIsShow, int tipsIconRes,
                                         DCOnClickListener tipsIconOnClickListener) {
            mTipsIconOnClickListener = tipsIconOnClickListener;
            mTipsIconIsShow = tipsIconIsShow;
            mTipsIconParams = iconParams;
            mTipsIconRes = tipsIconRes;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.mTitleResId = titleRes;
            return this;
        }

        public Builder showProcessBar(boolean show) {
            this.mShowProcessBar = show;
            return this;
        }

        public Builder showSingleButton(boolean showSingleButton) {
            this.mShowSingleButton = showSingleButton;
            return this;
        }

        /**
         * An empty args array counts as no arguments, so the resource is shown without formatting.
         */
        public Builder setContentRes(int titleRes, Object... args) {
            this.mContentResId = titleRes;
            this.mContentArgs = args;
            return this;
        }

        public Builder setTitleRes(String titleRes) {
            this.mTitleResText = titleRes;
            return this;
        }

        public Builder setNegativeButton(String leftBtnRes, DCOnClickListener negativeButtonListener) {
            this.mNegativeButtonResText = leftBtnRes;
            this.mLeftOnClickListener = negativeButtonListener;
            return this;
        }

        public Builder setPositiveButton(String rightBtnRes, DCOnClickListener freeze) {
            this.mPositiveButtonResText = rightBtnRes;
            this.mRightOnClickListener = freeze;
            return this;
        }

        public Builder setSingleButton(String singleBtnRes, DCOnClickListener singleButtonListener) {
            this.mSingleButtonResText = singleBtnRes;
            this.mSingleOnClickListener = singleButtonListener;
            return this;
        }

        /**
         * Does not clear format arguments set earlier, so any earlier args are still applied to
         * this text.
         */
        public Builder setContentRes(String titleRes) {
            this.mContentResText = titleRes;
            return this;
        }

        public Builder setContentRes(String titleRes, Object... args) {
            this.mContentResText = titleRes;
            this.mContentArgs = args;
            return this;
        }
    }

    /**
     * Plain mutable holder that is read whenever a progress bar is initialized or updated.
     */
    public static class ProcessBarInfo {
        public long maxProcess = 100, currentProcess = 0;
    }
}
