/*
 * Robolectric tests that log in to a recorder described by JSON, work MainActivity's Maintenance
 * tab as a user would, and check both what the screens show and the command strings the
 * RecordingDvrNet shadow appends to its calls list. Each user step goes through a helper. Click
 * asserts the view is enabled and idles the main looper, confirm presses OK on the latest common
 * dialog, waitResult polls the progress dialog, and last searches the whole fragment tree. Static
 * state the tests would otherwise share is reset before each test: maintenance fragment state,
 * TaskManager tasks, recorded calls and the IPC refusal code. The storage poll is stopped after
 * each test.
 */
package com.valrivio.mdvr.direct;

import android.arch.lifecycle.LiveData;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnovia.net.DvrNet;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.entity.IPCUpgradeEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.fragment.FragmentHeartbeatLinkDialog;
import com.valrivio.mdvr.direct.fragment.maintenance.DebugSetupViewModel;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentConfirmPasswordDialog;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentDatePickerDialog;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentIPCUpgradeDialog;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentMaintenanceFileData;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentMaintenanceStorage;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentUpgradeLoadingDialog;
import com.valrivio.mdvr.direct.timepicker.view.DatePicker2;
import com.valrivio.mdvr.direct.timepicker.view.TimePicker;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J29–J35 from the Maintenance tab, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = RecordingDvrNet.class,
        instrumentedPackages = "com.ixnovia.net")
public class MaintenanceJobsTest {
    /**
     * The activity from the latest login. It stays null in tests that call business classes
     * directly, which is why the teardown checks it.
     */
    private MainActivity main;

    /**
     * Runs before each test so that commands, tasks and a forced IPC refusal left by an earlier
     * test are not seen by the next one. The refusal code goes back to 0 after a test has set it
     * to -1.
     */
    @Before
    public void reset() {
        FragmentMaintenanceStorage.restoreInitState();
        FragmentMaintenanceFileData.restoreInitState();
        TaskManager.removeAll();
        RecordingDvrNet.calls.clear();
        RecordingDvrNet.ipcUpgradeRefusal = 0;
    }

    /**
     * Stops the storage screen's timer when one is shown. Without a login there is no fragment
     * manager to search, so a null main skips the lookup.
     */
    @After
    public void stopPolls() {
        FragmentMaintenanceStorage storage = main == null ? null : last(FragmentMaintenanceStorage.class);
        if (storage != null) {
            storage.stopTimer();
        }
    }

    // ---- jobs ----

    @Test
    public void firmwareVersionShownAndUpgradeRunsToTheEnd() {
        // The version line is the localized label, two spaces, then the recorder's firmware
        // string; the wait covers the read that fills it in.
        open(Session.recorderJson(), R.id.maintenance_left_firmware_relativeLayout);
        TextView version = main.findViewById(R.id.maintenance_firmware_version_textview);
        waitFor(() -> (main.getString(R.string.maintenance_current_version) + "  M20240101").equals(version.getText().toString()));

        click(main.findViewById(R.id.maintenance_firmware_version_upgrade_imageview));
        confirm();
        // SetUpload answered 0: the recorder installs the upgrade and restarts; its heartbeat comes back as status 2
        waitResult(R.string.error_code_success, R.color.execute_success);
        // One upgrade sends exactly one command, and open cleared the login traffic, so the list
        // holds only that command.
        assertEquals(Arrays.asList("SetUpload 4"), RecordingDvrNet.calls);
        click(view(last(FragmentUpgradeLoadingDialog.class), R.id.back_to_login_button));
        // Switching to another item and back rebuilds the firmware detail so it reads the version
        // again. The wait first checks that the new text view exists, because it may not be there
        // yet.
        item(R.id.maintenance_left_config_relativeLayout);
        item(R.id.maintenance_left_firmware_relativeLayout);
        waitFor(() -> main.findViewById(R.id.maintenance_firmware_version_textview) != null
                && (main.getString(R.string.maintenance_current_version) + "  M20240401").equals(text(main.findViewById(R.id.maintenance_firmware_version_textview))));
    }

