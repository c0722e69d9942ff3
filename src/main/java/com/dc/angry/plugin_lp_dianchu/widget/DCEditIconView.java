/*
 * Input row inflated from dc_editext_view with a left icon, an EditText, a right clear icon or
 * password eye icon, and a send-code text with a countdown. The constructor fills the fields from
 * XML attributes, and initViews wires the children together. rightIconType works as a small state
 * machine: the eye click flips it between visible and hidden password, and setRightIconResForType
 * renders it. The send-code countdown runs on CountdownHandler, whose ticks update
 * countdownSeconds and the button text. Saved state keeps the text, countdown, icon mode and a
 * wall-clock time, so restore can subtract the elapsed seconds and resume.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.bean.EditerIconBean;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.widget.DCConstraintLayout;

import java.lang.ref.WeakReference;

/**
 * @description 左侧图标 中间edittext View 右侧 图标 或者是 发送验证码
 *
 */
public class DCEditIconView extends DCConstraintLayout implements TextWatcher {
    public ImageView leftIv;
    public EditText editText;
    public TextView sendCodeTv;
    public ImageView clearIv;
    public ImageView eyeIv;
    public int leftIconRes;
    public int hintRes;
    /**
     * Holds one of the RIGHT_ICON_* constants. The eye click switches between VISIBLE and
     * INVISIBLE, while CLEAR uses the clear icon instead.
     */
    public int rightIconType;
    /**
     * A value of 0 (attribute absent) falls back to a 200-character limit in initViews.
     */
    public int  maxLength;
    public String countdownFormat; //倒计时文本
    public long countdownSeconds;  //倒计时剩余秒数
    public CountdownHandler countDownHelper;
    public boolean editable = true; // 是否能编辑
    public boolean rightIconVisible; //是否显示清空图标
    public boolean rightTextVisible;
    /**
     * A value of 1 selects a numeric keyboard; any other value gives plain text.
     */
    public int rightTextInputType;

    /**
     * These are the values of the right_icon_format attribute, and CLEAR is the default when it is
     * absent.
     */
    public static final int RIGHT_ICON_CLEAR = 0x03;
    public static final int RIGHT_ICON_VISIBLE = 0x04;
    public static final int RIGHT_ICON_INVISIBLE = 0x05;

    public DCEditIconView(Context context) {
        this(context, null);
    }

