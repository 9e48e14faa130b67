/*
 * Builds a dialog that covers the whole window and shows an agreement page in a web view. It has
 * two layouts: a centred card with a title, a web view row and agree/cancel buttons, or a web view
 * that fills the screen. The page reports back through a scheme callback, and the URL host picks
 * the action: open another document, set the checkbox state, show a toast, agree or disagree.
 * Agreeing needs two things: pageLoaded, which the page-load callback sets, and agreementChecked.
 * Only then does it store a flag in MidCache, dismiss the dialog and tell the protocol's callback.
 * The constructor builds the whole layout, and show() then keeps the window immersive.
 */
package com.tellelix.protocol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelix.MidSdk;
import com.tellelix.common.MidCache;
import com.tellelix.common.ResourceManager;
import com.tellelix.common.WindowHelper;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebViewImpl;

public class ProtocolDialog extends Dialog {
	/**
	 * The constructor's context, kept so the scheme callback can build sub-document containers
	 * from it.
	 */
	private final Context context;
	private final IMidProtocol protocol;
	private final RelativeLayout rootLayout;
	/**
	 * Created once by initContent; the close icon of a sub-document puts it back into rootLayout.
	 */
	private LinearLayout contentLayout;
	private LinearLayout webContainer;
	/**
	 * Web view for sub-documents opened by showUrl, replaced on every call; it is not the view
	 * that shows the agreement.
	 */
	private IMidWebView webView;
	/**
	 * Starts true, so agreeing works even if the page never sends select.box.
	 */
	private boolean agreementChecked = true;
	private boolean fullscreen = false;
	/**
	 * Set by onPageFinished and never reset; handleAgree refuses to agree until it is true.
	 */
	private boolean pageLoaded = false;

