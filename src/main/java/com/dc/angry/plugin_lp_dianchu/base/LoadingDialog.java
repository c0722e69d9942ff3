/*
 * Shows a loading dialog that a touch outside cannot cancel, with a 30-frame looping spinner built
 * in code at 40 ms per frame (1.2 s per loop). loadingImage is found in initData and used in
 * initView, so the base class must call initData first. show restarts the animation and records
 * the time, a back press dismisses only after 7 s, and dismiss and hide stop the animation.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.utils.common.ViewCalculateUtil;

//"加载中。。。。" dialog
public class LoadingDialog extends BaseDialog2 {
    /**
     * Built in initView; show, hide and dismiss all use it, so they need initView to have run.
     */
    public AnimationDrawable frameAnimation;
    public ImageView loadingImage;
    /**
     * Time in ms of the last show; dismiss resets it to 0.
     */
    public long shownAtMillis = 0; //加载计时控制

    public LoadingDialog(Context context) {
        super(context , R.style.MyDialog);
    }
    /**
     * Touching outside the dialog does not cancel it.
     */
    @Override
    public BaseDialog2.Builder buildParams() {
        return new BaseDialog2.Builder()
                .setTouchOutsideCancelable(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    public void initView() {
        frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_00), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_01), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_02), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_03), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_04), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_05), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_06), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_07), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_08), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_09), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_10), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_11), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_12), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_13), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_14), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_15), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_16), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_17), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_18), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_19), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_20), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_21), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_22), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_23), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_24), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_25), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_26), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_27), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_28), 40);
        frameAnimation.addFrame(this.getContext().getResources().getDrawable(R.drawable.loading_29), 40);
        // Loops until stop is called.
        frameAnimation.setOneShot(false);
        loadingImage.setImageDrawable(frameAnimation);
    }

    @Override
    public void initData() {
        loadingImage = findViewById(R.id.dialog_loading_iv);
        // Sizes the spinner image from the value 120 through the shared layout helper.
        ViewCalculateUtil.setViewLayoutParam(loadingImage, 120);
    }

    @Override
    public void initListener() {
    }

    @Override
    public boolean shouldNotifyFocus() {
        return false;
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }
    /**
     * A back press is ignored for the first 7000 ms after show and dismisses after that. With
     * shownAtMillis at 0 the difference is the whole clock, so back dismisses at once.
     */
    @Override
    public void onBackAction() {
        if (System.currentTimeMillis() - shownAtMillis > 7000) {
            dismiss();
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared so the next back-press check starts from the next show.
        shownAtMillis = 0;
        if (frameAnimation.isRunning()){
            frameAnimation.stop();
        }
    }
    @Override
    public void hide() {
        // Leaves shownAtMillis alone, so the 7 s back-press window keeps counting from the
        // original show.
        super.hide();
        if (frameAnimation.isRunning()){
            frameAnimation.stop();
        }
    }
    @Override
    public void show() {
        super.show();
        shownAtMillis = System.currentTimeMillis();
        // start does nothing on a running AnimationDrawable, so it is stopped first to make each
        // show restart from the first frame.
        if (frameAnimation.isRunning()){
            frameAnimation.stop();
        }
        frameAnimation.start();

    }
}
