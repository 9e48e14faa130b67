/*
 * Process-wide singleton that owns the single StyleDialog window, shows SDK pages in it, and acts
 * as the DialogHost that pages call back into. init must run first: it stores the context,
 * registers itself with PresenterFactory and creates the window. Pages come from PresenterFactory
 * and are either swapped straight in with setStyle or pushed with navigate, which records the
 * previous page as the new page's next so navigateBack can return to it. When no earlier page
 * remains, or that page is a LoginPage, the flow turns to channel login if it is ready and
 * otherwise to the SMS login page. The class also shows and removes the floating hover view and
 * forwards each view click to whichever page is current.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.view.View;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.ResourceManager;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.cs.CustomerServiceHelper;
import com.tellelix.sdk.ui.account.LoginPage;
import com.tellelix.sdk.ui.account.SmsLoginView;
import com.tellelix.sdk.factory.PresenterFactory;
import com.tellelix.sdk.dialog.page.PrivacyPage;
import com.tellelix.sdk.dialog.page.ServicePage;
import com.tellelix.sdk.dialog.page.UserAgreementPage;
import com.tellelix.sdk.ui.channellogin.ChannelLoginManager;
import com.tellelix.sdk.ui.hover.HoverFloatView;

public final class DialogController implements DialogHost {
    private Context context;
    private StyleDialog window;
    private HoverFloatView floatView;

    // ── Singleton ────────────────────────────────────────────────────────────

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the instance is created
         * lazily and thread-safely by class initialisation.
         */
        private static final DialogController instance = new DialogController();
    }

    public static DialogController getInstance() {
        return DialogController.SingletonHolder.instance;
    }

    private DialogController() {}

    // ── Lifecycle ────────────────────────────────────────────────────────────

    public void init(Context context) {
        this.context = context;
        PresenterFactory.getInstance().setHost(this);
        window = new StyleDialog(context);
    }

    public boolean tryCloseDialog() {
        // Returns true only when channel login took over after the window was closed; otherwise
        // nothing changes.
        if (ChannelLoginManager.getInstance().isReady()) {
            dismiss();
            ChannelLoginManager.getInstance().login(context);
            return true;
        }
        return false;
    }

    public void dismiss() {
        window.cancel();
    }

    /**
     * Acts only when the window exists, is hidden and no channel login is active. With a cached
     * token it reopens the default page, and without one it starts channel or SMS login.
     */
    public void showLogin() {
        if (window != null && !window.isShowing() && !ChannelLoginManager.getInstance().isLoggedIn()) {
            if (CacheManager.getInstance().hasCurrentToken()) {
                showDefaultPage();
            } else {
                startChannelOrSmsLogin();
            }
        }
    }

    private void showDefaultPage() {
        DialogStyle page = PresenterFactory.getInstance().getLoginPage();
        window.setStyle(page);
        // Unlike the other show methods, this one also calls the page's onResume once the window
        // is up.
        window.show();
        page.onResume();
    }

    // ── Next / Exit ──────────────────────────────────────────────────────────

    @Override
    public void onNext() {
        // When a page finishes its step, the flow moves back along the chain built by navigate
        // rather than forward.
        navigateBack();
    }

    public void showSecurityPage() {
        window.setStyle(PresenterFactory.getInstance().getSecurityView());
        window.show();
    }

    public void showFallbackPage() {
        DialogStyle page = PresenterFactory.getInstance().getSmsLoginView();
        page.showCloseButton();
        window.setStyle(page);
        window.show();
    }

    // ── Float ────────────────────────────────────────────────────────────────

    public void showFloat() {
        if (getConfig().openFloat) {
            // Created once and reused, so later calls only reattach the same view.
            if (floatView == null) {
                floatView = new HoverFloatView(context);
            }
            floatView.showInWindow();
        }
    }

    public void showFloatRedDots() {
        if (floatView != null) {
            floatView.showRedDots();
        }
    }

    public void hideFloatRedDots() {
        if (floatView != null) {
            floatView.hideRedDots();
        }
    }

    public void removeFloat() {
        // Checked against openFloat, as in showFloat, so removal is skipped when the float is
        // switched off in config.
        if (getConfig().openFloat) {
            if (floatView != null) {
                floatView.removeFromWindow();
            }
        }
    }

    // ── Pages ────────────────────────────────────────────────────────────────

    public void showRealNameNoticePage() {
        navigate(PresenterFactory.getInstance().getRealNameNoticeView());
        window.show();
    }

    public void showSmsLoginPage() {
        window.setStyle(PresenterFactory.getInstance().getSmsLoginView());
        window.show();
    }

    public void showBindPhonePage() {
        window.setStyle(PresenterFactory.getInstance().getLoginPresenter());
        window.show();
    }

    public void showOrderPage(String goodsName, double unitPrice, int payMask) {
        DialogStyle page = PresenterFactory.getInstance()
                .createCharge(goodsName, unitPrice, payMask);
        window.setStyle(page);
        window.show();
    }

    public void showBindNewPhonePage() {
        DialogStyle page = PresenterFactory.getInstance().getCounterPresenter(2);
        // navigate links the current page as this page's next; the extra show keeps the window
        // visible even when setStyle returns false.
        page.setSteps(1);
        navigate(page);
        window.show();
    }

    public void showAdPage() {
        DialogStyle page = PresenterFactory.getInstance().getRealNameAuthView();
        window.setStyle(page);
        page.showCloseButton();
        window.show();
    }

    public void showRenewPage() {
        DialogStyle page = PresenterFactory.getInstance().getRealNameAuthView();
        page.showCloseButton();
        navigate(page);
        window.show();
    }

    public DialogStyle getCurrentPage() {
        return window.getStyle();
    }

    // ── Navigation ───────────────────────────────────────────────────────────

    public void navigateBack() {
        DialogStyle current = getCurrentPage();
        // An SMS login page ends the back chain: the window is closed and channel login starts
        // instead of an earlier page being shown.
        if (current instanceof SmsLoginView) {
            dismiss();
            ChannelLoginManager.getInstance().login(context);
            return;
        }
        DialogStyle next = window.getNextStyle();
        // With no recorded previous page, or a LoginPage, login restarts instead of that page
        // being shown again.
        if (next == null || next instanceof LoginPage) {
            startChannelOrSmsLogin();
        } else {
            // Uses setStyle rather than navigate, so the revisited page keeps its own next and
            // each call unwinds the chain by one step.
            window.setStyle(next);
        }
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public void onCustomerService() {
        CustomerServiceHelper.open(context, ConfigHolder.getInstance().getConfig());
    }

    public void openCustomerService() {
        onCustomerService();
    }

    /**
     * Returns to the page the flow came from, as the back button does.
     */
    public void showResult() {
        navigateBack();
    }

    @Override
    public void navigate(DialogStyle page) {
        if (page != null) {
            // Must run before setStyle replaces the current page, or the link back would point at
            // the new page itself.
            page.setNext(window.getStyle());
            if (window.setStyle(page)) {
                window.show();
            }
        }
    }

    public void startChannelOrSmsLogin() {
        if (ChannelLoginManager.getInstance().isReady()) {
            // An open window is closed first so it does not stay over the channel login.
            if (window.isShowing()) window.cancel();
            ChannelLoginManager.getInstance().login(context);
        } else {
            showFallbackPage();
        }
    }

    // ── Routing helpers ──────────────────────────────────────────────────────

    public void openUserAgreementPage(String key) {
        window.cancel();
        new PrivacyPage(context).open(key);
    }

    public void openPrivacyPage(String key) {
        window.cancel();
        new UserAgreementPage(context).open(key);
    }

    public void openServicePage(String key) {
        window.cancel();
        new ServicePage(context).open(key);
    }

    public void openCommunity() {
        CacheManager.getInstance().getChannelApi().getMidForum().openCommunityApp(1);
    }

    public void showSealedTip(int minutes) {
        // Splits a minute count into days, hours and minutes: 1500 gives days 1, hours 25 − 24 = 1
        // and mins 0.
        int days = minutes / 1440;
        int hours = (minutes / 60) - (days * 24);
        int mins = minutes % 60;
        String title = ResourceManager.getInstance(context).getString("warning");
        String message = String.format(
                ResourceManager.getInstance(context).getString("sealed_tips"),
                days, hours, mins);
        CommonUtils.showMessage(title, message);
    }

    public void refreshPage() {
        DialogStyle current = window.getStyle();
        if (current != null) {
            current.onResume();
        }
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    @Override
    public Context getContext() {
        return context;
    }

    private MidConfig getConfig() {
        return ConfigHolder.getInstance().getConfig();
    }

    // ── Click listener forwarding to the current page ────────────────────────

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getCurrentPage() != null) {
                getCurrentPage().onViewClicked(v);
            }
        }
    };

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
