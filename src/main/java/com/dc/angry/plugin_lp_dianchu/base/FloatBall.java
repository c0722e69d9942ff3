/*
 * Shows a draggable floating ball as a PopupWindow over the host activity's decor view; a tap
 * opens the user center, and a drag ends with the ball gliding to the nearer side edge, then
 * sliding half off screen while fading to half opacity. The touch interceptor tracks the drag in
 * posX/posY and downX/downY. On release it computes a landing x (endX) and y (anchorY), posts
 * settleRunnable (a 300 ms move from startX to endX) and, 1300 ms later, dockRunnable (a 300 ms
 * slide to the half-hidden edge plus a fade). In landscape, updateCutouts picks a display cutout
 * at the left or right edge, and the landing x moves inward past it when the ball overlaps it
 * vertically. The shared flag animating makes the interceptor swallow touches while it is set, and
 * one static instance is rebuilt through getInstance when the screen width changes or scheduleShow
 * asks for a rebuild.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.log.Agl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 悬浮球弹窗，松手后贴边并变为半透明
 */
public class FloatBall extends PopupWindow{

    /**
     * Static so it outlives a rebuilt instance; once a dock has started, showBall opens the ball
     * at its docked edge: half hidden at -ballWidth/2 on the left, at posX on the right.
     */
    public static boolean snappedToEdge;
    /**
     * Shared ball returned by getInstance; recreateIfNeeded, destroy and the destroyed-activity
     * path in showBall set it to null so the next getInstance builds a fresh one.
     */
    public static FloatBall instance;

    /**
     * Edge cutouts found by updateCutouts; recording one side clears the other, so after a scan at
     * most one of the two is set.
     */
    public Rect leftCutout;
    public Rect rightCutout;
    /**
     * Last edge cutout recorded; it is never cleared here, so its width keeps feeding cutoutInset
     * even when a later scan finds no cutout.
     */
    public Rect lastCutout;

    /**
     * Docking animation (x slide plus fade) built by dockRunnable.
     */
    public AnimatorSet slideAnimator;
    /**
     * Settle animation built by settleRunnable, moving the ball from the release point to endX.
     */
    public ValueAnimator yAnimator;
    /**
     * Shorter screen side, the base for scaleWidth, so scaled sizes take the same share of the
     * short side in either orientation.
     */
    public int screenMin;
    public final int ballWidth, ballHeight;
    public int screenWidth, screenHeight;
    /**
     * posX/posY is the ball's position at rest, downX/downY the raw touch-down point,
     * touchX/touchY the latest raw point, and anchorY the clamped landing y that the dock
     * animation keeps.
     */
    public float posX = 0, posY, downX, downY, touchX, touchY, anchorY, targetY, deltaY;
    /**
     * Set by scheduleShow so the next recreateIfNeeded rebuilds the instance even when the width
     * is unchanged; a new instance starts with it false.
     */
    public boolean needsRebuild;
    /**
     * True from ACTION_DOWN until the finger moves clickSlop or more on either axis; once false it
     * stays false for the rest of the gesture, so small later moves still drag.
     */
    public boolean clickCandidate;
    /**
     * startX is the x the ball was last dragged to; endX is the settle target, and dockRunnable
     * also starts its slide from endX.
     */
    public int startX, endX, deltaX;

    public int maxScreenSize;
    /**
     * Half of scaleWidth(18); with screenMin 1080, scaleWidth(18) = round(25.92) = 26, so the slop
     * is 13 px.
     */
    public final int clickSlop;
    public final AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * Width in px of lastCutout, set by updateCutouts and zeroed when the ball is not beside a
     * cutout in landscape; used as extra distance from the edge when docking.
     */
    public int cutoutInset = 0;
    public final ImageView pointView;

