package com.valrivio.mdvr.direct;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentDatePickerDialog;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlaybackAlarm;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlaybackCalendar;
import com.valrivio.mdvr.direct.timeline.ChannelGridLayout;
import com.valrivio.mdvr.direct.timeline.FragmentBackupOptionDialog;
import com.valrivio.mdvr.direct.timeline.FragmentExportProgressDialog;
import com.valrivio.mdvr.direct.timeline.NotifyManager;
import com.valrivio.mdvr.direct.timepicker.view.TimePicker;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.view.ControlSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J21-J23 (back up a clip or an alarm event to the recorder's USB medium, in the background) and the
 * checks they rest on. The stand-in's 20 May 2024 recordings are moved to today, where the calendar opens:
 * channels 1-4 08:00-09:00 on main (128000 B/s) and sub (32000 B/s), an alarm on channel 1 08:30-08:32,
 * black-box samples at 08:30:00-02.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BackupJobsTest {
    /**
     * Fixed once per class load in yyyyMMdd form, the form recorder() substitutes for 20240520.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private MainActivity main;

    @Before
    public void reset() {
        // These statics outlive a test in the same JVM, so every test starts from cleared tasks,
        // dialogs and notifications.
        TaskManager.removeAll();
        PlaybackPreviewActivity.restoreInitState();
        FragmentPlaybackAlarm.restoreInitState();
        NotifyManager.removeAllNotify();
    }

    /** J21: clip mode, span by the start field and the timeline handle, size and USB space, OK; close stops it, a second one runs to the end. */
    @Test
    public void backUpAClip() {
        // Status 5 with free space. Status 0 with 0 free shows the medium missing (see
        // backupWithoutUsbMedium).
        PlaybackPreviewActivity play = openDay(recorder(5, 30000000000L));
        play.findViewById(R.id.playback_controller_save_imageview).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.playback_controller_backup_relativelayout).getVisibility());
        // The span becomes 08:10:00 to 08:20:00, i.e. 600 s: 4 x 600 x 160000 B = 384,000,000 B,
        // shown as 384.0MB.
        pickTime(play, R.id.playback_controller_start_time_et, 8, 10, 0);
        // The end handle starts at 09:00, i.e. 32400 s of the day, and is dragged to 30000 s
        // (08:20).
        drag(play.findViewById(R.id.playback_controller_timeline), 9 * 3600, 8 * 3600 + 20 * 60);
        assertEquals("08:20:00", text(play.getWindow().getDecorView(), R.id.playback_controller_end_time_et));

        View backup = play.findViewById(R.id.playback_controller_backup_imageview);
        Dialog options = openOptions(play, backup);
        assertEquals("08:10:00", text(options, R.id.start_time_textview));
        // 4 channels x 600 s x (128000 + 32000) B/s; the USB medium's free/total space
        assertEquals("384.0MB", text(options, R.id.file_size_textview));
        assertEquals("30.0GB/32.0GB", text(options, R.id.usb_state));
        options.findViewById(R.id.timestamp_btn_ok).performClick();
        Dialog progress = progressDialog(play);
        int task = onlyTask();
        // A single poll after the start reads 25%.
        push(task);
        assertEquals("25%", text(progress, R.id.progress_desc_textview));
        // Close must remove the task locally and on the recorder. Afterwards queryEventStatus
        // gives -1 for that id.
        progress.findViewById(R.id.timestamp_btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
        assertEquals(-1, BaseBiz.queryEventStatus(task, new int[1]));

        // A second backup from the same button shows that the closed one left nothing blocking it.
        openOptions(play, backup).findViewById(R.id.timestamp_btn_ok).performClick();
        progress = progressDialog(play);
        pushAll();
        assertEquals("100%", text(progress, R.id.progress_desc_textview));
        assertEquals(play.getString(R.string.error_code_success), text(progress, R.id.export_tip_textview));
    }

    /** J22: the alarm list's backup button wants a selected row, then backs up that event (video, then its black box) to the end. */
    @Test
    public void backUpAnAlarmEvent() {
        ListView list = alarmList();
        View backup = main.findViewById(R.id.playback_alarm_backup_imageview);
        backup.performClick();
        assertEquals(main.getString(R.string.playback_alarm_toast_selected_save), ShadowToast.getTextOfLatestToast());

        // Row 0 is selected the way a tap would select it: its adapter view, position 0, id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog options = openOptions(main, backup);
        assertEquals("08:30:00", text(options, R.id.start_time_textview));
        assertEquals("08:32:00", text(options, R.id.end_time_textview));
        // (4 channels + the alarm recording) x 120 s x 160000 B/s, plus the black-box samples
        assertEquals("96.0MB", text(options, R.id.file_size_textview));
        options.findViewById(R.id.timestamp_btn_ok).performClick();
        Dialog progress = progressDialog(main);
        pushAll();
        assertEquals("100%", text(progress, R.id.progress_desc_textview));
        assertEquals(main.getString(R.string.error_code_success), text(progress, R.id.export_tip_textview));
    }

    /** J22: Close on a running alarm backup stops the recorder's task and frees the page; a late push of that task is ignored. */
    @Test
    public void closeAnAlarmBackup() {
        ListView list = alarmList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        openOptions(main, main.findViewById(R.id.playback_alarm_backup_imageview)).findViewById(R.id.timestamp_btn_ok).performClick();
        Dialog progress = progressDialog(main);
        // Exactly one task exists here; the black-box task of a pool export only follows the video
        // task.
        int task = onlyTask();
        push(task);
        progress.findViewById(R.id.timestamp_btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
        assertFalse(MyApp.newInstance().isHasBackupTask());
        assertEquals(-1, BaseBiz.queryEventStatus(task, new int[1]));
        // This is called directly because push() skips a task the recorder answers with -1. The
        // test only requires that the late value is ignored without error.
        main.receiveEventStatusInfo(task, 50, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * J23: the progress dialog's OK moves the backup into the notification, which follows the progress and
     * whose cancel stops the task. The dialog creates that button hidden, so the test clicks it directly.
     */
    @Test
    public void backupInTheBackground() {
        PlaybackPreviewActivity play = openDay(recorder(5, 30000000000L));
        play.findViewById(R.id.playback_controller_save_imageview).performClick();
        pickTime(play, R.id.playback_controller_end_time_et, 8, 20, 0);
        openOptions(play, play.findViewById(R.id.playback_controller_backup_imageview))
                .findViewById(R.id.timestamp_btn_ok).performClick();
        int task = onlyTask();
        // OK on the progress dialog sends the backup to the background instead of stopping it.
        progressDialog(play).findViewById(R.id.timestamp_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shown(play.getSupportFragmentManager(), FragmentExportProgressDialog.class));
        assertTrue(MyApp.newInstance().isHasBackupTask());
        NotificationManager notifications = (NotificationManager) play.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two polls at 25% each give 50%.
        push(task);
        push(task);
        assertEquals("50%", text(notification(notifications, task), R.id.notify_progress));

        // The cancel reaches the app asynchronously, so the test waits instead of idling once.
        notification(notifications, task).findViewById(R.id.notify_cancel).performClick();
        Session.waitFor(() -> !MyApp.newInstance().isHasBackupTask(), 10000);
        assertEquals(-1, BaseBiz.queryEventStatus(task, new int[1]));
        assertNull(shadowOf(notifications).getNotification(task));
    }

    /** The code's checks, each with its message: a backup running, a span without recording, too little USB space, size 0. */
    @Test
    public void backupChecks() {
        // 1000000000 free shows as 1.0GB, too little for the 2.3GB export below.
        PlaybackPreviewActivity play = openDay(recorder(5, 1000000000L));
        // Index 3 is channel 4; deselecting it for playback must not drop it from the AVI check
        // below.
        View channel4 = ((ViewGroup) play.findViewById(R.id.playback_controller_channels_contianer)).getChildAt(3);
        channel4.performClick();
        assertFalse(channel4.isSelected());
        play.findViewById(R.id.playback_controller_save_imageview).performClick();
        View backup = play.findViewById(R.id.playback_controller_backup_imageview);
        // The flag alone blocks the button. It is cleared so the later steps reach the dialog.
        MyApp.newInstance().setHasBackupTask(true);
        backup.performClick();
        assertEquals(play.getString(R.string.backup_task_has), ShadowToast.getTextOfLatestToast());
        MyApp.newInstance().setHasBackupTask(false);

        // the day's recordings, 08:00-09:00: pool (video + black box), 2.3 GB, does not fit 1 GB
        Dialog options = openOptions(play, backup);
        assertEquals("2.3GB", text(options, R.id.file_size_textview));
        assertEquals("1.0GB/32.0GB", text(options, R.id.usb_state));
        options.findViewById(R.id.timestamp_btn_ok).performClick();
        assertEquals(play.getString(R.string.NO_ENOUGH_HDD), ShadowToast.getTextOfLatestToast());

        // AVI: the dialog checks every channel with recordings (channel 4 too, though playback left it out)
        // and sizes those (+10%); with no stream the size is 0
        options.findViewById(R.id.avi_data_btn).performClick();
        // Each format or stream switch queries the size again, so every switch is awaited.
        awaitSize(options);
        ChannelGridLayout channels = options.findViewById(R.id.backup_channel_container);
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) channels.getChildAt(i)).isChecked());
        }
        assertEquals("2.6GB", text(options, R.id.file_size_textview));
        options.findViewById(R.id.main_stream_btn).performClick();
        awaitSize(options);
        assertEquals("511.1MB", text(options, R.id.file_size_textview));
        options.findViewById(R.id.sub_stream_btn).performClick();
        awaitSize(options);
        assertEquals("0.0B", text(options, R.id.file_size_textview));
        options.findViewById(R.id.timestamp_btn_ok).performClick();
        // The message is compared as literal English text, not a resource.
        assertEquals("The size of the export file is 0!", ShadowToast.getTextOfLatestToast());
        // The dialog is closed so the next backup click opens a fresh one.
        options.findViewById(R.id.timestamp_btn_cancel).performClick();
        ShadowLooper.idleMainLooper();

        // A span starting at 10:00 lies after the day's recordings, which end at 09:00.
        pickTime(play, R.id.playback_controller_start_time_et, 10, 0, 0);
        backup.performClick();
        assertEquals(play.getString(R.string.no_video_data), ShadowToast.getTextOfLatestToast());
        // No refused path may leave a task behind.
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
    }

    /** The check that needs a recorder without a USB medium: the dialog shows it missing and OK refuses. */
    @Test
    public void backupWithoutUsbMedium() {
        // Status 0 with no free space: the dialog shows the medium as missing.
        PlaybackPreviewActivity play = openDay(recorder(0, 0));
        play.findViewById(R.id.playback_controller_save_imageview).performClick();
        Dialog options = openOptions(play, play.findViewById(R.id.playback_controller_backup_imageview));
        assertEquals(play.getString(R.string.no_exist), text(options, R.id.usb_state));
        options.findViewById(R.id.timestamp_btn_ok).performClick();
        assertEquals("Storage media does not exist!", ShadowToast.getTextOfLatestToast());
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
    }

    /** The USB medium's free space counts in the unit it is reported in: 30 GB takes the day's 2.3 GB pool export. */
    @Test
    public void backupSpaceInTheMediumsUnit() {
        JsonObject recorder = new JsonParser().parse(recorder(5, 30)).getAsJsonObject();
        // The second storage entry is used as the USB medium here, whereas recorder() finds it by
        // type 1.
        JsonObject usb = recorder.getAsJsonArray("storage").get(1).getAsJsonObject();
        // With unit 3, free 30 and total 32 show the same "30.0GB/32.0GB" as the byte counts. The
        // task that starts proves the check compares in the medium's unit.
        usb.addProperty("total", 32);
        usb.addProperty("unit", 3);
        PlaybackPreviewActivity play = openDay(recorder.toString());
        play.findViewById(R.id.playback_controller_save_imageview).performClick();
        Dialog options = openOptions(play, play.findViewById(R.id.playback_controller_backup_imageview));
        assertEquals("30.0GB/32.0GB", text(options, R.id.usb_state));
        options.findViewById(R.id.timestamp_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, TaskManager.queryAllTaskId().size());
    }

    /** stubs/recorder.json with 20 May 2024 moved to today and its USB medium given this status and free space. */
    private static String recorder(int usbStatus, long usbFree) {
        // Every occurrence of the date is replaced, which moves recordings, the alarm and the
        // black-box samples to today together.
        JsonObject recorder = new JsonParser().parse(Session.recorderJson().replace("20240520", TODAY)).getAsJsonObject();
        for (JsonElement medium : recorder.getAsJsonArray("storage")) {
            // Only type 1 entries get the status and free space; the other media keep their
            // values.
            if (medium.getAsJsonObject().get("type").getAsInt() == 1) {
                medium.getAsJsonObject().addProperty("status", usbStatus);
                medium.getAsJsonObject().addProperty("free", usbFree);
            }
        }
        return recorder.toString();
    }

    /** Logs in, opens the Playback tab and today's calendar cell; returns PlaybackPreviewActivity once its clip span is set. */
    private PlaybackPreviewActivity openDay(String recorder) {
        main = Session.login(recorder);
        main.findViewById(R.id.playback_relativelayout).performClick();
        // The calendar marks days with recordings after its query, so the test polls for today's
        // cell.
        Session.waitFor(() -> todayCell() != null, 10000);
        todayCell().performClick();
        // The cell click only records the started intent, so the test builds
        // PlaybackPreviewActivity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PlaybackPreviewActivity play = Robolectric.buildActivity(PlaybackPreviewActivity.class, intent).setup().get();
        // the clip span starts as the day's recordings, 08:00:00-09:00:00
        Session.waitFor(() -> "09:00:00".equals(text(play.getWindow().getDecorView(), R.id.playback_controller_end_time_et)), 10000);
        return play;
    }

    /** Logs in, opens the Playback tab's alarm list and waits for its rows. */
    private ListView alarmList() {
        main = Session.login(recorder(5, 30000000000L));
        main.findViewById(R.id.playback_relativelayout).performClick();
        Session.waitFor(() -> todayCell() != null, 10000);
        main.findViewById(R.id.playback_left_alarm_relativeLayout).performClick();
        Session.waitFor(() -> Session.fragment(main, FragmentPlaybackAlarm.class) != null, 10000);
        ListView list = Session.fragment(main, FragmentPlaybackAlarm.class).getView().findViewById(R.id.playback_alarm_listview);
        Session.waitFor(() -> list.getCount() > 0, 10000);
        return list;
    }

    /** Today's calendar cell once it is marked as having recordings, else null. */
    private Button todayCell() {
        FragmentPlaybackCalendar calendar = Session.fragment(main, FragmentPlaybackCalendar.class);
        if (calendar == null) {
            return null;
        }
        List<View> views = new ArrayList<>();
        views.add(calendar.getView());
        // The cell text has no leading zero: a TODAY of "20240507" gives "7".
        String day = String.valueOf(Integer.parseInt(TODAY.substring(6)));
        // Breadth-first search over a list that grows while it is walked; an index loop is used
        // because a for-each loop would throw ConcurrentModificationException.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            } else if (v instanceof Button && Boolean.TRUE.equals(v.getTag()) && day.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
        }
        return null;
    }

    /** Opens the time picker of this field, turns it to h:m:s and confirms. */
    private static void pickTime(FragmentActivity activity, int field, int h, int m, int s) {
        activity.findViewById(field).performClick();
        // The picker is shown through a fragment transaction, which runs only when the main looper
        // is idled.
        ShadowLooper.idleMainLooper();
        Dialog picker = shown(activity.getSupportFragmentManager(), FragmentDatePickerDialog.class).getDialog();
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setCurrentHour(h);
        time.setCurrentMinute(m);
        time.setCurrentSecond(s);
        picker.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Drags the clip handle at time `from` (seconds of day) to `to`. */
    private static void drag(ControlSlider slider, int from, int to) {
        // All three events share the down time t. The x values come from the slider's own timeToX,
        // so the test does not depend on its scale.
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.timeToX(from), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.timeToX(to), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.timeToX(to), y, 0));
        // Idling lets the slider's posted update reach the end-time field.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a backup button and returns the backup dialog once its size query (6 s in the app) is done. */
    private static Dialog openOptions(FragmentActivity activity, View backup) {
        backup.performClick();
        ShadowLooper.idleMainLooper();
        // Found through nested fragment managers, since the alarm list's dialog may belong to a
        // child fragment.
        Dialog options = shown(activity.getSupportFragmentManager(), FragmentBackupOptionDialog.class).getDialog();
        awaitSize(options);
        return options;
    }

    private static void awaitSize(Dialog options) {
        View querying = options.findViewById(R.id.query_file_size_progressbar);
        // The progress bar goes GONE when the size query finishes; the wait lasts at most 10 s.
        Session.waitFor(() -> querying.getVisibility() == View.GONE, 10000);
    }

    private static Dialog progressDialog(FragmentActivity activity) {
        // The progress dialog appears only after OK's fragment transaction runs.
        ShadowLooper.idleMainLooper();
        return shown(activity.getSupportFragmentManager(), FragmentExportProgressDialog.class).getDialog();
    }

    /** A shown dialog fragment of this class, searched through nested fragment managers; null if none. */
    private static <T extends DialogFragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // The support library's fragment list can hold null entries.
            if (f == null || !f.isAdded()) {
                continue;
            }
            // The dialog must be showing, so a dismissed instance still held by the manager is not
            // returned.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
            T child = shown(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static int onlyTask() {
        assertEquals(1, TaskManager.queryAllTaskId().size());
        return TaskManager.queryAllTaskId().iterator().next();
    }

    /** One GetEventStatus poll of the task, handed to the app the way the SDK pushes it; false once the recorder reports no progress. */
    private boolean push(int task) {
        int[] progress = new int[1];
        // A non-zero answer, such as -1 for an ended or closed task, means no progress to hand on.
        if (BaseBiz.queryEventStatus(task, progress) != 0) {
            return false;
        }
        // The third argument is always 0 here.
        main.receiveEventStatusInfo(task, progress[0], 0);
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Pushes the tasks in TaskManager until none is left (a pool export adds its black-box task after the video). */
    private void pushAll() {
        // Capped at 20 rounds, so a task that never finishes fails the assertion instead of
        // looping forever.
        for (int n = 0; n < 20 && !TaskManager.queryAllTaskId().isEmpty(); n++) {
            // The list is copied because a push can remove a finished task or add the black-box
            // task.
            for (int task : new ArrayList<>(TaskManager.queryAllTaskId())) {
                push(task);
            }
        }
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
    }

    /** The posted notification's view. */
    private static View notification(NotificationManager notifications, int task) {
        // apply() inflates a new view from the RemoteViews on each call, so a view taken before a
        // push would not show later progress.
        return shadowOf(notifications).getNotification(task).contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
