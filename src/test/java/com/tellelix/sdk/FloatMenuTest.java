/*
 * Tests the floating button the SDK attaches after login: its menu items, the timed shrinking to a
 * screen-edge strip, dragging and docking, and the split background drawable. The float is reached
 * by reflection on DialogController's private floatView field, and its parts are read by child
 * index. Child 1 takes taps and touches, and child 2 is the menu, whose first child is the row of
 * items, with each item's label at its child 1. Time moves only by idling the main looper, so the
 * unfold animation and the docking countdown run in step with the test.
 */
package com.tellelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellelix.MidSdk;
import com.tellelix.config.MidConfig;
import com.tellelix.config.ConfigHolder;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.dialog.DrawableHelper;
import com.tellelix.sdk.forum.MidForumActivity;
import com.tellelix.sdk.mg.MidMiniGameActivity;
import com.tellelix.sdk.ui.account.RealNameAuthView;
import com.tellelix.sdk.ui.account.SecurityView;
import com.tellelix.sdk.ui.hover.HoverFloatView;
import com.tellelix.sdk.ui.hover.SplitRoundDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest extends SdkFlowTestBase {

    private void login() throws Exception {
        LoginFlowTest.smsLogin(server, LoginFlowTest.PHONE);
        // Two events, init and login, mean the float has been attached.
        until(() -> game.size() == 2);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every task that falls due in
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static HoverFloatView cat() throws Exception {
        // Private field read by reflection; the float is per controller instance, so it is read
        // through getInstance each time.
        Field floatView = DialogController.class.getDeclaredField("floatView");
        floatView.setAccessible(true);
        return (HoverFloatView) floatView.get(DialogController.getInstance());
    }

    /** The cat's side is always the left one: its menu is the float's last child. */
    private static int menuWidth() throws Exception {
        // The menu's width in its layout params; it is 0 when the menu is folded.
        return cat().getChildAt(2).getLayoutParams().width;
    }

    public static ViewGroup item(String label) throws Exception {
        // Searches the item row by label text; an absent label throws an AssertionError naming it,
        // so the test fails with a readable message.
        ViewGroup row = (ViewGroup) ((ViewGroup) cat().getChildAt(2)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) row.getChildAt(i);
            if (label.equals(((TextView) item.getChildAt(1)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Taps the cat, lets the menu unfold, taps the item. */
    private static void tap(String label) throws Exception {
        // Each click is followed by 500 ms of idling so the menu unfolds, and the item's action
        // runs before the next step.
        cat().getChildAt(1).performClick();
        idle(500);
        item(label).performClick();
        idle(500);
    }

    private Intent started(Class<?> activityClass) {
        // Each call takes the next queued started intent from the shadow, so the calls must follow
        // the taps in the same order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static boolean dot(View view) throws Exception {
        // getDeclaredField works on the view's own runtime class only, so the field must be
        // declared there and not in a superclass.
        Field dot = view.getClass().getDeclaredField("redDotVisible");
        dot.setAccessible(true);
        return dot.getBoolean(view);
    }

    @Test
    public void menuItemsOpenTheirPages() throws Exception {
        login();
        MidConfig config = ConfigHolder.getInstance().getConfig();
        assertTrue(cat().isAttachedToWindow());
        cat().getChildAt(1).performClick();
        idle(500);
        // The stand-in's config has a mini-game URL: the wide menu.
        assertEquals(DrawableHelper.dpToPx(activity, 275), menuWidth());
        assertEquals(0, cat().getChildAt(0).getLayoutParams().width);

        item("安全管理").performClick();
        idle(500);
        assertTrue(page() instanceof SecurityView);
        // Opening a page folds the menu back to width 0.
        assertEquals(0, menuWidth());

        tap("客服");
        // Customer service opens MidForumActivity with the customer host as its host extra.
        assertEquals(config.customerHost, started(MidForumActivity.class).getStringExtra("host"));

        tap("社区");
        Intent forum = started(MidForumActivity.class);
        assertEquals(config.forumHost, forum.getStringExtra("host"));
        assertEquals(config.forum, forum.getStringExtra("key"));
        assertEquals(CacheManager.getInstance().getLoginInfo().token, forum.getStringExtra("token"));

        tap("实名认证");
        assertTrue(page() instanceof RealNameAuthView);
        type("请输入真实姓名", "张三");
        // An ID number for age 30 from PayFlowTest's helper.
        type("请输入身份证号码", PayFlowTest.idCard(30));
        click("认 证");
        // Waits until the cached login info records the ID auth; after that the same item only
        // shows the "already verified" toast.
        until(() -> CacheManager.getInstance().getLoginInfo().hasIdAuth == 1);
        tap("实名认证");
        assertEquals("你已实名认证，不可重复认证。", toast());

        tap("寻宝");
        assertEquals(config.miniGamesUrl, started(MidMiniGameActivity.class).getStringExtra("url"));

        // With a community app configured and installed, community opens it.
        config.forumAppPackageName = "com.example.community";
        config.forumAppDownloadUrl = server.url() + "/page/community";
        ComponentName app = new ComponentName(config.forumAppPackageName, "com.example.community.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
        tap("社区");
        Intent community = shadowOf(activity).getNextStartedActivity();
        assertEquals(app, community.getComponent());
        // The community app is started at that component with the Type extra 1, instead of
        // MidForumActivity.
        assertEquals(1, community.getIntExtra("Type", 0));
    }

    @Test
    public void timerDocksTheCatAndDragDocksItLeft() throws Exception {
        login();
        // The SDK changes this same params object, so reading its fields later sees the current
        // width and x.
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) cat().getLayoutParams();
        int strip = DrawableHelper.dpToPx(activity, 23);
        // After 3 s without a touch, the float shrinks to a 23 dp strip.
        idle(3000);
        assertEquals(strip, window.width);

        cat().getChildAt(1).performClick();
        idle(500);
        assertTrue(menuWidth() > 0);
        // Another 3 s folds the open menu and leaves the 61 dp cat; a further 3 s shrinks it to
        // the strip again.
        idle(3000);
        assertEquals(0, menuWidth());
        assertEquals(DrawableHelper.dpToPx(activity, 61), window.width);
        idle(3000);
        assertEquals(strip, window.width);

        View catView = cat().getChildAt(1);
        // Touch down at (10, 10), then move to (400, 500): x follows the finger less the touch
        // offset, 400 − 10 = 390.
        catView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        catView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 500, 0));
        assertEquals(390, window.x);
        // On release the float docks at the left edge (x 0) at full 61 dp width, and the countdown
        // shrinks it again.
        catView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400, 500, 0));
        assertEquals(0, window.x);
        assertEquals(DrawableHelper.dpToPx(activity, 61), window.width);
        idle(3000);
        assertEquals(strip, window.width);

        // Logging out with the menu open takes the cat away, and its countdown with it.
        cat().getChildAt(1).performClick();
        idle(500);
        MidSdk.Game.logout();
        // 3500 ms is longer than the 3 s countdown, so a countdown still pending would have run by
        // now.
        idle(3500);
        assertFalse(cat().isAttachedToWindow());
    }

    @Test
    public void splitBackgroundStartsAtItsLeftEdge() {
        ColorDrawable first = new ColorDrawable();
        ColorDrawable second = new ColorDrawable();
        // With bounds (5, 0, 40, 20) and 10, the first drawable gets 5 to 15 (left edge plus 10),
        // and the second gets the rest, 15 to 40.
        SplitRoundDrawable split = new SplitRoundDrawable(first, second, true, 10);
        split.setBounds(5, 0, 40, 20);
        split.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(5, 0, 15, 20), first.getBounds());
        assertEquals(new Rect(15, 0, 40, 20), second.getBounds());
    }
}
