/*
 * Polls a video view's playback position in a background task and sends VAST tracking requests at
 * a quarter, half and three quarters of its duration, ending after the third-quartile send or on
 * cancellation.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.vast.data.VastTrackingData;
import com.dorvero.android.ads.tracking.TrackingRequest;
import com.dorvero.android.ads.util.BackgroundTask;

public class VmaxVastTimeTracker extends BackgroundTask {
	
	private VastTrackingData tracker;
	@Override
	protected final Object doInBackground(Object... params) {
		// Expects the view first, then the tracking data.
		VmaxNativeVastView vastView = (VmaxNativeVastView) params[0];
		tracker = (VastTrackingData) params[1];
		float duration = vastView.getDuration() / 1000.0f;
		Log.d("vmax", "VIDEO DURIATION TOTAL:" + duration + "\n");
		boolean quaterCompleted = false;
		boolean midPointCompleted = false;
		while (!isCancelled()) {
			// Percent played, truncated: 31000 ms of a 120 s video gives 25, which fires the first
			// quartile; at exactly 50 the first branch still matches, so the midpoint fires from
			// 51.
			int elapsed = (int) ((float) (vastView.getCurrentPosition() / 1000.0) / duration * 100.0f);
			if (elapsed >= 25 && elapsed <= 50) {
				if (!quaterCompleted) {
					trackEvent("firstQuartile");
					Log.d("vmax", "ELAPSED QUATER NOTIFIED " + elapsed);
					quaterCompleted = true;
					}
			} else if (elapsed >= 50 && elapsed <= 75) {
				if (!midPointCompleted) {
					trackEvent("midpoint");
					Log.d("vmax", "ELAPSED MID POINT NOTIFIED " + elapsed);
					midPointCompleted = true;

				}
			} else if (elapsed >= 75 && elapsed <= 100) {
				trackEvent("thirdQuartile");
				Log.d("vmax", "ELAPSED THIRD QUATER NOTIFIED " + elapsed);
				break;
			}
		}
		return null;
	}
	private void trackEvent(String eventType) {
		(new TrackingRequest()).send(tracker.getTrackingEvents(eventType));
	}
}
