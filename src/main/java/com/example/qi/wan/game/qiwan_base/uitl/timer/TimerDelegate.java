/*
 * Drives a Runnable that reposts itself every second on a main-thread Handler. startTimer resets
 * the count and runs the first tick at once, and stopTimer removes the pending tick. Listeners and
 * settings are read at each tick, so changing them mid-run takes effect on the next tick.
 */
package com.example.qi.wan.game.qiwan_base.uitl.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-second timer on the main thread. It ticks duration times (the remaining seconds when counting
 * down, else the seconds passed), then calls onTheEnd.
 */
public class TimerDelegate {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimerListener mTimerListener;
    private EndTimerListener mEndTimerListener;
    private long mDuration;
    private long mPassed;
    private boolean mIsCountDown;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // With a duration of 3, the ticks report 0, 1, 2 (or 3, 2, 1 when counting down), and
            // onTheEnd comes on the fourth run, three seconds after start. A duration of 0 ends at
            // once inside startTimer.
            if (mPassed >= mDuration) {
                if (mEndTimerListener != null) {
                    mEndTimerListener.onTheEnd();
                }
                return;
            }
            if (mTimerListener != null) {
                mTimerListener.onTimer(mIsCountDown ? mDuration - mPassed : mPassed);
            }
            mPassed++;
            mHandler.postDelayed(this, 1000);
        }
    };

    public static TimerDelegate newInstance() {
        return new TimerDelegate();
    }

    public void setTimerListener(ITimerListener listener) {
        mTimerListener = listener;
    }

    public void setEndTimerListener(EndTimerListener listener) {
        mEndTimerListener = listener;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long seconds) {
        mDuration = seconds;
    }

    public void setIsCountDown(boolean countDown) {
        mIsCountDown = countDown;
    }

    public void startTimer() {
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        stopTimer();
        mPassed = 0;
        mTick.run();
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTick);
    }
}
