/*
 * Shows a draggable cat icon in its own application-level window and slides a shortcut menu out of
 * it. The window holds three children: the right menu, the cat and the left menu. The drawing
 * order is overridden so the cat paints over both menus. Tapping the cat widens the window and
 * animates the current side's menu width. Each finished animation restarts a 3 second timer, which
 * collapses an open menu or else shrinks the cat into a narrow edge tab. Touches cancel that
 * timer, and a finished drag docks the cat at the left edge.
 */
package com.tellelix.sdk.ui.hover;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelix.config.ConfigHolder;
import com.tellelix.common.CountdownTimer;
import com.tellelix.common.ResourceManager;
import com.tellelix.sdk.dialog.DrawableHelper;

/**
 * Floating cat hosted in its own window, with a menu on each side. menuOpen is true while a menu
 * is open: it flips at the end of each expand or collapse animation.
 */
public class HoverFloatView extends FrameLayout implements Animator.AnimatorListener {

    private int side = 0; //0 左 1 右
    private final int catSize = DrawableHelper.dpToPx(getContext(), 61);
    /**
     * Pixel value from getSizeForDensity; a third of it is the move distance that starts a drag,
     * and it is also the bottom inset for dock code 4.
     */
    private final int dragThreshold;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * A non-empty mini-game address adds a fifth menu button, so both widths grow by 45 dp: the
     * menu from 230 to 275 and the window from 267 to 312.
     */
    private final boolean isMiniGame = !TextUtils.isEmpty(ConfigHolder.getInstance().getConfig().miniGamesUrl);
    private final int menuWidth = DrawableHelper.dpToPx(getContext(), isMiniGame ? 275 : 230);
    /**
     * Window width while a menu is open, 37 dp wider than the menu itself.
     */
    private final int expandedWidth = DrawableHelper.dpToPx(getContext(), isMiniGame ? 312 : 267);
    /**
     * Child index painted last by getChildDrawingOrder; the constructor's bringToFront call sets
     * it to the cat's index.
     */
    private int bringToFrontIndex;
    private final WindowManager.LayoutParams windowParams;
    private final WindowManager windowManager;
    private MidHoverMenu leftMenu;
    private MidHoverMenu rightMenu;
    protected final ResourceManager imageLoader;
    private HoverCatView catView;
    private boolean dragging;
    private boolean menuOpen = false;
    /**
     * True between animation start and end; toggle and animateToggleIfIdle ignore requests while
     * it is set, so a second tap cannot start an overlapping animation.
     */
    private boolean animating = false;
    /**
     * Touch point inside the cat at ACTION_DOWN, subtracted from the raw screen point so the
     * window keeps the same grip while it is dragged.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Latest raw screen coordinates, stored at the start of every cat touch event.
     */
    private float rawTouchX;
    private float rawTouchY;
    /**
     * The running hide timer; startHideTimer replaces it and cancelHideTimer nulls it.
     */
    private CountdownTimer timer;
    private final CountdownTimer.Callback timerListener = new CountdownTimer.Callback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onTimeout(long time) {
            //计时到达：菜单展开时收起菜单
            if (menuOpen) {
                // Collapsing ends in onAnimationEnd, which restarts the timer, so the next timeout
                // docks the cat.
                toggle();
            } else {
                //猫切换到边上贴边
                cancelHideTimer();
                // Shrinks the window to a 23 dp tab showing the image for the remembered side.
                setSideState(side);
            }
        }

