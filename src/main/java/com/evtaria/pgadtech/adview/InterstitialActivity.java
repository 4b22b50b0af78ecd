package com.evtaria.pgadtech.adview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evtaria.ads.AdClickHandler;
import com.evtaria.display.AdListenerHolder;
import com.evtaria.display.InterstitialView;
import com.evtaria.imaging.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialActivity extends Activity {
	public InterstitialView	 interstitial;
	private ImageButton		 closeButton;
	private String			 currentAd;
	private Timer	timer;
	private FrameLayout.LayoutParams fullLayoutParams;

	@Override
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			interstitial = new InterstitialView(this);
			// Display mode 2 is kept as the value InterstitialView expects for this screen.
			interstitial.displayMode = 2;

			FrameLayout.LayoutParams closeButtonLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			
			try {
				 fullLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				interstitial.setLayoutParams(fullLayoutParams);
				interstitial.webView.setLayoutParams(fullLayoutParams);
			} catch (Exception e) {
			}
			interstitial.addView(createCloseButton(), closeButtonLp);
			Bundle extras = getIntent().getExtras();
			// Throws if the intent has no extras; the outer catch then closes the activity.
			currentAd = extras.getString("currentAd");
			interstitial.webView.loadData(currentAd, "text/html", "UTF-8");
			
			try {
				timer = new Timer();
				// After 10 seconds the ad is checked once for visible content.
				timer.schedule(new DismissTimerTask(), 10000);
			} catch (Exception e) {
			}
			setContentView(interstitial);
		} catch (Exception e) {
			finish();
		}
	}

	private ImageButton createCloseButton() {
		closeButton = new ImageButton(this);
		try {
			// Embedded image data for the close button; a load failure leaves a plain button that
			// still closes the screen.
			ImageLoader.setImage(this, closeButton,
					"iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAYAAAA4qEECAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABNtJREFUeNrs3UFLG0EUAOBxsDkYC3qoHpqCSkELKZZ48WRLvdiW/oWe/R/9E557Ly2UFi/2YCnkolRQaqAkSrcH95IcTA/2YPfJbFg32d2ZndmZN5t5sKCoye6X8e3M5GVm4vr6miCMueCYDo5q5EiLfuS4DA4f2wVNIjgHQJxnuLPBMaPocXvB0WXoF+xFMBYThlo04NaCY0khLA98Ozg8E+i6oQF2kbVekwGtvMPgSwUNwHWOXKs7oGUf6wAvGhorsHbwoqAhNaxpzL8q8/hBEb0W1dAV1oKXid3RYi38CiM0tOJ1C9KESDppqmrdqqChBTdIOeOQtXCj0BUGvEjKHR0GfmUCGpA3Lbzhydwo9/JiU4fMHTPsmiu6oMcRWRqbOmQ92NQh68EWgW445CHshmro5THowuWJRd5RMA/0XIkHIyqiQTimfbOgK2xY7SI91rPydRa09BTn61cvN56srr7BKgTnBuco+TBVZpUYkxkpY1kWeXfv6zZ8/WhlZern6ekOJuTgnLZ/nZ1tnLRacK7k0+cv+xIPB1bwNpkv2qLXVCFDwAXBhWFDDr+Hc1XQstdEU4fUm6ZxZGzYcWSF2DPMjhu6rhoZC3YSskLsOi/0kswN8Lf3ZyHrd0xhZyGH8b3ZfCF5Y1ziga7LXMyPo6N3DxcW9rFh8yLfrU6df3z/4a3k09WzoKVacxjQu8CELYq88ezpXwXdvVoatLJhNhZsA8jR7t5I6CpRXEFkGtsgcjgOqY6CrhXRokxhG0YeMqWx/EzKgI0E+ZYpjaSNQueadWEjQg4HMNUo9LyOLlbR2MiQSdSWRhI3sRkbKfLANoSe1TlCU42NGHlgSyO5hNiIjRx5YEuJwep7WWwLkAfpA6CnicHIi20RMsQ01N49lp1I0jnACF8Ui5AhjgF6nSApJeDF5glEyBAdShAVjvOmEcuQbwaElCALWWyEyENzHdZjY0VGC50HGzMyamjhCYV7c+dYkVFDi/ZAsNWNWAGdt5uHGZuWBRk7NkD3y4KMGLuLBlpk7gJj3UhG/EMBLTpBhK1uhCP6AH1pE3LYhbMM+xKgfduQRQc1CLD9sNfRsw3ZIuxetHvXtRHZEuxuFNq3FdkCbD8KfWEzMnJsLwrdLzpP63qPDxk2mF7Fh+Bt25ERYrdHzXV4ZUBGhu2Ngu6rvimaLgkwjH1rac747F2rLMgIsDvRb2jaq2A7skHsfjwVj5qPPpZ5BvhsNcbiFs3YQ4Y04U6Zu1U/qN0/w4Ysiq2gNbd5oKVaNXxwfWvz+Q42ZF5s+Jnk4gAj7WhK/6+nGhtLSUAStgLkXtJ4JO09wwOZi4ljY6u7iGMrQE41y1rJEZaxkV6zAz5bjbW4JbzxKUCGrvFhXmhYvmaLlGcF3SJvgLskZTnNrHID+MOmc8yMJslYs5SnrsNP+5dwcWOTOXXBW0DTig8pXQyG2VzTFlTwles521tdOe7/dBFoyEF7DnuALLSWtGjtncPOuWB3niLHccbOvSp63mrSccSWWnrebabA37swtplCNNz2IJqgIcq44c03oqiKy23hlDxAQ7uFU7x1u03JNECH4bbZ0wSNHbw0G0fGo8byN4atUCEPe7qe0G3uW3LoOHrR21V7KnsQtkIn9VrCDdjvkOxVzNBvwP5fgAEAW+bJfYG/BEUAAAAASUVORK5CYII=");
			closeButton.setPadding(0, 0, 0, 0);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// The listener is notified before finishing so it sees the dismissal while the
					// activity still exists.
					if (AdListenerHolder.listener != null) {
						AdListenerHolder.listener.onDismissAdScreen();
					}
					finish();
				}
			});
			closeButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
		return closeButton;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The 10-second check must not run on a closed screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity; the listener is still told about the dismissal.
		super.onBackPressed();
		if (AdListenerHolder.listener != null) {
			AdListenerHolder.listener.onDismissAdScreen();
		}
		finish();
	}

	final class DismissTimerTask extends TimerTask {
		@Override
		public final void run() {
			// The bitmap check touches the web view, so it must run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try {
						if (interstitial.webView != null) {
							// stays true while the sampled diagonal pixels (after the first) are fully transparent
							boolean blank = true;
							interstitial.webView.setDrawingCacheEnabled(true);
							Bitmap bmp = interstitial.webView.getDrawingCache();
							// Samples only the diagonal up to the shorter side; a 300x200 bitmap
							// checks 200 pixels.
							for (int i = 0; i < bmp.getWidth()
									&& i < bmp.getHeight(); i++) {
								int clr = bmp.getPixel(i, i);
								int alpha = Color.alpha(clr);
								// The first pixel is never counted as content; any later
								// non-transparent pixel means the ad rendered.
								if (i == 0 || alpha == 0) {
									blank = true;
								} else {
									blank = false;
									break;
								}
							}
							if (!blank) {
								timer.cancel();
								new AdClickHandler().open(currentAd,
										getApplicationContext());
							} else {
								// An empty-looking ad is replaced with the fallback ad when one
								// exists, otherwise the screen closes.
								timer.cancel();
								if (AdClickHandler.hasFallbackAd) {
									interstitial.webView.loadData(AdClickHandler.fallbackAd,
											"text/html", "UTF-8");
								} else {
									finish();
								}
							}
							// Any exception, including a null drawing cache, stops the timer in
							// the catch below. The cache bitmap belongs to the view, which
							// releases it.
							interstitial.webView.destroyDrawingCache();
						} else {
							timer.cancel();
						}
					} catch (Exception e) {
						if (timer != null) {
							timer.cancel();
						}
					}
				}
			});
		}
	}

}
