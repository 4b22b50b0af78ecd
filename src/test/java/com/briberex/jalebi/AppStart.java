package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.Servers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric as Android does and prints what the screen shows and what the
 * start did (README). System properties:
 * -Dcalls="showReferalPopUp(1); AppUtils.registerHintNotification()" host calls the game makes,
 * -Dextras="type=10,promo_url=https://..." launch intent extras, -Ddata=URI the link it opens,
 * -Dservice=class -Dservice.action=... -Dservice.extras="k=v,..." an intent to an app service, sent last,
 * -DuserId=ID a signed-in player, -DversionCode=N the installed version, -Doffline=true no network
 * once the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private int toastsSeen;
    private int dialogsSeen;

    @Test
    public void start() {
        Intent launch = withExtras(new Intent(), System.getProperty("extras", ""));
        if (!System.getProperty("data", "").isEmpty()) {
            launch.setData(Uri.parse(System.getProperty("data")));
        }
        Servers.startAll();
        Context app = RuntimeEnvironment.getApplication();
        if (!System.getProperty("userId", "").isEmpty()) {
            app.getSharedPreferences("JalebiPreference", Context.MODE_PRIVATE).edit()
                    .putString("UserId", System.getProperty("userId")).commit();
        }
        if (!System.getProperty("versionCode", "").isEmpty()) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode =
                    Integer.parseInt(System.getProperty("versionCode"));
        }
        System.out.println("== start");
        JalebiActivity activity = Game.start(launch);
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Game.idle();
        Activity screen = report(activity);

        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("== " + call);
            int open = call.indexOf('(');
            String name = open < 0 ? call : call.substring(0, open).trim();
            String inside = open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')')).trim();
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
            Object result = Game.call(activity, name, args);
            if (result != null) {
                System.out.println("returned: " + result);
            }
            screen = report(screen);
        }

        String service = System.getProperty("service", "");
        if (!service.isEmpty()) {
            System.out.println("== service " + service);
            Game.service(withExtras(new Intent(System.getProperty("service.action")), System.getProperty("service.extras", ""))
                    .setClassName(RuntimeEnvironment.getApplication(), service));
            // what it sends reaches the server stand-ins on threads of its own
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Game.idle();
        }
    }

    private static Intent withExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return intent;
    }

    /** Prints the screen and what happened; an activity of the app that was started is shown next. */
    private Activity report(Activity screen) {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        printViews(screen.getWindow().getDecorView(), "  ");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(Math.min(dialogsSeen, dialogs.size()), dialogs.size())) {
            System.out.println("dialog" + (dialog.isShowing() ? "" : " (closed)") + ":");
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
        dialogsSeen = dialogs.size();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
        Intent started;
        Activity next = screen;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + describe(started));
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                next = Game.open(started);
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            System.out.println("alarm: at " + new java.util.Date(alarm.getTriggerAtMs())
                    + (alarm.getIntervalMs() > 0 ? " every " + alarm.getIntervalMs() + " ms" : "")
                    + " -> " + describe(shadowOf(alarm.operation).getSavedIntent()));
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("game calls so far: " + GameLibrary.calls());
        if (next != screen) {
            System.out.println("screen: " + next.getClass().getSimpleName());
            printViews(next.getWindow().getDecorView(), "  ");
        }
        return next;
    }

    private static String describe(Intent intent) {
        String s = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        if (intent.getData() != null) s += " " + intent.getData();
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            List<String> keys = new ArrayList<>(intent.getExtras().keySet());
            StringBuilder b = new StringBuilder(" {");
            for (String k : keys) b.append(k).append('=').append(intent.getExtras().get(k)).append(' ');
            s += b.toString().trim() + "}";
        }
        return s;
    }

    private static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
