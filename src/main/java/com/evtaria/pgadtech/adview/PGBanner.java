package com.evtaria.pgadtech.adview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.evtaria.adcontrol.AdController;
import com.evtaria.ads.AdLogger;
import com.evtaria.ads.AdRequest;
import com.evtaria.ads.AdRequester;
import com.evtaria.ads.NetworkChecker;
import com.evtaria.core.AdManager;
import com.evtaria.display.AdViewBinder;
import com.evtaria.display.AdWebView;
import com.evtaria.http.AdResponse;
import com.evtaria.http.AdResponseListener;

public class PGBanner extends FrameLayout {
	FrameLayout.LayoutParams layoutParams;
	private Context			 context;
	private AdController	 adController;
	private AdRequest	 adRequest;

	public PGBanner(Context context) {
		super(context);
		try {
			this.context = context;
			AdManager.setContext(context);
			initLayout();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other constructors this one does not set the AdManager context; load() sets it
	 * anyway.
	 */
	public PGBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			this.context = context;
			initLayout();
		} catch (Exception e) {
		}
	}

	public PGBanner(Context context, AttributeSet attrs, boolean flag) {
		super(context, attrs);
		try {
			this.context = context;
			AdManager.setContext(context);
			initLayout();
		} catch (Exception e) {
		}
	}

	public PGBanner(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		try {
			this.context = context;
			AdManager.setContext(context);
			initLayout();
		} catch (Exception e) {
		}
	}

	private void initLayout() {
		try {
			layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			this.setLayoutParams(layoutParams);
		} catch (Exception e) {
		}

	}

	public void load(String adUnitID, int width, int height, OnAdEventListener listener) {
		load(true, adUnitID, width, height, listener);
	}

	/**
	 * Every call builds a new request and controller, replacing the previous ones.
	 */
	public void load(boolean newRequest, String adUnitID, int width, int height, OnAdEventListener listener) {
		AdLogger.log("PGF", "Banner Load function inside");
		try {
			// Resetting the context on each load covers the constructor that skipped it.
			AdManager.setContext(context);
			if (AdManager.getContext() != null) {
				adRequest = new AdRequest(AdManager.getContext(),
						adUnitID);
				adRequest.setBanner(true);
				adRequest.setWidth(width);
				adRequest.setHeight(height);
				adController = new AdController(
						adRequest);
				// A response is applied to the controller of its own request, not to that of a
				// later load.
				final AdController controller = adController;
				adController.listener = listener;
				adController.prepare();
				// When offline nothing is requested and the listener gets no callback at all.
				if (NetworkChecker
						.isConnected(AdManager.getContext())) {
					if (listener != null) {
						listener.onAdRequested();
					}
					AdRequester.init();
					AdRequester.request(adController.buildRequest(),
							new AdResponseListener() {
								@Override
								public final void onSuccess(
										final String adHtml) {
									((Activity) context)
											.runOnUiThread(new Runnable() {
												@Override
												public final void run() {
													controller.setResponse(adHtml);
													if (adHtml
															.contains("mraid.js")) {
														new MraidAdView(
																PGBanner.this,
																adHtml,
																controller);
													} else {
														AdWebView adWebView = new AdWebView(
																AdManager
																		.getContext(),
																controller);
														adWebView.load();
														// The old ad is removed before the new view is
														// added, so the banner shows one ad at a time.
														removeAllViews();
														addView(adWebView);
														AdViewBinder adViewBinder = new AdViewBinder(
																adWebView,
																controller,
																PGBanner.this);
														adViewBinder
																.bind();
														if (controller.listener != null) {
															controller.listener
																	.onAdLoaded();
														}
													}
												}
											});
								}

								@Override
								public final void onFailure(AdResponse response, Exception e) {
									try {
										String adError = e.getMessage();
										controller.setResponse(adError);
										if (controller.listener != null) {
											controller.listener
													.onAdRequestFailed(
															controller
																	.getAdUnitId(),
															adError);
										}
									} catch (Exception e2) {

									}
								}

							});
				}
			}
		} catch (Exception e) {

		}
	}
}
