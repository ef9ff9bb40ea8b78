package com.valrivio.mdvr.direct;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnovia.net.DvrNet;
import com.ixnovia.net.VehicleInfo;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.config.AppConfig;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.fragment.FragmentExitLoadingDialog;
import com.valrivio.mdvr.direct.fragment.FragmentHeartbeatLinkDialog;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentMaintenanceFileData;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentUpgradeLoadingDialog;
import com.valrivio.mdvr.direct.util.ScheduleService;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.RecordStatusEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J07, J08, J36, J37 (the session and its background tasks) from MainActivity, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SessionJobsTest {
    /**
     * Pollers made by poll() are kept here so each test destroys its own and no tick runs into the
     * next test.
     */
    private final List<ServiceController<ScheduleService>> services = new ArrayList<>();

    @Before
    public void reset() {
        // These are static and shared by every test in the JVM, so each test starts from the same
        // flag, no tasks and no heartbeat listeners.
        AppConfig.IS_ACTIVITY_ACTIVE = true;
        TaskManager.removeAll();
        HeartbeatLinkState.newInstance().unregisterAll();
    }

    @After
    public void stopServices() {
        for (ServiceController<ScheduleService> s : services) {
            s.destroy();
        }
        services.clear();
    }

    /** J07: Back asks first (Cancel keeps the session); OK shows the exit dialog, closes the recorder session, stops the poller, clears the tasks and opens the login screen. */
    @Test
    public void logOut() {
        MainActivity main = Session.login();
        main.onBackPressed();
        FragmentCommonDialog ask = shown(main, FragmentCommonDialog.class);
        assertEquals(main.getString(R.string.confirm_lagout), text(ask, R.id.common_content));
        click(ask, R.id.common_cancel_btn);
        assertNull(shown(main, FragmentCommonDialog.class));
        assertFalse(main.isFinishing());
        // Cancel leaves the recorder session open.
        assertTrue(linked());

        // A task is added before logging out to show that the logout clears it.
        TaskManager.addTask(new TaskEntity(7, 10, 0));
        main.onBackPressed();
        click(shown(main, FragmentCommonDialog.class), R.id.common_ok_btn);
        Session.waitFor(main::isFinishing, 10000);
        assertNotNull(shown(main, FragmentExitLoadingDialog.class));
        assertTrue(opened(LoginActivity.class));
        // The stopped service is the poller that login started.
        assertEquals(ScheduleService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
        // The session close is awaited rather than asserted at once.
        Session.waitFor(() -> !linked(), 10000);
    }

    /** J08: status 3 not followed by 2 within the code's wait shows the lost-link dialog on MainActivity; its OK logs out. */
    @Test
    public void recorderLost() {
        MainActivity main = Session.login();
        onTop(MainActivity.class);
        main.receiveHearbeatInfo(3);
        // The dialog waits until the heartbeat wait ends.
        assertNull(shown(main, FragmentHeartbeatLinkDialog.class));
        waitEnds(main);
        FragmentHeartbeatLinkDialog lost = shown(main, FragmentHeartbeatLinkDialog.class);
        assertEquals(main.getString(R.string.dialog_heartbeat_link_state), text(lost, R.id.common_content));
        click(lost, R.id.common_ok_btn);
        Session.waitFor(main::isFinishing, 10000);
        assertTrue(opened(LoginActivity.class));
        Session.waitFor(() -> !linked(), 10000);
    }

    /** J08: status 4 shows and 2 hides the re-linking text on the live and playback screens; losing Wi-Fi there shows the no-Wi-Fi dialog, whose OK closes them. */
    @Test
    public void relinkAndWifiLostOnLiveAndPlayback() {
        MainActivity main = Session.login();
        main.findViewById(R.id.preview_relativelayout).performClick();
        ActivityController<FullScreenPreviewActivity> liveScreen = Robolectric.buildActivity(FullScreenPreviewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        FullScreenPreviewActivity live = liveScreen.get();
        Session.waitFor(() -> listens(FullScreenPreviewActivity.class), 10000);
        relink(main, live, R.id.preview_exit_progressBar);
        Intent intent = new Intent(main, PlaybackPreviewActivity.class);
        intent.putExtra("channelBit", 0);
        intent.putExtra("storageType", 1);
        intent.putExtra("startTime", "20240520000000");
        intent.putExtra("endTime", "20240520235959");
        PlaybackPreviewActivity playback = Robolectric.buildActivity(PlaybackPreviewActivity.class, intent).setup().get();
        relink(main, playback, R.id.playback_preview_exit_progressBar);
        // the live screen, back from the background, still tells of a lost Wi-Fi
        liveScreen.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();

        // Wi-Fi is turned off before the broadcast, so any state the screens read agrees with it.
        Host.wifi(false);
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The arguments are state, type, subtype, isAvailable (true) and isConnected (false).
        lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, false));
        app().sendBroadcast(lost);
        for (FragmentActivity screen : Arrays.asList(live, playback)) {
            FragmentCommonDialog noWifi = shown(screen, FragmentCommonDialog.class);
            assertEquals(main.getString(R.string.dialog_no_wifi_state), text(noWifi, R.id.common_content));
            click(noWifi, R.id.common_ok_btn);
            assertTrue(screen.isFinishing());
        }
        // Only the live and playback screens close; MainActivity stays.
        assertFalse(main.isFinishing());
    }

    /** Rule: 2 within the wait after 3 shows nothing; 2 hides a shown lost-link dialog; 3 while another screen is on top goes to that screen's listener. */
    @Test
    public void heartbeatFanOut() {
        MainActivity main = Session.login();
        onTop(MainActivity.class);
        main.receiveHearbeatInfo(3);
        // A 2 inside the wait after 3 cancels the dialog.
        main.receiveHearbeatInfo(2);
        waitEnds(main);
        assertNull(shown(main, FragmentHeartbeatLinkDialog.class));

        main.receiveHearbeatInfo(3);
        waitEnds(main);
        assertNotNull(shown(main, FragmentHeartbeatLinkDialog.class));
        main.receiveHearbeatInfo(2);
        // A 2 hides the shown dialog on the next main-looper pass.
        ShadowLooper.idleMainLooper();
        assertNull(shown(main, FragmentHeartbeatLinkDialog.class));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.preview_relativelayout).performClick();
        FullScreenPreviewActivity live = Robolectric.buildActivity(FullScreenPreviewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        onTop(FullScreenPreviewActivity.class);
        main.receiveHearbeatInfo(3);
        waitEnds(main);
        assertNull(shown(main, FragmentHeartbeatLinkDialog.class));
        FragmentCommonDialog lost = shown(live, FragmentCommonDialog.class);
        assertEquals(main.getString(R.string.dialog_heartbeat_link_state), text(lost, R.id.common_content));
        // The shared link state keeps 3 after the other screen has been told.
        assertEquals(3, HeartbeatLinkState.newInstance().getmConnectStatus());
    }

    /** J36: an export's task is polled by the ScheduleService MainActivity started, its step reaches the progress dialog; the recorder's own push finishes it the same way. */
    @Test
    public void taskProgress() {
        MainActivity main = Session.login();
        main.findViewById(R.id.maintenance_relativelayout).performClick();
        Session.waitFor(() -> main.findViewById(R.id.maintenance_left_file_data_relativeLayout) != null, 10000);
        main.findViewById(R.id.maintenance_left_file_data_relativeLayout).performClick();
        Session.waitFor(() -> Session.fragment(main, FragmentMaintenanceFileData.class) != null, 10000);
        main.findViewById(R.id.export_user_log_imageview).performClick();
        Session.waitFor(() -> !TaskManager.queryAllTaskId().isEmpty(), 10000);
        // Only one task is expected, the export just started.
        int id = TaskManager.queryAllTaskId().iterator().next();
        FragmentUpgradeLoadingDialog dialog = shown(main, FragmentUpgradeLoadingDialog.class);
        // The poller that MainActivity started at login is created here; until then no tick runs.
        poll(shadowOf(app()).getNextStartedService());
        Session.waitFor(() -> "25%".equals(text(dialog, R.id.progress_value_textview)), 10000);

        // A push of 100 finishes the task: the dialog shows it and the task leaves TaskManager.
        main.receiveEventStatusInfo(id, 100, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("100%", text(dialog, R.id.progress_value_textview));
        assertNull(TaskManager.queryProgressByTaskId(id));
    }

    /** Rule: a poll's lower progress keeps the stored one; the task-complete code (13) stops the tick with no update and no broadcast. */
    @Test
    public void pollRules() throws InterruptedException {
        Session.login();
        Intent poller = shadowOf(app()).getNextStartedService();
        // The task has not yet been polled on the recorder, so the poll reports less than the
        // stored 50.
        int ahead = recorderTask(0);
        TaskManager.addTask(new TaskEntity(ahead, 50, 0));
        poll(poller);
        Session.waitFor(() -> !progress().isEmpty(), 10000);
        // The broadcast carries the stored 50, not the lower polled value.
        assertEquals(Arrays.asList(ahead, 50, 0), Arrays.asList(progress().get(0).getTaskId(), progress().get(0).getProgress(), progress().get(0).getErrorCode()));

        // The first poller is destroyed and the broadcasts cleared, so the second half sees only
        // its own tick.
        stopServices();
        TaskManager.removeAll();
        shadowOf(app()).clearBroadcastIntents();
        // The task has already been polled four steps on the recorder, so the service's poll meets
        // the task-complete code.
        int done = recorderTask(4);
        TaskManager.addTask(new TaskEntity(done, 75, 0));
        poll(poller);
        // Reads DvrNet's private static task map. The task leaving it marks the tick as done.
        Session.waitFor(() -> !((Map<?, ?>) Session.field(DvrNet.class, "sTasks")).containsKey(done), 10000);
        // Gives a late broadcast time to arrive before asserting that none came.
        Thread.sleep(100);
        assertTrue(progress().isEmpty());
        // With no update, the stored 75 and error 0 stand.
        assertEquals(Arrays.asList(75, 0), Arrays.asList(TaskManager.queryProgressByTaskId(done).getProgress(), TaskManager.queryProgressByTaskId(done).getErrorCode()));
    }

    /** J37: the recorder's IO names (a missing NSER keeps the default), its record status push and its vehicle info push reach MyApp, where the live OSD reads them. */
    @Test
    public void sessionContext() {
        JsonObject recorder = new JsonParser().parse(Session.recorderJson()).getAsJsonObject();
        JsonArray io = new JsonArray();
        io.add(new JsonParser().parse("{\"NAME\":\"Left turn\",\"NSER\":\"L\"}"));
        io.add(new JsonParser().parse("{\"NAME\":\"Brake\"}"));
        recorder.add("io", io);
        // The expected Res 3 and St 24 below equal 1|2 (RES|REMI) and 8|16 (ST|MIT).
        recorder.add("recordStatus", new JsonParser().parse("{\"REV\":5,\"RES\":1,\"REMI\":2,\"MT\":4,\"ST\":8,\"MIT\":16}"));
        MainActivity main = Session.login(recorder.toString());
        MyApp app = MyApp.newInstance();
        Session.waitFor(() -> app.getmIOShortName().length > 0 && "L".equals(app.getmIOShortName()[0]), 10000);
        // Names are replaced by position. "Brake" has no NSER, so its short name stays the default
        // "YW".
        assertArrayEquals(new String[]{"Left turn", "Brake", "LEFT TURN", "RIGHT TURN", "STOP ARM", "BRAKES", "PRONT DOOR", "REAR DOOR"}, app.getmIOName());
        assertArrayEquals(new String[]{"L", "YW", "LT", "RT", "SA", "BK", "FD", "RD"}, app.getmIOShortName());

        // the recorder pushes its record status after the login
        Session.waitFor(() -> app.getRecordStatusEntity().getRev() == 5, 10000);
        RecordStatusEntity status = app.getRecordStatusEntity();
        assertEquals(Arrays.asList(5, 3, 4, 24), Arrays.asList(status.getRev(), status.getRes(), status.getMt(), status.getSt()));

        VehicleInfo vehicle = new VehicleInfo();
        vehicle.CN = "Other Transit";
        vehicle.VN = "TEST-0099";
        main.receiveVehicleInfo(vehicle);
        assertEquals("Other Transit", app.getCompanyName());
        assertEquals("TEST-0099", app.getVehicleNumber());
    }

    // ---- the host ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Whether an activity of this class was started (other started intents, such as the permission request, are skipped). */
    private static boolean opened(Class<?> activity) {
        // Each call consumes a started intent; later calls no longer see the ones skipped here.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the recorder still answers on the session (the stand-in refuses calls after CloseDeviceHandle). */
    private static boolean linked() {
        // GetWebPort returns 0 while the session answers.
        return new DvrNet().GetWebPort(new int[1]) == 0;
    }

    /** The task stack as getRunningTasks reports it (Robolectric keeps none of its own). */
    private static void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), activity);
        // setTasks replaces the whole list with this one entry.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Creates the ScheduleService that MainActivity started, as the system would; its first tick runs at once. */
    private void poll(Intent started) {
        assertEquals(ScheduleService.class.getName(), started.getComponent().getClassName());
        // create() runs onCreate only; onStartCommand is never called.
        services.add(Robolectric.buildService(ScheduleService.class, started).create());
    }

    /** A new export task on the recorder, polled there the given number of steps. */
    private static int recorderTask(int steps) {
        int[] id = new int[1];
        // 0 means the export started; id[0] then holds the recorder's task id.
        assertEquals(0, new ProfileImpl().exportAllUserLog(id, true, null, null));
        for (int i = 0; i < steps; i++) {
            BaseBiz.queryEventStatus(id[0], new int[1]);
        }
        return id[0];
    }

    /** The tasks sent in "taskManager" broadcasts so far. */
    private static List<TaskEntity> progress() {
        List<TaskEntity> tasks = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (TaskManager.ACTION_TASK.equals(i.getAction())) {
                // Any other extra type under INTENT_TASK would throw ClassCastException here.
                tasks.add((TaskEntity) i.getSerializableExtra(TaskManager.INTENT_TASK));
            }
        }
        return tasks;
    }

    /** Ends MainActivity's 10 s heartbeat wait at once (its sleep is interrupted) and runs the 200 ms post that follows. */
    private static void waitEnds(MainActivity main) {
        // Interrupting ends the sleep early; the wait lets the thread die before the clock moves.
        main.thread.interrupt();
        Session.waitFor(() -> !main.thread.isAlive(), 10000);
        // 200 ms of looper time runs the post that follows the wait.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Whether this screen's Wi-Fi receiver is registered. */
    private static boolean listens(Class<?> screen) {
        for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))) {
            // Only receivers declared inside the screen's class are matched.
            if (r.getClass().getEnclosingClass() == screen) {
                return true;
            }
        }
        return false;
    }

    private static void relink(MainActivity main, FragmentActivity screen, int overlay) {
        View layer = screen.findViewById(overlay);
        TextView text = screen.findViewById(R.id.loading_closing_tv);
        main.receiveHearbeatInfo(4);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(main.getString(R.string.query_ipc_list), text.getText().toString());
        main.receiveHearbeatInfo(2);
        ShadowLooper.idleMainLooper();
        // The overlay becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, layer.getVisibility());
    }

    // ---- the screen ----

    /** The showing dialog fragment of this class, or null. */
    private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles first so pending show and dismiss transactions have run.
        ShadowLooper.idleMainLooper();
        // Only the activity's top-level fragments are searched; a dialog nested in a fragment
        // returns null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        // Idles so the click's effects land before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
