package com.prilefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @After
    public void tearDown() {
        GameLibrary.reset();
        FirebaseCrashlytics.reset();
    }

    @Test
    public void hostCallsAnswerFromTheDevice() {
        JalebiActivity activity = Game.start(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
        // With the separator this name would give 15 + 1 + 41 = 57 characters. The later, shorter
        // name still fits: 15 + 1 + 14 = 30.
        shadowOf(AccountManager.get(app)).addAccount(new Account("a.rather.long.name.for.a.list@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("bo@example.com", "com.google"));
        // Reading a location needs the fine-location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.5);
        here.setLongitude(77.25);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        assertEquals("com.briberex.jalebi", Game.call(activity, "AppUtils.getApplicationPackageName"));
        assertEquals("582", Game.call(activity, "AppUtils.getBuildVersion"));
        // a name that would take the list to 50 characters is left out
        assertEquals("ann@example.com#bo@example.com", Game.call(activity, "AppUtils.getAllEmailId"));
        // The fix is stored here; the getters then return it as strings.
        Game.call(activity, "AppUtils.setDeviceLocation");
        assertEquals("28.5", Game.call(activity, "AppUtils.getLatitude"));
        assertEquals("77.25", Game.call(activity, "AppUtils.getLongitude"));
        Game.call(activity, "AppUtils.sendCrashlyticsLog", "ERROR", "boom");
        // The level and message are joined with "_".
        assertTrue(FirebaseCrashlytics.getLoggedLines().contains("ERROR_boom"));

        // the device id is kept in the game's UserDefault and outlives a changed ANDROID_ID
        assertEquals("5e1f0c2a9d3b4e67", Game.call(activity, "AppUtils.getUniqueDeviceId"));
        // ANDROID_ID changes after the id has already been read once.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("5e1f0c2a9d3b4e67", Game.call(activity, "AppUtils.getSecureUniqueId"));
    }
}