    public FloatBall(Activity activity) {
        super();
        // Must come before any scaleWidth call, because it sets screenMin, which clickSlop and the
        // ball size are scaled by.
        updateScreenSize();
        clickSlop = scaleWidth(18) / 2;
        posY = screenHeight / 4.0f;//初始位置
        ballWidth = scaleWidth(86);
        ballHeight = scaleWidth(86);
        statusBarHeight = UIUtils.getUIUtils().getSystemBarHeight(activity);
        // The layout is inflated with the manager's current activity; the activity argument only
        // supplies the status bar height.
        rootView = View.inflate(DianchuSdkManager.getInstance().getActivity(), R.layout.view_float_ball, null);
        pointView = rootView.findViewById(R.id.float_ball_point);
        ImageView iconImage = rootView.findViewById(R.id.float_ball_icon);
        if (!DianchuSdkManager.getInstance().isChineseMainland()){
            iconImage.setImageResource(com.dc.angry.api.R.mipmap.dc_float_ball);
        }
        // Scales the point view to 16 units with 8-unit top and right margins, and the icon to the
        // full 86-unit ball size.
        applyLayout(pointView, 16, 8,8);
        applyLayout(iconImage, 86, 0,0);
        setContentView(rootView);
        setWidth(ballWidth);
        setHeight(ballWidth);
        // Clipping is turned off below so the window can be placed partly beyond the screen edge,
        // as the half-hidden dock needs.
        FloatBall.this.setFocusable(false);
        FloatBall.this.setClippingEnabled(false);
        FloatBall.this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FloatBall.this.setOutsideTouchable(false);
        // Reached on a tap through performClick from ACTION_UP: it reports the behavior event,
        // re-initializes UI scaling if the manager flags it, then opens the user center.
        getContentView().setOnClickListener(v -> {
            BehaviorReporter.currentEvent = "user_center";
            BehaviorReporter.reportPageBehavior("","behavior_0002");
            if (DianchuSdkManager.getInstance().isNeedResetUiAdapter()) {
                DianchuSdkManager.getInstance().setNeedResetUiAdapter(false);
                UIUtils.getUIUtils().resetUiUtils(DianchuSdkManager.getInstance().getActivity());
            }
            UserCenterActivity.start(DianchuSdkManager.getInstance().getActivity());
        });
        // Every event is consumed (returns true), so the content view's click listener runs only
        // through the explicit performClick.
        setTouchInterceptor((v, event) -> {
            touchX = event.getRawX();
            touchY = event.getRawY();
            //表明正在执行动画
            if (animating.get()) {
                // While a settle or dock animation is flagged, events are swallowed, so a drag
                // can't fight an animator over the window position.
                return true;
            }
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    clickCandidate = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move stops any pending docking: a running slide is cancelled, otherwise
                    // the posted dockRunnable is removed so the ball doesn't slide away mid-drag.
                    if (slideAnimator != null && slideAnimator.isRunning()) {
                        slideAnimator.cancel();
                    } else {
                        v.removeCallbacks(dockRunnable);
                    }
                    // Dragging starts once the finger moves clickSlop or more on either axis; with
                    // slop 13, a 20 px move in x drags and a 5 px wobble does not.
                    if (Math.abs(touchX - downX) >= clickSlop || Math.abs(touchY - downY) >= clickSlop || !clickCandidate) {
                        clickCandidate = false;
                        float moveX = event.getRawX() - downX;
                        float moveY = event.getRawY() - downY;
                        // The position is the rest position plus the total offset from touch-down;
                        // posX and posY themselves are left unchanged until release.
                        update((int) (posX + moveX), (int) (posY + moveY));
                        if (rootView.getAlpha() != 1.0f) {
                            rootView.setAlpha(1.0f);
                        }
                        startX = (int) (posX + moveX);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap fires the click and returns early, so no settle or dock is posted.
                    if (touchX - downX < clickSlop && clickCandidate) {
                        getContentView().performClick();
                        return true;
                    } else {
                        updateCutouts(DianchuSdkManager.getInstance().getActivity());
                        anchorY = getAnchorY(event);
                        Rect targetRect = null;
                        // A release on the left half docks left, otherwise right. With width 2340
                        // and ballWidth 124, left endX = -62 + 62 = 0; right endX = 2340 - 124 +
                        // round(61.92)/2 = 2216 + 31 = 2247.
                        if (touchX < screenWidth / 2.0f) {
                            endX = (-ballWidth / 2 + scaleWidth(86)/2);
                            targetRect = leftCutout;
                        } else {
                            endX = ( screenWidth - ballWidth + scaleWidth(43)/2);
                            targetRect = rightCutout;
                        }
                        // In landscape, if the band from anchorY to anchorY + ballHeight overlaps
                        // the cutout vertically, endX moves inward: by the cutout's right edge on
                        // the left, or by its width on the right. Otherwise the inset and targetY
                        // are reset.
                        if (DianchuSdkManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE && targetRect != null) {
                            if (anchorY + ballHeight >= targetRect.top && anchorY <= targetRect.bottom) {
                                if (touchX < screenWidth / 2.0f) {
                                    endX = (-ballWidth / 2 + scaleWidth(86)/2 + targetRect.right);
                                } else {
                                    int barWidth = targetRect.right - targetRect.left;
                                    endX = (screenWidth - ballWidth + +scaleWidth(43)/2 - barWidth);
                                }
                            } else {
                                cutoutInset = 0;
                                targetY = 0.0f;
                            }
                        } else {
                            cutoutInset = 0;
                            targetY = 0.0f;
                        }
                    }
                    // Set before posting so touches are swallowed until settleRunnable's animator
                    // ends.
                    animating.set(true);
                    posY = anchorY;
                    // Old posts are removed first so repeated releases queue only one settle and
                    // one dock; the dock fires 1300 ms later, after the 300 ms settle has
                    // finished.
                    v.removeCallbacks(settleRunnable);
                    v.removeCallbacks(dockRunnable);
                    v.post(settleRunnable);
                    v.postDelayed(dockRunnable, 1300L);
                    break;
            }
            return true;
        });
    }

