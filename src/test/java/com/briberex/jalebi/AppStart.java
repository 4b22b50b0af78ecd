package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric as Android does and prints what the screen shows and what the
 * start did (README). System properties:
 * -Dcalls="showReferalPopUp(1); AppUtils.registerHintNotification()" host calls the game makes,
 * -Dextras="type=10,promo_url=https://..." launch intent extras, -Ddata=URI the link it opens.
 * Besides host calls, "tap(text)" taps what shows that text and "install(package)" installs a
 * package.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private int toastsSeen;
    private int dialogsSeen;
    private final Map<Activity, Activity> starters = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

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
            int open = call.indexOf('(');
            String name = open < 0 ? call : call.substring(0, open).trim();
            String inside = open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')')).trim();
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
            if (name.equals("tap")) {
                tap(screen, inside);
            } else if (name.equals("install")) {
                install(inside);
            } else {
                Object result = Game.call(activity, name, args);
                if (result != null) {
                    System.out.println("returned: " + result);
                }
            }
            screen = report(screen);
        }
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
        Activity next = screen;
        for (boolean moved = true; moved; ) {
            moved = false;
            Game.settle();
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(next).getNextStartedActivityForResult()) != null) {
                System.out.println("activity started: " + describe(started.intent)
                        + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
                if (started.intent.getComponent() != null
                        && started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    Activity opened = Game.open(started.intent);
                    starters.put(opened, next);
                    requestCodes.put(opened, started.requestCode);
                    next = opened;
                    moved = true;
                }
            }
            // a finished activity gives the screen back to the one that started it, with its result
            while (next.isFinishing() && starters.containsKey(next)) {
                Activity starter = starters.get(next);
                System.out.println("finished: " + next.getClass().getSimpleName());
                if (requestCodes.get(next) >= 0) {
                    Intent data = shadowOf(next).getResultIntent();
                    System.out.println("result to " + starter.getClass().getSimpleName() + ": "
                            + shadowOf(next).getResultCode() + (data == null ? "" : " " + data.getExtras()));
                    shadowOf(starter).callOnActivityResult(requestCodes.get(next), shadowOf(next).getResultCode(), data);
                    Game.idle();
                }
                next = starter;
                moved = true;
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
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

    /** Taps the view showing this text on the screen (or its open dialog), as a finger would. */
    private static void tap(Activity screen, String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog last = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        View view = find((last != null && last.isShowing() ? last.getWindow() : screen.getWindow()).getDecorView(), text);
        if (view == null) {
            throw new IllegalArgumentException("nothing on the screen shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Game.idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Installs a package as the store would, which tells the app's receivers (PACKAGE_ADDED). */
    private static void install(String packageName) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addPackage(packageName);
        // to each receiver whose manifest filter takes it (Robolectric drops the filters' <data>)
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            app.sendBroadcast(new Intent(added).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
        Game.idle();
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
