/*
 * Drives the recorder settings screen from login onward under Robolectric. Each test builds a
 * recorder description as JSON from Session.recorderJson, logs in with it, and fires the WebView's
 * page-finished callback by hand. It then clicks, types, drags or picks spinner items on the
 * setup, info, picture-adjust, motion and IPC-binding views. Results are checked through the last
 * URL the WebView loaded, which holds the JavaScript calls sent to the page, and by reading
 * settings back from a fresh DvrNet or VideoParamsImpl. Work that finishes later is awaited by
 * polling with waitFor and by advancing the main looper, so most actions are followed by a wait
 * before the asserts.
 */
package com.valrivio.mdvr.direct;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnovia.net.DvrNet;
import com.valrivio.mdvr.direct.biz.IVideoParamsBiz;
import com.valrivio.mdvr.direct.biz.VideoParamsImpl;
import com.valrivio.mdvr.direct.entity.IPCEntity;
import com.valrivio.mdvr.direct.fragment.preferences.FragmentPreferences;
import com.valrivio.mdvr.direct.fragment.preferences.FragmentPreferencesMotion;
import com.valrivio.mdvr.direct.fragment.preferences.FragmentVideoAdjustPreview;
import com.valrivio.mdvr.direct.fragment.preferences.FragmentVideoMotion;
import com.valrivio.mdvr.direct.util.IPCManager;
import com.valrivio.mdvr.direct.video.preview.fragment.FragmentVideoView;
import com.valrivio.mdvr.direct.video.view.VideoView;
import com.valrivio.mdvr.direct.view.IPCVideoLayout;
import com.valrivio.mdvr.direct.view.IPCVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J24-J28 (the recorder's settings) from the main screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsJobsTest {
    /**
     * Motion grid with every cell set: 49 full bytes give 392 cells, and the low four bits of the
     * last byte give 4 more, 396 in all. The high nibble of the last byte stays zero.
     */
    private static final String ALL = repeat("FF", 49) + "0F";
    /**
     * Set by open(); every screen, page and bridge helper below assumes open ran first.
     */
    private MainActivity main;
    private WebView web;

    @Test
    public void setupPagesLoadThroughConfigAndSaveOnLeaving() {
        open(recorder(r -> {
            // Only webPort carries a nonzero port once each LAN entry's nWebPort is zeroed, and
            // the asserted login URL uses 8080.
            r.addProperty("webPort", 8080);
            r.getAsJsonArray("lan").forEach(d -> d.getAsJsonObject().addProperty("nWebPort", 0));
        }));
        assertEquals("http://192.0.2.10:8080/logincheck.rsp?username=admin&userpwd=123456"
                + "&url=/WAP/yunweibao_left.rsp&language=en", url());
        assertNotNull(shadowOf(web).getJavascriptInterface("WebSocketFactory"));
        assertTrue(bridge() instanceof FragmentPreferences.WebAppInterface);

        pageFinished();
        // The first setup page is sent to the page as a JavaScript call only after onPageFinished.
        // The progress bar stays visible until the bridge reports SUCCESS.
        waitFor(() -> "javascript:Config.loadWebPageToPad(\"/setup/setupSystemId.rsp\")".equals(url()), 10000);
        assertEquals(View.VISIBLE, view(R.id.main_progressBar).getVisibility());
        bridge().setLoadingPageState("SUCCESS", "");
        assertEquals(View.GONE, view(R.id.main_progressBar).getVisibility());

        view(R.id.preferences_left_time_relativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:Config.loadWebPageToPad(\"/setup/setupSystemTime.rsp\")", url());

        // Clicking the maintenance item leaves the setup section, so the page is told to save
        // rather than load another setup page.
        view(R.id.maintenance_relativelayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:Config.liveConfigSaveParam()", url());
    }

    @Test
    public void installerModeAndModelGateTheSetupItems() {
        open(recorder(r -> {
            // With this type, level and model, the test expects only the ID item enabled, the
            // debug, SD and cellular sections hidden, and the installer status shown.
            r.addProperty("type", "SD-300");
            r.addProperty("level", 4);
            r.addProperty("mtype", 18);
            r.addProperty("stype", 16);
        }));
        assertTrue(view(R.id.preferences_left_id_relativeLayout).isEnabled());
        for (int id : new int[] {R.id.preferences_left_time_relativeLayout, R.id.preferences_left_startup_relativeLayout,
                R.id.preferences_left_alerts_relativeLayout, R.id.preferences_left_password_relativeLayout,
                R.id.preferences_left_camera_relativeLayout, R.id.preferences_left_alarm_relativeLayout,
                R.id.preferences_left_sd_relativeLayout, R.id.preferences_left_substreamax_relativeLayout,
                R.id.preferences_left_videoadjust_relativeLayout, R.id.preferences_left_motion_relativeLayout,
                R.id.preferences_left_osd_relativeLayout, R.id.preferences_left_speed_relativeLayout,
                R.id.preferences_left_inputs_relativeLayout, R.id.preferences_left_accel_relativeLayout,
                R.id.preferences_left_gps_relativeLayout, R.id.preferences_left_wanlan_relativeLayout,
                R.id.preferences_left_server_relativeLayout, R.id.preferences_left_wifi_relativeLayout,
                R.id.preferences_left_cellular_relativeLayout, R.id.preferences_left_gateway_relativeLayout,
                R.id.preferences_left_debug_relativeLayout}) {
            // The resource entry name is the failure message, so a failing assert names the item
            // that stayed enabled.
            assertFalse(main.getResources().getResourceEntryName(id), view(id).isEnabled());
        }
        assertEquals(View.GONE, view(R.id.preferences_left_debug_relativeLayout_parent).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_preference_sd).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_preference_cellular).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.profile_left_installer_status_relativeLayout).getVisibility());
    }

    @Test
    public void infoPagesLoadThroughInfoAndBindTheAppVersion() {
        open(Session.recorderJson());
        pageFinished();
        view(R.id.profile_relativelayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(R.id.preferences_info_item_scrollview).getVisibility());
        assertEquals("javascript:Info.loadWebPageToPad(\"/info/infoCamera.rsp\")", url());

        view(R.id.profile_left_versions_relativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:Info.loadWebPageToPad(\"/info/infoVersion.rsp\")", url());
        // Advancing the looper three seconds lets the app-version call that follows the versions
        // page run before the URL is checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("javascript:Info.bindAppVersion(\"" + bridge().getAppVersion() + "\")", url());
    }

    @Test
    public void pictureAdjustReadsWritesResetsAndFollowsTheChannel() {
        openAdjust();
        assertPicture(40, 30, 20, 10);
        FragmentVideoView preview = Session.fragment(main, FragmentVideoView.class);
        // Waits until channel 0's preview plays and some tile under the container has a frame, so
        // the touch below lands on a running screen.
        waitFor(() -> preview.getPreviewBizImplArray()[0].isPlaying() && showsFrames(view(R.id.preview_container)), 10000);

        SeekBar brightness = (SeekBar) view(R.id.brightness_seekbar);
        // A tap three quarters along the bar, sent as down, move and up at one point. The new
        // progress only has to exceed the read value 40, and it must then reach the recorder as
        // luminance.
        touch(brightness, brightness.getWidth() * 3 / 4, brightness.getHeight() / 2, brightness.getWidth() * 3 / 4, brightness.getHeight() / 2);
        int set = brightness.getProgress();
        assertTrue(set > 40);
        waitFor(() -> quality(0).get(IVideoParamsBiz.LUMINANCE) == set, 10000);
        assertQuality(0, set, 30, 20, 10);

        ((Spinner) view(R.id.preferences_adjust_channel_spinner)).setSelection(1);
        // Choosing CAM2 reloads the fields from channel 1's values: 55, 50, 48, 52. This test
        // edits only channel 0, so these come from the base recorder JSON.
        waitFor(() -> text(R.id.brightness_edittext).equals("55"), 10000);
        assertEquals("CAM2", text(R.id.preferences_adjust_channel_textview));
        assertPicture(55, 50, 48, 52);
        waitFor(() -> preview.getPreviewBizImplArray()[1].isPlaying(), 10000);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        view(R.id.reset_video_params).performClick();
        // Reset writes 31, 27, 31, 31 (and sharpness 40) to the selected channel only. Channel 0
        // keeps the value set by the tap.
        assertPicture(31, 27, 31, 31);
        waitFor(() -> quality(1).get(IVideoParamsBiz.LUMINANCE) == 31, 10000);
        assertQuality(1, 31, 27, 31, 31);
        assertEquals(40, (int) quality(1).get(IVideoParamsBiz.ACUTACE));
        assertQuality(0, set, 30, 20, 10);
    }

    @Test
    public void typedPictureValuesAreClampedTo0To63() {
        openAdjust();
        EditText brightness = (EditText) view(R.id.brightness_edittext);
        brightness.setText("99");
        // Typed text is rewritten in place: 99 clamps to 63, "07" loses its leading zero, and
        // empty becomes 0. Each cleaned value is what reaches the recorder.
        assertEquals("63", brightness.getText().toString());
        waitFor(() -> quality(0).get(IVideoParamsBiz.LUMINANCE) == 63, 10000);
        brightness.setText("07");
        assertEquals("7", brightness.getText().toString());
        waitFor(() -> quality(0).get(IVideoParamsBiz.LUMINANCE) == 7, 10000);
        brightness.setText("");
        assertEquals("0", brightness.getText().toString());
        waitFor(() -> quality(0).get(IVideoParamsBiz.LUMINANCE) == 0, 10000);
        assertQuality(0, 0, 30, 20, 10);
    }

    @Test
    public void motionDetectionReadsAndSetsEachChannel() {
        openMotion(recorder(r -> {
            // Six channels, with mask 1 so only CAM1 is on, and grid 0F0F. Channel 0 is then given
            // EN 1, S 3, MAN 2, TM 2 and the full grid. S 3 and TM 2 each map to spinner position
            // 2, as asserted below.
            channels(r, 6, 1, "0F0F");
            motion(r, 0, 1, 3, 2, 2, ALL);
        }));
        FragmentVideoMotion grid = Session.fragment(main, FragmentVideoMotion.class);
        assertTrue(checked(R.id.preferences_motion_detect_checkbox));
        assertTrue(checked(R.id.preferences_motion_alarm_checkbox));
        assertPositions(2, 2, 2);
        // Cells 0 and 395 are the first and last cells of the full grid.
        assertTrue(grid.mMDArray[0] && grid.mMDArray[395]);
        waitFor(() -> grid.VideoBlt != null, 10000);

        selectChannel(1);
        assertFalse(checked(R.id.preferences_motion_detect_checkbox));
        assertFalse(checked(R.id.preferences_motion_alarm_checkbox));
        // Channel 1 keeps the defaults from channels(): code 1 maps to sensitivity position 3, and
        // area 0 and trigger 0 map to 0. Every grid byte is 0F, so cells 0-3 of each byte are set;
        // cell 3 is set and cell 4 is clear.
        assertPositions(3, 0, 0);
        assertTrue(grid.mMDArray[3] && !grid.mMDArray[4]);
        assertFalse(view(R.id.preferences_motion_alarm_checkbox).isEnabled());
        assertEquals(0.4f, view(R.id.preferences_motion_sensitivity_spinner).getAlpha(), 0.001);

        view(R.id.preferences_motion_detect_checkbox).performClick();
        // Turning detection on for CAM2 adds bit 1 to the mask: 1 | 2 = 3.
        waitFor(() -> motionAlarm() == 3, 10000);
        assertTrue(view(R.id.preferences_motion_alarm_checkbox).isEnabled());
        view(R.id.preferences_motion_alarm_checkbox).performClick();
        waitFor(() -> motion(1).get("EN").getAsInt() == 1, 10000);
        select(R.id.preferences_motion_sensitivity_spinner, 0);
        // Sensitivity position 0 sends code 7. Trigger position 3 below sends bit 1 << 2 = 4.
        waitFor(() -> motion(1).get("S").getAsInt() == 7, 10000);
        select(R.id.preferences_motion_area_spinner, 3);
        waitFor(() -> motion(1).get("MAN").getAsInt() == 3, 10000);
        select(R.id.preferences_motion_trigger_spinner, 3);
        waitFor(() -> motion(1).get("TM").getAsInt() == 4, 10000);

        // a drag over cells 4-5 of rows 0-1 selects them (cells 26, 27 already are)
        float w = grid.mSurfaceView.getWidth() / 22f, h = grid.mSurfaceView.getHeight() / 15f;
        // Cells 4 and 5 are bits 4 and 5 of byte 0, turning 0F into 3F. Cells 26 and 27 are bits 2
        // and 3 of byte 3, which its 0F already has.
        touch(grid.mSurfaceView, 4.5f * w, 0.5f * h, 5.5f * w, 1.5f * h);
        waitFor(() -> motion(1).get("R").getAsString().equals("3F" + repeat("0F", 49)), 10000);
        settle();
        assertTrue(grid.mMDArray[5]);
        view(R.id.preferences_motion_clear_imageview).performClick();
        // Clearing sends 50 zero bytes.
        waitFor(() -> motion(1).get("R").getAsString().equals(repeat("00", 50)), 10000);
        settle();

        view(R.id.preferences_motion_detect_checkbox).performClick();
        // Turning detection off removes bit 1 again, leaving 1, and writes EN 0 to the channel.
        waitFor(() -> motionAlarm() == 1, 10000);
        waitFor(() -> motion(1).get("EN").getAsInt() == 0, 10000);
        assertFalse(view(R.id.preferences_motion_alarm_checkbox).isEnabled());
    }

    @Test
    public void ipcBindingOpensTheSwitchAndHandsTheOrderBackToThePage() {
        open(recorder(r -> channels(r, 6, 0, "00")));
        // The two IPC entries arrive with channel 5 first, but the stored list comes back with
        // channel 4 first.
        bridge().setIPCData("", "[{\"ORIGINALCHANNEL\":5,\"CURRENTCHANNEL\":5},{\"ORIGINALCHANNEL\":4,\"CURRENTCHANNEL\":4}]");
        List<IPCEntity> ipcs = IPCManager.queryAll();
        assertEquals(2, ipcs.size());
        assertEquals(4, ipcs.get(0).getOriginalChannel());

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IPCSwitchActivity.class.getName(), started.intent.getComponent().getClassName());
        // The switch screen is opened for result with the lowest original channel, 4, as its first
        // channel.
        assertEquals(4, started.intent.getIntExtra(IPCSwitchActivity.FIRST_CHANNEL, -1));
        IPCSwitchActivity ipcSwitch = Robolectric.buildActivity(IPCSwitchActivity.class, started.intent).setup().get();
        IPCVideoLayout tiles = ipcSwitch.findViewById(R.id.videoLayout);
        assertEquals(2, tiles.getChildCount());
        assertEquals(5, ((IPCVideoView) tiles.getChildAt(1)).getmChannel());
        waitFor(() -> showsFrames(tiles.getChildAt(0)) && showsFrames(tiles.getChildAt(1)), 10000);

        ipcSwitch.findViewById(R.id.ipc_bind_ok_btn).performClick();
        assertTrue(ipcSwitch.isFinishing());
        assertEquals(0, shadowOf(ipcSwitch).getResultCode());
        // The result is handed to main by hand, because the switch activity was built separately
        // from main.
        shadowOf(main).receiveResult(started.intent, shadowOf(ipcSwitch).getResultCode(), shadowOf(ipcSwitch).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The page receives the entries in channel order, each with the IP and port of its IPC
        // added.
        assertEquals("javascript:remote.receiveDataFromPad(0,[{\"ORIGINALCHANNEL\":4,\"CURRENTCHANNEL\":4,"
                + "\"IP\":\"192.168.200.9\",\"PORT\":9006},{\"ORIGINALCHANNEL\":5,\"CURRENTCHANNEL\":5,"
                + "\"IP\":\"192.168.200.10\",\"PORT\":9006}])", url());
    }

    // ---- rules ----

    @Test
    public void motionGridHexIsLowBitFirstOver396Cells() {
        FragmentVideoMotion grid = new FragmentVideoMotion();
        String[] sent = new String[1];
        grid.setmParentFragment(new FragmentPreferencesMotion() {
            @Override
            public void setMotionParams(String p) {
                sent[0] = p;
            }
        });
        // Hex is read a byte at a time, low bit first. 01 sets cell 0, and 80 sets cell 15 (bit 7
        // of byte 1). FF in the last byte sets only cells 392-395.
        grid.setParseMotionParams("01" + "80" + repeat("00", 47) + "FF");
        assertTrue(grid.mMDArray[0]);
        assertFalse(grid.mMDArray[1] || grid.mMDArray[7] || grid.mMDArray[8]);
        assertTrue(grid.mMDArray[15] && grid.mMDArray[392] && grid.mMDArray[395]);
        grid.setMotionParams();
        // Written back, the last byte keeps only its low nibble: FF becomes 0F, since 396 cells
        // end after bit 3 of byte 49.
        assertEquals("0180" + repeat("00", 47) + "0F", sent[0]);
        grid.clearWholeArea();
        assertEquals(repeat("00", 50), sent[0]);
    }

    @Test
    public void sensitivityAndTriggerCodesMapToSpinnerPositions() {
        // Expected mapping: codes 7, 5, 3, 1, 0 go to positions 0-4, and trigger bit 1 << (p - 1)
        // goes to position p. The loop checks channels 1-5 only. Trigger 6 is expected at 2, the
        // position of its lowest bit 2, and 256 is expected to fall back to 0.
        int[] codes = {7, 5, 3, 1, 0, 7}, triggers = {0, 1, 4, 128, 6, 256};
        int[] sensitivity = {0, 1, 2, 3, 4, 0}, trigger = {0, 1, 3, 8, 2, 0};
        openMotion(recorder(r -> {
            channels(r, 6, 0, "00");
            for (int ch = 0; ch < 6; ch++) {
                motion(r, ch, 0, codes[ch], 0, triggers[ch], repeat("00", 50));
            }
        }));
        for (int ch = 1; ch < 6; ch++) {
            selectChannel(ch);
            assertEquals("sensitivity of CAM" + (ch + 1), sensitivity[ch], position(R.id.preferences_motion_sensitivity_spinner));
            assertEquals("trigger of CAM" + (ch + 1), trigger[ch], position(R.id.preferences_motion_trigger_spinner));
        }
        // CAM6 is still selected from the loop, so the writes below go to channel 5.
        view(R.id.preferences_motion_detect_checkbox).performClick();
        // Positions run downward so each pick differs from the previous one; Spinner only reports
        // a change of position. Channel 5 starts at position 0 for both spinners.
        for (int p = 4; p >= 0; p--) {
            select(R.id.preferences_motion_sensitivity_spinner, p);
            int code = codes[p];
            waitFor(() -> motion(5).get("S").getAsInt() == code, 10000);
        }
        for (int p = 8; p >= 0; p--) {
            select(R.id.preferences_motion_trigger_spinner, p);
            // Position p sends bit p - 1; for example, p 8 sends 128, and position 0 sends no
            // bits.
            int bits = p == 0 ? 0 : 1 << (p - 1);
            waitFor(() -> motion(5).get("TM").getAsInt() == bits, 10000);
        }
    }

    @Test
    public void copyReachesTheChosenChannelsAndFollowsTheDetectState() {
        // CAM2 has detection off; CAM1 and CAM3 have it on
        openMotion(recorder(r -> {
            // Mask 5 is binary 101: CAM1 and CAM3 are on, and CAM2 is off even though its own
            // settings hold EN 1.
            channels(r, 6, 5, "00");
            motion(r, 1, 1, 5, 1, 1, repeat("AA", 50));
        }));
        selectChannel(1);
        JsonObject source = motion(1);
        // Copying to channel 0 also copies CAM2's off state into the mask, so 5 becomes 4. Copying
        // to channels 4-5 leaves 4, and copying to channels 2-3 clears bit 2, leaving 0.
        copy(3);  // "1"
        waitFor(() -> motion(0).equals(source), 10000);
        assertEquals(4, motionAlarm());
        copy(2);  // "IPC CH5-6"
        waitFor(() -> motion(4).equals(source) && motion(5).equals(source), 10000);
        assertEquals(4, motionAlarm());
        // Channel 2 is unchanged, so the previous copy touched only channels 4 and 5.
        assertFalse(motion(2).equals(source));
        copy(1);  // "Analog CH1-4"
        waitFor(() -> motion(2).equals(source) && motion(3).equals(source), 10000);
        assertEquals(0, motionAlarm());
    }

    /** A channel chosen while the page's first, slower read still runs: that read ends last, and a copy still sends the chosen channel. */
    @Test
    public void copyAfterAChannelChosenDuringTheFirstRead() {
        open(recorder(r -> {
            channels(r, 6, 0, "00");
            motion(r, 1, 1, 5, 1, 1, repeat("AA", 50));
        }));
        pageFinished();
        view(R.id.preferences_left_motion_relativeLayout).performClick();
        // Marks 2.5 s after the click as the end of the first read; the channel is chosen before
        // that point.
        long firstReadEnds = System.currentTimeMillis() + 2500;
        waitFor(() -> Session.fragment(main, FragmentPreferencesMotion.class) != null, 10000);
        selectChannel(1);
        // Waits past that mark so the late read has landed before settings are read and copied.
        waitFor(() -> System.currentTimeMillis() > firstReadEnds, 10000);
        settle();
        JsonObject source = motion(1);
        copy(3);  // "1"
        waitFor(() -> motion(0).equals(source), 10000);
    }

    @Test
    public void copyToAllOnAThreeChannelRecorder() {
        openMotion(recorder(r -> {
            channels(r, 3, 1, "00");
            motion(r, 0, 1, 5, 1, 1, repeat("AA", 50));
        }));
        JsonObject source = motion(0);
        // Position 0 copies to every other channel. The source has EN 1, so all three bits end
        // set: 0b111 = 7.
        copy(0);
        waitFor(() -> motion(1).equals(source) && motion(2).equals(source), 10000);
        assertEquals(7, motionAlarm());
    }

    @Test
    public void motionPageOpensOnAFourChannelRecorder() {
        // four channels have no copy-target list; the page still opens on channel 1
        openMotion(recorder(r -> channels(r, 4, 1, "00")));
        assertTrue(checked(R.id.preferences_motion_detect_checkbox));
    }

    // ---- setup ----

    private void open(String recorderJson) {
        main = Session.login(recorderJson);
        web = main.findViewById(R.id.device_preference_webview);
        // Waits until the WebView has loaded its first URL after login.
        waitFor(() -> url() != null, 10000);
    }

    /** The WebView reports that the recorder's left page has loaded. */
    private void pageFinished() {
        // Calls the client's onPageFinished directly, since the shadowed WebView does not report
        // the load by itself. The app answers with a javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        waitFor(() -> url().startsWith("javascript:"), 10000);
    }

    private void openAdjust() {
        open(recorder(r -> {
            JsonObject q = r.getAsJsonArray("quality").get(0).getAsJsonObject();
            q.addProperty("chroma", 20);
            q.addProperty("luminance", 40);
            q.addProperty("contrast", 30);
            q.addProperty("saturation", 10);
        }));
        pageFinished();
        view(R.id.preferences_left_videoadjust_relativeLayout).performClick();
        waitFor(() -> Session.fragment(main, FragmentVideoAdjustPreview.class) != null
                && text(R.id.brightness_edittext).equals("40"), 10000);
        // Gives work posted after the values appear 200 ms to run before the test acts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void openMotion(String recorderJson) {
        open(recorderJson);
        pageFinished();
        view(R.id.preferences_left_motion_relativeLayout).performClick();
        waitFor(() -> Session.fragment(main, FragmentPreferencesMotion.class) != null, 10000);
        settle();
    }

    private static String recorder(Consumer<JsonObject> edit) {
        // Parses the base JSON again on each call, so one test's edits never reach another
        // recorder.
        JsonObject r = new JsonParser().parse(Session.recorderJson()).getAsJsonObject();
        edit.accept(r);
        return r.toString();
    }

    /** n channels, the motion-detect mask, and every channel's motion settings off with this repeated grid. */
    private static void channels(JsonObject r, int n, int detectMask, String grid) {
        r.addProperty("channels", n);
        r.addProperty("motionAlarm", detectMask);
        JsonArray quality = r.getAsJsonArray("quality"), motion = new JsonArray();
        // Pads quality to n entries by cloning entry 0, so every channel has picture values. A
        // longer array is kept as it is.
        while (quality.size() < n) {
            quality.add(quality.get(0).deepCopy());
        }
        r.add("motion", motion);
        for (int ch = 0; ch < n; ch++) {
            motion.add(new JsonObject());
            // Repeats the grid to 100 hex digits, which is 50 bytes. A 4-digit grid repeats 25
            // times and a 2-digit one 50 times. Every channel starts with EN 0, S 1, MAN 0, TM 0.
            motion(r, ch, 0, 1, 0, 0, repeat(grid, 100 / grid.length()));
        }
    }

    private static void motion(JsonObject r, int ch, int en, int s, int man, int tm, String grid) {
        JsonObject m = r.getAsJsonArray("motion").get(ch).getAsJsonObject();
        m.addProperty("EN", en);
        m.addProperty("S", s);
        m.addProperty("MAN", man);
        m.addProperty("TM", tm);
        m.addProperty("R", grid);
    }

    // ---- the screen ----

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) view(id)).isChecked();
    }

    private int position(int spinner) {
        return ((Spinner) view(spinner)).getSelectedItemPosition();
    }

    private void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        // Advances 50 ms so the spinner's selection listener runs before the caller checks the
        // result.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private void selectChannel(int ch) {
        select(R.id.preferences_motion_channel_spinner, ch);
        settle();
        // The label is checked after settle, so it reflects the channel whose read has landed.
        assertEquals("CAM" + (ch + 1), text(R.id.preferences_motion_channel_textview));
    }

    /** Waits for the motion page's read to land and its controls to take writes again. */
    private void settle() {
        waitFor(() -> view(R.id.main_progressBar).getVisibility() == View.GONE, 10000);
        // The extra 300 ms runs posted work left after the progress bar hides.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void copy(int position) {
        select(R.id.preferences_motion_copyto_spinner, position);
        // The target is picked first; the button copies the current channel to whichever target is
        // selected.
        view(R.id.preferences_motion_copy_button).performClick();
    }

    private void assertPositions(int sensitivity, int area, int trigger) {
        assertEquals(sensitivity, position(R.id.preferences_motion_sensitivity_spinner));
        assertEquals(area, position(R.id.preferences_motion_area_spinner));
        assertEquals(trigger, position(R.id.preferences_motion_trigger_spinner));
    }

    private void assertPicture(int brightness, int contrast, int color, int saturation) {
        int[] ids = {R.id.brightness_edittext, R.id.contrast_edittext, R.id.color_edittext, R.id.saturation_edittext};
        int[] bars = {R.id.brightness_seekbar, R.id.contrast_seekbar, R.id.color_seekbar, R.id.saturation_seekbar};
        int[] values = {brightness, contrast, color, saturation};
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(values[i]), text(ids[i]));
            assertEquals(values[i], ((SeekBar) view(bars[i])).getProgress());
        }
    }

    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // One gesture sharing a down time: press at the start point, a single move to the end
        // point 50 ms later, and release there at 100 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Some video tile under this view has been given a frame. */
    private static boolean showsFrames(View v) {
        // A VideoView counts once its small bitmap holds data. Groups are searched depth first and
        // return at the first tile with a frame.
        if (v instanceof VideoView) {
            return ((VideoView) v).getLittleBitmap().getData() != null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsFrames(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- the page and the recorder ----

    private String url() {
        // Includes javascript: URLs, which is how calls the app sends to the page are seen.
        return shadowOf(web).getLastLoadedUrl();
    }

    private FragmentPreferences.WebAppInterface bridge() {
        // The bridge the app registers under the name "Android".
        return (FragmentPreferences.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    private static Map<String, Integer> quality(int ch) {
        // A new VideoParamsImpl reads what is stored for the channel, independent of what the
        // screen shows.
        return new VideoParamsImpl().getParams(ch);
    }

    private static void assertQuality(int ch, int luminance, int contrast, int chroma, int saturation) {
        Map<String, Integer> q = quality(ch);
        assertEquals(luminance, (int) q.get(IVideoParamsBiz.LUMINANCE));
        assertEquals(contrast, (int) q.get(IVideoParamsBiz.CONTRAST));
        assertEquals(chroma, (int) q.get(IVideoParamsBiz.CHROMA));
        assertEquals(saturation, (int) q.get(IVideoParamsBiz.SATURATION));
    }

    private static JsonArray motions() {
        String[] out = new String[1];
        // A nonzero result fails here instead of as a null parse below.
        assertEquals(0, new DvrNet().GetMdvrMDSettings(out));
        return new JsonParser().parse(out[0]).getAsJsonArray();
    }

    private static JsonObject motion(int ch) {
        return motions().get(ch).getAsJsonObject();
    }

    private static int motionAlarm() {
        String[] out = new String[1];
        new DvrNet().GetMotionAlarmSettings(out);
        // Read as the detect mask, with bit n for channel n, as the copy tests expect.
        return new JsonParser().parse(out[0]).getAsJsonObject().get("CH").getAsInt();
    }

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // Polls every 50 ms until the condition holds or the timeout passes.
        Session.waitFor(condition, timeoutMs, 50);
    }
}
