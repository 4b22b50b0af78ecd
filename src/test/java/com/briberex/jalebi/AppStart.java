package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briberex.promotion.PromoDataResponse;
import com.briberex.promotion.PromotionActivity;
import com.google.gson.Gson;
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

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric as Android does and prints what the screen shows and what the
 * start did (README). System properties: -Dcalls="step; step..." (host calls the game makes and
 * the steps below), -Dextras="k=v,..." launch intent extras, -Ddata=URI the link it opens,
 * -Dinstalled=pkg,... other apps on the device, -Dscreenshot=PNG the game's screenshot.png,
 * -Dfiles=file,... files copied to the app's files directory (the game's stats files),
 * -Dgrant=permission,... what the user grants when asked (the rest is denied), -Dresult=code
 * what other apps answer when started for a result,
 * -DuserId=ID a signed-in player, -DversionCode=N the installed version, -Doffline=true no network
 * once the app has started, -Dprefs=name a preferences file printed after each step.
 * Steps besides host calls: tap(id or text), fire(Receiver, k=v...), install(package),
 * wait(seconds), service(Class, action, k=v...), home and reopen (the app sent to the background
 * and brought back), jobs (the pending jobs run),
 * crosspromotion(plain|rewarded, language, currency),
 * promotion(file.json) (PromotionActivity opened with that PromoDataResponse).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Counts and listings that earlier reports already printed, so each report prints only what is
     * new.
     */
    private int toastsSeen;
    private int dialogsSeen;
    private int servicesStarted;
    private String filesSeen = "";
    /**
     * Each opened activity is mapped to the one that started it and to its request code, which is
     * -1 when no result is wanted. A finished activity can then hand the screen back.
     */
    private final Map<Activity, Activity> starters = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Test
    public void start() throws Exception {
        // Extras come as k=v pairs split on commas, so values cannot hold commas.
        Intent launch = withExtras(new Intent(), System.getProperty("extras", "").split(","));
        if (!System.getProperty("data", "").isEmpty()) {
            launch.setData(Uri.parse(System.getProperty("data")));
        }
        Servers.startAll();
        Context app = RuntimeEnvironment.getApplication();
        // The signed-in player is written before the app starts, so the start already sees it.
        if (!System.getProperty("userId", "").isEmpty()) {
            app.getSharedPreferences("JalebiPreference", Context.MODE_PRIVATE).edit()
                    .putString("UserId", System.getProperty("userId")).commit();
        }
        // The installed version is changed before the start, so the start reads it.
        if (!System.getProperty("versionCode", "").isEmpty()) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode =
                    Integer.parseInt(System.getProperty("versionCode"));
        }
        // Other apps are installed before the start so it can see them. Blank entries are skipped.
        for (String other : System.getProperty("installed", "").split(",")) {
            if (!other.trim().isEmpty()) {
                Game.install(other.trim());
            }
        }
        System.out.println("== start");
        JalebiActivity activity = Game.start(launch);
        if (!System.getProperty("screenshot", "").isEmpty()) {
            // the game saves its screen there before it asks to share it
            Files.copy(Paths.get(System.getProperty("screenshot")), new File(activity.getFilesDir(), "screenshot.png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // Copied after the start, so the start itself sees none of them. A file of the same name
        // is replaced.
        for (String file : System.getProperty("files", "").split(",")) {
            if (!file.trim().isEmpty()) {
                Path from = Paths.get(file.trim());
                Files.copy(from, new File(activity.getFilesDir(), from.getFileName().toString()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The network goes away only after the start, so the start itself still had it.
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // Six seconds of looper time let the start's delayed work run before the first report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Game.idle();
        Activity screen = report(activity);

        // Steps are split on ';' and arguments on ',', so neither character may appear inside an
        // argument. tap takes its whole inside unsplit, so text with commas still works there.
        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("== " + call);
            int open = call.indexOf('(');
            String name = open < 0 ? call : call.substring(0, open).trim();
            // The inside runs up to the last ')'. A step with '(' but no ')' throws
            // StringIndexOutOfBoundsException.
            String inside = open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')')).trim();
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
            for (int i = 0; i < args.length; i++) {
                args[i] = args[i].trim();
            }
            Object result = null;
            switch (name) {
                case "tap":
                    tap(screen, inside);
                    break;
                case "fire":
                    result = fire(args);
                    break;
                case "install":
                    Game.install(inside);
                    break;
                case "wait":
                    // This is looper time, not real time. Threads of their own get no extra time
                    // from it.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(inside)));
                    break;
                case "service":
                    service(args);
                    break;
                case "home":
                    Game.home();
                    break;
                case "reopen":
                    Game.reopen();
                    break;
                case "jobs":
                    PendingJobs.run(app);
                    break;
                case "promotion":
                    // as Android opens it for an intent carrying the push's PromoDataResponse
                    PromoDataResponse response = new Gson().fromJson(
                            new String(Files.readAllBytes(Paths.get(inside)), StandardCharsets.UTF_8), PromoDataResponse.class);
                    Activity promotion = Game.open(new Intent(app, PromotionActivity.class).putExtra("response", response));
                    // Request code -1 means that when it finishes, report hands the screen back
                    // without a result.
                    starters.put(promotion, screen);
                    requestCodes.put(promotion, -1);
                    screen = promotion;
                    break;
                case "crosspromotion":
                    // Language defaults to 1 and currency to 10. The kind argument is required.
                    crossPromotion(activity, args[0], args.length > 1 ? Integer.parseInt(args[1]) : 1,
                            args.length > 2 ? Integer.parseInt(args[2]) : 10);
                    break;
                default:
                    // Any other name is a host call the game makes, with the arguments as strings.
                    result = Game.call(activity, name, args);
            }
            if (result != null) {
                System.out.println("returned: " + result);
            }
            // the player's taps come apart in time: what one call left running in the background
            // (isInternetAvailable's probe) has landed by the next
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // report may return a newly opened activity or one that was returned to. Later steps
            // act on that one.
            screen = report(screen);
        }
    }

    /**
     * Each pair splits at its first '=', so "a=b=c" puts a → "b=c". A pair with no '=', or nothing
     * before it, is skipped. All values are strings.
     */
    private static Intent withExtras(Intent intent, String[] extras) {
        for (String pair : extras) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return intent;
    }

    /**
     * Taps the view with this id, or else the one showing this text, on the screen or the topmost
     * of its dialogs still open, as the user does.
     */
    private static void tap(Activity screen, String what) {
        View root = screen.getWindow().getDecorView();
        // The last dialog in the list that still shows becomes the root and is taken as the
        // topmost.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
            }
        }
        // An id name is tried first. Text is searched only when no view with that id is under the
        // root.
        int id = screen.getResources().getIdentifier(what, "id", screen.getPackageName());
        View view = id != 0 && root.findViewById(id) != null ? root.findViewById(id) : find(root, what);
        if (view == null) {
            throw new IllegalArgumentException("nothing on the screen is or shows " + what);
        }
        // A tap on a label goes to the nearest ancestor with a click listener, as a touch would.
        // With none, the topmost view is clicked and nothing happens.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Game.idle();
    }

    private static View find(View view, String text) {
        // Views that are not visible are skipped, along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly, case included. The first match in depth-first order
        // wins.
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

    /** Fires the next alarm set for the receiver, or, with none set, sends it an intent with the extras. */
    private static Object fire(String[] args) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A name without a dot is taken as relative to the app's package, e.g. StatsAlarmReceiver
        // becomes <package>.StatsAlarmReceiver.
        String receiver = (args[0].contains(".") ? "" : app.getPackageName() + ".") + args[0];
        ShadowAlarmManager.ScheduledAlarm next = null;
        // Only the earliest alarm set for this receiver is fired. The others stay set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver)
                    && (next == null || alarm.getTriggerAtMs() < next.getTriggerAtMs())) {
                next = alarm;
            }
        }
        // Built even when an alarm is found. In that case the extras go unused, because the
        // alarm's own intent is fired and described.
        Intent intent = withExtras(new Intent().setClassName(app, receiver), Arrays.copyOfRange(args, 1, args.length));
        if (next != null) {
            intent = shadowOf(next.operation).getSavedIntent();
            alarms.fireAlarm(next);
        } else {
            app.sendBroadcast(intent);
        }
        Game.idle();
        return "fired " + describe(intent);
    }

    /** Sends an intent to an app service as Android starts it, and lets what it sends arrive. */
    private static void service(String[] args) {
        // args[0] is the class, args[1] the action (none when absent), and the rest are extras.
        // With fewer than two args, Math.min keeps copyOfRange in range and gives no extras.
        Intent intent = withExtras(new Intent(args.length > 1 ? args[1] : null), Arrays.copyOfRange(args, Math.min(2, args.length), args.length))
                .setClassName(RuntimeEnvironment.getApplication(), args[0]);
        Game.service(intent);
        // what it sends reaches the server stand-ins on threads of its own
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Game.idle();
    }

    /**
     * What a game does with the cross-promotion ads (README): a listener, the language (and the
     * rewarded ads' currency), initialize with the list's URL; once an ad is loaded it is shown,
     * and if none loads another load is asked for.
     */
    private static void crossPromotion(Activity game, String kind, int language, int currency) {
        AtomicBoolean loaded = new AtomicBoolean();
        // One proxy serves both listener interfaces. Every callback is printed, and any callback
        // ending in AdLoaded marks an ad as loaded.
        Object listener = Proxy.newProxyInstance(AppStart.class.getClassLoader(),
                new Class<?>[]{CrossPromotionAdListeners.class, RewardedCrossPromotionAdListeners.class},
                (proxy, method, args) -> {
                    System.out.println("[cross-promotion] " + method.getName() + "(" + (args == null ? "" : args[0]) + ")");
                    if (method.getName().endsWith("AdLoaded")) {
                        loaded.set(true);
                    }
                    return null;
                });
        // Null when the property is not set.
        String url = System.getProperty("jalebi.crosspromotion");
        Runnable load;
        Runnable show;
        if (kind.equals("rewarded")) {
            RewardedCrossPromotionAds ads = RewardedCrossPromotionAds.getInstance();
            ads.setListener((RewardedCrossPromotionAdListeners) listener);
            ads.setGameCurrency(currency);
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
        // initialize may load an ad by itself. A load is asked for only if none has come within
        // about 3 s.
        if (!waitFor(loaded::get)) {
            load.run();
        }
        // The ad is shown only once loaded. If none loads, nothing is shown and the step just
        // ends.
        if (waitFor(loaded::get)) {
            show.run();
        }
    }

    /** Runs the main looper (and lets its time pass) for up to 3 s of real time, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) {
        // 30 rounds of 100 ms give up to 3 s of looper time and 3 s of real time, so work on other
        // threads can finish too.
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

    /**
     * Prints the screen and what happened. An activity of the app that was started is opened and
     * shown next; one that finished hands the screen, and its result, back to its starter.
     */
    private Activity report(Activity screen) {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
        printViews(screen.getWindow().getDecorView(), "  ");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only dialogs shown since the last report are printed. Math.min guards against a list
        // that got shorter.
        for (Dialog dialog : dialogs.subList(Math.min(dialogsSeen, dialogs.size()), dialogs.size())) {
            System.out.println("dialog" + (dialog.isShowing() ? "" : " (closed)") + ":");
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
        dialogsSeen = dialogs.size();
        Activity next = screen;
        // Repeats until nothing moves, since a newly opened activity may start another one or
        // finish at once.
        for (boolean moved = true; moved; ) {
            moved = false;
            Game.settle();
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(next).getNextStartedActivityForResult()) != null) {
                System.out.println("activity started: " + describe(started.intent)
                        + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
                // Only the app's own activities are opened. Outside ones, such as the permission
                // dialog or other apps, get an answer instead.
                if (started.intent.getComponent() != null
                        && started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    Activity opened = Game.open(started.intent);
                    starters.put(opened, next);
                    requestCodes.put(opened, started.requestCode);
                    next = opened;
                    moved = true;
                } else {
                    answer(next, started.intent);
                }
            }
            // A finished activity hands the screen back to its starter. It passes its result only
            // when it was started for one.
            while (next.isFinishing() && starters.containsKey(next)) {
                Activity starter = starters.get(next);
                System.out.println("finished: " + next.getClass().getSimpleName());
                // Every activity in starters also has a request code, since both maps are filled
                // together, so this never unboxes null.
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
        // Starts recorded on the application are dropped, so they are not reported again. Those of
        // the activities were handled above.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent service;
        // Each started service of the app gets a fresh instance. Start ids count up across the
        // whole run.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("service started: " + describe(service));
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                            service).create().startCommand(0, ++servicesStarted);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        String files = "external storage:" + list(Environment.getExternalStorageDirectory(), "")
                + "\napp files:" + list(app.getFilesDir(), "");
        // The file listing is printed only when it differs from the last report's.
        if (!files.equals(filesSeen)) {
            System.out.println(files);
        }
        filesSeen = files;
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only the latest toast is printed, even when several appeared since the last report.
        if (toasts.size() > toastsSeen) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("job pending: " + job.getService().getClassName());
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The trigger time is printed in the JVM's local time zone.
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
        // The screen that ends up in front is printed too when it is not the one printed at the
        // top.
        if (next != screen) {
            System.out.println("screen: " + next.getClass().getSimpleName());
            printViews(next.getWindow().getDecorView(), "  ");
        }
        return next;
    }

    /**
     * Answers what an activity started for a result outside the app: the permission dialog, as
     * the user does with -Dgrant, and another app with -Dresult.
     */
    private static void answer(Activity asker, Intent started) {
        // The permission dialog is recognised by its extra of requested names. The answer is built
        // in the shape the platform's dialog returns.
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
            shadowOf(asker).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked).putExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        } else if (started.getPackage() != null && started.getComponent() == null && !System.getProperty("result", "").isEmpty()) {
            // Only an intent aimed at another package without a component gets -Dresult, as its
            // result code, with no data.
            System.out.println(started.getPackage() + " answers " + System.getProperty("result"));
            shadowOf(asker).receiveResult(started, Integer.parseInt(System.getProperty("result")), null);
        } else {
            // Anything else gets no answer, and the asker is left waiting for a result.
            return;
        }
        Game.idle();
    }

    /**
     * Lists files recursively with paths relative to dir, e.g. " logs/a.txt (12 bytes)".
     * Directories are not listed themselves, and a missing or unreadable dir adds nothing.
     */
    private static String list(File dir, String path) {
        StringBuilder b = new StringBuilder();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            b.append(f.isDirectory() ? list(f, path + f.getName() + "/") : " " + path + f.getName() + " (" + f.length() + " bytes)");
        }
        return b.toString();
    }

    /**
     * Gives the component's class name, or else the action, followed by the data, the target
     * package and the extras. A nested intent is described inside brackets.
     */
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

    /**
     * Prints only visible, non-empty text, with buttons in brackets and everything at one indent.
     * A view that is not visible hides its whole subtree.
     */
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
