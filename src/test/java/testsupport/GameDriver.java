package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the app as a person and the engine would: taps, typing, back, and the screens the app
 * starts, each created and given back its result when it finishes.
 */
public final class GameDriver {
    /**
     * Screens oldest first; the last is the top-most.
     */
    private static final List<Screen> screens = new ArrayList<>();

    /**
     * A screen the test started itself has no caller and request code -1, so no result is handed
     * back.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private GameDriver() {
    }

    /**
     * The backend stand-in and the game, with its deferred start done. The SDK's own calls to
     * System.exit (exit, quit, restart, the crash handler) throw instead of ending the tests.
     */
    public static com.mivino.GameTemplate.GameTemplate startGame() throws Exception {
        backend.Backend.startFromConfig();
        // Set before any start, as a start can end the process.
        guardExit();
        reset();
        // The SDK and its helpers are singletons that keep their first activity: a test starts anew.
        clearStatic("newsdk.base.SDKFactory", "sdk");
        for (String helper : new String[]{"InnerBrowser", "VideoPlayer", "Imager", "CropImageView"}) {
            clearStatic("com.platform.unitils." + helper, "_instance");
        }
        // Each start's init starts the tracking store's two threads: as in a new process, a start
        // gets its own store, so that no earlier start's threads take its rows.
        setStatic("com.platform.main.sdk.haina.HainaReport", "hainaReport", new com.platform.main.sdk.haina.HainaReport());
        // Cleared so a floating ball from an earlier test is not taken as shown.
        setStatic("newsdk.test.dispatcher.SDKUI", "floatButtonHasShow", false);
        com.mivino.GameTemplate.GameTemplate game = start(com.mivino.GameTemplate.GameTemplate.class,
                intent(com.mivino.GameTemplate.GameTemplate.class, null));
        awaitStarted(game);
        return game;
    }

    /**
     * Waits for a game's deferred start (a second after it is created), so that it does not run
     * into a later test.
     */
    public static void awaitStarted(Activity game) {
        com.platform.main.sdk.save.BTUserDefault store = new com.platform.main.sdk.save.BTUserDefault(game);
        // The deferred start counts as done once the store holds a user agent. After ten seconds
        // it gives up without failing.
        long end = System.currentTimeMillis() + 10000;
        while (store.getStringForKey("BTWebViewDefalutWebUserAgent").isEmpty() && System.currentTimeMillis() < end) {
            sleep(20);
            idle();
        }
    }

    /** The JVM's own; each game's start wraps the default handler in the SDK's crash handler. */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    public static void clearStatic(String type, String name) throws ReflectiveOperationException {
        setStatic(type, name, null);
    }

    /**
     * Works on private fields. A final field makes set throw IllegalAccessException, as does a
     * missing class or field.
     */
    private static void setStatic(String type, String name, Object value) throws ReflectiveOperationException {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Thrown in place of the app ending the process. */
    public static class ExitException extends SecurityException {
        ExitException() {
            super("the app asked to end the process");
        }
    }

    /**
     * Newer JDKs refuse setSecurityManager unless the JVM runs with java.security.manager=allow.
     */
    @SuppressWarnings("removal")
    private static synchronized void guardExit() {
        // Installed once per JVM; any manager already set is kept as it is.
        if (System.getSecurityManager() != null) {
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Only an exit with an SDK frame on the stack throws; the test runner's own exit
                // still ends the JVM.
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("newsdk.")) {
                        throw new ExitException();
                    }
                }
            }

