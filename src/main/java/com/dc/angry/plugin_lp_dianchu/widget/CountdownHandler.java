/*
 * Runs a countdown that ticks once per second on this handler's message queue. Each MSG_COUNT_TICK
 * message lowers remainingSeconds, reports the new value through CountdownListener and schedules
 * the next tick one second later. The chain calls onFinish once the count drops below zero. If the
 * weakly held TextView has been collected, it stops without calling onFinish.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountdownHandler extends Handler {
    /**
     * 倒计时剩余多少时间
     */
    public long remainingSeconds;
    public static final int MSG_COUNT_TICK = 17;

    //定义一个弱引用
    public WeakReference<TextView> textViewRef;

    public CountdownListener callback;

    public interface CountdownListener {
        void onTick(long seconds);

        void onFinish();
    }

    public CountdownHandler(long remainingSeconds, WeakReference<TextView> viewFloatTimeTv) {
        this.remainingSeconds = remainingSeconds;
        this.textViewRef = viewFloatTimeTv;
        new Handler(Looper.getMainLooper());
    }

    public void setRemainingSeconds(int seconds) {
        this.remainingSeconds = seconds;
    }

    public CountdownHandler(long remainingSeconds, WeakReference<TextView> viewFloatTimeTv, CountdownListener callback) {
        this.remainingSeconds = remainingSeconds;
        this.textViewRef = viewFloatTimeTv;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_COUNT_TICK) {
            // Any queued tick is dropped first, so only one chain runs and a second start during
            // counting does not double the rate.
            removeMessages(MSG_COUNT_TICK);
            remainingSeconds--;
            // Example: starting from 2 gives onTick(1) at once, onTick(0) a second later, then
            // onFinish after one more second.
            if (remainingSeconds >= 0 && textViewRef.get() != null) { // 还有剩余时间，更新界面，并延迟1秒钟执行 MSG_COUNT_TICK
                // 执行时间更新UI
                if (callback != null) {
                    callback.onTick(remainingSeconds);
                }
                sendEmptyMessageDelayed(MSG_COUNT_TICK, 1000);
            } else { // 倒计时已结束
                if (callback != null && textViewRef.get() != null) {
                    callback.onFinish();
                }
            }
        }
    }


    public void cancel(){
        removeMessages(MSG_COUNT_TICK);
        // Clearing with a null token removes every pending message and callback on this handler.
        removeCallbacksAndMessages(null);

    }
}
