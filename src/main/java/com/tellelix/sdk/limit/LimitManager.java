package com.tellelix.sdk.limit;

import android.os.Handler;
import android.os.Looper;

import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.sdk.entity.MidLoginInfo;

import java.util.Calendar;
import java.util.Locale;

/**
 * Anti-addiction time limit: a player under 18 may play only on a holiday, from the configured
 * hour loginTimeLimitFront to the hour loginTimeLimitAfter.
 */
public class LimitManager {
    private static LimitListener limitListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String message;
    private final Runnable limitTask = new Runnable() {
        @Override
        public void run() {
            if (limitListener != null) {
                limitListener.onLimit(message);
            }
        }
    };

    private LimitManager() {
    }

    public static LimitManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void setLimitListener(LimitListener listener) {
        limitListener = listener;
    }

    public void stop() {
        handler.removeCallbacks(limitTask);
    }

    /**
     * Outside the play window the limit is posted at once (on the main looper, so a second update
     * for the same login replaces it); inside it, at the window's end. Adults and no login only stop.
     */
    public void updateLoginInfo(MidLoginInfo info) {
        stop();
        if (info == null || info.age >= 18) {
            return;
        }
        MidConfig config = ConfigHolder.getInstance().getConfig();
        int front = config.loginTimeLimitFront;
        int after = config.loginTimeLimitAfter;
        message = String.format(Locale.CHINA,
                "根据国家防沉迷规定，未成年人仅可在法定节假日%d时至%d时进行游戏，当前时段无法继续游戏。", front, after);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        long delay = 0;
        if (info.isHoliday && hour >= front && hour < after) {
            Calendar end = (Calendar) now.clone();
            end.set(Calendar.HOUR_OF_DAY, after);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            delay = end.getTimeInMillis() - now.getTimeInMillis();
        }
        handler.postDelayed(limitTask, delay);
    }

    private static class Holder {
        private static final LimitManager INSTANCE = new LimitManager();
    }
}
