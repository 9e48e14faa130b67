/*
 * Draws one side's sliding menu panel: a rounded background assembled from image pieces, behind a
 * row of shortcut buttons. HoverFloatView creates a left and a right instance and animates their
 * width through setWidth. Before opening, it calls updateItem to refresh the real-name icon. A tap
 * on any button first collapses the floating menu and then opens the matching page, toast or
 * mini-game activity.
 */
package com.tellelix.sdk.ui.hover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tellelix.config.ConfigHolder;
import com.tellelix.common.CommonUtils;
import com.tellelix.common.MidCache;
import com.tellelix.common.ResourceManager;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.dialog.DrawableHelper;
import com.tellelix.sdk.mg.MidMiniGameActivity;

public class MidHoverMenu extends LinearLayout implements View.OnClickListener {

    /**
     * createMenu sets this by comparing the row margin with 29 dp; it decides which background
     * pieces are used and how setWidth anchors the panel.
     */
    private final boolean isLeft;
    private final HoverFloatView hoverView;
    private HoverItemButton safeItemButton;
    private HoverItemButton cusItemButton;
    private HoverItemButton forumItemButton;
    private HoverItemButton realNameItemButton;
    private HoverItemButton miniGameButton;

    private SplitRoundDrawable smartCombinedDrawable;
    private final boolean isMiniGame = !TextUtils.isEmpty(ConfigHolder.getInstance().getConfig().miniGamesUrl);
    /**
     * Current panel width; setWidth updates it on every animation frame, and draw sizes the
     * background to it.
     */
    private int menuWidth = DrawableHelper.dpToPx(getContext(), isMiniGame ? 275 : 230);

    //核心项
    private final int menuHeight = DrawableHelper.dpToPx(getContext(), 61);
    /**
     * Half of the 61 dp height, equal to half the cat's size, so a panel starts or ends at the
     * cat's centre.
     */
    private final int marginNumber = menuHeight / 2;
    private final int btnRootWidth = DrawableHelper.dpToPx(getContext(), isMiniGame ? 225 : 180);
    /**
     * Width of the rounded gap piece, 114/198 of the height; for example, 183 * 114 / 198 = 105
     * with integer division.
     */
    private final int gapWidth = menuHeight * 114 / 198;

    private MidHoverMenu(Context context, HoverFloatView floatView, boolean isLeft) {
        super(context);
        this.isLeft = isLeft;
        //子类一定要加setWillNotDraw(false); 默认情况下View不走onDraw方法,做duiDraw重写
        setWillNotDraw(false);
        hoverView = floatView;
    }

    /**
     * Builds all five buttons in a fixed order; the mini-game one joins the row only with a mini-game
     * address. After createMenu every button field is non-null.
     */
    private LinearLayout createButtonRow() {
        LinearLayout buttonRow = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(btnRootWidth, menuHeight);
        safeItemButton = createItemButton("safe.png", "安全管理");
        buttonRow.addView(safeItemButton);
        cusItemButton = createItemButton("customer_service.png", "客服");
        buttonRow.addView(cusItemButton);
        forumItemButton = createItemButton("forum.png", "社区");
        buttonRow.addView(forumItemButton);
        realNameItemButton = createItemButton("already_real_name.png", "实名认证");
        buttonRow.addView(realNameItemButton);
        miniGameButton = createItemButton("mini_game.png", "寻宝");
        if (isMiniGame) {
            buttonRow.addView(miniGameButton);
        }

        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        buttonRow.setLayoutParams(params);
        return buttonRow;
    }

    /**
     * Every button shares the float view's ResourceManager and sends its clicks to this menu's
     * onClick.
     */
    private HoverItemButton createItemButton(final String res, final String text) {
        final HoverItemButton customButton = new HoverItemButton(getContext(), hoverView.imageLoader);
        customButton.setIcon(res);
        customButton.setText(text);
        customButton.setOnClickListener(this);
        return customButton;
    }

    public static MidHoverMenu createLeftMenu(Context context, HoverFloatView hoverView) {
        return createMenu(context, hoverView, DrawableHelper.dpToPx(context, 29));
    }

    /**
     * The row margin is windowWidth minus the row width minus 29 dp; with the 230 or 275 dp menu
     * width passed in, that is about 21 dp, which is not 29 dp, so createMenu marks the menu as
     * right.
     */
    public static MidHoverMenu createRightMenu(Context context, HoverFloatView hoverView, int windowWidth) {
        return createMenu(context, hoverView, windowWidth -
                DrawableHelper.dpToPx(context, !TextUtils.isEmpty(ConfigHolder.getInstance().getConfig().miniGamesUrl) ? 225 : 180)
                - DrawableHelper.dpToPx(context, 29));
    }

