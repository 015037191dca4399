/*
 * Hosts an in-app browser for the configured website URL, with JavaScript, zoom and a wide
 * viewport enabled, back and forward buttons, and a progress bar switched by the static helpers.
 * The theme is reapplied on resume and on configuration changes. The hardware back key steps
 * through the page history before leaving the screen.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;

public class WebActivity extends Activity {
	ApplicationContext appContext;
	WebView webView;

	/**
	 * These helpers are static and take the activity as an argument, so any caller holding a
	 * reference to it can show or hide the bar.
	 */
	static void showProgress(WebActivity activity) {
		((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
	}

	static void hideProgress(WebActivity activity) {
		((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(View.GONE);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ThemeManager.applyTheme(this);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// appContext is assigned before super.onCreate, so it is already set when any later step
		// of creation reads it.
		appContext = (ApplicationContext) getApplicationContext();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web);
		try {
			ImageView titleLogo = (ImageView) findViewById(R.id.titleLogo);
			titleLogo.setImageResource(R.drawable.wellaren_small);

			TextView titleText = (TextView) findViewById(R.id.titleText);
			titleText.setText(this.getString(R.string.visit));

			webView = (WebView) this.findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			webView.setWebChromeClient(new WebChromeClientImpl(this));
			webView.setWebViewClient(new WebViewClientImpl(this));
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setOnTouchListener(new WebTouchListener(this));

			webView.loadUrl(appContext.config.websiteUrl);

			ImageView btnBack = (ImageView) this.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new WebBackClickListener(this));

			ImageView btnForward = (ImageView) this.findViewById(R.id.btnForward);
			btnForward.setOnClickListener(new WebForwardClickListener(this));

			// Send it to analytics tracker
			appContext.analyticsManager.trackPageView("Web");
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // While the web view has history, back goes to the previous page. Otherwise the default
	    // key handling applies, which normally closes the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        handled = true;
	    }
	    else
	    	handled = super.onKeyDown(keyCode, event);
	    return handled;
	}
	
    @Override
	protected void onResume() {
	    // The theme is applied before super.onResume, so the activity resumes already themed.
	    ThemeManager.applyTheme(this);
		super.onResume();
	}
}
