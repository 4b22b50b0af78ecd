package com.evtaria.display;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** The full-screen view of an interstitial ad: the web view that shows the ad's HTML. */
public class InterstitialView extends FrameLayout {
	public int displayMode;
	public WebView webView;

	public InterstitialView(Context context) {
		super(context);
		webView = new WebView(context);
		// Scripts in the ad's HTML are allowed to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// Transparent until the ad draws, so that a blank ad can be told from a rendered one.
		webView.setBackgroundColor(Color.TRANSPARENT);
		// This is the only child. FrameLayout's default layout params make it fill this view.
		addView(webView);
	}
}
