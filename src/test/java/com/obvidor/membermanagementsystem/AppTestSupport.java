package com.obvidor.membermanagementsystem;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.obvidor.membermanagementsystem.fragment.ChargeFragment;
import com.obvidor.membermanagementsystem.fragment.HomeFragment;
import com.obvidor.membermanagementsystem.fragment.MineFragment;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.api.ApiServer;
import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs once per JVM and is re-seeded before each test; the helpers
 * wait for xUtils' answers, which arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** The demo member of stubs/server/data.json; its password and payment password are 123456. */
    protected static final String DEMO = "13800000000";
    protected static final String OTHER = "13900000000";

    @BeforeClass
    public static void startApi() {
        ApiServer.start();
    }

    @Before
    public void seedApi() {
        synchronized (ApiState.get()) {
            ApiState.get().reload();
        }
    }

    /**
     * Process-wide state that a device keeps for the app's life but that each test must start without: the tab
     * fragments are singletons that would stay with an earlier test's main screen, and FileProvider keeps the
     * storage root of the first test that used it.
     */
    @Before
    public void freshProcessState() {
        for (Class<?> tab : new Class<?>[]{HomeFragment.class, ChargeFragment.class, MineFragment.class}) {
            ReflectionHelpers.setStaticField(tab, "instance", null);
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Tokens and passwords travel over https alone: the stand-in notes each request that brought one over http. */
    @After
    public void noSecretInCleartext() {
        List<String> paths = new ArrayList<>(ApiServer.CLEARTEXT_SECRETS);
        ApiServer.CLEARTEXT_SECRETS.clear();
        assertEquals("asked over http with a token or a password", new ArrayList<String>(), paths);
    }

    /**
     * Lets the requests and image loads that a test leaves running answer before it ends: their answers would
     * otherwise reach the main looper while Robolectric sets up the next test, before its application exists.
     */
    @After
    public void settleBackgroundWork() {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        pools.add(((PriorityExecutor) ReflectionHelpers.getStaticField(HttpTask.class, "HTTP_EXECUTOR")).getThreadPoolExecutor());
        Object glide = ReflectionHelpers.getStaticField(Glide.class, "glide");
        if (glide != null) {
            Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "engineJobFactory");
            pools.add(ReflectionHelpers.getField(jobs, "diskCacheService"));
            pools.add(ReflectionHelpers.getField(jobs, "sourceService"));
        }
        waitFor(() -> pools.stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Stops the countdowns of the screens the test opened (order payment, SMS code, contract signing). Their timers
     * tick on threads of their own for as long as the JVM runs; a tick that reaches the main looper while Robolectric
     * sets up the next test lays an old screen out again before the new application exists, and that setup fails.
     */
    @After
    public void stopScreenTimers() {
        for (Stage stage : Stage.values()) {
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                for (Field field : screen.getClass().getDeclaredFields()) {
                    if (field.getType() == Timer.class) {
                        Timer timer = ReflectionHelpers.getField(screen, field.getName());
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ApiState api() {
        return ApiState.get();
    }

    /** Stores a token of the demo member, as the login screen does. */
    protected static void loggedIn() {
        SPUtils.put(app(), "isfirst", "1");
        SPUtils.put(app(), "token", api().issueToken(DEMO));
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits until a toast with exactly this text shows. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the app starts, checks its class and opens it with the intent given. */
    protected static <T extends Activity> T follow(Class<T> type) {
        return open(type, started(type));
    }

    /** Waits for the next activity the app starts. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts and checks its class. */
    protected static Intent started(Class<? extends Activity> type) {
        Intent next = nextStarted();
        assertNotNull(next.getComponent());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for a MaterialDialog other than the one given (which may be null) to show. */
    protected static MaterialDialog waitForDialog(Dialog other) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != other
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The stand-in answers 404 on this path while the action runs, as a server no longer serving it. */
    protected static void withPathStopped(String path, Runnable action) {
        Map<String, Object> routes = ReflectionHelpers.getStaticField(ApiServer.class, "ROUTES");
        String key = path.toLowerCase(Locale.ROOT);
        Object route;
        synchronized (api()) {
            route = routes.remove(key);
        }
        try {
            action.run();
        } finally {
            synchronized (api()) {
                routes.put(key, route);
            }
        }
    }

    /** Types the payment password into the dialog now showing, a masked text password to the keyboard, and confirms it. */
    protected static void password(String pwd) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = d.getInputEditText();
        EditorInfo keyboard = new EditorInfo();
        input.onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        input.setText(pwd);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the view with this id shows the text given somewhere in it. */
    protected static void waitForText(Activity activity, int id, String part) {
        waitFor(() -> {
            View view = activity.findViewById(id);
            return view != null && texts(view).contains(part);
        });
    }

    /** All the texts a view and its children show, one a line. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
