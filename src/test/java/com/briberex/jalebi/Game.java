package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import standins.Servers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The game's side of the app under Robolectric: starts the launcher activity the manifest names,
 * as Android does, and calls the Java host API from the game thread, as the C++ game does through
 * JNI.
 */
public final class Game {

    private Game() {
    }

    /** Starts the app's launcher activity with the given intent's extras and data (or none). */
    public static JalebiActivity start(Intent extras) {
        Servers.startAll();
        // a device always has an ANDROID_ID; Robolectric's has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b4e67");
        // an installed app carries its signer's certificate (here not the release one); Robolectric's has none
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("308201a1")};
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Intent intent = new Intent(extras == null ? new Intent() : extras)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name);
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        JalebiActivity activity = (JalebiActivity) controller.setup().get();
        idle();
        return activity;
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
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        try {
            Robolectric.buildIntentService(Class.forName(info.serviceInfo.name).asSubclass(IntentService.class), intent)
                    .create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Installs another app on the device: a package with a launcher activity. */
    public static void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Runs what is queued on the main thread and the game thread, until both are quiet. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Looper gl = Cocos2dxActivity.getGLLooper();
            if (gl != null) {
                shadowOf(gl).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls a host method on the game thread and returns its result: an instance method of the
     * activity, or "Class.method" for a static one (simple names of the app's packages, or fully
     * qualified). Arguments are given as text and converted to the parameter types.
     */
    public static Object call(Activity activity, String name, String... args) {
        Object target = activity;
        Class<?> type = activity.getClass();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            type = findClass(name.substring(0, dot));
            target = null;
            name = name.substring(dot + 1);
        }
        Method method = null;
        for (Method m : type.getMethods()) {
            boolean list = m.getParameterCount() == 1 && m.getParameterTypes()[0] == String[].class;
            if (m.getName().equals(name) && (m.getParameterCount() == args.length || list)
                    && (target != null || Modifier.isStatic(m.getModifiers()))) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no host method " + name + " with " + args.length + " arguments");
        }
        Class<?>[] params = method.getParameterTypes();
        Object[] values = new Object[params.length];
        for (int i = 0; i < args.length; i++) args[i] = args[i].trim();
        for (int i = 0; i < params.length; i++) {
            // a String[] parameter takes all the arguments (getSortedPokerCards(1, 14, 2)); a
            // Context one the activity, whatever is written in its place
            values[i] = params[i] == String[].class ? args
                    : params[i] == android.content.Context.class ? activity : convert(args[i], params[i]);
        }
        Method chosen = method;
        Object receiver = target;
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(() -> {
            try {
                result.set(chosen.invoke(receiver, values));
            } catch (Throwable t) {
                failure.set(t);
            }
            done.countDown();
        });
        try {
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure.get() != null) {
            throw new IllegalStateException(name + " failed", failure.get());
        }
        idle();
        return result.get();
    }

    private static Class<?> findClass(String name) {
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
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == float.class) return Float.parseFloat(text);
        return "null".equals(text) ? null : text;
    }
}
