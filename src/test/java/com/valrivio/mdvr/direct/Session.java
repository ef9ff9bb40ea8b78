package com.valrivio.mdvr.direct;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.ixnovia.net.DvrNet;
import com.valrivio.mdvr.direct.fragment.login.FragmentLogin;
import com.valrivio.mdvr.direct.fragment.login.FragmentLoginAutoList;
import com.valrivio.mdvr.direct.fragment.login.FragmentLoginDevice2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared login harness for job tests (RobolectricTestRunner, qualifiers as AppStart). The whole login job:
 * {@code MainActivity main = Session.login();} (or {@code login(json)} for another recorder state). In steps:
 * {@code start()} / {@code launch(json)}, {@code pick(activity, row)}, {@code login(activity, password)};
 * {@code waitFor} polls, {@code fragment} finds a shown fragment, {@code field} reads the stand-in's private state.
 */
public class Session {
    /** Text of stubs/recorder.json, the stand-in recorder's default state. */
    public static String recorderJson() {
        try {
            // The path is relative to the working directory, so tests must run from the module
            // root; a missing file fails with IllegalStateException.
            return new String(Files.readAllBytes(Paths.get("stubs/recorder.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** start(recorderJson()). */
    public static LoginActivity start() {
        return start(recorderJson());
    }

    /** launch(json).get(). */
    public static LoginActivity start(String recorderJson) {
        return launch(recorderJson).get();
    }

    /** Loads the recorder, grants the permissions, connects Wi-Fi (gateway 127.0.0.1), sets up LoginActivity from the launcher intent and waits for FragmentLogin. */
    public static ActivityController<LoginActivity> launch(String recorderJson) {
        DvrNet.loadRecorder(recorderJson);
        DeviceListSearch.getInstance().setSearch(false);
        Host.wifi(true);
        // Granted before setup() so the permission checks LoginActivity makes while it is created
        // already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        // Ready means FragmentLogin is shown and its "isnowifi" argument is false. The fragment is
        // assumed to have arguments: a null bundle throws here rather than timing out.
        waitFor(() -> fragment(controller.get(), FragmentLogin.class) != null
                && !fragment(controller.get(), FragmentLogin.class).getArguments().getBoolean("isnowifi"), 10000);
        return controller;
    }

    /** On the login screen: the Auto tab, then the found recorder in this row; returns the FragmentLoginDevice2 it opens. */
    public static FragmentLoginDevice2 pick(LoginActivity activity, int row) {
        activity.findViewById(R.id.login_auto).performClick();
        waitFor(() -> fragment(activity, FragmentLoginAutoList.class) != null, 10000);
        ListView list = activity.findViewById(R.id.wifi_list_view);
        // getChildCount counts only rows the ListView has laid out, so a row off the screen waits
        // out the full 10 s.
        waitFor(() -> list.getChildCount() > row, 10000);
        // The row is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        waitFor(() -> fragment(activity, FragmentLoginDevice2.class) != null, 10000);
        return fragment(activity, FragmentLoginDevice2.class);
    }

    /** Types the password on FragmentLoginDevice2 and clicks login; returns the MainActivity it starts, set up. */
    public static MainActivity login(LoginActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.device_pwd_edit)).setText(password);
        activity.findViewById(R.id.login_device_btn).performClick();
        // A one-slot array lets the lambda hand the started intent out. Locals it captures must be
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent. If the first one started is not
        // MainActivity, the assert below fails instead of waiting for the next.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(new ComponentName(activity, MainActivity.class), next[0].getComponent());
        // Only the intent comes from the login; MainActivity is built fresh from it, with the full
        // create/start/resume of setup().
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** login(recorderJson()). */
    public static MainActivity login() {
        return login(recorderJson());
    }

    /** start(json), pick(row 0), then login with the recorder's password: the whole login job; returns the set-up MainActivity. */
    public static MainActivity login(String recorderJson) {
        LoginActivity activity = start(recorderJson);
        pick(activity, 0);
        // The recorder JSON must carry a "password" string; without one this throws before the
        // login is tried.
        return login(activity, new JsonParser().parse(recorderJson).getAsJsonObject().get("password").getAsString());
    }

    /** The shown fragment of this class, searched through the activity's and nested fragment managers; null if none. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            // Null entries and fragments no longer added are skipped, along with their children.
            if (f == null || !f.isAdded()) {
                continue;
            }
            // A match without a view is not returned, but its children are still searched.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            T child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A private field of the stand-in's (or a view's) state; a static one when target is a Class. */
    public static Object field(Object target, String name) {
        try {
            // A Class target reads a static field declared on that class. getDeclaredField never
            // sees inherited fields.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Like waitFor, letting the main looper's clock run stepMs at each poll too (posted delays, layout). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs, long stepMs) {
        waitFor(() -> {
            // The looper clock moves stepMs before each check. With a 50 ms step, a 10 s
            // wall-clock wait can run far more than 10 s of posted delays.
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** Idles the main looper between short polls until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, not the looper clock. The condition is checked before
        // the deadline, so even a timeout of 0 gets one check.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs whatever is due on the main looper first, so results posted since the last poll
            // are seen.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out after " + timeoutMs + " ms", System.currentTimeMillis() < end);
            try {
                // The 10 ms gap gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
