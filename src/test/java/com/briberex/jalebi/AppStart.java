package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;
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
 * -Dcalls="showReferalPopUp(1); AppUtils.registerHintNotification(); tap button_close" host calls
 * the game makes and taps on the screen (views by id),
 * -Dextras="type=10,promo_url=https://..." launch intent extras, -Ddata=URI the link it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private int toastsSeen;
    private int dialogsSeen;

    @Test
    public void start() {
        Intent launch = new Intent();
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                launch.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        if (!System.getProperty("data", "").isEmpty()) {
            launch.setData(Uri.parse(System.getProperty("data")));
        }
        Servers.startAll();
        System.out.println("== start");
        JalebiActivity activity = Game.start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Game.idle();
        Activity screen = report(activity);

        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("== " + call);
            if (call.startsWith("tap ")) {
                tap(screen, call.substring(4).trim());
                screen = report(screen);
                continue;
            }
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
    }

    /**
     * Taps the view with this id on the screen, as the user does; a permission the tap asks for
     * is allowed, as the user does, and the view must be tapped again.
     */
    private static void tap(Activity screen, String id) {
        screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
        Game.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null && screen.checkSelfPermission(asked.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("permission asked, allowed: " + String.join(", ", asked.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
    }

    /** Prints the screen and what happened; an activity of the app that was started is shown next. */
    private Activity report(Activity screen) {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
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