    @Test
    public void ipcUpgradeListsCamerasAndUpgradesTheCheckedOne() {
        open(Session.recorderJson(), R.id.maintenance_left_firmware_relativeLayout);
        click(main.findViewById(R.id.maintenance_ipc_version_upgrade_imageview));
        FragmentIPCUpgradeDialog dialog = last(FragmentIPCUpgradeDialog.class);
        ListView list = (ListView) view(dialog, R.id.ipc_listview);
        // The camera list fills in after a query, so the test waits for both rows before reading
        // them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("IPC-2.1.0", row(list, 0, R.id.item_ipc_upgrade_version));
        assertEquals("IPC-2.0.7", row(list, 1, R.id.item_ipc_upgrade_version));
        // The second camera's check box is disabled, so that camera cannot be picked for upgrade.
        assertFalse(list.getChildAt(1).findViewById(R.id.ipc_upgrade_cb).isEnabled());

        // With nothing checked, OK only shows a toast; the command list checked later shows that
        // nothing was sent.
        click(view(dialog, R.id.ok_btn));
        assertEquals(main.getString(R.string.please_select_channel), ShadowToast.getTextOfLatestToast());

        // "all" checks only the upgradable camera
        click(view(dialog, R.id.ipc_upgrade_ch_cb_all));
        // The entities behind the rows hold the checked flag and, once the upgrade starts, a task
        // id other than 0.
        IPCUpgradeEntity rear = (IPCUpgradeEntity) list.getAdapter().getItem(0);
        assertTrue(rear.isChecked());
        assertFalse(((IPCUpgradeEntity) list.getAdapter().getItem(1)).isChecked());
        click(view(dialog, R.id.ok_btn));
        confirm();
        waitFor(() -> rear.getTaskId() != 0);
        // Only the checked camera is sent, as a single command.
        assertEquals(Arrays.asList("UpgradeIPCHost 16 1 3"), RecordingDvrNet.calls);
        waitFor(() -> main.getString(R.string.error_code_success).equals(row(list, 0, R.id.item_ipc_upgrade_description)));
        // The unchecked row gets no result text.
        assertEquals("", row(list, 1, R.id.item_ipc_upgrade_description));

        // a refused command ends the upgrade at once, with the refusal on its row
        View loading = view(dialog, R.id.loading_layout);
        // The second run starts only after the first has hidden its loading layout.
        waitFor(() -> loading.getVisibility() == View.GONE);
        // With the refusal code set to -1, the shadow refuses the next IPC upgrade. The row then
        // reads the no-response text, and the loading layout hides again.
        RecordingDvrNet.ipcUpgradeRefusal = -1;
        click(view(dialog, R.id.ok_btn));
        confirm();
        waitFor(() -> main.getString(R.string.error_code_no_response).equals(row(list, 0, R.id.item_ipc_upgrade_description))
                && loading.getVisibility() == View.GONE);
    }

    /** The debug dialog's read of the recorder's configuration posts the reply alone, not the unused end of its buffer. */
    @Test
    @SuppressWarnings("unchecked")
    public void debugConfigReadPostsTheReplyAlone() {
        main = Session.login();
        DebugSetupViewModel model = new DebugSetupViewModel(main.getApplication());
        // A one-slot array lets the observer lambda store the posted value.
        String[] reply = new String[1];
        ((LiveData<String>) Session.field(model, "livedata_getDebugConfig")).observe(main, value -> reply[0] = value);
        model.getConfig();
        // Delivers the value posted to the main thread before it is checked.
        ShadowLooper.idleMainLooper();
        // A reply that began with the JSON object but carried buffer padding after it would fail
        // the endsWith check.
        assertTrue(reply[0].startsWith("{\"MDVR\":{") && reply[0].endsWith("}"));
    }

