/*
 * Checks two helpers under Robolectric: MidCache's shared-preference and in-memory stores, and
 * CountdownTimer driven by the main looper's shadow clock. Each timer test appends its callbacks
 * to heard and compares the whole list as one string, so both order and content are asserted.
 */
package com.tellelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    private final List<String> heard = new ArrayList<>();

    @Test
    public void cacheAnswersByKeyAndClass() {
        MidCache.init(RuntimeEnvironment.getApplication());
        // An unknown key reads as -1, so reading back the stored 0 proves a real write rather than
        // a default.
        assertEquals(-1, MidCache.getSharedInt("never.stored"));
        MidCache.putSharedInt("stored", 0);
        assertEquals(0, MidCache.getSharedInt("stored"));

        MidCache.setCache("key", "value");
        assertEquals("value", MidCache.getCache("key", String.class));
        // The in-memory cache is typed: asking for the same key with another class yields null
        // instead of a cast error.
        assertNull(MidCache.getCache("key", Integer.class));
    }

    @Test
    public void listenerHearsEachTickThenFinish() {
        new CountdownTimer(3000L, 1000L, new CountdownTimer.Listener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onTick(long remain) {
                heard.add("tick " + remain);
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        }).start();
        // Five seconds of looper time passes the 3000 ms total with room to spare. With a 1000 ms
        // interval, the expected ticks report 2000 and 1000 remaining, with no tick at 3000 or 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("[start, tick 2000, tick 1000, finish]", heard.toString());
    }

    @Test
    public void callbackTimesOutUnlessCancelled() {
        CountdownTimer.Callback callback = new CountdownTimer.Callback() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onTimeout(long time) {
                heard.add("timeout " + time);
            }

            @Override
            public void onStop() {
                heard.add("stop");
            }
        };
        new CountdownTimer(3000L, callback).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CountdownTimer cancelled = new CountdownTimer(3000L, callback);
        cancelled.start();
        // Cancelling right after start must give start then stop, and the five idle seconds show
        // that no timeout follows.
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("[start, timeout 3000, start, stop]", heard.toString());
    }
}
