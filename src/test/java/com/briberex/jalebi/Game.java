package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.briberex.jalebi.preference.JalebiPreference;
import com.dalrilor.incentiveapps.network.RetrofitClient;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GameLibrary;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import standins.Servers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The game's side of the app under Robolectric: starts the launcher activity the manifest names,
 * as Android does, and calls the Java host API from the game thread, as the C++ game does through
 * JNI.
 */
public final class Game {

    /** The objects of the app's classes the game made for instance calls, one per class. */
    private static final Map<Class<?>, Object> objects = new HashMap<>();
    /** The launcher activity's lifecycle, as the system drives it. */
    private static ActivityController<? extends Activity> controller;

    private Game() {
    }

    /** Starts the app's launcher activity with the given intent's extras and data (or none). */
    public static JalebiActivity start(Intent extras) {
        // The objects made for instance calls belong to one app start, so a call after a new start
        // makes its own.
        objects.clear();
        Servers.startAll();
        // a device always has an ANDROID_ID; Robolectric's has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b4e67");
        // an installed app carries its signer's certificate (here not the release one); Robolectric's has none
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("308201a1")};
        // INTERNET is a normal permission, which installing the app grants (the Facebook SDK checks it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The activity is found the way a launcher finds it, so the manifest decides which
        // activity starts.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // A null intent gives one with no extras. The class name set here replaces any component
        // the given intent names.
        Intent intent = new Intent(extras == null ? new Intent() : extras)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name);
        try {
            controller = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup runs onCreate through onResume. The cast fails if the manifest's launcher activity
        // is not a JalebiActivity.
        JalebiActivity activity = (JalebiActivity) controller.setup().get();
        // Work that onCreate and onResume posted is handled before the test sees the activity.
        idle();
        return activity;
    }

    /**
     * Around each test: the app's singletons, the Facebook login, the sign-in accounts and the
     * game library's record start empty, as in a new process of the app on a new device.
     */
    public static TestRule newProcess() {
        return new ExternalResource() {
            @Override
            protected void before() {
                // The next test must not reuse a preference singleton built in this one.
                ReflectionHelpers.setStaticField(JalebiPreference.class, "mInstance", null);
            }

            @Override
            protected void after() {
                // This resets again after the test, so a later test running without the rule
                // inherits nothing from this one.
                before();
                AccessToken.setCurrentAccessToken(null);
                Profile.setCurrentProfile(null);
                System.clearProperty("signin.google");
                System.clearProperty("signin.facebook");
                GameLibrary.reset();
            }
        };
    }

    /** Sends the app to the background as the Home button does (onPause, onStop). */
    public static void home() {
        // Pause comes before stop, in the order Android uses.
        controller.pause().stop();
        idle();
    }

    /** Brings the app back from the background (onRestart, onStart, onResume). */
    public static void reopen() {
        controller.restart().resume();
        idle();
    }

    /** Opens an activity of the app that was started with this intent, as Android would. */
    public static Activity open(Intent intent) {
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts an app service with this intent as Android does: the manifest must declare it; it is
     * created and handed the intent (an IntentService's onHandleIntent runs on this thread).
     */
    public static void service(Intent intent) {
        // The manifest must declare the service. An undeclared one resolves to null, and the next
        // line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        try {
            Robolectric.buildIntentService(Class.forName(info.serviceInfo.name).asSubclass(IntentService.class), intent)
                    .create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs a package as the store does: the package manager knows it with a launcher
     * activity, and PACKAGE_ADDED reaches
     * each receiver the manifest declares for it (Robolectric registers those without their data
     * scheme, so a sent "package:" broadcast would miss them).
     */
    public static void install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher activity is named after the package, e.g. "com.example.chat" gets
        // "com.example.chat.Main".
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The data carries the "package:" scheme as in a real PACKAGE_ADDED, but delivery is
        // direct below rather than by sending.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Each receiver gets a new instance from its no-argument constructor, and its onReceive
        // runs on this thread.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app, added);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Runs what is queued on the main thread and the game thread, until both are quiet. */
    public static void idle() {
        // Work on each looper may post to the other, so both are drained five times over. The game
        // looper is null until the game thread exists.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Looper gl = Cocos2dxActivity.getGLLooper();
            if (gl != null) {
                shadowOf(gl).idle();
            }
        }
        // A last main-thread pass handles what the final game-thread pass posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's calls to the game backend stand-in be answered and handled on the main
     * thread, until none is running and the main thread has been quiet for 100 ms.
     */
    public static void settle() {
        // The quiet window restarts whenever work is found, so this waits at least 100 ms and has
        // no upper bound.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle() || backendCalls() > 0) {
                idle();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private static int backendCalls() {
        // Without the backend property, only the main looper counts.
        if (System.getProperty("jalebi.backend") == null) {
            return 0;
        }
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        // Both running and queued OkHttp calls count as pending.
        return calls.runningCallsCount() + calls.queuedCallsCount();
    }

    /**
     * Calls a host method on the game thread and returns its result: an instance method of the
     * activity, or "Class.method" for a static one (simple names of the app's packages, or fully
     * qualified) or for an instance method of an object of that class the game makes once with
     * new. Arguments are given as text and converted to the parameter types; "activity" passes
     * the activity.
     */
    public static Object call(Activity activity, String name, String... args) {
        Object target = activity;
        Class<?> type = activity.getClass();
        // Splitting at the last dot keeps fully qualified names whole: "com.prilefen.utils.X.m"
        // gives class "com.prilefen.utils.X" and method "m". A leading dot is not taken as a
        // class.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            type = findClass(name.substring(0, dot));
            target = null;
            name = name.substring(dot + 1);
        }
        Method method = null;
        // getMethods lists only public methods, including inherited ones. The last match wins, and
        // a method whose only parameter is String[] matches any number of arguments.
        for (Method m : type.getMethods()) {
            boolean list = m.getParameterCount() == 1 && m.getParameterTypes()[0] == String[].class;
            if (m.getName().equals(name) && (m.getParameterCount() == args.length || list)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no host method " + name + " with " + args.length + " arguments");
        }
        if (target == null && !Modifier.isStatic(method.getModifiers())) {
            // An object is made once per class on its first instance call and kept until the next
            // start.
            target = objects.computeIfAbsent(type, Game::create);
        }
        Class<?>[] params = method.getParameterTypes();
        Object[] values = new Object[params.length];
        // Arguments are trimmed in place, so the caller's array changes.
        for (int i = 0; i < args.length; i++) args[i] = args[i].trim();
        // A Context parameter still takes up one argument position, and its text is ignored,
        // because a match needs as many arguments as parameters.
        for (int i = 0; i < params.length; i++) {
            // a String[] parameter takes all the arguments (getSortedPokerCards(1, 14, 2)); a
            // Context one, or the word "activity", the game's activity
            values[i] = params[i] == String[].class ? args
                    : params[i] == android.content.Context.class || "activity".equals(args[i]) ? activity
                    : convert(args[i], params[i]);
        }
        Method chosen = method;
        Object receiver = target;
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(() -> {
            try {
                // An exception thrown by the method arrives wrapped in an
                // InvocationTargetException, with the original as its cause.
                result.set(chosen.invoke(receiver, values));
            } catch (Throwable t) {
                failure.set(t);
            }
            done.countDown();
        });
        try {
            // There is no timeout. The main looper keeps running while waiting, so anything the
            // call posts there is handled.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure.get() != null) {
            // The game thread's failure is rethrown on the test thread.
            throw new IllegalStateException(name + " failed", failure.get());
        }
        // Posts the call made are handled before its result is returned.
        idle();
        return result.get();
    }

    private static Object create(Class<?> type) {
        try {
            // The class needs a public no-argument constructor.
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no object of " + type.getName(), e);
        }
    }

    private static Class<?> findClass(String name) {
        // The empty prefix comes first, so a fully qualified name resolves as given. After that,
        // the first package that has the class wins.
        for (String prefix : new String[]{"", "com.briberex.jalebi.", "com.prilefen.utils.", "com.prilefen."}) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new IllegalArgumentException("no class " + name);
    }

    private static Object convert(String text, Class<?> type) {
        // Integer is the only boxed type accepted. Other types get the text itself, or null for
        // "null".
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        // Any text other than "true" (in any case) gives false.
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == float.class) return Float.parseFloat(text);
        return "null".equals(text) ? null : text;
    }
}