    @Test
    public void configurationExportAndImportRunToTheEnd() {
        open(Session.recorderJson(), R.id.maintenance_left_config_relativeLayout);
        click(main.findViewById(R.id.config_export_configuration_file_imageview));
        confirm();
        // A confirmed export runs to 100 % with the success text and colour.
        waitResult(R.string.error_code_success, R.color.execute_success);
        click(view(last(FragmentUpgradeLoadingDialog.class), R.id.back_to_login_button));
        // The back button closes the progress dialog entirely.
        assertNull(last(FragmentUpgradeLoadingDialog.class));

        click(main.findViewById(R.id.config_import_configuration_file_imageview));
        confirm();
        waitResult(R.string.error_code_success, R.color.execute_success);
        // The export's range is the current day from 000000 to 235959 in yyyyMMddHHmmss form, so
        // the expected string is built from today's date.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // FSV 1: the new file system's configuration code
        assertEquals(Arrays.asList("SetDownload 2 " + today + "000000 " + today + "235959", "SetUpload 1"), RecordingDvrNet.calls);
    }

    @Test
    public void factoryDefaultsNeedTheLoginPassword() {
        open(Session.recorderJson(), R.id.maintenance_left_config_relativeLayout);
        // Sets the pre-record value through the SDK directly, so the test can tell whether a
        // restore reached the recorder.
        IBaseBiz.mDvrNet.SetConfig("{\"MDVR\":{\"RIP\":{\"PRE\":99}}}", null, 0L, 0L);
        click(main.findViewById(R.id.config_restore_default_set_imageview));
        FragmentConfirmPasswordDialog dialog = last(FragmentConfirmPasswordDialog.class);
        ((EditText) view(dialog, R.id.restore_pwd_edit)).setText("654321");
        click(view(dialog, R.id.common_ok_btn));
        assertEquals(main.getString(R.string.password_error), ((TextView) view(dialog, R.id.common_error_info)).getText().toString());
        assertTrue(dialog.isAdded());
        assertEquals(99, preRecordSeconds());

        ((EditText) view(dialog, R.id.restore_pwd_edit)).setText("123456");
        click(view(dialog, R.id.common_ok_btn));
        waitResult(R.string.error_code_success, R.color.execute_success);
        assertFalse(dialog.isAdded());
        assertEquals(10, preRecordSeconds());
    }

