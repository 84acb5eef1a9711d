/*
 * Keeps one 60-second SMS-code countdown that carries on across page changes. startCountDown
 * replaces any running timer. Each tick updates remainingTime and passes it to whichever listener
 * is registered at that moment. onFinish and cancelCountDown both drop the timer and zero the
 * count. isCountingDown only reports whether a timer object is held.
 */
package com.talrinor.wepay.app.net;

import android.os.CountDownTimer;

/**
 * 全局的短信验证码倒计时，换页面后继续，每秒通知当前页面
 */
public final class SdkHelper {

    public interface OnCountDownListener {
        void onFinish();

        void onTick(long remaining);
    }

    /** 倒计时秒数 */
    private static final int COUNT_DOWN_SECONDS = 60;

    private OnCountDownListener countDownListener;
    private CountDownTimer timer;
    private long remainingTime;

    public void setCountDownListener(OnCountDownListener listener) {
        countDownListener = listener;
    }

    public boolean isCountingDown() {
        return timer != null;
    }

    /** 剩余秒数 */
    public long getRemainingTime() {
        return remainingTime;
    }

    /** 重新开始倒计时，须在主线程调用 */
    public void startCountDown() {
        // Cancelling first means two timers never tick at once.
        cancelCountDown();
        remainingTime = COUNT_DOWN_SECONDS;
        timer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, so a partial second still counts as one. For
                // example, 59001 ms gives 60 and 1 ms gives 1.
                remainingTime = (millisUntilFinished + 999) / 1000;
                if (countDownListener != null)
                    countDownListener.onTick(remainingTime);
            }

            @Override
            public void onFinish() {
                timer = null;
                remainingTime = 0;
                if (countDownListener != null)
                    countDownListener.onFinish();
            }
        };
        timer.start();
    }

    public void cancelCountDown() {
        if (timer != null)
            timer.cancel();
        timer = null;
        remainingTime = 0;
    }
}