    private static MidHoverMenu createMenu(Context context, HoverFloatView hoverView, int marginLeft) {
        MidHoverMenu menu = new MidHoverMenu(context, hoverView, marginLeft == DrawableHelper.dpToPx(context, 29));
        LinearLayout buttonRow = menu.createButtonRow();
        // createButtonRow gave the row LinearLayout params, so this cast holds and only the left
        // margin is changed here.
        LayoutParams params = (LayoutParams) buttonRow.getLayoutParams();
        params.leftMargin = marginLeft;
        menu.addView(buttonRow);
        return menu;
    }

    private void drawLeft(Canvas canvas) {
        if (null == smartCombinedDrawable) {
            Drawable gapDrawable = ResourceManager.getInstance(getContext()).getDrawable("hover_bg_left_gap.png");
            Drawable centerDrawable = ResourceManager.getInstance(getContext()).getDrawable("hover_bg_center.png");
            smartCombinedDrawable = new SplitRoundDrawable(gapDrawable, centerDrawable, true, gapWidth);
        }
        //设置显示宽高
        smartCombinedDrawable.setBounds(0, 0, menuWidth, menuHeight);
        smartCombinedDrawable.draw(canvas);
    }

    private void drawRight(Canvas canvas) {
        if (null == smartCombinedDrawable) {
            Drawable centerDrawable = ResourceManager.getInstance(getContext()).getDrawable("hover_bg_center.png");
            Drawable gapDrawable = ResourceManager.getInstance(getContext()).getDrawable("hover_bg_right_gap.png");
            smartCombinedDrawable = new SplitRoundDrawable(centerDrawable, gapDrawable, false, gapWidth);
        }
        //设置显示宽高
        smartCombinedDrawable.setBounds(0, 0, menuWidth, menuHeight);
        smartCombinedDrawable.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if (isLeft) {
            drawLeft(canvas);
        } else {
            drawRight(canvas);
        }
        // The background is painted before super.draw so the buttons appear on top of it.
        super.draw(canvas);
    }

    public void hideCusItemRedDot() {
        if (cusItemButton != null) {
            cusItemButton.hideRedDot();
        }
    }

    @Override
    public void onClick(final View view) {
        // Cancels the timer and collapses the menu through toggle before the chosen target opens.
        hoverView.cancelHideTimer();
        hoverView.toggle();

        if (view == safeItemButton) {
            DialogController.getInstance().showSecurityPage();
        } else if (view == cusItemButton) {
            DialogController.getInstance().openCustomerService();
        } else if (view == forumItemButton) {
            DialogController.getInstance().openCommunity();
        } else if (view == realNameItemButton) {
            // When the login info already shows authentication (hasIdAuth 1), a toast is shown
            // instead of the page.
            if (CacheManager.getInstance().getLoginInfo().hasIdAuth == 1) {
                CommonUtils.showToast("你已实名认证，不可重复认证。");
            } else {
                DialogController.getInstance().showRenewPage();
            }
        } else if (view == miniGameButton) {
            // The configured context is cast to Activity to launch the mini-game screen.
            MidMiniGameActivity.start((Activity) ConfigHolder.getInstance().getConfig().context);
        }
    }

    public void setWidth(final int width) {
        // Ignored until the panel has layout params, that is, before it has been added to the
        // float view.
        if (getLayoutParams() == null) {
            return;
        }
        menuWidth = width;
        // New FrameLayout params on every call; the left panel starts one pixel past the cat's
        // centre.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, menuHeight);
        if (isLeft) {
            params.setMargins(marginNumber + 1, 0, 0, 0);
        } else {
            // The right panel ends one pixel before the cat's centre in the expanded window; for
            // example, a 801 px window, 91 px half height and 690 px width give a margin of 801 -
            // 91 - 690 - 1 = 19.
            params.setMargins(hoverView.getWmWidth() - marginNumber - width - 1, 0, 0, 0);
        }
        setLayoutParams(params);
    }

    public void showCusItemRedDot() {
        if (cusItemButton != null) {
            cusItemButton.showRedDot();
        }
    }

    public void updateItem() {

        if (realNameItemButton != null) {

            // Reads the cached real-name result; when there is no cached entry, the button shows
            // the not-authenticated icon.
            final MidRealNameResult realNameInfo = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);

            if (realNameInfo != null && realNameInfo.hasIdAuth == 1) {
                realNameItemButton.setIcon("already_real_name.png");
            } else {
                realNameItemButton.setIcon("no_real_name.png");
            }
        }

    }

}