    @Test
    public void rebootShowsSuccessAndItsOkLogsOut() {
        open(Session.recorderJson(), R.id.maintenance_left_config_relativeLayout);
        click(main.findViewById(R.id.config_reboot_dvr_imageview));
        confirm();
        // Success is reported in a FragmentHeartbeatLinkDialog rather than in the progress dialog.
        waitFor(() -> last(FragmentHeartbeatLinkDialog.class) != null);
        FragmentHeartbeatLinkDialog done = last(FragmentHeartbeatLinkDialog.class);
        assertEquals(main.getString(R.string.reboot_dvr_success_message), text(view(done, R.id.common_content)));
        click(view(done, R.id.common_ok_btn));
        // Its OK finishes MainActivity and starts LoginActivity.
        waitFor(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsExportByReversedRangeOrAllAndCanBeCancelled() {
        open(Session.recorderJson(), R.id.maintenance_left_file_data_relativeLayout);
        // Position 1 is "by time"; the date fields then take the default text colour.
        range(1, R.color.text_default_color);
        // The start is picked on day 21 and the end on day 20, so the start comes after the end.
        pickDate(R.id.maintenance_start_date_et, 21);
        pickDate(R.id.maintenance_end_date_et, 20);
        // The end time field opens the same picker with its TimePicker shown; here it is set to
        // 08:30:00.
        click(main.findViewById(R.id.maintenance_end_time_et));
        FragmentDatePickerDialog picker = last(FragmentDatePickerDialog.class);
        TimePicker time = (TimePicker) view(picker, R.id.timePicker);
        assertEquals(View.VISIBLE, time.getVisibility());
        time.setCurrentHour(8);
        time.setCurrentMinute(30);
        time.setCurrentSecond(0);
        click(view(picker, R.id.ok_btn));
        // The date field shows the picked date as MM/dd/yyyy.
        assertEquals("05/21/2024", text(main.findViewById(R.id.maintenance_start_date_et)));
        assertEquals("08:30:00", text(main.findViewById(R.id.maintenance_end_time_et)));

        // the start was picked after the end: the range goes out earlier-first
        export(R.id.export_alarm_log_imageview);
        // Position 0 is "all". The date fields dim to half transparent, and the exports below send
        // their one-key commands without a range.
        range(0, R.color.text_half_transparent);
        export(R.id.export_black_box_file_imageview);
        export(R.id.export_alarm_log_debug);
        // The end field's date with 08:30:00 leads, and the start field's date with its time
        // 00:00:00 follows, because the earlier instant goes first.
        assertEquals(Arrays.asList("SetDownload e 20240520083000 20240521000000", "OnekeyDownload 10", "OnekeyDownload 7"), RecordingDvrNet.calls);

        // The user-log export is started but not played to 100 %, so its task stays open.
        click(main.findViewById(R.id.export_user_log_imageview));
        waitFor(() -> TaskManager.queryAllTaskId().size() == 1);
        int task = TaskManager.queryAllTaskId().iterator().next();
        // Index 3 is the fourth command, after the three exports above.
        assertEquals("OnekeyDownload f", RecordingDvrNet.calls.get(3));
        // Pressing back while the task runs cancels it. TaskManager drops the task, and querying
        // its status then returns -1.
        click(view(last(FragmentUpgradeLoadingDialog.class), R.id.back_to_login_button));
        waitFor(() -> last(FragmentUpgradeLoadingDialog.class) == null);
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
        assertEquals(-1, BaseBiz.queryEventStatus(task, new int[1]));
    }

    @Test
    public void storageShowsMediaAndFormatsTheSdCard() {
        open(Session.recorderJson(), R.id.maintenance_left_storage_relativeLayout);
        TextView sd = main.findViewById(R.id.storage_sd_size_textview);
        TextView usb = main.findViewById(R.id.storage_usb_size_textview);
        // Each size reads free/total; the wait covers the first storage poll.
        waitFor(() -> "20.5GB/61.4GB".equals(text(sd)));
        assertEquals("30.0GB/32.0GB", text(usb));
        // With no hard disk, the line shows the not-exist text and its format button is disabled.
        assertEquals(main.getString(R.string.not_exist), text(main.findViewById(R.id.storage_hdd_size_textview)));
        assertFalse(main.findViewById(R.id.storage_hdd_formatting_button).isEnabled());
        assertTrue(main.findViewById(R.id.storage_usb_formatting_button).isEnabled());

        click(main.findViewById(R.id.storage_sd_formatting_button)); // enabled: the card is present
        confirm();
        // the app waits 20 s before it sends the format
        waitResult(R.string.error_code_success, R.color.execute_success, 40000);
        // After formatting, the card's free space equals its total, shown by a later poll within
        // 10 s; the USB line is unchanged.
        waitFor(() -> "61.4GB/61.4GB".equals(text(sd)), 10000);
        assertEquals("30.0GB/32.0GB", text(usb));
    }

    @Test
    public void installerModeDisablesRestoreDefaultsAndSdUsbFormatting() {
        // The recorder gets this type and level, plus an extra storage entry of type 0 with free 1
        // and total 2 in unit 4.
        JsonObject json = new JsonParser().parse(Session.recorderJson()).getAsJsonObject();
        json.addProperty("type", "SD-300");
        json.addProperty("level", 4);
        json.getAsJsonArray("storage").add(new JsonParser().parse(
                "{\"type\": 0, \"index\": 2, \"position\": 1, \"status\": 1, \"total\": 2, \"free\": 1, \"unit\": 4}"));
        open(json.toString(), R.id.maintenance_left_config_relativeLayout);
        // With this type and level, restore defaults is disabled while reboot stays available.
        assertFalse(main.findViewById(R.id.config_restore_default_set_imageview).isEnabled());
        assertTrue(main.findViewById(R.id.config_reboot_dvr_imageview).isEnabled());

        item(R.id.maintenance_left_storage_relativeLayout);
        // The added entry is shown on the hard disk line as 1.0TB/2.0TB and its format button is
        // enabled. The SD and USB format buttons are disabled even though the SD card is present.
        waitFor(() -> "1.0TB/2.0TB".equals(text(main.findViewById(R.id.storage_hdd_size_textview))));
        assertEquals("20.5GB/61.4GB", text(main.findViewById(R.id.storage_sd_size_textview)));
        assertTrue(main.findViewById(R.id.storage_hdd_formatting_button).isEnabled());
        assertFalse(main.findViewById(R.id.storage_sd_formatting_button).isEnabled());
        assertFalse(main.findViewById(R.id.storage_usb_formatting_button).isEnabled());
    }

    // ---- rules and error paths ----

    @Test
    public void exportCodesFollowTheFileSystemAndTheRange() {
        // ProfileImpl is driven directly, without the UI, so each command it builds lands in the
        // shadow's list in call order; the id array is passed but not checked.
        IProfilebiz profile = new ProfileImpl();
        int[] id = new int[1];
        // For each file-system setting, all=true gives the one-key form and all=false gives the
        // ranged form, with "S" and "E" passed through unchanged. Config export, import and
        // upgrade follow.
        for (boolean newFileSystem : new boolean[]{false, true}) {
            MyApp.newInstance().setNewFileSystem(newFileSystem);
            for (boolean all : new boolean[]{true, false}) {
                profile.exportAllAlarmLog(id, all, "S", "E");
                profile.exportAllUserLog(id, all, "S", "E");
                profile.exportBlackBoxFile(id, all, 0, "S", "E", false);
                profile.exportAllDebugLog(id, all, "S", "E");
            }
            profile.exportParamsConfigFile(id);
            profile.importParamsConfigFile(id);
            profile.upgradeVersion(id);
        }
        // In both settings, config export uses today's whole day as its range; only its code
        // differs.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date()), range = " " + day + "000000 " + day + "235959";
        // The export codes differ between the two file systems, while import (SetUpload 1) and
        // upgrade (SetUpload 4) send the same code in both.
        assertEquals(Arrays.asList(
                "OnekeyDownload 4", "OnekeyDownload 40", "OnekeyDownload c1e", "OnekeyDownload 10000",
                "SetDownload 4 S E", "SetDownload 40 S E", "SetDownload c1e S E", "SetDownload 10000 S E",
                "SetDownload 20" + range, "SetUpload 1", "SetUpload 4",
                "OnekeyDownload e", "OnekeyDownload f", "OnekeyDownload 10", "OnekeyDownload 7",
                "SetDownload e S E", "SetDownload f S E", "SetDownload 10 S E", "SetDownload 7 S E",
                "SetDownload 2" + range, "SetUpload 1", "SetUpload 4"), RecordingDvrNet.calls);
    }

    @Test
    public void storageSizesAreConvertedPerUnit() {
        // Four storage entries in three units, plus one with status 0, to check the conversion and
        // which line each entry is shown on.
        JsonObject json = new JsonParser().parse(Session.recorderJson()).getAsJsonObject();
        json.add("storage", new JsonParser().parse("["
                + "{\"type\": 0, \"index\": 0, \"position\": 1, \"status\": 1, \"total\": 2.5, \"free\": 0.75, \"unit\": 4},"
                + "{\"type\": 2, \"index\": 1, \"position\": 0, \"status\": 1, \"total\": 1999.96, \"free\": 950, \"unit\": 2},"
                + "{\"type\": 2, \"index\": 2, \"position\": 1, \"status\": 1, \"total\": 1250000, \"free\": 125000, \"unit\": 1},"
                + "{\"type\": 1, \"index\": 3, \"position\": 1, \"status\": 0, \"total\": 0, \"free\": 0, \"unit\": 0}]"));
        open(json.toString(), R.id.maintenance_left_storage_relativeLayout);
        // Unit 4 is shown in TB and drops to GB below 1: total 2.5 reads 2.5TB, and free 0.75
        // reads 750.0GB.
        waitFor(() -> "750.0GB/2.5TB".equals(text(main.findViewById(R.id.storage_hdd_size_textview))));
        // Unit 2 is shown in MB and moves to GB from 1000, with one decimal: total 1999.96 / 1000
        // = 1.99996 reads 2.0GB, and free 950 reads 950.0MB.
        assertEquals("950.0MB/2.0GB", text(main.findViewById(R.id.storage_sd_size_textview)));
        // an SD card at position 1 is shown as USB, an empty flash slot after it does not hide it; 1.25 rounds half up
        assertEquals("125.0MB/1.3GB", text(main.findViewById(R.id.storage_usb_size_textview)));
        // This entry is in unit 1: 1250000 / 1000 / 1000 gives 1.25 GB, and 125000 gives 125.0MB.
        // Its format button is enabled.
        assertTrue(main.findViewById(R.id.storage_usb_formatting_button).isEnabled());
    }

    @Test
    public void recorderGoneShowsNoVersionAndFailures() {
        // Logs in, then loads the recorder JSON through DvrNet again. From then on the firmware
        // line shows the no-value text, and both upgrade and reboot fail.
        main = Session.login();
        DvrNet.loadRecorder(Session.recorderJson());
        click(main.findViewById(R.id.maintenance_relativelayout));
        waitFor(() -> main.findViewById(R.id.maintenance_firmware_version_textview) != null
                && main.getString(R.string.no_value).equals(text(main.findViewById(R.id.maintenance_firmware_version_textview))));
        click(main.findViewById(R.id.maintenance_firmware_version_upgrade_imageview));
        confirm();
        // A failure shows the no-response text in the failure colour, and waitResult skips the 100
        // % check for it.
        waitResult(R.string.error_code_no_response, R.color.execute_failed);
        click(view(last(FragmentUpgradeLoadingDialog.class), R.id.back_to_login_button));

        item(R.id.maintenance_left_config_relativeLayout);
        click(main.findViewById(R.id.config_reboot_dvr_imageview));
        confirm();
        // A failed reboot is reported in a common dialog, not in the heartbeat dialog used for
        // success.
        waitFor(() -> last(FragmentCommonDialog.class) != null && last(FragmentCommonDialog.class).getDialog() != null
                && main.getString(R.string.reboot_dvr_failed_message).equals(text(view(last(FragmentCommonDialog.class), R.id.common_content))));
    }

    // ---- helpers ----

    /** Logs in to a recorder with this state, opens the Maintenance tab and the given item. */
    private void open(String recorderJson, int itemId) {
        // Clearing calls after login keeps the login's own commands out of each test's expected
        // list.
        main = Session.login(recorderJson);
        RecordingDvrNet.calls.clear();
        click(main.findViewById(R.id.maintenance_relativelayout));
        // The firmware item's presence shows that the tab's left menu is built.
        waitFor(() -> main.findViewById(R.id.maintenance_left_firmware_relativeLayout) != null);
        item(itemId);
    }

    /**
     * Opens a left-menu item and waits until the detail container holds its content.
     */
    private void item(int itemId) {
        click(main.findViewById(itemId));
        waitFor(() -> main.findViewById(R.id.maintenance_detail) != null && ((android.view.ViewGroup) main.findViewById(R.id.maintenance_detail)).getChildCount() > 0);
    }

    /** Picks "all" (0) or "by time" (1); the date fields take the colour that shows it. */
    private void range(int position, int colorId) {
        ((Spinner) main.findViewById(R.id.maintenance_filedata_export_time_spinner)).setSelection(position);
        // The colour change shows that the spinner's listener has run.
        EditText start = main.findViewById(R.id.maintenance_start_date_et);
        waitFor(() -> start.getCurrentTextColor() == main.getResources().getColor(colorId));
    }

    /** Clicks an export, plays its progress to 100 % and closes the dialog. */
    private void export(int buttonId) {
        // An export registers one task in TaskManager.
        click(main.findViewById(buttonId));
        waitFor(() -> TaskManager.queryAllTaskId().size() == 1);
        // Plays the recorder's progress events for that task until it reports 100 %.
        push(TaskManager.queryAllTaskId().iterator().next());
        waitResult(R.string.error_code_success, R.color.execute_success);
        // A finished task is removed from TaskManager.
        assertTrue(TaskManager.queryAllTaskId().isEmpty());
        click(view(last(FragmentUpgradeLoadingDialog.class), R.id.back_to_login_button));
        assertNull(last(FragmentUpgradeLoadingDialog.class));
    }

    private void pickDate(int fieldId, int day) {
        click(main.findViewById(fieldId));
        FragmentDatePickerDialog picker = last(FragmentDatePickerDialog.class);
        DatePicker2 date = (DatePicker2) view(picker, R.id.datePicker2);
        // The month is 1-based here: 5 makes the field read 05.
        date.setCurrentYear(2024);
        date.setCurrentMonth(5);
        date.setCurrentDay(day);
        click(view(picker, R.id.ok_btn));
        assertNull(last(FragmentDatePickerDialog.class));
    }

    /** OK in the confirmation dialog now shown. */
    private void confirm() {
        // The dialog's window must exist, not only the fragment, before its button can be found.
        waitFor(() -> last(FragmentCommonDialog.class) != null && last(FragmentCommonDialog.class).getDialog() != null);
        click(view(last(FragmentCommonDialog.class), R.id.common_ok_btn));
    }

    /** Waits until the progress dialog shows 100 % (or, on failure, this text) in this colour. */
    private void waitResult(int textId, int colorId) {
        // Uses a default timeout of 10 s.
        waitResult(textId, colorId, 10000);
    }

    private void waitResult(int textId, int colorId, long timeoutMs) {
        // Polls for the progress dialog showing the expected text. The fragment can be found
        // before its dialog window exists, hence the getDialog check.
        waitFor(() -> {
            FragmentUpgradeLoadingDialog d = last(FragmentUpgradeLoadingDialog.class);
            return d != null && d.getDialog() != null
                    && main.getString(textId).equals(text(view(d, R.id.upgrade_tip_info_textview)));
        }, timeoutMs);
        FragmentUpgradeLoadingDialog d = last(FragmentUpgradeLoadingDialog.class);
        // Only a success ends at 100 %, so the percentage is checked only for the success colour.
        if (colorId == R.color.execute_success) {
            assertEquals("100%", text(view(d, R.id.progress_value_textview)));
        }
        assertEquals(main.getResources().getColor(colorId), ((TextView) view(d, R.id.upgrade_tip_info_textview)).getCurrentTextColor());
    }

    /** The recorder's event pushes for this task (as the SDK sends them to MainActivity) until it reports 100 %. */
    private void push(int taskId) {
        // queryEventStatus returns 0 while the task runs and fills progress[0]. Each value is
        // handed to MainActivity as the SDK callback would hand it, and the loop stops once the
        // status is no longer 0.
        int[] progress = new int[1];
        while (BaseBiz.queryEventStatus(taskId, progress) == 0) {
            main.receiveEventStatusInfo(taskId, progress[0], 0);
            ShadowLooper.idleMainLooper();
        }
    }

    private int preRecordSeconds() {
        // GetConfig writes the reply into the start of a new array whose unused part stays zero.
        // String.trim strips those trailing NUL characters, since they fall below the space
        // character, before Gson parses the reply.
        byte[] buf = new byte[4096];
        IBaseBiz.mDvrNet.GetConfig("{\"MDVR\":{\"RIP\":{\"PRE\":\"?\"}}}", buf, (long) buf.length, 0L);
        String reply = new String(buf).trim();
        return new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("MDVR").getAsJsonObject("RIP").get("PRE").getAsInt();
    }

    /** Text of a view in a shown row of the list; null while the row is not laid out. */
    private static String row(ListView list, int position, int id) {
        // getChildAt counts from the first visible row, so positions match adapter positions only
        // while the list is scrolled to the top.
        View row = list.getChildAt(position);
        return row == null ? null : text(row.findViewById(id));
    }

    private static View view(DialogFragment dialog, int id) {
        // Works only while the dialog is shown; getDialog() is null before that, and the call then
        // throws.
        return dialog.getDialog().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A user's click: only on an enabled view. */
    private void click(View view) {
        // A failure here means the screen did not offer the action.
        assertTrue(view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Uses a default timeout of 10 s.
     */
    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) {
        Session.waitFor(condition, timeoutMs, 10);
    }

    /** The last shown fragment of this class, dialogs included, anywhere in MainActivity. */
    private <T extends Fragment> T last(Class<T> type) {
        return last(main.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T last(List<Fragment> fragments, Class<T> type) {
        // Searches depth-first over the fragments and their children, skipping fragments not added
        // along with their children. A match further on or deeper replaces an earlier one, so the
        // result is the last match in that order.
        T found = null;
        for (Fragment f : fragments) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
            T child = last(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                found = child;
            }
        }
        return found;
    }
}