    /**
     * Builds the ball from the manager's current activity on first use; synchronized so concurrent
     * callers share one instance.
     */
    public static synchronized FloatBall getInstance() {
        if (instance == null) {
            instance = new FloatBall(DianchuSdkManager.getInstance().getActivity());
            instance.setAnimationStyle(com.dc.angry.api.R.style.popwin_anim_style);
        }
        return instance;
    }

    public final int statusBarHeight;
    public final View rootView;
    /**
     * Reads the activity's screen size in px and refreshes the short and long sides that
     * scaleWidth and scaleHeight depend on.
     */
    public final void updateScreenSize() {
        Point screenWidthAndHeight = DeviceUtil.getScreenWidthAndHeightFormActivity(DianchuSdkManager.getInstance().getActivity());
        screenWidth = screenWidthAndHeight.x;
        screenHeight = screenWidthAndHeight.y;
        screenMin = Math.min(screenWidth, screenHeight);
        maxScreenSize = Math.max(screenWidth, screenHeight);
    }

    /**
     * Replaces the instance and shows the new one when the width changed since the last
     * measurement (a previous width of 0 is ignored), e.g. 1080 to 2340 after rotation, or when
     * needsRebuild is set. A true result means the caller must stop, because the new instance did
     * the showing.
     */
    public final boolean recreateIfNeeded() {
        int screen = screenWidth;
        updateScreenSize();
        if (screen != 0 && screen != screenWidth || needsRebuild) {
            instance = null;
            FloatBall.getInstance().showBall();
            return true;
        }
        return false;
    }
    /**
     * Flags a rebuild, sets the login-service stage to 3 and shows 32 ms later on the main
     * handler; because the stage is not 2, showBall then takes the animated path.
     */
    public void scheduleShow() {
        needsRebuild = true;
        DianchuLoginService.floatBallStage = 3;
        DianchuSdkManager.getInstance().getMainHandler().postDelayed(this::showBall, 32L);
    }

    /**
     * Dismisses the window, stops both animators, resets the login-service state fields and drops
     * the singleton so the next getInstance starts fresh.
     */
    public void destroy() {
        dismiss();
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (yAnimator != null) {
            yAnimator.cancel();
        }
        DianchuLoginService.loginState = 5;
        DianchuLoginService.floatBallStage = 0;
        instance = null;
    }


    /**
     * The landing y is the rest y plus the vertical drag, clamped: at or above the top it becomes
     * the status bar height, and near the bottom it is capped. With screenHeight 1080 and
     * ballWidth 124, y = 1000 becomes 956.
     */
    private float getAnchorY(MotionEvent event) {
        float y = posY + event.getRawY() - downY;
        if (y <= 0.0f) {
            y = statusBarHeight;
        } else if (y >= screenHeight - ballWidth) {
            y = screenHeight - ballWidth;
        }
        return y;
    }

