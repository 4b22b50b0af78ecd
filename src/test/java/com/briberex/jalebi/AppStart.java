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
import android.os.Environment;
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric as Android does and prints what the screen shows and what the
 * start did (README). System properties:
 * -Dcalls="showReferalPopUp(1); AppUtils.registerHintNotification()" host calls the game makes,
 * -Dextras="type=10,promo_url=https://..." launch intent extras, -Ddata=URI the link it opens,
 * -Dservice=class -Dservice.action=... -Dservice.extras="k=v,..." an intent to an app service, sent last,
 * -Dinstalled=pkg,... other apps on the device, -Dscreenshot=PNG the game's screenshot.png,
 * -Dgrant=permission,... what the user grants when the game asks (the rest is denied),
 * -Dresult=code what other apps answer when started for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private int toastsSeen;
    private int dialogsSeen;
    private String filesSeen = "";
    private JalebiActivity game;

    @Test
    public void start() throws IOException {
        Intent launch = withExtras(new Intent(), System.getProperty("extras", ""));
        if (!System.getProperty("data", "").isEmpty()) {
            launch.setData(Uri.parse(System.getProperty("data")));
        }
        Servers.startAll();
        for (String app : System.getProperty("installed", "").split(",")) {
            if (!app.trim().isEmpty()) {
                Game.install(app.trim());
            }
        }
        System.out.println("== start");
        JalebiActivity activity = Game.start(launch);
        game = activity;
        if (!System.getProperty("screenshot", "").isEmpty()) {
            // the game saves its screen there before it asks to share it
            Files.copy(Paths.get(System.getProperty("screenshot")), new File(activity.getFilesDir(), "screenshot.png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Game.idle();
        Activity screen = report(activity);

        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            // the player's taps come apart in time: what one call left running in the background
            // (isInternetAvailable's probe) has landed by the next
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Game.idle();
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
            answer(started);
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
        String files = list(Environment.getExternalStorageDirectory(), "");
        if (!files.equals(filesSeen)) {
            System.out.println("external storage:" + files);
        }
        filesSeen = files;
        System.out.println("game calls so far: " + GameLibrary.calls());
        if (next != screen) {
            System.out.println("screen: " + next.getClass().getSimpleName());
            printViews(next.getWindow().getDecorView(), "  ");
        }
        return next;
    }

    /**
     * Answers what the game started for a result outside the app: the permission dialog, as the
     * user does with -Dgrant, and another app with -Dresult.
     */
    private void answer(Intent started) {
        String[] asked = started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (asked != null) {
            List<String> granted = Arrays.asList(System.getProperty("grant", "").split(","));
            int[] results = new int[asked.length];
            for (int i = 0; i < asked.length; i++) {
                boolean grant = granted.contains(asked[i]);
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                if (grant) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
                }
                System.out.println("user " + (grant ? "grants " : "denies ") + asked[i]);
            }
            shadowOf(game).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked).putExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        } else if (started.getPackage() != null && started.getComponent() == null && !System.getProperty("result", "").isEmpty()) {
            System.out.println(started.getPackage() + " answers " + System.getProperty("result"));
            shadowOf(game).receiveResult(started, Integer.parseInt(System.getProperty("result")), null);
        } else {
            return;
        }
        Game.idle();
    }

    private static String list(File dir, String path) {
        StringBuilder b = new StringBuilder();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            b.append(f.isDirectory() ? list(f, path + f.getName() + "/") : " " + path + f.getName() + " (" + f.length() + " bytes)");
        }
        return b.toString();
    }

    private static String describe(Intent intent) {
        String s = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        if (intent.getData() != null) s += " " + intent.getData();
        if (intent.getPackage() != null) s += " to " + intent.getPackage();
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            List<String> keys = new ArrayList<>(intent.getExtras().keySet());
            StringBuilder b = new StringBuilder(" {");
            for (String k : keys) {
                Object v = intent.getExtras().get(k);
                b.append(k).append('=').append(v instanceof Intent ? "[" + describe((Intent) v) + "]"
                        : v instanceof String[] ? Arrays.toString((String[]) v) : v).append(' ');
            }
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
