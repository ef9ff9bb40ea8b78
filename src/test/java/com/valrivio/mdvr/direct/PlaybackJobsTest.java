/*
 * Robolectric tests for MainActivity's Playback tab and PlaybackPreviewActivity. Recordings are
 * written into the recorder JSON by recorder(), and the calendar is read through its 42 day cells.
 * A tapped day's intent is replayed to build the preview activity, whose controls are then
 * exercised while the tests poll the clock text and tile pixels. Later tests call
 * RemoteFileManager, VideoTimeRangeManager and PlaybackVideoImpl directly with hand-made data.
 * Timing rests on two means: Session.waitFor and pause wait in real time for playback, while
 * ShadowLooper idles the main looper to run delayed posts such as the calendar's spinner guard and
 * the tap timeout.
 */
package com.valrivio.mdvr.direct;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnovia.common.RemoteFileManager;
import com.ixnovia.net.DvrNet;
import com.ixnovia.net.RemoteFileInfo;
import com.valrivio.mdvr.direct.biz.PlaybackVideoImpl;
import com.valrivio.mdvr.direct.common.Constant;
import com.valrivio.mdvr.direct.entity.VideoInfoDayEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoMonthEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoYearEntity;
import com.valrivio.mdvr.direct.fragment.live.FragmentPreviewSingleViewPager;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentDatePickerDialog;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlayback;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlaybackAlarm;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlaybackCalendar;
import com.valrivio.mdvr.direct.timeline.Timestamp;
import com.valrivio.mdvr.direct.timepicker.view.TimePicker;
import com.valrivio.mdvr.direct.util.VideoTimeRangeManager;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.view.ControlSlider;
import com.valrivio.mdvr.direct.view.VideoAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J16-J20 (playback) from MainActivity's Playback tab, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlaybackJobsTest {

    /** Recordings for the calendar: Aug 2020 (starts on a Saturday, 31 days), Feb and Jun 2021, and SD days in Aug 2020. */
    private static final String[] CALENDAR = {
            "0 1 20200801080000 20200801090000 1 0", "0 0 20200802080000 20200802090000 1 0",
            "1 1 20200803080000 20200803090000 2 1", "0 0 20200804080000 20200804090000 2 1",
            "0 1 20200804100000 20200804110000 1 0", "0 0 20200805080000 20200805090000 1 0",
            "0 1 20200805080000 20200805090000 1 0", "0 1 20200831080000 20200831090000 1 0",
            "0 1 20210210080000 20210210090000 1 0", "2 1 20210615080000 20210615090000 1 0",
            "0 2 20200807080000 20200807090000 1 0", "0 2 20200808080000 20200808090000 2 4"};

    /** J16: the month with recordings is painted (main, alarm, sub-only), only those days click; year, month and storage requery. */
    @Test
    public void calendar() {
        // Each CALENDAR entry is channel, stream, start, end, type and alarm. Stream 2 entries
        // appear only under SD storage; the rest go to the HDD tree.
        MainActivity main = Session.login(recorder(CALENDAR));
        View root = openCalendar(main);
        assertEquals("2020 Aug", spinners(root));
        // Day 1 has a stream 1 type 1 entry (main), and day 2 has only stream 0 (sub-only). Days 3
        // and 4 have a type 2 entry (alarm), even with a type 1 main entry on day 4, and day 5 has
        // both streams at type 1 (main). Day 6 has none.
        assertEquals("[1 main, 2 subonly, 3 alarm, 4 alarm, 5 main, 31 main]", marked(root).toString());
        cell(root, "6").performClick();
        // A day without recordings starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Choosing the next year moves to February, a month with recordings there, and repaints.
        select(root, R.id.playback_calendar_year_spinner, "2021");
        assertEquals("2021 Feb", spinners(root));
        assertEquals("[10 main]", marked(root).toString());
        select(root, R.id.playback_calendar_month_spinner, "Jun");
        assertEquals("[15 main]", marked(root).toString());
        // Switching to SD storage triggers a new query, so its marks need a wait; the year and
        // month go back to those of the first screen.
        select(root, R.id.playback_calendar_video_storage_type_spinner, "SD");
        Session.waitFor(() -> marked(root).toString().equals("[7 main, 8 alarm]"), 10000);
        assertEquals("2020 Aug", spinners(root));
    }

    /** Calendar folding: sub then main results into one year/month/day tree (alarm wins, sub-only stays 1), and day d in cell d + week - 2. */
    @Test
    public void calendarFolding() {
        MainActivity main = Session.login(recorder(CALENDAR));
        View root = openCalendar(main);
        // In the folded tree behind the calendar, 1 is sub-only, 2 is main and 3 is alarm.
        VideoInfoEntity tree = Session.fragment(main, FragmentPlayback.class).getmVideoInfoEntity();
        // Day 4 gets 3 from its stream 0 type 2 entry, although its main entry is type 1. Day 5
        // gets 2 because the main result, folded after the sub result, lifts the sub-only 1.
        assertEquals("{2020={8={1=2, 2=1, 3=3, 4=3, 5=2, 31=2}}, 2021={2={10=2}, 6={15=2}}}", fold(tree.getHddVideoInfoYearsMap()));
        assertEquals("{2020={8={7=2, 8=3}}}", fold(tree.getSdVideoInfoYearsMap()));
        List<String> cells = cells(root);
        // With day 1 on the seventh weekday, d + week - 2 gives 1 + 7 - 2 = 6, so cells 0-5 show
        // the previous month's 26-31. Day 31 lands in cell 36, and days 1-5 of the next month fill
        // cells 37-41.
        assertEquals(Arrays.asList("26", "27", "28", "29", "30", "31", "1"), cells.subList(0, 7));
        assertEquals(Arrays.asList("31", "1", "2", "3", "4", "5"), cells.subList(36, 42));
        // Tag TRUE marks a clickable day with recordings; the previous month's grey 31 in cell 5
        // is FALSE.
        assertEquals(Boolean.TRUE, cellAt(root, 6).getTag());
        assertEquals(Boolean.TRUE, cellAt(root, 36).getTag());
        assertEquals(Boolean.FALSE, cellAt(root, 5).getTag());
    }

    /** J16: after the 31st was tapped, another month is built from its own day 1: February 2021 after a grey 31 January. */
    @Test
    public void calendarAfterATappedDay() {
        MainActivity main = Session.login(recorder(CALENDAR));
        View root = openCalendar(main);
        // The 31st is tapped first, so the next month shown must not be laid out from day 31.
        cell(root, "31").performClick();
        select(root, R.id.playback_calendar_year_spinner, "2021");
        assertEquals("2021 Feb", spinners(root));
        List<String> cells = cells(root);
        // Here day 1 sits in cell 1 (1 + 2 - 2) after a grey 31, and day 28 sits in cell 28,
        // followed by the next month's 1.
        assertEquals(Arrays.asList("31", "1"), cells.subList(0, 2));
        assertEquals(Arrays.asList("28", "1"), cells.subList(28, 30));
    }

    /** J17: a marked day opens PlaybackPreviewActivity, which builds the day's timeline and plays the channels that have files. */
    @Test
    public void playDay() {
        MainActivity main = Session.login();
        View root = openCalendar(main);
        // Session's default recorder marks two alarm days.
        assertEquals("[20 alarm, 21 alarm]", marked(root).toString());
        cell(root, "21").performClick();
        // Tapping the day starts PlaybackPreviewActivity with the whole day, 000000 to 235959, as
        // its range.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("20240521000000", intent.getStringExtra("startTime"));
        assertEquals("20240521235959", intent.getStringExtra("endTime"));
        // The intent is replayed by hand, as Robolectric records started activities without
        // launching them.
        PlaybackPreviewActivity play = Robolectric.buildActivity(PlaybackPreviewActivity.class, intent).setup().get();
        playing(play);

        ControlSlider slider = play.findViewById(R.id.playback_controller_timeline);
        // The day's timeline holds two entries in msList, one in amList and none in ssList.
        assertEquals("2 1 0", slider.msList.size() + " " + slider.amList.size() + " " + slider.ssList.size());
        // The start and end fields show the first start and the last end of the day's recordings.
        assertEquals("14:00:00-14:30:00", text(play, R.id.playback_controller_start_time_et) + "-" + text(play, R.id.playback_controller_end_time_et));
        // Two trailing off buttons are stripped so the first four are compared: channels 1 and 2
        // are on.
        assertEquals("[false, true, true, false]", channelButtons(play).toString().replace(", false, false]", "]"));
        // Both tiles must have received a frame before their visibility is read.
        Session.waitFor(() -> pixel(tiles(play).get(1)) != -1 && pixel(tiles(play).get(2)) != -1, 10000);
        List<Integer> shown = new ArrayList<>();
        for (VideoAdapterView tile : tiles(play)) {
            if (tile.getVisibility() == View.VISIBLE) {
                shown.add(tile.getmChannel());
            }
        }
        assertEquals(Arrays.asList(1, 2), shown);
        // A changing clock shows that playback is running.
        String first = clock(play);
        Session.waitFor(() -> !clock(play).equals(first), 10000);
    }

    /** J18: pause/resume, frame step, the speed ladder, seek by timeline tap and time picker (clamped), zoom, sound, channels, single/grid, exit. */
    @Test
    public void controlPlayback() {
        PlaybackPreviewActivity play = openDay(Session.recorderJson(), "21");
        // the sound the app chose before playback started: the first channel with files
        assertEquals(1, sound());
        View playButton = play.findViewById(R.id.playback_controller_play_imageview);
        View frame = play.findViewById(R.id.playback_controller_frame_imageview);

        // A paused play button carries tag TRUE and a playing one carries FALSE.
        playButton.performClick();
        assertEquals(Boolean.TRUE, playButton.getTag());
        // Once frames already on their way have settled, the clock stays put for 600 ms while
        // paused.
        String paused = settle(play);
        pause(600);
        assertEquals(paused, clock(play));
        // While paused, the frame button steps; five presses 300 ms apart move the clock by 1 or 2
        // seconds.
        for (int i = 0; i < 5; i++) {
            frame.performClick();
            pause(300);
        }
        int stepped = seconds(clock(play)) - seconds(paused);
        assertTrue("stepped " + stepped, stepped >= 1 && stepped <= 2);
        playButton.performClick();
        assertEquals(Boolean.FALSE, playButton.getTag());
        String resumed = clock(play);
        Session.waitFor(() -> !clock(play).equals(resumed), 10000);

        // While playing, the frame button is fast-forward. The labels trace the ladder: three
        // doublings to X8, held there, then halving to X1 and on to X1/2.
        int fast = R.id.playback_controller_frame_imageview, slow = R.id.playback_controller_slow_imageview;
        int[] clicks = {fast, fast, fast, fast, slow, slow, slow, slow};
        String[] labels = {"X2", "X4", "X8", "X8", "X4", "X2", "X1", "X1/2"};
        for (int i = 0; i < clicks.length; i++) {
            play.findViewById(clicks[i]).performClick();
            waitText(play, R.id.playback_controller_play_speed_textview, labels[i]);
        }

        ControlSlider slider = play.findViewById(R.id.playback_controller_timeline);
        // The timeline shows a whole day, 86400 s, across its width. The switch narrows it to 3600
        // s and is pressed again before the tap.
        assertEquals(86400, slider.xToTime(slider.getWidth()) - slider.xToTime(0));
        play.findViewById(R.id.playback_controller_switch_imageview).performClick();
        assertEquals(3600, slider.xToTime(slider.getWidth()) - slider.xToTime(0));
        play.findViewById(R.id.playback_controller_switch_imageview).performClick();
        // The tap is made at the x of 51000 s (14:10:00). The expected clock uses the time read
        // back from that x, since pixel rounding can move it.
        float x = slider.timeToX(51000);
        int tapped = slider.xToTime(x);
        tap(slider, x);
        assertEquals(Constant.getSecond2Timestamp(tapped, ":"), clock(play));
        Session.waitFor(() -> seconds(clock(play)) > tapped, 10000);

        // The picked 23:00:00 shows at once, although it is later than the day's last recording
        // end.
        pickTime(play, 23, 0, 0);
        assertEquals("23:00:00", clock(play));
        // frames from before a seek are not shown for 3 s; then the clock follows the clamped seek: last end - 5
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With the last end at 14:30:00, the clamp gives 14:29:55, hence the "14:29:5" prefix.
        Session.waitFor(() -> clock(play).startsWith("14:29:5"), 10000);

        // The voice button toggles its selected state.
        View voice = play.findViewById(R.id.playback_controller_voice_imageview);
        voice.performClick();
        assertTrue(voice.isSelected());
        voice.performClick();
        assertFalse(voice.isSelected());

        // the stand-in paints channel 1 green, full on the main stream and half on the sub stream
        assertEquals(SUB_GREEN, pixel(tiles(play).get(1)));
        // Child 2 is channel 2's button. Turning it off hides its tile, and the remaining tile 1
        // then shows the main-stream colour.
        LinearLayout channels = play.findViewById(R.id.playback_controller_channels_contianer);
        channels.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[false, true, false, false]", channelButtons(play).toString().replace(", false, false]", "]"));
        assertEquals(View.GONE, tiles(play).get(2).getVisibility());
        Session.waitFor(() -> pixel(tiles(play).get(1)) == MAIN_GREEN, 10000);
        // Turning channel 2 back on shows its tile again, and tile 1 returns to the sub-stream
        // colour.
        channels.getChildAt(2).performClick();
        Session.waitFor(() -> tiles(play).get(2).getVisibility() == View.VISIBLE && pixel(tiles(play).get(1)) == SUB_GREEN, 10000);

        // A double tap on tile 1 opens the single view with only channel 1 on. That view's tile
        // comes first in the view tree and shows the main-stream colour.
        doubleTap(tiles(play).get(1));
        Session.waitFor(() -> Session.fragment(play, FragmentPreviewSingleViewPager.class) != null, 10000);
        assertEquals("[false, true, false, false]", channelButtons(play).toString().replace(", false, false]", "]"));
        Session.waitFor(() -> pixel(tiles(play).get(0)) == MAIN_GREEN, 10000);
        // A double tap there returns to the grid with both channels on.
        doubleTap(tiles(play).get(0));
        Session.waitFor(() -> Session.fragment(play, FragmentPreviewSingleViewPager.class) == null, 10000);
        assertEquals("[false, true, true, false]", channelButtons(play).toString().replace(", false, false]", "]"));

        // The settings button starts the exit: a progress bar shows and the clock stops. After 3 s
        // of looper time the activity is finishing.
        play.findViewById(R.id.playback_controller_setting_imageview).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.playback_preview_exit_progressBar).getVisibility());
        String stopped = settle(play);
        pause(600);
        assertEquals(stopped, clock(play));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(play.isFinishing());
    }

    /** J19: with the OSD on, the day's black box is fetched and each played second shows its sample on the OSD tile. */
    @Test
    public void blackBox() {
        PlaybackPreviewActivity play = openDay(Session.recorderJson(), "20");
        // Turning the OSD on makes a visible OSD-mode tile appear, which the wait below needs
        // before the seek.
        play.findViewById(R.id.playback_controller_osd_imageview).performClick();
        assertTrue(play.findViewById(R.id.playback_controller_osd_imageview).isSelected());
        Session.waitFor(() -> osd(play) != null, 10000);
        // Seeks to 08:29:59. The loop then records each distinct OSD line until the clock reaches
        // 08:30:03, which is 8 × 3600 + 30 × 60 + 3 = 30603 s.
        pickTime(play, 8, 29, 59);
        List<String> seen = new ArrayList<>();
        Session.waitFor(() -> {
            VideoAdapterView osd = osd(play);
            String row = osd.getmACC() + " | " + osd.getmGPS() + "| " + osd.getmSpeed() + " " + osd.getmVoltage() + " "
                    + osd.getmTemperature() + " IGN " + osd.getmIGN() + " IO " + osd.getmIOStateBit();
            if (!seen.contains(row)) {
                seen.add(row);
            }
            return seconds(clock(play)) >= 30603;
        }, 8000);
        String gps = "LON:121°28.0′E  LAT:31°13.0′N  ";
        // Each expected row must have been seen at least once, in any order; the seen set is
        // printed on failure.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(
                "X:+0.047 Y:-0.117 Z:+1.000 | " + gps + "| 45.20KM/H +12.40V +79.70℉ IGN 1 IO 0",
                "X:+0.078 Y:-0.098 Z:+0.977 | " + gps + "| 46.10KM/H +12.38V +79.70℉ IGN 1 IO 0",
                "X:+2.344 Y:-0.156 Z:+0.938 | " + gps + "| 47KM/H +12.36V +79.88℉ IGN 1 IO 1")));
    }

    /** J19: past 127°E the black-box longitude keeps its degrees; below 0 °C the °F value carries its own sign. */
    @Test
    public void blackBoxEastAndBelowFreezing() {
        JsonObject json = new JsonParser().parse(Session.recorderJson()).getAsJsonObject();
        // Edits only the first black-box sample, so the day and the picked time stay those of
        // blackBox.
        JsonObject sample = json.getAsJsonArray("blackbox").get(0).getAsJsonObject();
        sample.addProperty("lon", 139.691706);
        sample.addProperty("temp", -150);
        PlaybackPreviewActivity play = openDay(json.toString(), "20");
        play.findViewById(R.id.playback_controller_osd_imageview).performClick();
        Session.waitFor(() -> osd(play) != null, 10000);
        pickTime(play, 8, 29, 59);
        // Waits for the edited sample to reach the OSD after the seek to 08:29:59.
        Session.waitFor(() -> "+29.30℉".equals(osd(play).getmTemperature()), 8000);
        assertEquals("LON:139°41.0′E  LAT:31°13.0′N  ", osd(play).getmGPS());
    }

    /** J20: the alarm tab lists the chosen day's alarm runs, one row per bit, newest first; play needs a selection and opens the run. */
    @Test
    public void alarmList() {
        // Five recordings: an 08:00-09:00 type 1 run with alarm 0, the same 08:30-08:32 alarm 1
        // run on streams 0 and 1, an alarm 5 run at 08:45, and a stream 2 alarm 4 run on the next
        // day.
        MainActivity main = Session.login(recorder("0 1 20240520080000 20240520090000 1 0", "0 0 20240520083000 20240520083200 2 1",
                "0 1 20240520083000 20240520083200 2 1", "1 1 20240520084500 20240520084600 2 5", "2 1 20240521141000 20240521141100 2 4"));
        openCalendar(main);
        main.findViewById(R.id.playback_left_alarm_relativeLayout).performClick();
        Session.waitFor(() -> Session.fragment(main, FragmentPlaybackAlarm.class) != null, 10000);
        View root = Session.fragment(main, FragmentPlaybackAlarm.class).getView();
        ListView list = root.findViewById(R.id.playback_alarm_listview);
        Session.waitFor(() -> list.getAdapter().getCount() > 0, 10000);
        ShadowLooper.idleMainLooper();
        select(root, R.id.playback_alarm_day_spinner, "21");
        // The chosen day shows only its own runs, and the stream 2 entry is listed here too.
        Session.waitFor(() -> rows(list).equals(Arrays.asList("14:10:00-14:11:00 00:01:00 4")), 10000);
        select(root, R.id.playback_alarm_day_spinner, "20");
        // Alarm 5 = 1 + 4 splits into two rows typed 1 and 4. The 08:30 run on two streams gives
        // one row, the alarm 0 recording gives none, and the 08:45 rows come before the 08:30 row.
        Session.waitFor(() -> rows(list).equals(Arrays.asList("08:45:00-08:46:00 00:01:00 1", "08:45:00-08:46:00 00:01:00 4",
                "08:30:00-08:32:00 00:02:00 1")), 10000);

        // Play without a selection shows a toast and starts nothing.
        root.findViewById(R.id.playback_alarm_play_imageview).performClick();
        assertEquals(main.getString(R.string.playback_alarm_toast_selected_play), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Selects the third row, the 08:30 run.
        list.performItemClick(list.getChildAt(2), 2, 2);
        root.findViewById(R.id.playback_alarm_play_imageview).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries that run's start and end.
        assertEquals("20240520083000-20240520083200", intent.getStringExtra("startTime") + "-" + intent.getStringExtra("endTime"));
        PlaybackPreviewActivity play = Robolectric.buildActivity(PlaybackPreviewActivity.class, intent).setup().get();
        // Playback lands within 10 s after the run's start, 08:30:00 = 30600 s.
        Session.waitFor(() -> seconds(clock(play)) > 30600, 10000);
        assertTrue(clock(play), seconds(clock(play)) < 30610);

        // a selected row does not carry over to another day's shorter list
        select(root, R.id.playback_alarm_day_spinner, "21");
        Session.waitFor(() -> rows(list).equals(Arrays.asList("14:10:00-14:11:00 00:01:00 4")), 10000);
        root.findViewById(R.id.playback_alarm_play_imageview).performClick();
        assertEquals(main.getString(R.string.playback_alarm_toast_selected_play), ShadowToast.getTextOfLatestToast());
    }

    /** The alarm preview screen's voice button: unmuted, its channel is heard; muted, none. */
    @Test
    public void alarmPreviewSound() {
        // Logs in first; the activity returned by login is not used here.
        Session.login();
        PlaybackAlarmPreviewActivity alarm = Robolectric.buildActivity(PlaybackAlarmPreviewActivity.class).setup().get();
        // Plays channel 0's main stream. DvrNet's sSound field, read by reflection, then holds 0,
        // and muting sets it to -1.
        alarm.play(0, StreamType.MAIN_STREAM_TYPE.get(), "20240521140000", "20240521143000", false, false);
        Session.waitFor(() -> Session.field(DvrNet.class, "sSound").equals(0), 10000);
        alarm.sound(true);
        Session.waitFor(() -> Session.field(DvrNet.class, "sSound").equals(-1), 10000);
    }

    /** RemoteFileManager.sort: one run per alarm bit, newest start first; a repeated file is not laid over a later one. */
    @Test
    public void alarmRuns() {
        RemoteFileManager manager = new RemoteFileManager();
        // A file at 08:30-08:32 with bit value 1, a file at 08:31-08:33 with bits 6 = 2 + 4, one
        // at 14:10 with 4, and a repeat of the first.
        manager.addRemoteFileInfo(new RemoteFileInfo[] {file("20240520083000-20240520083200", 1), file("20240520083100-20240520083300", 6),
                file("20240520141000-20240520141100", 4), file("20240520083000-20240520083200", 1)});
        List<String> runs = new ArrayList<>();
        for (RemoteFileManager.REIAlarmInfo r : manager.sort()) {
            runs.add(row(r));
        }
        // The bit-1 run ends at 08:31, the next file's start, and is not stretched back to 08:32
        // by the repeat. Bits 6 give two runs, typed 2 and 4, and the 14:10 run comes first as the
        // newest.
        assertEquals(Arrays.asList("14:10:00-14:11:00 00:01:00 4", "08:31:00-08:33:00 00:02:00 2",
                "08:31:00-08:33:00 00:02:00 4", "08:30:00-08:31:00 00:01:00 1"), runs);
    }

    /** VideoTimeRangeManager: bit 0 normal, bits 1, 2, 4 alarm, bit 6 lock; the highest meaningful bit wins. */
    @Test
    public void timeRangeTypes() {
        // 0x01 and 0x09 give normal, and 0x03, 0x22 and 0x14 give alarm. 0x42 and 0x41 give lock,
        // with bit 6 outranking bits 0 and 1, while 0x20 and 0 fall back to normal.
        int[] types = {0x01, 0x03, 0x22, 0x14, 0x42, 0x41, 0x09, 0x20, 0};
        List<Timestamp> stamps = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            // Range i runs from i × 10 to i × 10 + 5 s.
            stamps.add(new Timestamp(i * 10, i * 10 + 5, types[i]));
        }
        Map<Integer, List<Timestamp>> map = new HashMap<>();
        map.put(30, stamps);
        // Set and get go through separate newInstance() calls, so the test relies on both reaching
        // the same stored map.
        VideoTimeRangeManager.newInstance().set(map);
        List<String> got = new ArrayList<>();
        for (VideoTimeRangeManager.TimeRange r : VideoTimeRangeManager.newInstance().get().get(30)) {
            got.add(r.startSecond + "-" + r.endSecond + " " + r.videoType);
        }
        assertEquals(Arrays.asList("0-5 NORMAL", "10-15 ALARM", "20-25 ALARM", "30-35 ALARM", "40-45 LOCK",
                "50-55 LOCK", "60-65 NORMAL", "70-75 NORMAL", "80-85 NORMAL"), got);
    }

    /** PlaybackVideoImpl's speed ladder: -8..8, capped at both ends, back to 1 on seek and stop; nothing moves when not playing. */
    @Test
    public void speedLadder() {
        PlaybackVideoImpl biz = new PlaybackVideoImpl();
        // Before play, fast-forward leaves the speed at 1.
        biz.fastForward();
        assertEquals(1, biz.getPlaySpeed());
        biz.play(null, null, 1, 0, "20240520080000", "20240520090000");
        List<Integer> speeds = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            biz.fastForward();
            speeds.add(biz.getPlaySpeed());
        }
        for (int i = 0; i < 8; i++) {
            biz.slowPlay();
            speeds.add(biz.getPlaySpeed());
        }
        // There is no -1 step: slowing from 1 goes to -2, and the ladder holds at 8 and at -8.
        assertEquals(Arrays.asList(2, 4, 8, 8, 4, 2, 1, -2, -4, -8, -8, -8), speeds);
        // Seek puts the speed back at 1.
        biz.seek("20240520083000");
        assertEquals(1, biz.getPlaySpeed());
        biz.slowPlay();
        // Stop also resets the speed to 1 and leaves the biz paused, after which slow play has no
        // effect.
        biz.stop();
        assertEquals(1, biz.getPlaySpeed());
        assertTrue(biz.isPauseVideo());
        biz.slowPlay();
        assertEquals(1, biz.getPlaySpeed());
    }

    /**
     * Builds a remote file with FileTime as "start-end" and the alarm bits in lAT; nFileType is 2
     * for every file built here.
     */
    private static RemoteFileInfo file(String time, long alarmBits) {
        RemoteFileInfo f = new RemoteFileInfo();
        f.FileTime = time;
        f.lAT = alarmBits;
        f.nFileType = 2;
        return f;
    }

    /** The recorder of stubs/recorder.json with these recordings ("channel stream start end type alarm"). */
    private static String recorder(String... recordings) {
        // Starts from the default recorder JSON and replaces its recordings array. Each argument
        // needs six space-separated fields, and a malformed number throws.
        JsonObject json = new JsonParser().parse(Session.recorderJson()).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (String r : recordings) {
            String[] f = r.split(" ");
            JsonObject o = new JsonObject();
            o.addProperty("channel", Integer.parseInt(f[0]));
            o.addProperty("stream", Integer.parseInt(f[1]));
            o.addProperty("start", f[2]);
            o.addProperty("end", f[3]);
            o.addProperty("type", Integer.parseInt(f[4]));
            o.addProperty("alarm", Long.parseLong(f[5]));
            list.add(o);
        }
        json.add("recordings", list);
        return json.toString();
    }

    /** Clicks the Playback tab and waits until the calendar has its search result. */
    private static View openCalendar(MainActivity main) {
        main.findViewById(R.id.playback_relativelayout).performClick();
        Session.waitFor(() -> Session.fragment(main, FragmentPlaybackCalendar.class) != null, 10000);
        View root = Session.fragment(main, FragmentPlaybackCalendar.class).getView();
        // The first mark signals that the search result has arrived.
        Session.waitFor(() -> !marked(root).isEmpty(), 10000);
        // the calendar takes spinner changes 200 ms after its first result
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return root;
    }

    private static String spinners(View root) {
        return ((Spinner) root.findViewById(R.id.playback_calendar_year_spinner)).getSelectedItem() + " "
                + ((Spinner) root.findViewById(R.id.playback_calendar_month_spinner)).getSelectedItem();
    }

    /** Picks the entry with this text, as a user would from the drop-down. */
    private static void select(View root, int spinnerId, String text) {
        // Throws AssertionError when no entry has that text; idling lets the selection listener
        // run.
        Spinner spinner = root.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    private static Button cellAt(View root, int i) {
        // Cells have the ids calendar_no0 to calendar_no41, looked up by name.
        return root.findViewById(root.getResources().getIdentifier("calendar_no" + i, "id", root.getContext().getPackageName()));
    }

    /** The 42 cells' day numbers. */
    private static List<String> cells(View root) {
        List<String> cells = new ArrayList<>();
        // 42 cells make six weeks of seven days.
        for (int i = 0; i < 42; i++) {
            cells.add(cellAt(root, i).getText().toString());
        }
        return cells;
    }

    private static Button cell(View root, String day) {
        for (int i = 0; i < 42; i++) {
            // Skips cells in the disabled colour, so a neighbour month's day with the same number,
            // such as the grey 31 in cell 5, is not picked.
            if (day.equals(cellAt(root, i).getText().toString()) && cellAt(root, i).getCurrentTextColor()
                    != root.getResources().getColor(R.color.text_calendar_disable_color)) {
                return cellAt(root, i);
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Clickable days with their mark, e.g. "3 alarm". */
    private static List<String> marked(View root) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            Button b = cellAt(root, i);
            if (Boolean.TRUE.equals(b.getTag())) {
                // The mark is the name of the background drawable resource; for example,
                // shape_calendar_alarm_selector becomes "alarm".
                String mark = root.getResources().getResourceEntryName(shadowOf(b.getBackground()).getCreatedFromResId());
                days.add(b.getText() + " " + mark.replace("shape_calendar_", "").replace("_selector", ""));
            }
        }
        return days;
    }

    private static String fold(Map<Integer, VideoInfoYearEntity> years) {
        // TreeMaps keep years, months and days sorted so the string compares stably; each day maps
        // to its videoType.
        Map<Integer, Map<Integer, Map<Integer, Integer>>> out = new TreeMap<>();
        for (Map.Entry<Integer, VideoInfoYearEntity> y : years.entrySet()) {
            Map<Integer, Map<Integer, Integer>> months = new TreeMap<>();
            for (Map.Entry<Integer, VideoInfoMonthEntity> m : y.getValue().getVideoInfoMonthsMap().entrySet()) {
                Map<Integer, Integer> days = new TreeMap<>();
                for (Map.Entry<Integer, VideoInfoDayEntity> d : m.getValue().getVideoInfoDaysMap().entrySet()) {
                    days.put(d.getKey(), d.getValue().videoType);
                }
                months.put(m.getKey(), days);
            }
            out.put(y.getKey(), months);
        }
        return out.toString();
    }

    /** From the calendar of this recorder, the day's PlaybackPreviewActivity, playing. */
    private static PlaybackPreviewActivity openDay(String recorder, String day) {
        // Replays the intent that MainActivity started from the day tap.
        MainActivity main = Session.login(recorder);
        cell(openCalendar(main), day).performClick();
        return playing(Robolectric.buildActivity(PlaybackPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
    }

    /** Waits for the file search and the first frames. */
    private static PlaybackPreviewActivity playing(PlaybackPreviewActivity play) {
        // Waits for the file-search progress bar to go, then for a clock other than 00:00:00,
        // which marks the first frame's time.
        Session.waitFor(() -> play.findViewById(R.id.filelist_searching_progressBar).getVisibility() == View.GONE, 10000);
        Session.waitFor(() -> !clock(play).equals("00:00:00"), 10000);
        return play;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits up to 2 s for the text, then asserts it. */
    private static void waitText(Activity a, int id, String expected) {
        // The 2 s deadline lets the wait end early, and the assertion then reports the text
        // actually shown.
        long end = System.currentTimeMillis() + 2000;
        Session.waitFor(() -> expected.equals(text(a, id)) || System.currentTimeMillis() > end, 10000);
        assertEquals(expected, text(a, id));
    }

    private static String clock(Activity a) {
        return text(a, R.id.playback_controller_time_textview);
    }

    /**
     * For example, "08:30:03" gives 8 × 3600 + 30 × 60 + 3 = 30603.
     */
    private static int seconds(String hhmmss) {
        String[] f = hhmmss.split(":");
        return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + Integer.parseInt(f[2]);
    }

    /** Lets the frames already on their way arrive, then reads the clock. */
    private static String settle(Activity a) {
        pause(400);
        return clock(a);
    }

    private static void pause(long ms) {
        // Waits in real time, with a 1 s margin on the wait's own timeout.
        long end = System.currentTimeMillis() + ms;
        Session.waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Per channel button: enabled and selected. */
    private static List<Boolean> channelButtons(Activity a) {
        LinearLayout channels = a.findViewById(R.id.playback_controller_channels_contianer);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) {
            // True only when the button is both enabled and selected.
            out.add(channels.getChildAt(i).isEnabled() && channels.getChildAt(i).isSelected());
        }
        return out;
    }

    /** The video tiles (and the OSD tile) on screen. */
    private static List<VideoAdapterView> tiles(Activity a) {
        List<VideoAdapterView> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<VideoAdapterView> out) {
        // Does not search inside a VideoAdapterView.
        if (v instanceof VideoAdapterView) {
            out.add((VideoAdapterView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static VideoAdapterView osd(Activity a) {
        for (VideoAdapterView tile : tiles(a)) {
            // Returns the first visible tile in OSD mode, or null.
            if (tile.getmViewMode() == VideoAdapterView.VIEW_MODE_OSD && tile.getVisibility() == View.VISIBLE) {
                return tile;
            }
        }
        return null;
    }

    /** The channel the stand-in recorder's playback lets be heard (-1 none). */
    private static int sound() {
        // Reads DvrNet's static sPlay and then its mute field, both by reflection.
        return (Integer) Session.field(Session.field(DvrNet.class, "sPlay"), "mute");
    }

    private static final int MAIN_GREEN = 0x07E0, SUB_GREEN = 0x03E0;

    /** The RGB_565 value of the tile's last frame (one colour per frame in the stand-in), or -1. */
    private static int pixel(VideoAdapterView tile) {
        byte[] data = tile.getLittleBitmap().getData();
        // Reads the bytes as a little-endian 565 value: bytes 0xE0 then 0x07 give 0x07E0. A tile
        // with no frame yet gives -1.
        return data == null ? -1 : (data[1] & 0xFF) << 8 | (data[0] & 0xFF);
    }

    /** The clock's time picker: these values, then OK. */
    private static void pickTime(PlaybackPreviewActivity play, int h, int m, int s) {
        play.findViewById(R.id.playback_controller_time_textview).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is found by the tag PlaybackPreviewActivity gives it.
        FragmentDatePickerDialog picker = (FragmentDatePickerDialog) play.getSupportFragmentManager().findFragmentByTag("PlaybackPreviewActivity");
        TimePicker time = picker.getDialog().findViewById(R.id.timePicker);
        time.setCurrentHour(h);
        time.setCurrentMinute(m);
        time.setCurrentSecond(s);
        picker.getDialog().findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Down and up 20 ms apart, then 400 ms of looper time, so the double-tap window closes and
        // the single tap is confirmed.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The second tap comes 100 ms after the first, within the double-tap window.
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The alarm list's rows. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from the adapter's items, so rows not laid out are included.
            out.add(row((RemoteFileManager.REIAlarmInfo) list.getAdapter().getItem(i)));
        }
        return out;
    }

    /** An alarm run as "start-end duration type". */
    private static String row(RemoteFileManager.REIAlarmInfo r) {
        return r.starttime + "-" + r.endtime + " " + r.duration + " " + r.type;
    }
}
