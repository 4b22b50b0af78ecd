package com.evtaria.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Opens an ad's link; holds the ad shown in place of one that stays blank. */
public class AdClickHandler {
	public static boolean hasFallbackAd;
	public static String fallbackAd;

	/**
	 * Matches href="..." or href='...' in any letter case, with spaces allowed around the =. Group
	 * 1 is the link.
	 */
	private static final Pattern LINK = Pattern.compile("href\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	/** Opens the first link of the ad's HTML with the app that views it; an ad without a link opens nothing. */
	public void open(String html, Context context) {
		Matcher link = LINK.matcher(html);
		if (link.find()) {
			// NEW_TASK lets a context that is not an activity start it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1)))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
