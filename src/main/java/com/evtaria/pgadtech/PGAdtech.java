package com.evtaria.pgadtech;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtaria.api.PGAgent;
import com.evtaria.api.PGSettings;
import com.evtaria.ads.AdLogger;
import com.evtaria.ads.AdRequest;
import com.evtaria.ads.AdSession;
import com.evtaria.config.ConfigLoader;
import com.evtaria.core.AdManager;
import com.evtaria.core.PermissionFlags;

public class PGAdtech {
	/**
	 * Initialize PGAdtech
	 */
	public static void init(Context context, String app_key, PGSettings settings) {
		// Without both a key and settings the agent is not initialised, but the ad modules still
		// start.
		if (settings != null && app_key != null)
			PGAgent.init(context, app_key, settings);
		initModules(context);
	}
	/**
	 * Initialize PGAdtech with a partner key
	 */
	public static void initWithPartnerAppKey(Context context,
			String partner_key, PGSettings settings) {
		PGAgent.initWithPartnerAppKey(context, partner_key, settings);
		initModules(context);

	}

	/**
	 * Order matters: AdManager must exist before start() is called on its instance, and permission
	 * flags are set before the request object is built.
	 */
	private static void initModules(Context context) {
		try {
			AdManager.init(context);
			AdSession.getInstance().init(context);
			ConfigLoader.getInstance(context).load();
			try {
				// A failed start is logged and setup continues with the permission checks.
				AdManager.getInstance().start();
			} catch (Exception e) {
				AdLogger.log("DEBUGLOG", "Initialization Failed");
			}

			try {
				PackageManager pm = context.getPackageManager();
				int hasPerm = pm.checkPermission(
						"android.permission.WRITE_EXTERNAL_STORAGE",
						context.getPackageName());

				// Flags are only ever set to true here, never cleared, so a permission revoked
				// later is not reflected.
				if (hasPerm == PackageManager.PERMISSION_GRANTED) {
					PermissionFlags.canWriteExternalStorage = true;
				}

				hasPerm = pm.checkPermission("android.permission.INTERNET",
						context.getPackageName());
				if (hasPerm == PackageManager.PERMISSION_GRANTED) {
					PermissionFlags.hasInternet = true;
				} else {
					AdLogger.log("INFO",
							"Provide Internet Permission in Android Manifest, It is Mandatory");
				}

				hasPerm = pm.checkPermission(
						"android.permission.ACCESS_NETWORK_STATE",
						context.getPackageName());
				if (hasPerm == PackageManager.PERMISSION_GRANTED) {
					PermissionFlags.hasNetworkState = true;
				} else {
					AdLogger.log("INFO",
							"Provide ACCESS_NETWORK_STATE Permission in Android Manifest, It is Mandatory");
				}
			} catch (Exception e) {
				AdLogger.logException(
						"Unable to read permission from Android manifest", e);
			}
			new AdRequest(context);
		} catch (Exception e) {
			AdLogger.log("ERROR", "Initialization Failed");
		}
	}
}
