/*
 * Counts down on a main-looper Handler: start posts tick after one interval, and each tick
 * subtracts an interval from the remaining time. In Listener mode it ticks until the remainder
 * reaches zero or less, then calls onFinish. In Callback mode the whole total is one interval, so
 * it fires a single timeout. cancel drops the pending tick.
 */
package com.tellelix.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown on the main looper: a Listener hears each interval and the end, a Callback only the
 * timeout of the whole time.
 */
public class CountdownTimer {
    public interface Listener {
        void onStart();

        void onTick(long remain);

        void onFinish();
    }

    public interface Callback {
        void onStart();

        void onTimeout(long time);

        void onStop();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long total;
    private final long interval;
    private final Listener listener;
    private final Callback callback;
    private long remain;
    private boolean running;

    /**
     * For example, total 3000 and interval 1000 give ticks at 1s with 2000 and at 2s with 1000,
     * then onFinish at 3s. With total 2500, the remainder goes 1500, 500, then -500, so it
     * finishes at 3s.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // In Callback mode the interval equals the total, so the first run always lands on
            // zero and skips the onTick branch, which needs a listener.
            remain -= interval;
            if (remain > 0) {
                listener.onTick(remain);
                handler.postDelayed(this, interval);
                return;
            }
            running = false;
            if (listener != null) {
                listener.onFinish();
            } else {
                callback.onTimeout(total);
            }
        }
    };

    public CountdownTimer(long total, long interval, Listener listener) {
        this.total = total;
        this.interval = interval;
        this.listener = listener;
        this.callback = null;
    }

    public CountdownTimer(long total, Callback callback) {
        this.total = total;
        this.interval = total;
        this.listener = null;
        this.callback = callback;
    }

    public void start() {
        // Removing any pending tick first makes a restart begin again from total instead of
        // running two chains at once.
        handler.removeCallbacks(tick);
        remain = total;
        running = true;
        if (listener != null) {
            listener.onStart();
        } else {
            callback.onStart();
        }
        handler.postDelayed(tick, interval);
    }

    /**
     * onStop is sent only in Callback mode and only while running, so cancelling after the end or
     * before start reports nothing.
     */
    public void cancel() {
        if (running) {
            running = false;
            handler.removeCallbacks(tick);
            if (callback != null) {
                callback.onStop();
            }
        }
    }
}