        @Override
        public void onStop() {

        }

    };
    private FrameLayout.LayoutParams catLayoutParams;

    public HoverFloatView(Context context) {
        super(context);
        setWillNotDraw(true);
        // Children then draw in the order getChildDrawingOrder returns, which the
        // bringChildToFront override controls.
        setChildrenDrawingOrderEnabled(true);

        imageLoader = ResourceManager.getInstance(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        dragThreshold = getSizeForDensity(dm.densityDpi);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL pass touches outside the window on to the
        // app, while FLAG_WATCH_OUTSIDE_TOUCH still sends this view ACTION_OUTSIDE for them.
        windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-start gravity makes x and y plain offsets from the screen's top-left corner, as
        // updateWindowPosition and setDockPosition assume.
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.x = 0;
        windowParams.y = DrawableHelper.dpToPx(context, 80);
        //宽高一致  在添加到window中使用
        windowParams.width = windowParams.height = catSize;


        // The add order fixes the child indices as right menu 0, cat 1 and left menu 2;
        // bringToFront then marks index 1, so the cat draws over both menus.
        addRightMenu();
        createCatView();
        addLeftMenu();
        catView.bringToFront();
    }

    /**
     * Maps densityDpi to a pixel distance; for example, 320 dpi gives 96 and anything above 320
     * gives 108.
     */
    private int getSizeForDensity(final int density) {
        if (density <= 120) {
            return 36;
        }
        if (density <= 160) {
            return 48;
        }
        if (density <= 240) {
            return 72;
        }
        if (density <= 320) {
            return 96;
        }
        return 108;
    }

    /**
     * Side code 0 or 1 shrinks the window and the cat to a 23 dp edge tab with a directional
     * image, and 5 restores the full catSize cat; any other code returns with nothing changed.
     */
    private void setSideState(final int side) {
        // Runs only while shown, because the updateViewLayout call at the end needs the view
        // attached to the window manager.
        if (!isShown()) {
            return;
        }
        String image = null;
        switch (side) {
            case 0: {
                windowParams.width = DrawableHelper.dpToPx(getContext(), 23);
                catLayoutParams.width = DrawableHelper.dpToPx(getContext(), 23);
                image = "cat_left.png";
                break;
            }
            case 1: {
                windowParams.width = DrawableHelper.dpToPx(getContext(), 23);
                catLayoutParams.width = DrawableHelper.dpToPx(getContext(), 23);
                image = "cat_right.png";
                break;
            }
            case 5: {
                windowParams.width = catSize;
                catLayoutParams.width = catSize;
                image = "cat.png";
                break;
            }
            default:
                return;
        }
        // Every side change shrinks both menus to zero and clears menuOpen, so the next toggle
        // expands.
        leftMenu.setWidth(0);
        rightMenu.setWidth(0);
        menuOpen = false;
        catView.setLayoutParams(catLayoutParams);
        catView.setIcon(image);
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Codes 0 and 1 put x at the left or right edge and pin the cat to that side inside the
     * window; 3 and 4 put y at the top or dragThreshold above the bottom; any other code only
     * reapplies the current params.
     */
    private void setDockPosition(final int side) {
        switch (side) {
            case 4: {
                windowParams.y = screenHeight - dragThreshold;
                break;
            }
            case 0: {
                windowParams.x = 0;
                catView.setSide(0);

                catLayoutParams.gravity = Gravity.START;
                catView.setLayoutParams(catLayoutParams);
                break;
            }
            case 1: {
                // Right edge minus the cat width keeps the whole cat on screen; for example, 1080
                // - 183 = 897.
                windowParams.x = screenWidth - catSize;
                catView.setSide(1);

                catLayoutParams.gravity = Gravity.END;
                catView.setLayoutParams(catLayoutParams);
                break;
            }
            case 3: {
                windowParams.y = 0;
                break;
            }

        }
        windowManager.updateViewLayout(this, windowParams);
    }

    private LinearLayout.LayoutParams getRootFloateViewLayoutParams() {
        return new LinearLayout.LayoutParams(0, catSize);
    }

    /**
     * Docks at the left edge and restores the full cat, then starts the timer that later shrinks
     * it into the left tab.
     */
    private void snapToLeftEdge() {
        final int[] xy = new int[2];
        getLocationOnScreen(xy);
        setDockPosition(0);
        side = 0;

        //重置宽高
        setSideState(5);
        startHideTimer();
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        // Runs after either animation; after a collapse, the window shrinks back to catSize at the
        // remembered side's edge.
        animating = false;
        menuOpen = !menuOpen;
        if (!menuOpen) {
            windowParams.width = catSize;
            windowParams.x = side == 0 ? 0 : screenWidth;
            windowManager.updateViewLayout(this, windowParams);
        }
        // Every finished animation restarts the 3 second timer.
        startHideTimer();
    }

    @Override
    public void onAnimationCancel(final Animator animator) {
    }

    @Override
    public void onAnimationRepeat(final Animator animator) {
    }

    /**
     * Animates the current side's menu width from menuWidth down to 0; ObjectAnimator drives the
     * width property through MidHoverMenu.setWidth on every frame.
     */
    private void animateCollapse() {
        final PropertyValuesHolder widthHolder = PropertyValuesHolder.ofKeyframe("width", Keyframe.ofInt(0.0f, menuWidth), Keyframe.ofInt(1.0f, 0));
        final MidHoverMenu targetView = side == 0 ? leftMenu : rightMenu;
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, widthHolder);
        animator.addListener(this);
        animator.start();
    }

    /**
     * Cancels any running timer first so only one countdown is active at a time.
     */
    private void startHideTimer() {
        cancelHideTimer();
        timer = new CountdownTimer(3000L, timerListener);
        timer.start();
    }

    private void createCatView() {
        catView = new HoverCatView(getContext());
        catLayoutParams = new FrameLayout.LayoutParams(catSize, catSize);
        addView(catView, catLayoutParams);
    }

    private void animateExpand() {
        // The window is widened before the menu grows so the expanding menu has room to draw.
        windowParams.width = expandedWidth;
        windowManager.updateViewLayout(this, windowParams);
        final PropertyValuesHolder widthHolder = PropertyValuesHolder.ofKeyframe("width", Keyframe.ofInt(0.0f, 0), Keyframe.ofInt(1.0f, menuWidth));
        final MidHoverMenu targetView = side == 0 ? leftMenu : rightMenu;
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, widthHolder);
        animator.addListener(this);
        animator.start();
    }

    private void addLeftMenu() {
        final LinearLayout.LayoutParams params = getRootFloateViewLayoutParams();
        leftMenu = MidHoverMenu.createLeftMenu(getContext(), this);
        params.leftMargin = 0;
        addView(leftMenu, params);
    }

    private void addRightMenu() {
        rightMenu = MidHoverMenu.createRightMenu(getContext(), this, menuWidth);
        final LinearLayout.LayoutParams params = getRootFloateViewLayoutParams();
        params.rightMargin = 0;
        addView(rightMenu, params);
    }

    /**
     * MidHoverMenu.setWidth uses this to align the right menu within the expanded window.
     */
    protected int getWmWidth() {
        return expandedWidth;
    }

    /**
     * The window's top-left follows the finger minus the grip offset; y also subtracts a
     * twenty-fifth of the screen height, for example 1920 / 25 = 76.8 px.
     */
    private void updateWindowPosition() {
        final int x = (int) (rawTouchX - touchOffsetX);
        final int y = (int) (rawTouchY - touchOffsetY - screenHeight / 25f);
        windowParams.x = x;
        windowParams.y = y;
        windowManager.updateViewLayout(this, windowParams);
    }

    protected void toggle() {
        if (animating) {
            return;
        }
        // Before opening, it refreshes the real-name icons and restores the full cat, because the
        // cat may currently be shrunk into an edge tab.
        if (!menuOpen) {
            leftMenu.updateItem();
            rightMenu.updateItem();
            catLayoutParams.width = catSize;
            setLayoutParams(catLayoutParams);
            catView.setIcon("cat.png");
        }
        animateToggleIfIdle();
    }

    public void removeFromWindow() {
        // The timer is cancelled first so its callback cannot update a window that has been
        // removed.
        cancelHideTimer();
        windowManager.removeView(this);
    }

    @Override
    public void bringChildToFront(final View child) {
        // An unknown child stores -1, which getChildDrawingOrder treats as natural order; only a
        // found child triggers a redraw, and the children themselves are not reordered.
        bringToFrontIndex = indexOfChild(child);
        if (bringToFrontIndex != -1) {
            postInvalidate();
        }
    }

    public void hideRedDots() {
        if (null != catView) catView.setRedDotVisible(false);
        if (null != leftMenu) leftMenu.hideCusItemRedDot();
        if (null != rightMenu) rightMenu.hideCusItemRedDot();
    }

    protected synchronized void cancelHideTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // With FLAG_WATCH_OUTSIDE_TOUCH, taps outside the window arrive as ACTION_OUTSIDE and
        // close an open menu.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (menuOpen) {
                toggle();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // A press or a move cancels the timer so the menu does not collapse, or the cat dock,
            // in the middle of an interaction.
            cancelHideTimer();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public void showInWindow() {
        // Returns early when already shown so the view is never added to the window manager twice.
        if (isShown()) {
            return;
        }
        windowManager.addView(this, windowParams);
        setSideState(5); //猫初始化时直接显示
        startHideTimer();
    }

    public void showRedDots() {
        if (null != catView) catView.setRedDotVisible(true);
        if (null != leftMenu) leftMenu.showCusItemRedDot();
        if (null != rightMenu) rightMenu.showCusItemRedDot();
    }

    public void animateToggleIfIdle() {
        if (animating) {
            return;
        }
        if (menuOpen) {
            animateCollapse();
        } else {
            animateExpand();
        }
    }

    /**
     * Swaps bringToFrontIndex with the last drawing slot so that child paints on top. With 3
     * children and index 1, slots 0, 1 and 2 draw children 0, 2 and 1, so the cat is drawn last.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        if (bringToFrontIndex == -1) {
            return (index < childCount) ? index : (childCount - 1);
        }
        if (childCount <= index) {
            return childCount - 1;
        }
        if (index != childCount - 1) {
            return (index == bringToFrontIndex) ? (childCount - 1) : index;
        }
        // Clamps an index left out of range after children were removed.
        if (bringToFrontIndex > childCount - 1) {
            bringToFrontIndex = childCount - 1;
        }
        return bringToFrontIndex;
    }

    /**
     * The cat itself: a tap toggles the menu, a drag moves the window, and an optional red dot is
     * painted over the image.
     */
    private class HoverCatView extends ImageView implements View.OnClickListener {
        private String currentIcon;
        private boolean redDotVisible = false;
        /**
         * Chooses the corner for the red dot; only setDockPosition sets it.
         */
        private int side = 0;
        private final Paint dotPaint = new Paint();
        private final float dotRadius = DrawableHelper.dpToPx(getContext(), 4);

        public HoverCatView(Context context) {
            super(context);
            setIcon("cat.png");
            setOnClickListener(this);
        }

        /**
         * A drag in progress ends by docking at the left edge; a plain tap only clears the grip
         * offsets.
         */
        private void endDrag() {
            if (dragging) {
                snapToLeftEdge();
            }
            dragging = false;
            touchOffsetY = 0;
            touchOffsetX = 0;
        }

        private void startDrag(final MotionEvent motionEvent) {
            touchOffsetX = motionEvent.getX();
            touchOffsetY = motionEvent.getY();
        }

        /**
         * The first move more than a third of dragThreshold from the down point (32 px when the
         * threshold is 96) starts dragging and restores the full cat; after that the window just
         * follows the finger.
         */
        private void onDrag(MotionEvent motionEvent) {
            if (dragging) {
                updateWindowPosition();
                dragging = true;
            } else if (Math.abs(touchOffsetX - motionEvent.getX()) > dragThreshold / 3.0 || Math.abs(touchOffsetY - motionEvent.getY()) > dragThreshold / 3.0) {
                updateWindowPosition();
                setSideState(5);
                dragging = true;
            }
        }

        public void setSide(final int side) {
            this.side = side;
        }

        public synchronized void setIcon(final String icon) {
            if (TextUtils.isEmpty(icon)) {
                return;
            }
            currentIcon = icon;
            super.setImageDrawable(imageLoader.getDrawable(icon));
            invalidate();
        }

        public void setRedDotVisible(final boolean redDotVisible) {
            this.redDotVisible = redDotVisible;
            // Reapplying the current icon invalidates the view, so draw repaints with or without
            // the dot.
            setIcon(currentIcon);
        }

        @Override
        public void draw(final Canvas canvas) {
            super.draw(canvas);
            if (redDotVisible) {
                final float h = getHeight();
                dotPaint.setColor(Color.RED);
                // When docked left, the dot sits near the top-right at x = width - h/4 + 2r, y =
                // h/4 - r; otherwise it sits near the top-left.
                if (side == 0) {
                    canvas.drawCircle(getWidth() - h / 4 + 2 * dotRadius, h / 4 - dotRadius, dotRadius, dotPaint);
                } else {
                    canvas.drawCircle(h / 4 - 2 * dotRadius, h / 4 - dotRadius, dotRadius, dotPaint);
                }
            }
        }

        @Override
        public void onClick(final View view) {
            toggle();
        }

        @Override
        public boolean onTouchEvent(final MotionEvent motionEvent) {
            // Raw coordinates are saved before the switch so that updateWindowPosition sees this
            // event's position.
            rawTouchX = motionEvent.getRawX();
            rawTouchY = motionEvent.getRawY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    endDrag();
                    break;
                case MotionEvent.ACTION_DOWN:
                    startDrag(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag(motionEvent);
                    break;
            }
            // super.onTouchEvent still runs, and that is where the click listener that calls
            // toggle fires.
            return super.onTouchEvent(motionEvent);
        }
    }
}
