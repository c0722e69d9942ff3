/*
 * Builds an input row from a left icon, an EditText, an optional right icon and an optional
 * right-hand TextView that shows sendCodeText or a countdown. The constructor reads the XML
 * attributes once. initView then wires the children, the listeners and a CountdownHandler.
 * rightIconType sets the behaviour: 1 is masked text with an eye toggle, 2 is visible password
 * text with the toggle, 3 is a clear button shown while text exists, and 4 is masked text with no
 * selection menu. countDownLong tracks the remaining seconds, so onSaveInstanceState and
 * onRestoreInstanceState can carry the text, the icon type and the countdown across recreation.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.bean.EditerIconBean;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

import java.lang.ref.WeakReference;

public class EditerIconView extends LinearLayout implements TextWatcher {
    public static final int DEFAULT_TEXT_COLOR_RES = R.color.dc_input_text_color;
    public static final int DEFAULT_LEFT_ICON_RES = R.mipmap.dc_icon_phone;
    public static final int DEFAULT_HINT_COLOR_RES = R.color.dc_input_hint_color;
    public ImageView leftIcon, eyeIcon, clearIcon;
    public final int leftIconRes, hintRes, textColorRes, hintColorRes;
    /**
     * Not final, because the eye toggle flips it between 1 and 2 and restoring state overwrites
     * it.
     */
    public int rightIconType;
    public EditText editText;
    public final int maxLength, leftIconWidth, leftIconHeight, inputType;
    public TextView rightTv;
    public String sendCodeText;
    public final boolean rightVisibility;
    public boolean isCanEditer = true;
    /**
     * Seconds left as last reported by the handler, or 0 when idle; this is the value saved into
     * instance state.
     */
    public long countDownLong;
    public CountdownHandler countDownHandler;
    public String timeFormat;

    public EditerIconView(Context context) {
        this(context, null);
    }

    public EditerIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(com.dc.angry.plugin_lp_dianchu.R.layout.dc_editext_icon_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView);
        leftIconRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_left_icon, DEFAULT_LEFT_ICON_RES);
        hintRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_editer_hint, 0);
        textColorRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_editer_color, DEFAULT_TEXT_COLOR_RES);
        hintColorRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_editer_hint_color, DEFAULT_HINT_COLOR_RES);
        rightIconType = typedArray.getInt(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_right_icon_type, 0);
        // Defaults when attributes are absent: 60 characters, a 36 by 40 left icon, and input type
        // 0 (text); 1 selects numeric input.
        maxLength = typedArray.getInt(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_text_maxlength, 60);
        rightVisibility = typedArray.getBoolean(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_right_text_visibility, false);
        leftIconWidth = typedArray.getInteger(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_left_icon_width, 36);
        leftIconHeight = typedArray.getInteger(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_left_icon_height, 40);
        inputType = typedArray.getInteger(com.dc.angry.plugin_lp_dianchu.R.styleable.EditerIconView_right_text_inputtype, 0);
        typedArray.recycle();
        initView();
    }

    public final void initView() {
        View ediTextView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.editext_icon_view_content);
        ViewCalculateUtil.setViewLinearLayoutParam(ediTextView, ViewGroup.LayoutParams.MATCH_PARENT, 71, 0, 0, 37, 39);
        leftIcon = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.view_edi_icon);
        leftIcon.setImageResource(leftIconRes);
        ViewCalculateUtil.setViewLayoutParam(leftIcon, leftIconWidth, leftIconHeight, 0, 0, 35, 0);
        eyeIcon = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.view_edi_eye_icon);
        ViewCalculateUtil.setViewPadding(eyeIcon, 5);
        ViewCalculateUtil.setViewLayoutParam(eyeIcon, 49, 35, 0, 0, 0, 25);
        clearIcon = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.view_edi_eye_icon1);
        ViewCalculateUtil.setViewLayoutParam(clearIcon, 28, 0, 0, 0, 40);
        rightTv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.view_edi_code_tv);
        sendCodeText = DianchuSdkManager.getInstance().getStringRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_send_code);
        // resetSendCode reads rightTv and sendCodeText, so this call must stay after both are
        // assigned.
        resetSendCode();
        ViewCalculateUtil.setViewLayoutParam(rightTv, 0, 0, 0, 23);
        ViewCalculateUtil.setTextSize(rightTv, 28);
        rightTv.setVisibility(rightVisibility ? View.VISIBLE : View.GONE);

        timeFormat = DianchuSdkManager.getInstance().getStringRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_send_code_time);
        // The chosen pattern is formatted with the remaining seconds in onTick and on restore.
        if (DianchuSdkManager.getInstance().isLegacyMode()) {
            timeFormat = DianchuSdkManager.getInstance().getStringRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_plate_send_code_time);
        } else {
            timeFormat = DianchuSdkManager.getInstance().getStringRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_send_code_time);
        }
        editText = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.view_editext_et);
        editText.setMinWidth(UIUtils.getUIUtils().getWidth(100));
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ViewCalculateUtil.setViewLayoutParam(editText, 0, 0, 26, 0);
        ViewCalculateUtil.setTextSize(editText, 28);
        if (hintRes > 0) {
            editText.setHint(hintRes);
        }
        editText.setHintTextColor(getContext().getResources().getColor(hintColorRes));
        editText.setTextColor(getContext().getResources().getColor(textColorRes));
        editText.addTextChangedListener(this);
        // The eye icon shows only for the two toggling password types; types 3 and 4 leave it
        // hidden.
        eyeIcon.setVisibility(rightIconType == 1 || rightIconType == 2 ? View.VISIBLE : View.GONE);

        // A tap swaps type 1 and type 2. Any other type keeps its value and is only re-applied.
        eyeIcon.setOnClickListener(v -> {
            if (rightIconType == 1) {
                rightIconType = 2;
            } else if (rightIconType == 2) {
                rightIconType = 1;
            }
            setRightIcon(rightIconType);
        });
        clearIcon.setOnClickListener(v -> {
            editText.setText("");
            // The button is hidden here directly, because onTextChanged returns early when editing
            // is turned off.
            clearIcon.setVisibility(GONE);
        });
        // This runs before setRightIcon below, so types 1, 2 and 4 replace this numeric or text
        // choice with a password input type. Only the other types keep it.
        if (inputType == 1) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (rightIconType == 4) {
            // Returning false from onCreateActionMode stops the copy and paste selection menu from
            // opening for type 4.
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false; //返回false则不会显示弹窗
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }
        setRightIcon(rightIconType);

        // The count defaults to 60 and is replaced by startCountdown. The handler holds rightTv
        // only weakly. onTick records the count for state saving and shows the formatted time.
        // onFinish restores the label, re-enables rightTv and zeroes the count.
        countDownHandler = new CountdownHandler(60L, new WeakReference<>(rightTv), new CountdownHandler.CountdownListener() {
            @Override
            public void onTick(long countDownLong) {
                EditerIconView.this.countDownLong = countDownLong;
                rightTv.setText(StringUtils.safeFormat(timeFormat, countDownLong));
            }


            @Override
            public void onFinish() {
                resetSendCode();
                countDownLong = 0;

            }
        });
        // A maxLength of zero or less falls back to a 200-character limit.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        }
    }

    public String getEditTextString() {
        return editText.getText().toString();
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /**
     * 销毁
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped here; the handler is kept so startCountdown still works after
        // the view is attached again.
        if (countDownHandler != null) {
            countDownHandler.removeMessages(CountdownHandler.MSG_COUNT_TICK);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This cast holds only for state produced by onSaveInstanceState below.
        EditerIconBean bean = (EditerIconBean) state;
        super.onRestoreInstanceState(bean.parcelable);
        // Restoring is posted to run 20 ms later on the view's queue, not inline.
        postDelayed(() -> {
            this.editText.setText(bean.editerText);
            long timeC = System.currentTimeMillis() - bean.restoreTime;
            editText.setSelection(bean.editerText.length());
            eyeIcon.setVisibility(bean.rightIconVisibility);
            rightIconType = bean.rightIconType;
            setRightIcon(rightIconType);
            //减去保存状态后已经过去的秒数
            countDownLong = bean.timeCount - timeC / 1000;
            if (countDownLong > 0) {
                rightTv.setText(StringUtils.safeFormat(timeFormat, countDownLong));
                // startCountdown fires its first tick at once and lowers the count, so the text
                // set just above is immediately replaced with one second less.
                startCountdown((int) countDownLong);
            } else {
                resetSendCode();

            }

        }, 20);


    }

    @Override
    public EditerIconBean onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        // Storing the wall-clock save time lets the restore subtract the seconds that passed in
        // between.
        long restoreTime = System.currentTimeMillis();
        return new EditerIconBean(editText.getText().toString(), countDownLong, eyeIcon.getVisibility(), rightIconType, restoreTime, p);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While editing is off, the clear button is left as setEditViewCanEdit set it.
        if (!isCanEditer) {
            return;
        }
        if (rightIconType == 3) {
            clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setEditText(String string) {
        // Null or empty strings are ignored and the current text stays.
        if (!TextUtils.isEmpty(string)) {
            editText.setText(string);
            // The cursor moves to the end only when the view is editable and the string fits
            // maxLength. With maxLength 0, no non-empty string qualifies.
            if (isCanEditer && maxLength >= string.length()) {
                editText.setSelection(editText.getText().length());
            }
        }
    }

    public final void resetSendCode() {
        rightTv.setEnabled(true);
        rightTv.setText(sendCodeText);
    }

    public void startCountdown(int countDownLong) {
        this.countDownLong = countDownLong;
        // rightTv stays disabled until onFinish re-enables it through resetSendCode. Example:
        // startCountdown(60) shows 59 at once, then counts down once per second.
        rightTv.setEnabled(false);
        countDownHandler.setRemainingSeconds(countDownLong);
        countDownHandler.sendEmptyMessage(CountdownHandler.MSG_COUNT_TICK);
    }

    public void setEditViewCanEdit(boolean isCanEditer) {
        this.isCanEditer = isCanEditer;
        editText.setFocusable(isCanEditer);
        editText.setCursorVisible(isCanEditer);
        editText.setEnabled(isCanEditer);
        editText.setLongClickable(isCanEditer);
        editText.setFocusableInTouchMode(isCanEditer);
        // The clear button is hidden whichever value is passed. The eye icon hidden when editing
        // is turned off is not shown again when it is turned back on.
        clearIcon.setVisibility(INVISIBLE);
        if (!isCanEditer) {
            eyeIcon.setVisibility(View.GONE);
        }
    }

    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setLeftIconRes(int drawable) {
        leftIcon.setImageResource(drawable);
    }

    public void setHint(int ressource) {
        // The hint is resolved through DianchuSdkManager rather than by EditText.setHint(int).
        editText.setHint(DianchuSdkManager.getInstance().getStringRes(ressource));
    }


    public void setRightIcon(int type) {
        int txId = R.mipmap.dc_icon_visible;
        // Type 1 masks the text and uses the dc_icon_invisible image. Type 2 shows plain password
        // text with the default image. Type 4 masks with the default image. Any other type keeps
        // the current input type.
        if (type == 1) {
            txId = R.mipmap.dc_icon_invisible;
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (type == 2) {
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if (type == 4) {
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        eyeIcon.setImageResource(txId);
        // Keeps the cursor at the end of the text after the input type change.
        editText.setSelection(editText.getText().length());
    }
}
