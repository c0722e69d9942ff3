/*
 * Base for the plugin's dialogs. The constructor captures orientation and legacy mode from
 * DianchuSdkManager, and onCreate copies size, gravity, animation, dim and back-key settings from
 * buildParams, inflates getLayoutId, applies them to the window, then calls initData, initView and
 * initListener in that order. View lookups are cached per id until dismiss. hide only makes the
 * content invisible, so a later show can reveal it again without recreating the window.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.comm.ActivityLifecycle;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.InterceptBackDialog;
import com.dc.angry.plugin_lp_dianchu.language.ContextLocale;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.log.Agl;

import java.lang.ref.WeakReference;

public abstract class BaseDialog2 extends Dialog implements ActivityLifecycle{
    public static final int TYPE_LARGE = 0x01;//大尺寸视图
    public static final int TYPE_MEDIUM = 0x02;//中等尺寸视图
    public static final int TYPE_SMALL = 0x03;//小尺寸视图
    public static final int TYPE_DEFAULT = 0x00;
    /**
     * Screen orientation read from the manager when the dialog is constructed; it is not refreshed
     * later.
     */
    public int mode;
    public boolean flag;
    public Context context;
    public View contentView;
    public Window window;
    public LoadingDialog loadingDialog;

    public int width;
    public int height;
    public int windowAnimations;
    public int gravity;

    /**
     * True while hide() has left the content invisible; show() uses it to make the content visible
     * again.
     */
    public boolean hidden;

    public boolean touchOutsideCancelable;
    /**
     * When true, the back key opens an InterceptBackDialog instead of running onBackAction.
     */
    public boolean intercept;
    public float dimAmount;

    /**
     * Per-id view cache, created in onCreate and cleared in dismiss, so lookups must not run
     * before onCreate has set it.
     */
    public SparseArray<View> viewCache;
    /**
     * Set only by findViewById, not findView, when it finds a DCEditIconView; it gates keyboard
     * hiding in onTouchEvent.
     */
    public boolean hasEditText = false;//避免频繁调用hideSoftInput

    public BaseDialog2(Context c){
        this(c, R.style.MyDialog1);
    }

    public BaseDialog2(Context context, int res) {
        super(context, res);
        Agl.d("demoSDK>>>: Dialog: "+this.getClass().getName());
        this.context = context;
        mode = DianchuSdkManager.getInstance().getScreenOrientation();
        // The adapter reset runs once per request: the flag is cleared, then scaling is reset
        // against the manager's current activity.
        if (DianchuSdkManager.getInstance().isNeedResetUiAdapter()){
            DianchuSdkManager.getInstance().setNeedResetUiAdapter(false);
            UIUtils.getUIUtils().resetUiUtils(DianchuSdkManager.getInstance().getActivity());
        }
        flag = DianchuSdkManager.getInstance().isLegacyMode();
    }

    public String getStringById(int redId) {
        return DianchuSdkManager.getInstance().getActivity().getString(redId);
    }

    public String getSdkString(int resId){
        return DianchuSdkManager.getInstance().getStringRes(resId);
    }

    public Resources getAppResources(){
        return DianchuSdkManager.getInstance().getActivity().getResources();
    }

    @SuppressWarnings("unchecked")
    public <E extends View> E findView(int id) {
        View view = viewCache.get(id);
        if(view == null){
            view = contentView.findViewById(id);
            viewCache.put(id, view);
        }
        return (E) view;
    }

    /**
     * 实现这个方法提供view的id
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * Same caching as findView, but the first time it finds a DCEditIconView it sets hasEditText,
     * so only dialogs that looked one up hide the keyboard on touch.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        View view = viewCache.get(id);
        if(view == null){
            view = contentView.findViewById(id);
            viewCache.put(id, view);
            if (view instanceof DCEditIconView){//判断是否存在EditText
                hasEditText = true;
            }
        }
        return (T) view;
    }

    /**
     * 实现这个方法来初始化view,比如监听
     */
    public abstract void initView();

    /**
     * 实现这个方法获取相关数据
     */
    public abstract void initData();

    public abstract void initListener();

    @Override
    public void onBackPressed() {
        if (intercept){
            DialogManager.getInstance().postShowDialog(new InterceptBackDialog(getContext()));
        }else {
            onBackAction();
        }
    }

    //Back键子类重写下面方法执行自己的任务
    public void onBackAction(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale step runs before inflation, so any change it makes to the context applies to
        // the inflated layout.
        ContextLocale.attachLocale(getContext());
        super.onCreate(savedInstanceState);
        // buildParams runs once per creation; its values are copied into the fields that
        // applyWindowParams and setCanceledOnTouchOutside read below.
        Builder builder = buildParams();
        height = builder.height;
        width = builder.width;
        windowAnimations = builder.windowAnimations;
        gravity = builder.gravity;
        touchOutsideCancelable = builder.touchOutsideCancelable;
        intercept = builder.intercept;
        dimAmount = builder.dimAmount;
        // needsRegistration must give the same answer here and in dismiss; otherwise a callback is
        // added without being removed, or removed without being added.
        if (needsRegistration()) {//注册生命周期监听器
            DianchuSdkManager.addLifecycleCallback(this);
        }
        viewCache = new SparseArray<>();
        // Inflated with a null parent, so the root's XML layout params are ignored and the window
        // size from applyWindowParams governs.
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        window = getWindow();
        applyCutoutMode();
        if(window != null){
            applyWindowParams();
        }
        setContentView(contentView);
        setCanceledOnTouchOutside(touchOutsideCancelable);
        // Subclasses can rely on this order: data is prepared first, then views are set up, and
        // listeners are attached last.
        initData();
        initView();
        initListener();
    }

    public void onReady(){}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽 Esc 键
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Returning false keeps Escape from reaching Dialog's default key handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded to the host activity only for the dialog DialogManager
        // reports as topmost.
        if(shouldNotifyFocus() && DianchuSdkManager.getInstance().getActivity() != null && this == DialogManager.getInstance().getTopDialog()){
            DianchuSdkManager.getInstance().getActivity().onWindowFocusChanged(hasFocus);
        }
    }

    public void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public void showLoadingSafely(){
        // Compares thread ids to detect the main thread. From any other thread, the show is posted
        // to the manager's main handler.
        if(Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()){
            showLoadingDialog();
        }else{
            DianchuSdkManager.getInstance().getMainHandler().post(this::showLoadingDialog);
        }
    }

    private void showLoadingDialog(){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //抬起手指时收起软键盘
        if (event.getAction() == MotionEvent.ACTION_UP && hasEditText){//结合前面的hasEditText
            // Hides the keyboard using the content view's window token; skipped when the input
            // service is unavailable.
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(contentView.getWindowToken(),0);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (needsRegistration()) { //注销生命周期监听器
            DianchuSdkManager.removeLifecycleCallback(this);
        }
        // Drops the cached views; a later lookup searches contentView again.
        viewCache.clear();
    }

    public void onResSelected(int res) {

    }

    @Override
    public void show() {
        super.show();
        // Reverses hide(): super.show shows the window, and content that hide left invisible is
        // made visible again.
        if(hidden){
            contentView.setVisibility(View.VISIBLE);
            hidden = false;
        }
        // Dialogs that dismiss others also close the floating ball when it is showing.
        if(shouldDismissOtherDialogs()){
            if(FloatBall.getInstance().isShowing()){
                FloatBall.getInstance().dismiss();
            }
        }
        onShown();
    }

    public void onShown(){}

    @Override
    public void hide(){
        if(hidden){
            return;
        }
        // Only the content view is animated and made invisible; the dialog window itself stays
        // shown.
        Animation animation = AnimationUtils.loadAnimation(context, com.dc.angry.api.R.anim.anim_pop_in_right);
        contentView.setAnimation(animation);
        contentView.setVisibility(View.INVISIBLE);
        hidden = true;
    }

    public void setWindowAnimation(int animStyle){
        if(window == null) {
            return;
        }
        // Resource ids of 0 or below are ignored, leaving the current animation in place.
        if(animStyle > 0){
            window.setWindowAnimations(animStyle);
        }
    }

    /**
     * 不接受焦点，但接受触摸事件
     * @param window
     */
    public void setNotFocusable(Window window){
        if(window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void clearNotFocusable(Window window){
        if(window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void setImmersiveMode(Window window) {
        if(window == null) {
            return;
        }
        //首次隐藏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //再次尝试隐藏
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Sticky immersive mode keeps the bars hidden after a swipe reveals them briefly; the
            // flags are reapplied whenever the fullscreen bit is reported cleared.
            if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                //退出全屏模式时
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
    }

    public void trackEvent(String monitor_point, String uid, JSONObject values) {
        IDcMonitor iDcMonitor = DianchuSdkManager.getInstance().getDcMonitor();
        if (iDcMonitor != null) {
            iDcMonitor.doMonitor(monitor_point, uid, values);
        }
    }

    public void registerTextView(TextView textView, int stringResId){
        // The manager receives only a weak reference, so registering does not keep the TextView
        // alive.
        WeakReference<TextView> textRef = new WeakReference<>(textView);
        DianchuSdkManager.getInstance().setTextFromRes(textRef, stringResId);
    }

    private void applyCutoutMode(){
        // Cutout mode exists from API 28; short-edges mode lets the window extend into a cutout on
        // the short screen edges.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }


    public final void applyWindowParams() {
        // Clears flags that would stop the dialog window from taking focus or working with the
        // input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(gravity);
        //只有一个弹窗时使用默认的动画
        if (DialogManager.getInstance().getDialogCount() <= 1 && !(this instanceof LoadingDialog)) {
            window.setWindowAnimations(com.dc.angry.api.R.style.popwin_anim_style);//用默认动画
        } else {
            if (windowAnimations > 0){
                window.setWindowAnimations(windowAnimations);
            }
        }
        window.setLayout(this.width, this.height);
        // A dimAmount of 0, the builder default, leaves the theme's dim unchanged.
        if(dimAmount > 0){
            window.setDimAmount(dimAmount);
        }
    }

    public Builder buildParams() {
        // Every type gets the 720 fixed-width base, is not cancelable by an outside touch, and
        // intercepts back whenever shouldDismissOtherDialogs is true. Only the setWidth value
        // differs: 648 for large, 456 for small, and 552 for default and medium.
        if (getDialogType() == TYPE_LARGE){//大尺寸
            return new Builder().setFixedWidth(720).setWidth(648)
                    .setTouchOutsideCancelable(false).setIntercept(shouldDismissOtherDialogs());
        }else if(getDialogType() == TYPE_SMALL) {//小尺寸
            return new Builder().setFixedWidth(720).setWidth(456)
                    .setTouchOutsideCancelable(false).setIntercept(shouldDismissOtherDialogs());
        }else {
            return new Builder().setFixedWidth(720).setWidth(552)
                    .setTouchOutsideCancelable(false).setIntercept(shouldDismissOtherDialogs());
        }
    }

    public Integer[] getScreenSize(){
        if(window == null) {
            return null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics includes the system bar areas, giving the full display size in pixels;
        // the method returns null before onCreate assigns window.
        display.getRealMetrics(dm);
        return new Integer[]{dm.widthPixels, dm.heightPixels};
    }

    //其他 Dialog 显示时,不需要处理(隐藏/关闭)当前Dialog显示或隐藏的子类可以重写该方法
    public boolean shouldDismissOtherDialogs(){return true;}

    public boolean shouldNotifyFocus(){
        return true;
    }

    /**
     * Subclasses return true to be registered for activity lifecycle callbacks from onCreate until
     * dismiss.
     */
    public boolean needsRegistration(){
        return false;
    }

    public int getDialogType(){return TYPE_DEFAULT;}

    /**
     * The ActivityLifecycle methods below are empty defaults for subclasses to override.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onActivityReady(Activity activity) {

    }

    @Override
    public void attachBaseContext(Context newBase) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCreate2() {

    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Carries window settings from buildParams to onCreate. Size setters scale their value through
     * UIUtils, and every setter returns the builder for chaining.
     */
    public static class Builder {
        /**
         * Defaults: wrap-content size, centered, no animation override, not cancelable on outside
         * touch, no back interception and zero dim.
         */
        public int width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.CENTER;
        public Context context;
        public int windowAnimations;
        public boolean touchOutsideCancelable;
        public boolean intercept;
        public float dimAmount;

        public Builder setHeight(int value) {
            this.height = UIUtils.getUIUtils().getHeight(value);
            return this;
        }

        //宽度等比
        public Builder setWidth(int value) {
            this.height = UIUtils.getUIUtils().getWidth(value);
            return this;
        }

        public Builder setFixedWidth(int value){
            // Scales by the width ratio and stores the result as the window width.
            this.width = UIUtils.getUIUtils().getWidth(value);
            return this;
        }

        public Builder setFixedHeight(int value){
            this.width = UIUtils.getUIUtils().getHeight(value);
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setWindowAnimations(int windowAnimations) {
            this.windowAnimations = windowAnimations;
            return this;
        }

        public Builder setIntercept(boolean intercept){
            this.intercept = intercept;
            return this;
        }

        public Builder setTouchOutsideCancelable(boolean touchOutsideCancelable){
            this.touchOutsideCancelable = touchOutsideCancelable;
            return this;
        }

        public Builder setDimAmount(float value){
            this.dimAmount = value;
            return this;
        }
    }
}