            // Every other check passes, so the manager denies nothing but the SDK's exits.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
    }

    /** Forgets the screens of an earlier test. */
    public static void reset() {
        // Restores the JVM's handler, so each game's crash handler does not wrap the previous
        // game's.
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        screens.clear();
        unhandled.clear();
        // Cleared so a message from an earlier test cannot satisfy awaitMessage.
        Cocos2dxLuaJavaBridge.received.clear();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // No caller and request code -1: this screen's result goes nowhere.
        screens.add(new Screen(controller, null, -1));
        idle();
        return controller.get();
    }

    /** Opens the manifest's launcher, as Android starts the app. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Runs the main looper until the app and its background work are quiet. */
    public static void idle() {
        // At most 20 rounds. It returns early only when nothing changed and the looper is still
        // idle after 25 ms, which gives background threads time to post.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followScreens();
            if (!changed && shadowOf(Looper.getMainLooper()).isIdle()) {
                sleep(25);
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
            }
        }
    }

    /** Creates the app's own screens that were started, and hands results back to their callers. */
    private static boolean followScreens() {
        boolean changed = false;
        // Robolectric keeps one list of started screens for the app: each is taken to be started
        // by the top-most screen, which a screen becomes once it is created.
        Activity caller = top();
        ShadowActivity.IntentForResult started;
        // After each screen is created, the new top becomes the caller of the next.
        while (caller != null && (started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            // Screens of other apps go to unhandled, to be checked by the test.
            Class<? extends Activity> type = own(started.intent, Activity.class);
            if (type != null) {
                screens.add(new Screen(Robolectric.buildActivity(type, started.intent).setup(), caller, started.requestCode));
                caller = top();
                changed = true;
            } else {
                unhandled.add(started);
            }
        }
        // The app's own services that were started are created and started, as Android would.
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = own(service, Service.class);
            if (type != null) {
                // Each service is created and started once, with flags 0 and start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
        }
        for (Iterator<Screen> it = screens.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            Activity activity = screen.controller.get();
            if (activity.isFinishing()) {
                it.remove();
                // A negative request code means no result was asked for.
                if (screen.caller != null && screen.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(screen.caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                // The finished screen's result is handed back first, then the screen is taken
                // through to destroy.
                screen.controller.pause().stop().destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** Started screens of other apps (camera, gallery, browser), oldest first. */
    public static final List<ShadowActivity.IntentForResult> unhandled = new ArrayList<>();

    /**
     * Null for an implicit intent, a class not on the classpath, or one not of the given kind.
     */
    private static <T> Class<? extends T> own(Intent intent, Class<T> kind) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            return kind.isAssignableFrom(type) ? type.asSubclass(kind) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The top-most screen the driver knows of. */
    public static Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** The windows on screen, top-most first. */
    public static List<View> windows() {
        try {
            // WindowManagerGlobal is hidden, so it is reached by reflection. mViews lists windows
            // in the order they were added.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            // A copy, so windows added or removed while walking do not upset the loop.
            List<View> views = new ArrayList<>((List<View>) field.get(instance));
            List<View> shown = new ArrayList<>();
            // Walked backwards so the top-most window comes first; detached or hidden windows are
            // skipped.
            for (int i = views.size() - 1; i >= 0; i--) {
                if (views.get(i).isAttachedToWindow() && views.get(i).getVisibility() == View.VISIBLE) {
                    shown.add(views.get(i));
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top-most window that takes keys: a floating button or a toast does not. */
    private static View keyWindow() {
        for (View window : windows()) {
            if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return window;
            }
        }
        throw new IllegalStateException("no window takes keys");
    }

    /**
     * The shown view whose text (or description, or hint while empty) is text, in the top-most
     * window that has one.
     */
    public static View find(String text) {
        for (View window : windows()) {
            View found = find(window, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Text is compared trimmed, and the hint only while the field is empty.
        if ((view instanceof TextView && (text.equals(((TextView) view).getText().toString().trim())
                || (((TextView) view).getText().length() == 0 && text.equals(String.valueOf(((TextView) view).getHint())))))
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children last to first, so the one drawn on top wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\"");
        }
        // A label inside a clickable row: the click is the row's.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // Clicks the view that has a click listener, or the root if none does.
        view.performClick();
        idle();
    }

    /** Types into the focused text field, or else the first empty one, of the top-most window. */
    public static void type(String text) {
        EditText field = null;
        for (View window : windows()) {
            View focused = window.findFocus();
            // In each window, a focused field wins over an empty one; windows are tried top-most
            // first.
            field = focused instanceof EditText ? (EditText) focused : firstEmptyField(window);
            if (field != null) {
                break;
            }
        }
        if (field == null) {
            throw new IllegalStateException("no text field to type into");
        }
        field.setText(text);
        idle();
    }

    private static EditText firstEmptyField(View view) {
        // isShown also needs every ancestor to be visible.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEmptyField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The back key, to the top-most window that takes keys. */
    public static void back() {
        View window = keyWindow();
        // A full press, down then up, as a dialog may act only on the up.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A PNG of the top-most window that takes keys. */
    public static void shot(File file) throws IOException {
        View window = keyWindow();
        // At least 1 by 1, because createBitmap throws on a zero size, which a window that was
        // never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** An intent for a screen, with extras from a JSON object (numbers as ints). */
    public static Intent intent(Class<?> type, String extras) throws org.json.JSONException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null && !extras.isEmpty()) {
            JSONObject json = new JSONObject(extras);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // Only ints stay numbers. Other values go in as strings: 3 is the int 3, while 3.5
                // or true become "3.5" or "true".
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            intent.putExtras(bundle);
        }
        return intent;
    }

    /** Waits up to five seconds for a message to the game that contains every part given. */
    public static String awaitMessage(String... parts) {
        // Messages sent before the call also match; clear received to wait for a newer one.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Locked while walked, as messages can arrive from other threads, as with
            // callFromEngine.
            synchronized (Cocos2dxLuaJavaBridge.received) {
                for (String message : Cocos2dxLuaJavaBridge.received) {
                    boolean all = true;
                    for (String part : parts) {
                        all &= message.contains(part);
                    }
                    if (all) {
                        return message;
                    }
                }
            }
            sleep(20);
        }
        throw new AssertionError("no message to the game with " + String.join(", ", parts)
                + "; got " + Cocos2dxLuaJavaBridge.received);
    }

    /** A game call through the bridge; the app then runs until quiet. Gives the call's answer. */
    public static String call(String name, String json) {
        String answer = newsdk.easyndk.AndroidNDKHelper.RecieveCppMessage(name, json);
        idle();
        return answer;
    }

    /**
     * A game call from the engine's thread, as the engine makes it, while the main looper runs;
     * gives its answer.
     */
    public static String callFromEngine(String name, String json) throws InterruptedException {
        String[] answer = new String[1];
        // An array, so the lambda can set the answer.
        Thread engine = new Thread(() -> answer[0] = newsdk.easyndk.AndroidNDKHelper.RecieveCppMessage(name, json));
        engine.start();
        // The main looper keeps running while the engine thread waits, so a call that waits on the
        // main thread still ends.
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(5);
        }
        idle();
        return answer[0];
    }

    /** Waits up to ten seconds for the condition; the app's clock moves on as the time passes. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        // Returns false after ten seconds instead of throwing.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            sleep(50);
            // Moves the looper's clock on by 50 ms, so delayed posts such as the deferred start
            // come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return true;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the caller.
            Thread.currentThread().interrupt();
        }
    }
}
