/*
 * Drives MainActivity's Preview tab into FullScreenPreviewActivity and checks the live-video
 * screen against per-channel state held in DvrNet's static maps. Most tests build a recorder JSON
 * with recorder() (channel count plus CS and VCS masks), log in and open the preview with open(),
 * then act through clicks, touch and key events. waitFor then polls until the screen and the
 * stream state agree. The tests read sLive entries (paused, stream, frameMode), sStreams AVStreams
 * (mMute, mPlaying, mChannel), sUploads for the OSD, and sListeners to push parameter changes.
 * Tile contents are checked by drawing a tile into a bitmap and comparing its centre pixel with
 * the colour expected for that channel and stream. open() sets the four fields, and the helpers
 * and close() share them.
 */
package com.valrivio.mdvr.direct;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnovia.avstream.AVStream;
import com.ixnovia.net.DvrNet;
import com.ixnovia.net.IRegisterIOTCListener;
import com.valrivio.mdvr.direct.config.AppConfig;
import com.valrivio.mdvr.direct.fragment.live.FragmentPreviewSingleViewPager;
import com.valrivio.mdvr.direct.fragment.live.FragmentgPreviewVideoViewPager;
import com.valrivio.mdvr.direct.util.FormatAndTransitUtil;
import com.valrivio.mdvr.direct.video.view.VideoViewPager;
import com.valrivio.mdvr.direct.view.VideoAdapterLayout;
import com.valrivio.mdvr.direct.view.VideoAdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J09-J15 (live video) from MainActivity's Preview tab, and the rules they rest on. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LiveJobsTest {
    /**
     * The logged-in MainActivity that started the preview; leave() hands the preview's result back
     * to it.
     */
    private MainActivity main;
    /**
     * The for-result start MainActivity recorded when Preview was clicked; open() checks it, and
     * leave() reuses its intent to deliver the result.
     */
    private ShadowActivity.IntentForResult started;
    /**
     * Drives the preview's lifecycle: audioOnOff pauses, stops and restarts it, and close()
     * destroys it.
     */
    private ActivityController<FullScreenPreviewActivity> controller;
    private FullScreenPreviewActivity preview;

    @Before
    public void reset() {
        // These are static, so they are set before each test instead of being carried over from
        // the previous one.
        AppConfig.IS_ACTIVITY_ACTIVE = true;
        AppConfig.mVideoVoiceWatcherList.clear();
    }

    @After
    public void close() {
        // A test that never calls open() leaves controller null. preview is set together with
        // controller, and the isDestroyed check skips an activity already torn down.
        if (controller != null && !preview.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** J09: buttons from GetDevStatusInfo(7) (channel 2 off), 12 tiles on page 1, channel 13 on page 2, frames on the tiles. */
    @Test
    public void watchAllChannels() {
        // 0x3FFF sets bits 0-13 for all 14 channels; clearing bit 2 (value 4) in CS turns off
        // channel index 2.
        open(recorder(14, 0x3FFF & ~4, 0x3FFF), 14);
        LinearLayout buttons = preview.findViewById(R.id.fullscreen_preview_channel_container);
        for (int ch = 0; ch < 14; ch++) {
            assertEquals("button " + ch, ch != 2, buttons.getChildAt(ch).isEnabled());
            assertTrue("button " + ch, ch == 2 || buttons.getChildAt(ch).isSelected());
        }
        assertEquals(R.mipmap.channel_3_enable, shadowOf(buttons.getChildAt(2).getBackground()).getCreatedFromResId());
        VideoViewPager pager = Session.fragment(preview, FragmentgPreviewVideoViewPager.class).getView().findViewById(R.id.pager);
        // 13 channels are enabled, 12 tiles fit on a page, so channel 13 goes to a second page.
        assertEquals(2, pager.getAdapter().getCount());
        List<VideoAdapterLayout> pages = layouts(pager);
        // The pager's children need not be in page order, so page 1 is taken as the one whose tile
        // 0 is visible.
        VideoAdapterLayout first = pages.get(0).getChildAt(0).getVisibility() == View.VISIBLE ? pages.get(0) : pages.get(1);
        VideoAdapterLayout second = first == pages.get(0) ? pages.get(1) : pages.get(0);
        for (int ch = 0; ch < 14; ch++) {
            assertEquals("page 1 tile " + ch, ch != 2 && ch != 13, first.getChildAt(ch).getVisibility() == View.VISIBLE);
            assertEquals("page 2 tile " + ch, ch == 13, second.getChildAt(ch).getVisibility() == View.VISIBLE);
        }
        // Waits until every visible page-1 tile (indexes 0-12 except 2) shows its channel's
        // sub-stream colour.
        waitFor(() -> {
            for (int ch = 0; ch < 13; ch++) {
                if (ch != 2 && !shows(tile(first, ch), ch, false)) {
                    return false;
                }
            }
            return true;
        }, 10000);
        // The live map holds an entry for all 14 channels; the disabled channel 2 and off-page
        // channel 13 are paused, not removed.
        waitFor(() -> live().size() == 14 && paused(2) && paused(13), 10000);
        for (int ch = 0; ch < 14; ch++) {
            assertEquals("paused " + ch, ch == 2 || ch == 13, paused(ch));
            // Stream 0 is the one whose frames shows() matches at half brightness; full screen
            // uses stream 1 at full brightness.
            assertEquals(0, Session.field(live().get(ch), "stream"));
        }
    }

    /** J10: double tap a tile for the main stream full screen, swipe to the next channel, double tap back to the grid; a pinch stops the pager. */
    @Test
    public void oneChannelFullScreen() {
        open(recorder(4, 0xF, 0xF), 4);
        VideoAdapterLayout grid = grid();
        waitFor(() -> shows(tile(grid, 1), 1, false), 10000);
        // A double tap on tile 1 opens the single view of channel 1 on the main stream (stream 1)
        // and pauses the others.
        doubleTap(tile(grid, 1));
        waitFor(() -> single(1) != null && shows(single(1), 1, true), 10000);
        waitFor(() -> playing(1, 1) && paused(0) && paused(2) && paused(3), 10000);
        assertEquals(Arrays.asList(1), buttons(View::isSelected));

        View page = single(1);
        // The swipe starts at the page's vertical middle.
        int[] at = new int[2];
        page.getLocationInWindow(at);
        int y = at[1] + page.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Ten moves of width/20 each carry the finger from 3/4 to 1/4 of the width; for a 1000 px
        // page, that is from x 750 to 250 over 100 ms.
        touch(t, t, MotionEvent.ACTION_DOWN, at[0] + page.getWidth() * 3 / 4, y);
        for (int i = 1; i <= 10; i++) {
            touch(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + page.getWidth() * 3 / 4 - i * page.getWidth() / 20, y);
        }
        // After the swipe, left(single(2)) == 0 means the next page has settled at the window's
        // left edge.
        touch(t, t + 110, MotionEvent.ACTION_UP, at[0] + page.getWidth() / 4, y);
        // the pager settles as the window draws its frames
        waitFor(() -> draw() && single(2) != null && shows(single(2), 2, true) && playing(2, 1) && paused(1) && left(single(2)) == 0, 10000);
        assertEquals(Arrays.asList(2), buttons(View::isSelected));

        // A double tap on the single view returns to the grid, with all four channels back on
        // stream 0.
        doubleTap(single(2));
        waitFor(() -> Session.fragment(preview, FragmentPreviewSingleViewPager.class) == null
                && playing(0, 0) && playing(1, 0) && playing(2, 0) && playing(3, 0), 10000);
        assertEquals(Arrays.asList(0, 1, 2, 3), buttons(View::isSelected));
        VideoAdapterLayout back = grid();
        waitFor(() -> shows(tile(back, 2), 2, false), 10000);

        // The pinch is centred on tile 0.
        VideoAdapterView tile = tile(back, 0);
        tile.getLocationInWindow(at);
        int cx = at[0] + tile.getWidth() / 2;
        int cy = at[1] + tile.getHeight() / 2;
        t = SystemClock.uptimeMillis();
        // A pinch starts with one pointer at the centre, since half is 0 here.
        pinch(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0);
        // Second finger down: the pointer index (1) is packed into the action's high bits; the two
        // fingers start 240 px apart.
        pinch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, 120);
        for (int i = 1; i <= 10; i++) {
            // Ten steps of 15 px widen each side from 120 to 270 px, so the fingers end 540 px
            // apart.
            pinch(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, cx, cy, 120 + i * 15);
        }
        pinch(t, t + 120, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, 270);
        pinch(t, t + 130, MotionEvent.ACTION_UP, cx, cy, 0);
        VideoViewPager pager = Session.fragment(preview, FragmentgPreviewVideoViewPager.class).getView().findViewById(R.id.pager);
        // Zooming a tile blocks paging, and the tile's scaled width has grown past its own width.
        assertTrue(pager.isCanNotScroll());
        assertTrue((Float) Session.field(tile, "mScaleWidth") > tile.getWidth());
    }

    /** J11: a channel button hides and pauses its channel and brings it back; the recorder's DEVINFOCHANGEUPLOAD push disables one. */
    @Test
    public void chooseChannels() {
        open(recorder(4, 0xF, 0xF), 4);
        LinearLayout buttons = preview.findViewById(R.id.fullscreen_preview_channel_container);
        // Tapping button 1 hides tile 1 and pauses channel 1 while channel 0 keeps playing.
        buttons.getChildAt(1).performClick();
        waitFor(() -> grid().getChildAt(1).getVisibility() == View.GONE && paused(1) && !paused(0), 10000);
        assertEquals(Arrays.asList(0, 2, 3), buttons(View::isSelected));
        // A second tap restores the tile and resumes channel 1 on stream 0.
        buttons.getChildAt(1).performClick();
        waitFor(() -> grid().getChildAt(1).getVisibility() == View.VISIBLE && playing(1, 0), 10000);
        assertEquals(Arrays.asList(0, 1, 2, 3), buttons(View::isSelected));

        // CS 11 is 0b1011 with bit 2 clear, so channel 2 becomes disabled although VCS 15 keeps
        // it.
        push("DEVINFOCHANGEUPLOAD", "{\"CVSI\":{\"CS\":11,\"VCS\":15}}");
        waitFor(() -> !buttons.getChildAt(2).isEnabled() && grid().getChildAt(2).getVisibility() == View.GONE && paused(2), 10000);
        // getChannelEnable() holds the disabled mask here: 4 is bit 2, channel 2.
        assertEquals(4, MyApp.newInstance().getChannelEnable());
        assertEquals(Arrays.asList(0, 1, 3), buttons(View::isSelected));
    }

    /** J12: sound on the focused channel only; the voice button mutes all and unmutes it; a tap moves it; the background mutes, coming back restores. */
    @Test
    public void audioOnOff() {
        open(recorder(4, 0xF, 0xF), 4);
        // 0b1110: only channel 0, the focused one, has sound at the start.
        waitFor(() -> muted() == 0b1110, 10000);
        View voice = preview.findViewById(R.id.fullscreen_preview_voice_imageview);
        // The first click mutes all four and selects the button; the second returns to sound on
        // the focused channel only.
        voice.performClick();
        waitFor(() -> muted() == 0b1111 && voice.isSelected(), 10000);
        voice.performClick();
        waitFor(() -> muted() == 0b1110 && !voice.isSelected(), 10000);

        VideoAdapterView tile = tile(grid(), 2);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // A single tap (down and up 50 ms apart) on tile 2 moves the sound there, giving 0b1011.
        touch(t, t, MotionEvent.ACTION_DOWN, at[0] + tile.getWidth() / 2, at[1] + tile.getHeight() / 2);
        touch(t, t + 50, MotionEvent.ACTION_UP, at[0] + tile.getWidth() / 2, at[1] + tile.getHeight() / 2);
        waitFor(() -> muted() == 0b1011, 10000);

        // The shadowed ActivityManager reports the app's process as background, so the stop is
        // seen as leaving the app.
        ActivityManager am = (ActivityManager) preview.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(preview.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Arrays.asList(process));
        controller.pause().stop();
        waitFor(() -> muted() == 0b1111, 10000);
        // The same process entry is switched to foreground before the activity comes back.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().resume();
        waitFor(() -> muted() == 0b1011, 10000);
        // After coming back, the voice button is not selected, so the restored state is
        // per-channel sound rather than all-muted.
        assertFalse(voice.isSelected());
    }

    /** J13: the OSD button turns the uploads on and the pushed values appear, formatted, in the OSD tile; leaving turns them off. */
    @Test
    public void osd() {
        open(recorder(4, 0xF, 0xF), 4);
        preview.findViewById(R.id.fullscreen_preview_osd_imageview).performClick();
        // Waits for the OSD tile to exist and for DvrNet's upload flag to be non-zero.
        waitFor(() -> osdTile() != null && (Integer) Session.field(DvrNet.class, "sUploads") != 0, 10000);
        VideoAdapterView osd = osdTile();
        assertEquals(View.VISIBLE, osd.getVisibility());
        // The number formats used here are the ones checked in osdNumbers.
        waitFor(() -> "45.20 km/h".equals(osd.getmSpeed()) && "+79.70℉".equals(osd.getmTemperature()), 10000);
        assertEquals("Lon: 121°28.42206′E  Lat: 31°13.82496′N  ", osd.getmGPS());
        assertEquals("X:+0.047  Y:-0.117  Z:+1.000", osd.getmACC());
        assertEquals("+12.40V", osd.getmVoltage());
        assertEquals(1, osd.getmIGN());
        assertEquals(0b1001, osd.getmIOStateBit());
        assertEquals(1, osd.getmPB());
        assertEquals("Example Transit", osd.getmCompanyName());
        assertEquals("TEST-0001", osd.getmVehicleNumber());
        assertEquals("M20240101", osd.getmFWVersion());
        assertEquals("MCU-1.07", osd.getmMCUVersion());
        // The OSD tile is added alongside the video tiles; all four stay visible.
        for (int ch = 0; ch < 4; ch++) {
            assertEquals(View.VISIBLE, grid().getChildAt(ch).getVisibility());
        }

        // Leaving by the setting button turns the uploads off again (sUploads back to 0).
        preview.findViewById(R.id.fullscreen_preview_setting_imageview).performClick();
        waitFor(() -> (Integer) Session.field(DvrNet.class, "sUploads") == 0, 10000);
    }

    /** J13: south and west the GPS shows the position's own degrees and minutes, and the letter carries the hemisphere. */
    @Test
    public void osdSouthAndWest() {
        JsonObject recorder = new JsonParser().parse(recorder(4, 0xF, 0xF)).getAsJsonObject();
        JsonObject gps = recorder.getAsJsonObject("live").getAsJsonObject("gps");
        // By the asserts, W holds latitude and J longitude.
        gps.addProperty("W", "-33.868820");
        gps.addProperty("J", "-79.982");
        open(recorder.toString(), 4);
        preview.findViewById(R.id.fullscreen_preview_osd_imageview).performClick();
        // String.valueOf turns a not-yet-set GPS line into "null" rather than failing, so the poll
        // keeps waiting for text containing Lat.
        waitFor(() -> osdTile() != null && String.valueOf(osdTile().getmGPS()).contains("Lat"), 10000);
        // The minutes come from the absolute value: 0.868820 x 60 = 52.12920 and 0.982 x 60 =
        // 58.92000, with S and W carrying the negative signs.
        assertEquals("Lon: 79°58.92000′W  Lat: 33°52.12920′S  ", osdTile().getmGPS());
    }

    /** J14: the I-frame button switches the visible channels to key frames only (RealPlayControl cmd 6, mode 1) and back. */
    @Test
    public void keyFramesOnly() {
        open(recorder(4, 0xF, 0xF), 4);
        View iframe = preview.findViewById(R.id.fullscreen_preview_iframe_imageview);
        iframe.performClick();
        // 0b1111 means all four unpaused channels are in frame mode 1.
        waitFor(() -> frameModes() == 0b1111, 10000);
        for (int ch = 0; ch < 4; ch++) {
            // Key-frame mode keeps every channel on stream 0.
            assertTrue(playing(ch, 0));
        }
        iframe.performClick();
        waitFor(() -> frameModes() == 0, 10000);
    }

    /** J15: the first Back hides the bar, the second stops every channel, closes the streams and finishes; MainActivity goes back to Parameters. */
    @Test
    public void leave() {
        open(recorder(4, 0xF, 0xF), 4);
        // Copies the streams first, because leaving empties the map.
        List<AVStream> streams = new ArrayList<>(((Map<Integer, AVStream>) Session.field(DvrNet.class, "sStreams")).values());
        assertEquals(4, streams.size());
        // The first Back only hides the bottom bar; the activity is not finishing.
        back();
        View bar = preview.findViewById(R.id.fullscreen_preview_bottom);
        waitFor(() -> bar.getVisibility() == View.GONE, 10000);
        assertFalse(preview.isFinishing());
        // The second Back must leave sLive and sStreams empty, and each copied stream stopped with
        // channel -1.
        back();
        waitFor(() -> live().isEmpty() && ((Map<?, ?>) Session.field(DvrNet.class, "sStreams")).isEmpty(), 10000);
        for (AVStream stream : streams) {
            assertFalse((Boolean) Session.field(stream, "mPlaying"));
            assertEquals(-1, Session.field(stream, "mChannel"));
        }
        waitFor(preview::isFinishing, 10000);
        // Robolectric does not deliver activity results on its own, so the preview's result code
        // and intent are handed to MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        waitFor(() -> main.findViewById(R.id.params_relativelayout).isSelected(), 10000);
        assertFalse(main.findViewById(R.id.preview_relativelayout).isSelected());
    }

    /** The OSD's number rules: hundredths to whole or two places, miles, g in three places, °C to °F, always a '.' point. */
    @Test
    public void osdNumbers() {
        Locale locale = Locale.getDefault();
        // The German locale uses ',' as its decimal mark, so the '.' asserts below show the
        // formatting ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Hundredths 6000 give 60.0, written whole as "60"; 1234 gives "12.34".
            assertEquals("60", FormatAndTransitUtil.retainTowDecimalInteger((double) 6000 / 100));
            assertEquals("12.34", FormatAndTransitUtil.retainTowDecimalInteger((double) 1234 / 100));
            // 10000 hundredths of a km/h is 100 km/h, which is 62.137 mph, rounded to "62.14".
            assertEquals("62.14", FormatAndTransitUtil.retainTowDecimalInteger((double) 10000 / 1.609344 / 100));
            // 0.00390625 is 1/256: 512 units give 2.0 g, and -30 give -0.1171875, written
            // "-0.117".
            assertEquals("2.000", FormatAndTransitUtil.retainThreeDecimal(512 * 0.00390625));
            assertEquals("-0.117", FormatAndTransitUtil.retainThreeDecimal(-30 * 0.00390625));
            // 0.230416 degrees x 60 = 13.82496 minutes, with five places kept.
            assertEquals("13.82496", FormatAndTransitUtil.retainFiveDecimal((31.230416 - 31) * 60));
            // 100 °C is 212 °F; -40 °C is -40 °F, written without its sign; 26.5 °C is 79.7 °F.
            assertEquals("212.00", FormatAndTransitUtil.retainTowDecimal(FormatAndTransitUtil.temperatureCToF(100)));
            // the OSD writes the sign itself
            assertEquals("40.00", FormatAndTransitUtil.retainTowDecimal(FormatAndTransitUtil.temperatureCToF(-40)));
            assertEquals("79.70", FormatAndTransitUtil.retainTowDecimal(FormatAndTransitUtil.temperatureCToF(26.5)));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assert fails.
            Locale.setDefault(locale);
        }
    }

    /** The disabled mask: a channel whose CS or VCS bit is clear is disabled; a later push with CVSI locks by the same rule and re-enables the rest. */
    @Test
    public void channelMasks() {
        open(recorder(4, 0b0110, 0b1011), 4);
        assertEquals(0b1101, MyApp.newInstance().getChannelEnable());
        assertEquals(Arrays.asList(1), buttons(View::isEnabled));
        waitFor(() -> visibleTiles() == 0b0010 && playing(1, 0) && paused(0) && paused(2) && paused(3), 10000);
        push("DEVINFOCHANGEUPLOAD", "{\"CVSI\":{\"CS\":15,\"VCS\":14}}");
        waitFor(() -> MyApp.newInstance().getChannelEnable() == 1 && visibleTiles() == 0b1110, 10000);
        assertEquals(Arrays.asList(1, 2, 3), buttons(View::isEnabled));
        waitFor(() -> paused(0) && playing(1, 0) && playing(2, 0) && playing(3, 0), 10000);
    }

    /**
     * Logs in with this recorder, clicks the Preview tab and builds the FullScreenPreviewActivity
     * that MainActivity asked for.
     */
    private void open(String recorder, int channels) {
        main = Session.login(recorder);
        main.findViewById(R.id.preview_relativelayout).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FullScreenPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        // MainActivity starts the preview for a result with request code 1.
        assertEquals(1, started.requestCode);
        controller = Robolectric.buildActivity(FullScreenPreviewActivity.class, started.intent).setup();
        preview = controller.get();
        LinearLayout buttons = preview.findViewById(R.id.fullscreen_preview_channel_container);
        // Ready means one button per channel, the grid fragment attached, and a live entry for
        // every channel.
        waitFor(() -> buttons.getChildCount() == channels && Session.fragment(preview, FragmentgPreviewVideoViewPager.class) != null
                && live().size() == channels, 10000);
    }

    // ---- the stand-in recorder ----

    private static String recorder(int channels, int cs, int vcs) {
        // Takes the shared recorder JSON and overrides the channel count and the CS and VCS masks
        // in channelState.
        JsonObject o = new JsonParser().parse(Session.recorderJson()).getAsJsonObject();
        o.addProperty("channels", channels);
        o.getAsJsonObject("channelState").addProperty("CS", cs);
        o.getAsJsonObject("channelState").addProperty("VCS", vcs);
        return o.toString();
    }

    /** The recorder's push of a parameter change to every registered listener, as its SDK delivers it. */
    private static void push(String name, String json) {
        // Each registered listener gets the parameter on the test thread, one after another.
        for (IRegisterIOTCListener listener : (List<IRegisterIOTCListener>) Session.field(DvrNet.class, "sListeners")) {
            listener.receiveParameter(name, json);
        }
    }

    private static boolean playing(int ch, int stream) {
        // && stops before paused() when the channel has no live entry.
        return live().get(ch) != null && !paused(ch) && (Integer) Session.field(live().get(ch), "stream") == stream;
    }

    /** Bit ch set when channel ch's AVStream is muted. */
    private static int muted() {
        Map<Integer, AVStream> streams = (Map<Integer, AVStream>) Session.field(DvrNet.class, "sStreams");
        int bits = 0;
        for (Map.Entry<Integer, AVStream> e : streams.entrySet()) {
            // Each sStreams key is a channel number, so channel 2 muted sets 0b0100.
            bits |= (Boolean) Session.field(e.getValue(), "mMute") ? 1 << e.getKey() : 0;
        }
        return bits;
    }

    /** Bit ch set when channel ch plays (unpaused) in key-frame mode. */
    private static int frameModes() {
        int bits = 0;
        for (Map.Entry<Integer, ?> e : live().entrySet()) {
            // Paused channels never count, even when their frame mode is 1.
            bits |= (Integer) Session.field(e.getValue(), "frameMode") == 1 && !paused(e.getKey()) ? 1 << e.getKey() : 0;
        }
        return bits;
    }

    private static Map<Integer, ?> live() {
        return (Map<Integer, ?>) Session.field(DvrNet.class, "sLive");
    }

    private static boolean paused(int ch) {
        return (Boolean) Session.field(live().get(ch), "paused");
    }

    // ---- the screen ----

    private static List<VideoAdapterLayout> layouts(View root) {
        // Depth-first search that does not look inside a VideoAdapterLayout once it finds one.
        List<VideoAdapterLayout> found = new ArrayList<>();
        if (root instanceof VideoAdapterLayout) {
            found.add((VideoAdapterLayout) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(layouts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The grid's layout holding tile 0 (its first page). */
    private VideoAdapterLayout grid() {
        FragmentgPreviewVideoViewPager pager = Session.fragment(preview, FragmentgPreviewVideoViewPager.class);
        for (VideoAdapterLayout layout : layouts(pager.getView())) {
            // With a single page, its only layout is returned even when tile 0 is hidden, as in
            // channelMasks where channel 0 is disabled.
            if (layout.getChildAt(0).getVisibility() == View.VISIBLE || layouts(pager.getView()).size() == 1) {
                return layout;
            }
        }
        return null;
    }

    private int visibleTiles() {
        int bits = 0;
        for (int ch = 0; ch < 4; ch++) {
            // Bit ch is set for each of the first four tiles that is visible, for example 0b0010
            // when only tile 1 shows.
            bits |= grid().getChildAt(ch).getVisibility() == View.VISIBLE ? 1 << ch : 0;
        }
        return bits;
    }

    /** The OSD tile of the grid, or null. */
    private VideoAdapterView osdTile() {
        VideoAdapterLayout grid = grid();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            VideoAdapterView view = (VideoAdapterView) grid.getChildAt(i);
            // Every grid child is cast to VideoAdapterView; the one in OSD mode is the OSD tile.
            if (view.getmViewMode() == VideoAdapterView.VIEW_MODE_OSD) {
                return view;
            }
        }
        return null;
    }

    /** The single view's tile of this channel, or null. */
    private VideoAdapterView single(int ch) {
        FragmentPreviewSingleViewPager pager = Session.fragment(preview, FragmentPreviewSingleViewPager.class);
        if (pager == null) {
            return null;
        }
        // The pager can hold several pages at once, so the match is made by channel, not by
        // position.
        ViewGroup pages = pager.getView().findViewById(R.id.pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            VideoAdapterView view = pages.getChildAt(i).findViewById(R.id.videoAdapterView);
            if (view != null && view.getmChannel() == ch) {
                return view;
            }
        }
        return null;
    }

    /** The channel buttons, by index, that are in this state. */
    private List<Integer> buttons(Predicate<View> state) {
        LinearLayout buttons = preview.findViewById(R.id.fullscreen_preview_channel_container);
        List<Integer> matching = new ArrayList<>();
        for (int ch = 0; ch < buttons.getChildCount(); ch++) {
            // Returns button indexes, so [0, 2, 3] means button 1 fails the test.
            if (state.test(buttons.getChildAt(ch))) {
                matching.add(ch);
            }
        }
        return matching;
    }

    /** Draws the window once, as the display would. */
    private boolean draw() {
        // Returns true so it can sit in an && chain and force one drawn frame on each poll.
        View root = preview.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static int left(View view) {
        int[] at = new int[2];
        // The x position in the window; 0 means the view starts at the window's left edge.
        view.getLocationInWindow(at);
        return at[0];
    }

    private void touch(long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // Dispatching at the activity sends the event through the whole view tree, as real input
        // would.
        preview.dispatchTouchEvent(event);
        event.recycle();
    }

    private void doubleTap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        // Each tap lasts 50 ms and the second begins 100 ms after the first ends, within the
        // platform's 300 ms double-tap timeout.
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
    }

    /** Two fingers on a horizontal line through (cx, cy), half apart each side of it. */
    private void pinch(long down, long time, int action, float cx, float cy, float half) {
        // ACTION_DOWN and ACTION_UP carry one pointer; pointer-down, move and pointer-up carry
        // both.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits half to the left of the centre and pointer 1 half to the right.
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments are meta state, button state, x and y precision 1, device, edge
        // flags, source and flags, all 0.
        MotionEvent event = MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        preview.dispatchTouchEvent(event);
        event.recycle();
    }

    private void back() {
        // Sends a full down-up pair, since an activity acts on Back when the key comes up after
        // its tracked down.
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static VideoAdapterView tile(VideoAdapterLayout layout, int ch) {
        // Tile index equals channel number within a grid page.
        return (VideoAdapterView) layout.getChildAt(ch);
    }

    /** Whether the tile's centre shows the stand-in's colour for this channel: channel k = ch % 7 + 1 lights red (bit 0), green (bit 1), blue (bit 2), full on the main stream, half on the sub stream. */
    private static boolean shows(VideoAdapterView tile, int ch, boolean mainStream) {
        // A tile not yet laid out returns false, so polling continues instead of
        // Bitmap.createBitmap failing on a zero size.
        if (tile.getWidth() == 0 || tile.getHeight() == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);
        // k runs 1-7. For example, ch 1 gives k 2 (green only), ch 2 gives k 3 (red and green),
        // and ch 13 gives k 7 (white).
        int k = ch % 7 + 1;
        int on = mainStream ? 255 : 123;
        return near(Color.red(pixel), (k & 1) != 0 ? on : 0) && near(Color.green(pixel), (k & 2) != 0 ? on : 0)
                && near(Color.blue(pixel), (k & 4) != 0 ? on : 0);
    }

    private static boolean near(int actual, int expected) {
        // Each colour component may differ from the expected value by up to 6.
        return Math.abs(actual - expected) <= 6;
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) {
        Session.waitFor(condition, timeoutMs, 20);
    }
}
