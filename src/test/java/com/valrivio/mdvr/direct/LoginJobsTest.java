/*
 * Drives LoginActivity under Robolectric through each login job: the permission prompt, Wi-Fi loss
 * and return, automatic LAN search, editing the manual device list, logging in with or without a
 * saved password, and exporting or importing a model configuration file. Each test checks what the
 * user would see: toasts, list rows, dialogs, visibility, and the values the MyApp instance holds
 * after login. Session supplies the recorder JSON, starts the activity and moves it to the device
 * screen; the private helpers read rows, open the manual tab, add devices, drive the long-press
 * popup and read the saved list. Saved lists and the toast record persist between tests, so
 * resetStores clears them before each one. The hotspot cases keep a ServerSocket open on loopback
 * port 9006 while the activity looks for a recorder.
 */
package com.valrivio.mdvr.direct;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnovia.net.DvrNet;
import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;
import com.valrivio.mdvr.direct.fragment.login.FragmentLogin;
import com.valrivio.mdvr.direct.fragment.login.FragmentLoginAutoList;
import com.valrivio.mdvr.direct.fragment.login.FragmentLoginDevice2;
import com.valrivio.mdvr.direct.fragment.login.FragmentLoginManual;
import com.valrivio.mdvr.direct.fragment.login.FragmentLoginNoWifi;
import com.valrivio.mdvr.direct.util.SerializableUtil;
import com.valrivio.mdvr.direct.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valrivio.mdvr.direct.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J01-J06: connect to a recorder and log in, from LoginActivity against the stand-in recorder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginJobsTest {
    /**
     * Login with this password succeeds in every test, while "wrong" is rejected in j03.
     */
    private static final String PASSWORD = "123456";

    @Before
    public void resetStores() {
        // the app keeps these lists in static fields that outlive a test
        SharedPreferencesUtil.getInstance().putList(new ArrayList<>());
        SharedPreferencesUtil.getInstance().putWifiHistoryList(new ArrayList<>());
        // Without this reset, toast() could return a toast shown by an earlier test, because it
        // returns as soon as any toast has been recorded.
        ShadowToast.reset();
    }

    @Test
    public void j01StartAsksPermissionsShowsNoWifiThenProbesTheGateway() throws Exception {
        // Wi-Fi is turned off before the activity is built, so the automatic tab opens the
        // no-Wi-Fi screen instead of searching.
        Host.wifi(false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // This drops any activity started during setup, so the getNextStartedActivity call below
        // returns the settings intent from the dialog.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(15, request.requestCode);
        // The array is sized to the request, so every requested permission is reported as denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(15, request.requestedPermissions, denied);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.grant_permission), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work from the button click, including starting
        // the app-details settings screen.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Even after the denial the activity still reaches the login fragment; waitFor polls the
        // condition with a limit of 10000.
        waitFor(() -> Session.fragment(activity, FragmentLogin.class) != null, 10000);
        activity.findViewById(R.id.login_auto).performClick();
        waitFor(() -> Session.fragment(activity, FragmentLoginNoWifi.class) != null, 10000);
        // The WLAN settings button is hidden on the no-Wi-Fi screen.
        assertEquals(View.GONE, activity.findViewById(R.id.wlan_setting_btn).getVisibility());

        // The socket is closed once the list fragment appears, because the assertions after the
        // block only inspect views.
        try (ServerSocket recorder = listen()) {
            Host.wifi(true);
            // A connected Wi-Fi NetworkInfo in this broadcast makes the activity react as if Wi-Fi
            // had just come up.
            activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
            // hotspot mode: the Auto tab lists the one recorder at the gateway, named after the SSID
            waitFor(() -> Session.fragment(activity, FragmentLoginAutoList.class) != null, 10000);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_manual).getVisibility());
        // The single row is the SSID that Host reports.
        assertEquals(Arrays.asList(Host.SSID), rows(activity.findViewById(R.id.wifi_list_view)));
    }

    @Test
    public void j02AutoSearchListsLanRecordersAndOpensOne() {
        // Three copies of the first LAN entry are appended, but the expected list below still has
        // three rows, so the filters drop copies.
        JsonObject recorder = recorder();
        // another recorder at an address already found is left out, as is one without a company name
        addLan(recorder, "TEST-0003", "Example Transit", "192.0.2.10");
        addLan(recorder, "TEST-0004", "", "192.0.2.40");
        addLan(recorder, " ", "Example Transit", "192.0.2.50");
        LoginActivity activity = Session.start(recorder.toString());
        activity.findViewById(R.id.login_auto).performClick();
        waitFor(() -> Session.fragment(activity, FragmentLoginAutoList.class) != null, 10000);
        ListView list = activity.findViewById(R.id.wifi_list_view);
        // Rows read as company name, a hyphen and the vehicle number, and one row shows "No
        // Vehicle Name" where the vehicle number would be.
        assertEquals(Arrays.asList("Example Transit-TEST-0001", "Example Transit-TEST-0002", "Example Transit-No Vehicle Name"), rows(list));

        // refresh searches again: a new list replaces this one
        FragmentLoginAutoList first = Session.fragment(activity, FragmentLoginAutoList.class);
        activity.findViewById(R.id.refresh_btn).performClick();
        // Waiting for a different fragment instance shows that the refresh built a new list rather
        // than leaving the old one in place.
        waitFor(() -> Session.fragment(activity, FragmentLoginAutoList.class) != null
                && Session.fragment(activity, FragmentLoginAutoList.class) != first, 10000);
        FragmentLoginDevice2 device = Session.pick(activity, 1);
        // Picking row 1 opens the device screen, and its state label carries that row's name.
        assertEquals("Example Transit-TEST-0002", ((TextView) device.getView().findViewById(R.id.wifi_connect_state)).getText());
    }

    @Test
    public void j03LogInOnLanRemembersPasswordInJsonPrefs() {
        // launch returns the controller, not the activity, so the test can pause and resume the
        // activity below.
        ActivityController<LoginActivity> controller = Session.launch(Session.recorderJson());
        LoginActivity activity = controller.get();
        Session.pick(activity, 0);
        // back from the background, the login button works again
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.login_device_btn).isEnabled());
        ((EditText) activity.findViewById(R.id.device_pwd_edit)).setText("wrong");
        activity.findViewById(R.id.login_device_btn).performClick();
        assertEquals(activity.getString(R.string.username_or_password_error), toast());
        assertTrue(activity.findViewById(R.id.login_device_btn).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.keep_state_cb)).setChecked(true);
        assertNotNull(Session.login(activity, PASSWORD));
        // After a successful login the app instance holds the recorder's address, ports, channel
        // count, model, vehicle number and the password used.
        MyApp app = MyApp.newInstance();
        assertEquals("192.0.2.10", app.getIp());
        assertEquals(9006, app.getPort());
        assertEquals(80, app.getWebPort());
        assertEquals(6, app.getChannel());
        assertEquals("REC-6CH", app.getDeviceModel());
        assertEquals("TEST-0001", app.getVehicleNumber());
        assertEquals(PASSWORD, app.getPassword());

        // A fresh activity on the same recorder shows the saved password with the box still
        // checked, because the box was checked before logging in.
        LoginActivity again = Session.start();
        Session.pick(again, 0);
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.device_pwd_edit)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.keep_state_cb)).isChecked());
    }

    @Test
    public void j03LogInOnHotspotRemembersPasswordBySsid() throws Exception {
        try (ServerSocket recorder = listen()) {
            LoginActivity activity = Session.start();
            Session.pick(activity, 0);
            ((CheckBox) activity.findViewById(R.id.keep_state_cb)).setChecked(true);
            assertNotNull(Session.login(activity, PASSWORD));
            // After a hotspot login the saved address is loopback, where the socket above is
            // listening.
            assertEquals("127.0.0.1", MyApp.newInstance().getIp());

            LoginActivity again = Session.start();
            Session.pick(again, 0);
            assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.device_pwd_edit)).getText().toString());
        }
    }

    @Test
    public void j04ManualListAddEditDeleteSurvivesRestartAndLogsIn() {
        ActivityController<LoginActivity> controller = Session.launch(Session.recorderJson());
        LoginActivity activity = controller.get();
        ListView list = manual(activity);
        // Devices are listed in the order they were added.
        addDevice(activity, "Depot", "192.0.2.10", "9006", "80");
        addDevice(activity, "Yard", "192.0.2.31", "9006", "8080");
        assertEquals(Arrays.asList("Depot", "Yard"), rows(list));

        menu(list, 0, R.id.menu_edit_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The edit dialog opens filled in with the stored values of the long-pressed row.
        assertEquals("192.0.2.10", ((EditText) dialog.findViewById(R.id.manual_device_ip)).getText().toString());
        ((EditText) dialog.findViewById(R.id.manual_device_name)).setText("Depot 2");
        dialog.findViewById(R.id.manual_ok_btn).performClick();
        // Row 1 is "Yard", so after the rename and the delete only "Depot 2" remains.
        menu(list, 1, R.id.menu_delete_btn);
        assertEquals(Arrays.asList("Depot 2"), rows(list));

        // Once the activity is destroyed, the saved preference holds exactly one device, and a new
        // activity restores it.
        controller.pause().stop().destroy();
        assertEquals(1, stored().size());
        LoginActivity again = Session.start();
        ListView restored = manual(again);
        assertEquals(Arrays.asList("Depot 2"), rows(restored));

        // a row logs in; "remember password" is kept on the manual list
        restored.performItemClick(restored.getChildAt(0), 0, 0);
        waitFor(() -> Session.fragment(again, FragmentLoginDevice2.class) != null, 10000);
        ((CheckBox) again.findViewById(R.id.keep_state_cb)).setChecked(true);
        assertNotNull(Session.login(again, PASSWORD));
        // Because the box was checked, the password is saved on the manual entry itself.
        assertEquals(PASSWORD, stored().get(0).getPassword());
        LoginActivity third = Session.start();
        ListView list3 = manual(third);
        list3.performItemClick(list3.getChildAt(0), 0, 0);
        waitFor(() -> Session.fragment(third, FragmentLoginDevice2.class) != null, 10000);
        assertEquals(PASSWORD, ((EditText) third.findViewById(R.id.device_pwd_edit)).getText().toString());
    }

    @Test
    public void deviceDialogChecksEmptyFieldIpFormatAndPort() {
        LoginActivity activity = Session.start();
        ListView list = manual(activity);
        activity.findViewById(R.id.manual_add_btn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.manual_device_name);
        EditText ip = dialog.findViewById(R.id.manual_device_ip);
        EditText port = dialog.findViewById(R.id.manual_device_port);
        View ok = dialog.findViewById(R.id.manual_ok_btn);

        // Each OK click stops at the first failing field and puts the error on that field.
        ok.performClick();
        assertEquals(activity.getString(R.string.required), String.valueOf(name.getError()));
        name.setText("Depot");
        // The last part of the address, 256, is beyond 255, which gives the IP format error.
        ip.setText("192.0.2.256");
        ok.performClick();
        assertEquals(activity.getString(R.string.ip_format_error), String.valueOf(ip.getError()));
        ip.setText("192.0.2.10");
        // The port contains a letter o instead of a zero, so it is not a number.
        port.setText("90o6");
        ok.performClick();
        assertEquals(activity.getString(R.string.nan), String.valueOf(port.getError()));
        // While any field fails, the dialog stays open and nothing is added to the list.
        assertTrue(dialog.isShowing());
        assertEquals(0, list.getAdapter().getCount());
        port.setText("9006");
        // The web port is left empty here, yet the entry is still added.
        ok.performClick();
        assertNull(ip.getError());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void j05CloneWritesModelFileAndRefusesSomeModels() throws Exception {
        LoginActivity activity = Session.start();
        Session.pick(activity, 0);
        ((EditText) activity.findViewById(R.id.device_pwd_edit)).setText(PASSWORD);
        activity.findViewById(R.id.btn_clone_config).performClick();
        // The progress layout shows while the export runs and is hidden again by the time the
        // success toast appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(activity.getString(R.string.export_success), toast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        // The export is written to the app's external files directory under the model name, and
        // its JSON equals the recorder's "config" member.
        File file = new File(activity.getExternalFilesDir(null), "REC-6CH");
        assertEquals(recorder().get("config"), parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));

        JsonObject refused = recorder();
        // For the other activity, the model is changed to REC-25 with mtype 25; that model is
        // refused and no file is created for it.
        refused.addProperty("type", "REC-25");
        refused.addProperty("mtype", 25);
        LoginActivity other = Session.start(refused.toString());
        Session.pick(other, 0);
        ((EditText) other.findViewById(R.id.device_pwd_edit)).setText(PASSWORD);
        // This clears the earlier export toast so that toast() returns the refusal message.
        ShadowToast.reset();
        other.findViewById(R.id.btn_clone_config).performClick();
        assertEquals(other.getString(R.string.founction_not_support), toast());
        assertFalse(new File(other.getExternalFilesDir(null), "REC-25").exists());
    }

    @Test
    public void j06ApplyImportsTheModelFile() throws Exception {
        LoginActivity activity = Session.start();
        Session.pick(activity, 0);
        ((EditText) activity.findViewById(R.id.device_pwd_edit)).setText(PASSWORD);
        activity.findViewById(R.id.btn_apply_config).performClick();
        // With no model file present, apply reports that the configuration does not exist.
        assertEquals(activity.getString(R.string.configuration_not_exist), toast());
        // a model file the recorder cannot read: apply reports the failure
        File unreadable = new File(activity.getExternalFilesDir(null), "REC-6CH");
        // A directory with the model name exists but cannot be read as a file, and apply reports
        // the no-response error.
        assertTrue(unreadable.mkdir());
        ShadowToast.reset();
        activity.findViewById(R.id.btn_apply_config).performClick();
        assertEquals(activity.getString(R.string.error_code_no_response), toast());
        // The directory is removed so that the write below can create a real file at that path.
        assertTrue(unreadable.delete());

        JsonObject config = parse("{\"MDVR\":{\"RIP\":{\"RM\":1,\"PRE\":20,\"DLY\":60}}}");
        Files.write(new File(activity.getExternalFilesDir(null), "REC-6CH").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        ShadowToast.reset();
        activity.findViewById(R.id.btn_apply_config).performClick();
        assertEquals(activity.getString(R.string.apply_success), toast());
        // read the recorder's configuration back through the stand-in
        DvrNet recorder = new DvrNet();
        // A separate DvrNet handle logs in as admin to read back what apply sent to the recorder.
        recorder.GetDeviceHandle("192.0.2.10", 9006, "admin", PASSWORD, null);
        byte[] buf = new byte[4096];
        // The query names the same keys as the applied config, with zero values; GetConfig returns
        // 0 and fills the buffer.
        assertEquals(0, recorder.GetConfig("{\"MDVR\":{\"RIP\":{\"RM\":0,\"PRE\":0,\"DLY\":0}}}", buf, (long) buf.length, 0L));
        recorder.CloseDeviceHandle();
        // trim drops the unused NUL bytes at the end of the 4096-byte buffer, because String.trim
        // removes every character at or below a space.
        assertEquals(config, parse(new String(buf, StandardCharsets.UTF_8).trim()));
    }

    private static ServerSocket listen() throws Exception {
        // Binds loopback port 9006 with a backlog of 50; this throws if another socket already
        // holds the port.
        return new ServerSocket(9006, 50, InetAddress.getByName("127.0.0.1"));
    }

    private static JsonObject recorder() {
        // Parses again on every call, so each caller gets its own object to change.
        return parse(Session.recorderJson());
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /** Appends a copy of the first LAN recorder with another vehicle, company name and address. */
    private static void addLan(JsonObject recorder, String carNum, String company, String address) {
        // Copying through the JSON text leaves the first entry unchanged when the copy's fields
        // are overwritten.
        JsonObject copy = parse(recorder.getAsJsonArray("lan").get(0).toString());
        copy.addProperty("CarNum", carNum);
        copy.addProperty("companyName", company);
        // The address is nested inside the wiredNetwork object, not stored at the top level of the
        // entry.
        copy.getAsJsonObject("wiredNetwork").addProperty("Address", address);
        recorder.getAsJsonArray("lan").add(copy);
    }

    private static String toast() {
        // Waits until any toast has been recorded and then returns the latest one, so callers
        // reset ShadowToast before the action under test.
        waitFor(() -> ShadowToast.shownToastCount() > 0, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row names as the list's adapter shows them. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView builds each row fresh from the adapter, including
            // rows that are not laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_login_device_name)).getText().toString());
        }
        return names;
    }

    private static ListView manual(LoginActivity activity) {
        activity.findViewById(R.id.login_manual).performClick();
        // Callers get the manual list only after the manual fragment exists, since the list view
        // belongs to that fragment.
        waitFor(() -> Session.fragment(activity, FragmentLoginManual.class) != null, 10000);
        return activity.findViewById(R.id.manual_list_view);
    }

    private static void addDevice(LoginActivity activity, String name, String ip, String port, String webPort) {
        activity.findViewById(R.id.manual_add_btn).performClick();
        // Idling lets the dialog show before it is looked up; the second idle processes the OK
        // click before the caller checks the list.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.manual_device_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.manual_device_ip)).setText(ip);
        ((EditText) dialog.findViewById(R.id.manual_device_port)).setText(port);
        ((EditText) dialog.findViewById(R.id.manual_device_web_port)).setText(webPort);
        dialog.findViewById(R.id.manual_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a row and clicks a button of the popup menu it opens. */
    private static void menu(ListView list, int row, int button) {
        // getChildAt only returns views that are laid out, so this waits until the row exists as a
        // child.
        waitFor(() -> list.getChildCount() > row, 10000);
        // The listener is called directly, with the row index passed as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        // The popup is found through the application shadow's latest popup window, not through the
        // list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The manual list as saved in the app's preferences. */
    private static List<LoginDeviceEntity> stored() {
        try {
            // An empty string is the default when nothing has been saved; any parse failure is
            // rethrown unchecked, so callers need no throws clause.
            return SerializableUtil.string2List(SharedPreferencesUtil.getInstance().getSharedPref()
                    .getString(SharedPreferencesUtil.KEY_DEVICELIST, ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
