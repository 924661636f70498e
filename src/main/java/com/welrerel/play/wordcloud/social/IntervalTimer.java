package com.welrerel.play.wordcloud.social;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a callback to be called at intervals: Millisecond intervals before
 * a set future time, then a callback upon termination.
 * <p/>
 * Some of the ticks may be skipped if the delivery time moves past the next
 * notional delivery time, so the time between ticks may vary.
 */
public abstract class IntervalTimer {
    /**
     * Uptime millis when the countdown should stop.
     */
    private long stopTimeMillis;
    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countdownInterval;
    /**
     * The total number of millis the countdown runs.
     */
    private final long millisInFuture;
    /**
     * This is the notional time of the next tick. It advances in whole intervals from start, not
     * from delivery times.
     */
    private long nextTickMillis;

    /**
     * @param millisInFuture    The number of millis in the future from the call to
     *                          {@link #start()} until the countdown is done and
     *                          {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public IntervalTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        countdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        handler.removeMessages(MSG);
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * Start the countdown.
     */
    public final synchronized IntervalTimer start() {
        // A non-positive duration calls onFinish at once on the caller's thread, and no message is
        // posted.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            nextTickMillis = SystemClock.uptimeMillis();
            stopTimeMillis = nextTickMillis + millisInFuture;
            // The first tick comes one interval after start, not immediately.
            nextTickMillis += countdownInterval;
            handler.sendMessageAtTime(handler.obtainMessage(MSG), nextTickMillis);
        }
        return this;
    }

    private static final int MSG = 1;

    // handles counting down
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This shares the lock with start, so a restart cannot interleave with a tick.
            synchronized (IntervalTimer.this) {
                final long millisLeft = stopTimeMillis - SystemClock.uptimeMillis();
                // After onFinish nothing is rescheduled, so the timer stops.
                if (millisLeft <= 0)
                    onFinish();
                else {
                    onTick(millisLeft);
                    // Calculate how far into the future the next interval is,
                    // skipping ticks that are already in the past
                    final long stop = SystemClock.uptimeMillis();
                    // This loop runs at least once and needs a positive countdownInterval to end.
                    do {
                        nextTickMillis += countdownInterval;
                    } while (stop > nextTickMillis);
                    // The last message is aimed at stopTimeMillis so that onFinish is not late.
                    if (nextTickMillis < stopTimeMillis)
                        sendMessageAtTime(obtainMessage(MSG), nextTickMillis);
                    else
                        sendMessageAtTime(obtainMessage(MSG), stopTimeMillis);
                }
            }
        }
    };
}
