package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velderix.crosspromotiontest.CrossPromotionAdListeners;
import com.velderix.crosspromotiontest.CrossPromotionAds;
import com.velderix.crosspromotiontest.RewardedCrossPromotionAdListeners;
import com.velderix.crosspromotiontest.RewardedCrossPromotionAds;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.Servers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric as Android does and prints what the screen shows and what the
 * start did (README). System properties:
 * -Dcalls="showReferalPopUp(1); AppUtils.registerHintNotification(); tap button_close" host calls
 * the game makes and taps on the screen (views by id),
 * -Dextras="type=10,promo_url=https://..." launch intent extras, -Ddata=URI the link it opens,
 * -Dservice=class -Dservice.action=... -Dservice.extras="k=v,..." an intent to an app service, sent last,
 * -DuserId=ID a signed-in player, -DversionCode=N the installed version, -Doffline=true no network
 * once the app has started,
 * -Dcrosspromotion=plain|rewarded[:language] a game showing a cross-promotion ad, -Dtap="button_install"
 * views clicked on the screen shown, -Dinstall=package a package installed, -Dprefs=name a
 * preferences file printed.
 * The call fire(Receiver, k=v...) fires the next alarm to that receiver, or, with none scheduled,
 * sends it an intent with the extras given (a class of the app's package, or fully qualified).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private int toastsSeen;
    private int dialogsSeen;
    private int servicesStarted;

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
            if (call.startsWith("tap ")) {
                tap(screen, call.substring(4).trim());
                screen = report(screen);
                continue;
            }
            int open = call.indexOf('(');
            String name = open < 0 ? call : call.substring(0, open).trim();
            String inside = open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')')).trim();
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
            Object result = name.equals("fire") ? fire(args) : Game.call(activity, name, args);
            if (result != null) {
                System.out.println("returned: " + result);
            }
            screen = report(screen);
        }
        if (!System.getProperty("crosspromotion", "").isEmpty()) {
            System.out.println("== cross-promotion " + System.getProperty("crosspromotion"));
            crossPromotion(activity, System.getProperty("crosspromotion"));
            screen = report(screen);
        }
        for (String tap : System.getProperty("tap", "").split(";")) {
            if (!tap.trim().isEmpty()) {
                System.out.println("== tap " + tap.trim());
                screen.findViewById(screen.getResources().getIdentifier(tap.trim(), "id", screen.getPackageName())).performClick();
                Game.idle();
                screen = report(screen);
            }
        }
        if (!System.getProperty("install", "").isEmpty()) {
            System.out.println("== install " + System.getProperty("install") + ", then a minute passes");
            Game.install(System.getProperty("install"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            report(screen);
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

    /**
     * What a game does with the cross-promotion ads (README): a listener, the language (and the
     * rewarded ads' currency), initialize with the list's URL; once an ad is loaded it is shown,
     * and if none loads another load is asked for.
     */
    private static void crossPromotion(Activity game, String option) {
        String[] kind = option.split(":");
        int language = kind.length > 1 ? Integer.parseInt(kind[1]) : 1;
        AtomicBoolean loaded = new AtomicBoolean();
        Object listener = Proxy.newProxyInstance(AppStart.class.getClassLoader(),
                new Class<?>[]{CrossPromotionAdListeners.class, RewardedCrossPromotionAdListeners.class},
                (proxy, method, args) -> {
                    System.out.println("[cross-promotion] " + method.getName() + "(" + (args == null ? "" : args[0]) + ")");
                    if (method.getName().endsWith("AdLoaded")) {
                        loaded.set(true);
                    }
                    return null;
                });
        String url = System.getProperty("jalebi.crosspromotion");
        Runnable load;
        Runnable show;
        if (kind[0].equals("rewarded")) {
            RewardedCrossPromotionAds ads = RewardedCrossPromotionAds.getInstance();
            ads.setListener((RewardedCrossPromotionAdListeners) listener);
            ads.setGameCurrency(10);
            ads.setGameLanguage(language);
            ads.initialize(game, url);
            load = () -> ads.loadAd(game);
            show = ads::showAd;
        } else {
            CrossPromotionAds ads = CrossPromotionAds.getInstance();
            ads.setListener((CrossPromotionAdListeners) listener);
            ads.setGameLanguage(language);
            ads.initialize(game, url);
            load = () -> ads.loadAd(game);
            show = ads::showAd;
        }
        if (!waitFor(loaded::get)) {
            load.run();
        }
        if (waitFor(loaded::get)) {
            show.run();
        }
    }

    /** Runs the main looper (and lets its time pass) for up to 3 s of real time, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    private static Object fire(String[] args) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        String receiver = (args[0].contains(".") ? "" : app.getPackageName() + ".") + args[0].trim();
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver)
                    && (next == null || alarm.getTriggerAtMs() < next.getTriggerAtMs())) {
                next = alarm;
            }
        }
        Intent intent = new Intent().setClassName(app, receiver);
        for (int i = 1; i < args.length; i++) {
            intent.putExtra(args[i].substring(0, args[i].indexOf('=')).trim(), args[i].substring(args[i].indexOf('=') + 1).trim());
        }
        if (next != null) {
            intent = shadowOf(next.operation).getSavedIntent();
            alarms.fireAlarm(next);
        } else {
            app.sendBroadcast(intent);
        }
        Game.idle();
        return "fired " + describe(intent);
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
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("service started: " + describe(started));
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
                            started).create().startCommand(0, ++servicesStarted);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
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
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.contentIntent != null ? " -> tap opens " + describe(shadowOf(n.contentIntent).getSavedIntent()) : ""));
        }
        System.out.println("game calls so far: " + GameLibrary.calls());
        if (!System.getProperty("prefs", "").isEmpty()) {
            System.out.println("prefs " + System.getProperty("prefs") + ": "
                    + new TreeMap<>(app.getSharedPreferences(System.getProperty("prefs"), 0).getAll()));
        }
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