	/**
	 * The steps run in this order because rootLayout must exist before setContentView, and
	 * showContent fills it last.
	 */
	public ProtocolDialog(Context context, IMidProtocol protocol, boolean fullscreen) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		this.protocol = protocol;
		this.fullscreen = fullscreen;
		this.rootLayout = new RelativeLayout(context);
		if (!fullscreen) {
			// Only the card layout gets a backdrop colour behind it; in fullscreen the web content
			// covers the screen.
			this.rootLayout.setBackgroundColor(-2147483648);
		}
		this.rootLayout.setGravity(Gravity.CENTER);
		this.setContentView(this.rootLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.applyCutoutMode();
		this.showContent(context, fullscreen);
	}

	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel: 14dp at density 2.625 is
	 * 36.75, then 37.25, which gives 37.
	 */
	private int dpToPx(float dp) {
		return (int) (dp * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The radius is in pixels, not dp, so the corners look smaller on denser screens.
	 */
	private static GradientDrawable createRoundedDrawable(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * StateListDrawable uses the first state set that matches, and the empty set matches every
	 * state, so the pressed entry must be added first or it would never show.
	 */
	private static StateListDrawable createSelectorDrawable(Drawable pressedDrawable, Drawable normalDrawable) {
		StateListDrawable selectorDrawable = new StateListDrawable();
		selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		selectorDrawable.addState(new int[0], normalDrawable);
		return selectorDrawable;
	}

	/**
	 * Needs contentLayout to exist. Added with no params, the wrapper gets the vertical
	 * LinearLayout defaults of full width and wrap-content height. That lets the two 120x40dp
	 * buttons sit at the left and right edges, each 30dp in.
	 */
	private void addActionButtons() {
		RelativeLayout buttonWrapper = new RelativeLayout(this.getContext());
		buttonWrapper.setGravity(Gravity.CENTER);
		this.contentLayout.addView(buttonWrapper);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(this.dpToPx(120.0f), this.dpToPx(40.0f));
		btnParams.leftMargin = this.dpToPx(30.0f);
		btnParams.topMargin = this.dpToPx(10.0f);
		btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView agreeButton = new TextView(this.getContext());
		agreeButton.setText("");
		agreeButton.setGravity(Gravity.CENTER);
		agreeButton.setTextColor(Color.WHITE);
		agreeButton.setBackground(createSelectorDrawable(createRoundedDrawable(0x55ef0707, 10.0f), createRoundedDrawable(0xffef0707, 10.0f)));
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes through the same handleAgree as the page's protocol.agree message, so the
				// same load and checkbox checks apply.
				ProtocolDialog.this.handleAgree();
			}
		});
		buttonWrapper.addView(agreeButton, btnParams);
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(this.dpToPx(120.0f), this.dpToPx(40.0f));
		cancelParams.rightMargin = this.dpToPx(30.0f);
		cancelParams.topMargin = this.dpToPx(10.0f);
		cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView cancelButton = new TextView(this.getContext());
		cancelButton.setText("");
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setBackground(createSelectorDrawable(createRoundedDrawable(0xdcdcdcdc, 10.0f), createRoundedDrawable(0x9e9e9e9e, 10.0f)));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disagreeing has no checks; it works before the page has loaded.
				ProtocolDialog.this.handleDisagree();
			}
		});
		buttonWrapper.addView(cancelButton, cancelParams);
	}

	/**
	 * Builds a new container and MidWebViewImpl on each call. The 20dp close icon has a negative
	 * 40dp left margin, which moves it left from its place in the horizontal row.
	 */
	private void createWebContainer(Context context) {
		this.webContainer = new LinearLayout(context);
		this.webContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.webContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.webContainer.setBackgroundColor(Color.WHITE);
		this.webView = new MidWebViewImpl(this.webContainer);
		ImageView closeImage = new ImageView(context);
		closeImage.setImageDrawable(ResourceManager.getInstance(context).getDrawable("close.png"));
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Swaps the sub-document out and puts back the same contentLayout instance, so the
				// main web view keeps its loaded page.
				rootLayout.removeAllViews();
				rootLayout.addView(contentLayout);
			}
		});
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(this.dpToPx(20.0f), this.dpToPx(20.0f));
		closeParams.leftMargin = -this.dpToPx(40.0f);
		closeParams.topMargin = this.dpToPx(20.0f);
		this.webContainer.addView(closeImage, closeParams);
	}

	/**
	 * height is already in pixels. This web view comes from MidSdk.WebView.create, while the
	 * fullscreen path builds a MidWebViewImpl directly.
	 */
	private void addWebViewRow(Context context, int height) {
		LinearLayout webViewRow = new LinearLayout(context);
		this.contentLayout.addView(webViewRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		this.configureWebView(MidSdk.WebView.create(webViewRow));
	}

	/**
	 * url is passed on unchanged and may be null when an open.url message has no url parameter.
	 */
	private void showUrl(Context context, String url) {
		this.createWebContainer(context);
		this.rootLayout.removeAllViews();
		this.rootLayout.addView(this.webContainer);
		this.webView.loadUrl(url);
	}

	/**
	 * With setCancelable(false), back presses and outside taps do not close the dialog; inside
	 * this class it closes only through handleAgree or handleDisagree.
	 */
	private void showContent(Context context, boolean fullscreen) {
		this.initContent(context, fullscreen);
		this.rootLayout.addView(this.contentLayout);
		this.setCancelable(false);
	}

	/**
	 * Runs on every layout pass: it applies immersive mode again and clears FLAG_NOT_FOCUSABLE if
	 * it is set again. Each show() call adds one more listener.
	 */
	private void setupLayoutListener(final Window window) {
		this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				WindowHelper.applyImmersiveMode(window.getDecorView());
				if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
			}
		});
	}

	/**
	 * Callbacks are attached before loadUrl so this load reports to them. The URL is the
	 * protocol's own URL if it is non-empty, otherwise the config's agreementTipsUrl, and the
	 * fixed default when there is no config.
	 */
	private void configureWebView(IMidWebView webView) {
		webView.setJavascriptInterfaceScheme("", this.jsSchemeCallback);
		webView.setPageLoadCallback(this.pageLoadCallback);
		MidConfig config = ConfigHolder.getInstance().getConfig();
		webView.loadUrl(TextUtils.isEmpty(this.protocol.getProtocolUrl()) ? (config != null ? config.agreementTipsUrl : "https://h5.sdk-portal.example/agreement.html") : this.protocol.getProtocolUrl());
	}

	private void showToast(CharSequence text) {
		Toast toast = Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * The title is 30dp tall with 14dp margins except at the bottom; its size is in dp, so the
	 * user's font scale has no effect on it.
	 */
	private void addTitle() {
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPx(30.0f));
		titleParams.setMargins(this.dpToPx(14.0f), this.dpToPx(14.0f), this.dpToPx(14.0f), 0);
		TextView titleTextView = new TextView(this.getContext());
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		titleTextView.setText("\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\u6307\u5f15");
		titleTextView.setGravity(Gravity.CENTER);
		this.contentLayout.addView(titleTextView, titleParams);
	}

	/**
	 * Fullscreen has no title and no buttons, so agreeing depends on the page sending
	 * protocol.agree. In the 330x310dp card, the stacked rows need 14+30 for the title, 210 for
	 * the web row and 10+40 for the buttons, which is 304dp.
	 */
	private void initContent(Context context, boolean fullscreen) {
		if (fullscreen) {
			this.contentLayout = new LinearLayout(context);
			this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			IMidWebView fullscreenWebView = new MidWebViewImpl(this.contentLayout);
			// Kept off screen until the page has finished loading.
			this.contentLayout.setLeft(-3000);
			this.contentLayout.setTop(-3000);
			fullscreenWebView.setWebViewRect(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.configureWebView(fullscreenWebView);
		} else {
			this.contentLayout = new LinearLayout(this.getContext());
			this.contentLayout.setOrientation(LinearLayout.VERTICAL);
			this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(this.dpToPx(330.0f), this.dpToPx(310.0f)));
			this.contentLayout.setBackground(createRoundedDrawable(Color.WHITE, 20.0f));
			this.addTitle();
			this.addWebViewRow(context, this.dpToPx(210.0f));
			this.addActionButtons();
		}
	}

	/**
	 * Only on API 28 and above: content may draw into the short-edge cutout, and the layout is
	 * stable fullscreen, so content sits behind the status bar.
	 */
	private void applyCutoutMode() {
		Window window = this.getWindow();
		if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(layoutParams);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * These three getters differ only in the config field they read; all three fall back to the
	 * same default when there is no config.
	 */
	private String getAgreementUrl() {
		MidConfig config = ConfigHolder.getInstance().getConfig();
		return config != null ? config.protocol : "https://h5.sdk-portal.example/agreement.html";
	}

	private String getPrivacyUrl() {
		MidConfig config = ConfigHolder.getInstance().getConfig();
		return config != null ? config.privacyProtocol : "https://h5.sdk-portal.example/agreement.html";
	}

	private String getUserProtocolUrl() {
		MidConfig config = ConfigHolder.getInstance().getConfig();
		return config != null ? config.userProtocol : "https://h5.sdk-portal.example/agreement.html";
	}

	/**
	 * Three cases: not loaded shows a toast; loaded and checked stores 0 under mid.agreement.flag,
	 * dismisses and calls onAgree; loaded but unchecked shows a toast.
	 */
	private void handleAgree() {
		CharSequence message = "";
		if (!this.pageLoaded) {
			message = "";
		} else if (this.agreementChecked) {
			// The flag is written before onAgree runs, so code called from the callback already
			// sees it.
			MidCache.putSharedInt("mid.agreement.flag", 0);
			this.dismiss();
			if (this.protocol.getCallback() != null) {
				this.protocol.getCallback().onAgree();
			}
			return;
		}
		this.showToast(message);
	}

	/**
	 * Stores nothing, so the agreement flag stays as it was.
	 */
	private void handleDisagree() {
		this.dismiss();
		if (this.protocol.getCallback() != null) {
			this.protocol.getCallback().onDisagree();
		}
	}

	/**
	 * The window is made not focusable while super.show() attaches it, immersive mode is applied,
	 * and then it becomes focusable again to take input. If there is no window, nothing is shown.
	 */
	@Override
	public void show() {
		Window window = this.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			WindowHelper.applyImmersiveMode(window.getDecorView());
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			this.setupLayoutListener(window);
		}
	}

	/**
	 * Error callbacks do nothing, so after a failed load pageLoaded can stay false and agreeing
	 * keeps showing the toast.
	 */
	private final IMidPageLoadCallback pageLoadCallback = new IMidPageLoadCallback() {
		@Override
		public void onPageFinished(String url) {
			ProtocolDialog.this.pageLoaded = true;
			if (!ProtocolDialog.this.fullscreen) {
				return;
			}
			// In fullscreen the off-screen layout moves back to 0,0 one second after the page
			// finishes.
			ProtocolDialog.this.contentLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ProtocolDialog.this.contentLayout.setLeft(0);
					ProtocolDialog.this.contentLayout.setTop(0);
				}
			}, 1000L);
		}

		@Override
		public void onPageStarted(String url, Bitmap favicon) {
		}

		@Override
		public void onReceivedError(int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onOpenApp(boolean opened, String url) {
		}
	};
	/**
	 * Dispatches on the URI host and returns true for the eight hosts it knows, false for any
	 * other.
	 */
	private final IMidJSSchemeCallback jsSchemeCallback = new IMidJSSchemeCallback() {
		@Override
		public boolean onResult(String url) {
			Uri uri = Uri.parse(url);
			if ("open.agreement".equals(uri.getHost())) {
				ProtocolDialog.this.showUrl(ProtocolDialog.this.context, ProtocolDialog.this.getAgreementUrl());
				return true;
			}
			if ("open.user.protocol".equals(uri.getHost())) {
				ProtocolDialog.this.showUrl(ProtocolDialog.this.context, ProtocolDialog.this.getUserProtocolUrl());
				return true;
			}
			if ("open.privacy.protocol".equals(uri.getHost())) {
				ProtocolDialog.this.showUrl(ProtocolDialog.this.context, ProtocolDialog.this.getPrivacyUrl());
				return true;
			}
			if ("open.url".equals(uri.getHost())) {
				ProtocolDialog.this.showUrl(ProtocolDialog.this.context, uri.getQueryParameter("url"));
				return true;
			}
			if ("select.box".equals(uri.getHost())) {
				// getBooleanQueryParameter gives false when the parameter is missing or is "false"
				// or "0" in any case, and true for any other value, such as selected=yes.
				ProtocolDialog.this.agreementChecked = uri.getBooleanQueryParameter("selected", false);
				return true;
			}
			if ("show.toast".equals(uri.getHost())) {
				ProtocolDialog.this.showToast(uri.getQueryParameter("msg"));
				return true;
			}
			if ("protocol.agree".equals(uri.getHost())) {
				ProtocolDialog.this.handleAgree();
				return true;
			}
			if ("protocol.disagree".equals(uri.getHost())) {
				ProtocolDialog.this.handleDisagree();
				return true;
			}
			return false;
		}
	};
}