    /**
     * Moves the ball linearly from startX to endX over 300 ms; y moves only when targetY is
     * positive. On end, anchorY takes the final posY for dockRunnable.
     */
    public Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            //从松手位置平移到贴边目标位置
            deltaX = (endX - startX);
            deltaY = (targetY - anchorY);
            yAnimator = ValueAnimator
                    .ofFloat(0.0f, 1.0f)
                    .setDuration(300L);
            yAnimator.setInterpolator(new LinearInterpolator());
            yAnimator.addUpdateListener(animation -> {
                // At fraction 0.5, with startX 1500 and endX 2247, posX = 1500 + 0.5 × 747 =
                // 1873.5.
                posX = (float) startX + (float)animation.getAnimatedValue() * deltaX;
                if (targetY > 0.0f) {
                    posY = anchorY + (float)animation.getAnimatedValue() * deltaY;
                }
                update((int) posX, (int) posY);
            });
            yAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating.set(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating.set(false);
                    anchorY = posY;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            yAnimator.start();
        }
    };

    /**
     * Slides from endX to a half-hidden x while fading alpha from 1 to 0.5, both in 300 ms; the
     * side is picked from posX, which settleRunnable left at endX.
     */
    public Runnable dockRunnable = new Runnable() {
        @Override
        public void run() {
            int endXFinal;
            //半隐藏到屏幕边缘，刘海一侧留出刘海宽度
            if (posX > (float)screenWidth / 2.0f) {
                // Right side: the target is screenWidth - ballWidth/2 - cutoutInset, so with 2340,
                // 124 and no cutout it is 2278 and half the ball is off screen.
                int curWidth   = DianchuSdkManager.getInstance().getActivity().getResources().getDisplayMetrics().widthPixels;
                posX=curWidth - ballWidth;
                endXFinal = (int)((float)screenWidth - (float)ballWidth / 2.0f - (float)cutoutInset);
            } else {
                // Left side: -ballWidth/2 + cutoutInset, e.g. -62 with no cutout.
                endXFinal = (int)(-(float)ballWidth / 2.0f + (float)cutoutInset);
            }
            slideAnimator = new AnimatorSet();
            ValueAnimator xAnimator = ValueAnimator
                    .ofInt(endX, endXFinal)
                    .setDuration(300L);
            xAnimator.setInterpolator(new LinearInterpolator());
            xAnimator.addUpdateListener(animation -> {
                 // y stays at anchorY; posX follows the slide so a later showBall knows which side
                 // the ball is on.
                 update(((Integer)animation.getAnimatedValue()).intValue(), (int) anchorY);
                 posX = (float)((Integer)animation.getAnimatedValue()).intValue();
            });

            ValueAnimator alphaAnimator = ValueAnimator
                    .ofFloat(1.0f, 0.5f)
                    .setDuration(300L);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.addUpdateListener(animation -> rootView.setAlpha(((Float)animation.getAnimatedValue()).floatValue()));
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating.set(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating.set(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideAnimator.playTogether(xAnimator, alphaAnimator);
            slideAnimator.start();
            // Static, so later shows by any instance open at the docked edge.
            snappedToEdge = true;
        }
    };

    /**
     * Returns early for quick login or a hidden button. Otherwise it dismisses a showing ball,
     * hands over to a rebuilt instance when needed, recomputes the edge position and shows the
     * ball on the main handler.
     */
    public void showBall() {
        Agl.i("FloatPopup show");
        if (DianchuSdkManager.getInstance().isQuickLogin()) {
            return;
        }
        if (DianchuSdkManager.getInstance().isHideFloatButton()) {
            return;
        }
        try {
            if(instance.isShowing()){
                instance.dismiss();
            }
        } catch (Exception e) {
            Agl.e("dianchuSDK>>>: "+ e.getMessage());
        }
        if (recreateIfNeeded()) {
            return;
        }
        updateCutouts(DianchuSdkManager.getInstance().getActivity());
        Rect rect = null;
        // The side comes from the previous posX; the rest x is -ballWidth/2 on the left or
        // screenWidth - ballWidth on the right, before the cutout adjustment.
        if (posX > screenWidth / 2.0f) {
            posX = screenWidth - ballWidth;
            endX = screenWidth - ballWidth + scaleWidth(43)/2;
            rect = rightCutout;
        } else {
            posX = (-ballWidth) / 2.0f;
            endX = (-ballWidth) / 2 + scaleWidth(86)/2;
            rect = leftCutout;
        }
        if (DianchuSdkManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE && rect != null) {
            if (posY + ballHeight >= rect.top && posY <= rect.bottom) {
                if (touchX < screenWidth / 2.0f) {
                    endX = (-ballWidth / 2 + scaleWidth(86)/2+rect.right);
                } else {
                    int barWidth = rect.right - rect.left;
                    endX = (screenWidth - ballWidth + scaleWidth(43)/2-barWidth);
                }
            } else {
                cutoutInset = 0;
            }
        } else {
            cutoutInset = 0;
        }
        // Final rest x: the right side is half hidden at screenWidth - ballWidth/2 - cutoutInset,
        // the left at posX + cutoutInset. With 2340, 124 and no cutout that gives 2278 or -62.
        posX = posX > (float)screenWidth / 2.0f ? (float)screenWidth - (float)ballWidth / 2.0f - (float)cutoutInset : posX + (float)cutoutInset;
        anchorY = posY;
        // At stage 2 the ball appears already docked at finalEndX with half alpha and no
        // animation; at any other stage it is shown, then docked 500 ms later.
        if (DianchuLoginService.floatBallStage != 2) {
            DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                // If the host activity was destroyed before this ran, the singleton is rebuilt and
                // shown rather than attached to the old window.
                if (DianchuSdkManager.activityDestroyed) {
                    instance = null;
                    getInstance().showBall();
                    return;
                }
                animating.set(true);
                int offset;
                // After a previous dock the ball opens at its docked edge; otherwise it opens at
                // the left edge shifted by the inset.
                if (snappedToEdge) {
                    offset = posX > (float)screenWidth / 2.0f ? (int) posX : (-ballWidth / 2);
                    endX = offset;
                } else {
                    offset = (-ballWidth / 2 + cutoutInset+scaleWidth(86)/2);
                }
                instance.showAtLocation(DianchuSdkManager.getInstance().getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, offset, (int) posY);
                DianchuSdkManager.getInstance().getMainHandler().postDelayed(dockRunnable, 500L);
            });
        } else {
            float finalEndX = posX;
            screenHeight = DianchuSdkManager.getInstance().getActivity().getResources().getDisplayMetrics().heightPixels;
            DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                if (DianchuSdkManager.activityDestroyed) {
                    instance = null;
                    getInstance().showBall();
                    return;
                }
                instance.showAtLocation(DianchuSdkManager.getInstance().getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) finalEndX, (int) posY);
                rootView.setAlpha(0.5f);
            });
        }
    }

    @Override
    public void update(int x, int y) {
        // Moves are dropped once the activity is destroyed, and that includes animator ticks that
        // arrive afterwards.
        if (DianchuSdkManager.activityDestroyed) {
            return;
        }
        // The window size is held at ballWidth on both axes.
        update(x, y, ballWidth, ballWidth);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
    }

    /**
     * Scales a layout unit by screenMin / 750 and rounds; with screenMin 1080, 86 becomes 124 and
     * 43 becomes 62.
     */
    public final int scaleWidth(int num) {
        if (screenMin == 0) {
            return scaleWidth(num);
        }
        return Math.round((float)num * (float)screenMin / 750.0f);
    }

    /**
     * On API 28 and above, a cutout rect that spans x = ballHeight/3 counts as left and one that
     * spans screenWidth - ballHeight/3 counts as right; later rects override earlier ones. With
     * ballHeight 124 the mark is 41, so a rect from 0 to 80 is the left cutout and gives an inset
     * of 80.
     */
    public final void updateCutouts(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View view = activity.getWindow().getDecorView();
            WindowInsets insets = view.getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    for (Rect rect : cutout.getBoundingRects()) {
                        //靠近左边缘的刘海记为左侧，靠近右边缘的记为右侧
                        if (rect.right >= ballHeight / 3 && rect.left < ballHeight / 3) {
                            leftCutout = rect;
                            lastCutout = rect;
                            rightCutout = null;
                            continue;
                        }
                        if (rect.left < screenWidth - ballHeight / 3 && rect.right >= screenWidth - ballHeight / 3) {
                            rightCutout = rect;
                            lastCutout = rect;
                            leftCutout = null;
                        }
                    }
                }
            }
            // Because lastCutout persists, the inset from an earlier scan remains when this scan
            // finds nothing, for example when the root insets are still null.
            Rect rect2 = lastCutout;
            if (rect2 != null) {
                //刘海宽度作为贴边偏移
                cutoutInset = Math.abs(rect2.left - rect2.right);
            }
        }
    }
    /**
     * Hidden means GONE, so the point takes no layout space.
     */
    public void setPointVisible(boolean visible){
        if (pointView != null){
            pointView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scales by the longer side over 1334, falling back to the shared UI scaler before the screen
     * size is known; with a longer side of 2340, 8 becomes round(14.03) = 14.
     */
    public int scaleHeight(int height) {
        if (maxScreenSize == 0) {
            return UIUtils.getUIUtils().getHeight(height);
        }
        return Math.round((float)height * (float)maxScreenSize / 1334.0f);
    }
    /**
     * The view's params must be ConstraintLayout params, as the cast requires, and a view without
     * params is left alone. A fixed size sets both width and height to scaleWidth(width), keeping
     * the view square, while MATCH_PARENT or WRAP_CONTENT sets only the width; margins use
     * scaleHeight.
     */
    public final void applyLayout(View view, int width, int mt, int mr) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (params != null) {
            if ((width == ViewGroup.LayoutParams.MATCH_PARENT) || (width == ViewGroup.LayoutParams.WRAP_CONTENT)) {
                params.width = width;
            } else {
                params.width =params.height =scaleWidth(width);
            }
            params.topMargin =scaleHeight(mt);
            params.rightMargin =scaleHeight(mr);
            view.setLayoutParams(params);
        }
    }
}
