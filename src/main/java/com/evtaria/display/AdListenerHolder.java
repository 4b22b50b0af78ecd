package com.evtaria.display;

import com.evtaria.pgadtech.adview.OnAdEventListener;

/** The host's listener of the interstitial ad being shown, for the ad screen to tell. */
public class AdListenerHolder {
	/**
	 * Static, so it lasts for the whole process. It stays null until the host sets one.
	 */
	public static OnAdEventListener listener;
}