    public DCEditIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DCEditIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(com.dc.angry.plugin_lp_dianchu.R.layout.dc_editext_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView);
        // Resource ids default to 0, which initViews treats as leaving the layout's icon or hint
        // unchanged.
        leftIconRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView_left_icon, 0);
        hintRes = typedArray.getResourceId(com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView_edit_hint, 0);
        rightIconType = typedArray.getInt(com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView_right_icon_format, RIGHT_ICON_CLEAR);
        rightIconVisible = typedArray.getBoolean(com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView_right_icon_visibility, false);
        maxLength = typedArray.getInt(com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView_text_maxlength,0);
        rightTextVisible = typedArray.getBoolean(com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView_right_text_visibility,false);
        rightTextInputType = typedArray.getInteger(com.dc.angry.plugin_lp_dianchu.R.styleable.DCEditIconView_right_text_input_type,0);
        typedArray.recycle();
        initViews();
    }

    /**
     * Order matters here. The base input type is set first, and setRightIconResForType later
     * overrides it for both password modes.
     */
    public final void initViews() {
        leftIv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_edit_text_left_icon);
        editText = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_edit_text_et);
        sendCodeTv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_edit_text_send_code);
        // Asks the keyboard not to open its fullscreen extract editor.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The view listens to its own EditText so onTextChanged can show or hide the clear icon.
        editText.addTextChangedListener(this);
        clearIv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_edit_text_right_icon);
        eyeIv = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.dc_edit_text_right_icon1);
        if (leftIconRes > 0) {
            leftIv.setImageResource(leftIconRes);
        }
        if (hintRes > 0) {
            editText.setHint(hintRes);
        }
        sendCodeTv.setVisibility(rightTextVisible ? VISIBLE : GONE);
        clearIv.setOnClickListener(v -> {
            // Clicks only clear the text in CLEAR mode; in the password modes this icon is hidden.
            if (rightIconType == RIGHT_ICON_CLEAR) {
                editText.setText("");
                clearIv.setVisibility(GONE);
            }
        });
        if(rightTextInputType==1){
            // 数字输入键盘
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        clearIv.setVisibility(rightIconVisible ? VISIBLE : GONE);
        eyeIv.setOnClickListener(v -> {
            // INVISIBLE to VISIBLE shows the password as plain text, and VISIBLE to INVISIBLE
            // masks it again. In CLEAR mode the click only moves the cursor.
            if (rightIconType == RIGHT_ICON_INVISIBLE) {
                eyeIv.setImageResource(R.mipmap.dc_icon_visible);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                rightIconType = RIGHT_ICON_VISIBLE;
            } else if (rightIconType == RIGHT_ICON_VISIBLE) {
                eyeIv.setImageResource(R.mipmap.dc_icon_invisible);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // setInputType with a password variation switches the EditText to a monospace
                // typeface, so the typeface is set back to the default.
                editText.setTypeface(Typeface.DEFAULT);
                rightIconType = RIGHT_ICON_INVISIBLE;
            }
            // Puts the cursor back at the end of the text after the input type change.
            editText.setSelection(editText.getText().length());
        });
        setRightIconResForType(rightIconType);
        // For example, text_maxlength=11 limits input to 11 characters, while an absent value or 0
        // gives 200.
        if(maxLength>0){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }else{
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        }

        // Tick callbacks keep countdownSeconds in step with the handler so onSaveInstanceState can
        // store it. onFinish re-enables the button, restores the send text and sets the count to
        // zero.
        countDownHelper = new CountdownHandler(60, new WeakReference<>(sendCodeTv), new CountdownHandler.CountdownListener() {
            @Override
            public void onFinish() {
                sendCodeTv.setEnabled(true);
                sendCodeTv.setText(com.dc.angry.plugin_lp_dianchu.R.string.sdk_send_capter);
                countdownSeconds = 0;
            }

            @Override
            public void onTick(long remainSeconds) {
                countdownSeconds = remainSeconds;
                // countdownFormat must already be set; safeFormat fills in the remaining seconds.
                sendCodeTv.setText(StringUtils.safeFormat(countdownFormat, remainSeconds));
            }
        });
        // Edit mode reads the format from the context without calling DianchuSdkManager, and
        // legacy mode selects the sdk_plate variant.
        if (isInEditMode()) {
            countdownFormat = getContext().getString(com.dc.angry.plugin_lp_dianchu.R.string.sdk_send_code_time);
        } else if(DianchuSdkManager.getInstance().isLegacyMode()){
            countdownFormat = DianchuSdkManager.getInstance().getStringRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_plate_send_code_time);
        }else{
            countdownFormat = DianchuSdkManager.getInstance().getStringRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_send_code_time);
        }
    }

    /**
     * Applies the icon and input type for a mode. CLEAR hides the eye, and both password modes
     * hide the clear icon and block the copy menu. Any other value changes nothing.
     */
    private void setRightIconResForType(int rightType) {
        if (rightType == RIGHT_ICON_CLEAR) {
            clearIv.setImageResource(R.mipmap.dc_icon_close);
            eyeIv.setVisibility(GONE);
        } else if (rightType == RIGHT_ICON_INVISIBLE) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTypeface(Typeface.DEFAULT);
            eyeIv.setImageResource(R.mipmap.dc_icon_invisible);
            clearIv.setVisibility(GONE);
            disableSelectionMenu();
        } else if (rightType == RIGHT_ICON_VISIBLE) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeIv.setImageResource(R.mipmap.dc_icon_visible);
            clearIv.setVisibility(GONE);
            disableSelectionMenu();
        }

    }

    /**
     * 禁止密码框复制
     */
    public void disableSelectionMenu() {
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy or cut menu appears.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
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

    public String getEditTextString() {
        return editText.getText().toString();
    }

    public View getRightBtn() {
        return sendCodeTv;
    }

    /**
     * @param isCanEdit true 编辑   false 不能编辑
     */
    public void setEditTextEditable(boolean isCanEdit) {
        // Always hides the eye icon, even when re-enabling, but hides the clear icon only when
        // disabling. While editable is false, onTextChanged also stops showing the clear icon.
        editable = isCanEdit;
        editText.setFocusable(isCanEdit);
        editText.setCursorVisible(isCanEdit);
        editText.setLongClickable(isCanEdit);
        editText.setFocusableInTouchMode(isCanEdit);
        eyeIv.setVisibility(GONE);
        if (!isCanEdit){
            clearIv.setVisibility(GONE);
        }
    }

    // 设置输入类型
    public void setEditTextInputType(int type){
        editText.setInputType(type);
    }

    public void setEditTextStr(String str){
        // Null or empty input is ignored, so this cannot clear the field. Otherwise the cursor
        // moves to the end of the new text.
        if(TextUtils.isEmpty(str)){
            return;
        }
        editText.setText(str);
        editText.setSelection(str.length());
    }

    public void setHint(int hintRes) {
        // Looks the hint up through DianchuSdkManager, unlike the edit_hint attribute, which is
        // applied as a plain resource.
        editText.setHint(DianchuSdkManager.getInstance().getStringRes(hintRes));
    }

    public void setLeftIconRes(int resId) {
        leftIv.setImageResource(resId);
    }


    public void hideEyeIcon() {
        eyeIv.setVisibility(GONE);
        // Also makes the eye unclickable, so it cannot toggle the password display.
        eyeIv.setClickable(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // MSG_COUNT_TICK is the message startCountDown sends, and removing it stops pending ticks. The
        // handler is kept so startCountDown can be called again after reattaching.
        if (null != countDownHelper) {
            countDownHelper.removeMessages(CountdownHandler.MSG_COUNT_TICK);
        }
    }

    public void startCountDown(int countDown) {
        // Disables the button and seeds both countdownSeconds and the handler, then sends the
        // first MSG_COUNT_TICK with no delay.
        countdownSeconds = countDown;
        sendCodeTv.setEnabled(false);
        countDownHelper.setRemainingSeconds(countDown);
        countDownHelper.sendEmptyMessage(CountdownHandler.MSG_COUNT_TICK);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A read-only field never changes the clear icon here. Otherwise the icon follows the text
        // only in CLEAR mode with no send-code text: typing one character shows it and deleting to
        // empty hides it.
        if (!editable) {
            return;
        }
        if (rightIconType == RIGHT_ICON_CLEAR && !rightTextVisible) {
            clearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public EditerIconBean onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // The wall-clock time of the save lets restore work out how long the countdown ran while
        // the view was gone.
        long restoreTime = System.currentTimeMillis();
        return new EditerIconBean(editText.getText().toString(), countdownSeconds, clearIv.getVisibility(), rightIconType, restoreTime, parcelable);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState, since another Parcelable throws
        // ClassCastException. The field updates run 20 ms later on the view's queue.
        EditerIconBean savedState = (EditerIconBean) state;
        super.onRestoreInstanceState(savedState.parcelable);
        postDelayed(() -> {
            editText.setText(savedState.editerText);
            editText.setSelection(savedState.editerText.length());
            clearIv.setVisibility(savedState.rightIconVisibility);
            rightIconType = savedState.rightIconType;
            // Re-applies the icons and input type for the saved mode after the text has been set.
            setRightIconResForType(savedState.rightIconType);
            // For example, 45 seconds saved and a restore 12500 ms later gives 12500/1000 = 12, so
            // 33 remain and the countdown restarts at 33. Integer division drops the partial
            // second. If more time has passed than was saved, the result is zero or negative and
            // no countdown starts.
            long timePass = System.currentTimeMillis() - savedState.restoreTime;
            long timeRemain = savedState.timeCount - timePass / 1000;
            countdownSeconds = timeRemain;
            //表示时间还剩余
            if (countdownSeconds > 0) {
                sendCodeTv.setText(StringUtils.safeFormat(countdownFormat, timeRemain));
                startCountDown((int) countdownSeconds);
            }
        }, 20);
    }
}
