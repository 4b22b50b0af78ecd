package com.evtaria.pgadtech.adview;

/** What the host app is told about its ads. */
public interface OnAdEventListener {

	/** The ad screen was closed (its close button or Back). */
	void onDismissAdScreen();
}
