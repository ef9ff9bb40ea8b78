// Stand-in for the recorder SDK (com.ixnovia.net): plays one recorder whose state comes from a JSON file; no network use.

package com.ixnovia.net;

import com.device.discovery.Device;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixnovia.avstream.AVStream;
import com.ixnovia.avstream.AudioTrackInterface;
import com.seldetor.BlackBox.AlarmInfo;
import com.seldetor.BlackBox.BlackBoxAccelFrame;
import com.seldetor.BlackBox.BlackBoxAlarmFrame;
import com.seldetor.BlackBox.BlackBoxGpsFrame;
import com.seldetor.BlackBox.BlackBoxStateFrame;
import com.seldetor.BlackBox.DateTime;
import com.seldetor.BlackBox.GPSInfo;
import com.seldetor.BlackBox.LongInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The recorder's state is read at first use from the file named by the system property
 * "recorder", else stubs/recorder.json; a test may replace it with loadRecorder(json).
 */
public class DvrNet {
    private static final Gson gson = new Gson();
    /** Progress added per GetEventStatus poll, and the code that answers the poll after 100. */
    private static final int TASK_STEP = 25;
    private static final int TASK_COMPLETE = 13;
    /** Generated RGB_565 video. */
    private static final int FRAME_W = 64, FRAME_H = 36, FPS = 4;
    /** File type bit of a locked recording. */
    private static final int LOCK = 0x40;
    /** Set*Upload flags. */
    private static final int GPS = 1, STATE = 2, SENSOR = 4, X6 = 8, OBD = 16, PB = 32, ACC = 64;
    /** SetUpload type of a firmware upgrade. */
    private static final int FIRMWARE = 4;
    /** When the recorder pushes after a command: the upgrade's restart drops the link, which comes back; an IPC camera's upgrade ends. */
    private static final int RESTART_MS = 1000, RELINK_MS = 3000, IPC_UPGRADE_MS = 2000;

    private static String sSource;
    private static State sState;
    private static volatile int sSession;
    private static int sLastSession;
    private static final CopyOnWriteArrayList<IRegisterIOTCListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Integer> sTasks = new ConcurrentHashMap<>();
    private static final AtomicInteger sTaskId = new AtomicInteger();
    private static final Map<Integer, AVStream> sStreams = new ConcurrentHashMap<>();
    private static final Map<Integer, Live> sLive = new ConcurrentHashMap<>();
    private static volatile Play sPlay;
    private static volatile MultiplaybackInterface sMultiplay;
    private static volatile AudioTrackInterface sAudio;
    /** The MultiPlayPlaySound setting (the channel heard, -1 none): kept, and applied when playback starts. */
    private static volatile int sSound = -1;
    private static volatile int sUploads;
    private static Thread sUploadThread;

    static class State {
        String user, password, type, company, vehicle, driver;
        int channels, mtype, stype, level, devclass, FSV, PV, webPort, motionAlarm;
        JsonObject channelState, config, versions, upgradeVersions, live, recordStatus;
        JsonArray lan, io;
        long[] bytesPerSecond;
        List<Storage> storage;
        List<Recording> recordings;
        List<Quality> quality;
        List<Motion> motion;
        List<Ipc> ipc;
        List<Sample> blackbox;
    }

    static class Storage {
        int type, index, position, status, unit;
        double total, free;
    }

    static class Recording {
        int channel, stream, type;
        long alarm;
        String start, end;
    }

    static class Quality {
        int chroma, luminance, contrast, saturation, acutance;
    }

    static class Motion {
        int EN, S, MAN, TM;
        String R;
    }

    static class Ipc {
        int channel, port, protype;
        String name, ip, version;
    }

    static class Sample {
        String time;
        double lat, lon;
        int speed, temp, volt, ign;
        int[] accel;
        Alarm alarm;
    }

    static class Alarm {
        int type, sub;
        String end;
    }

    static class Live {
        volatile int stream, frameMode;
        volatile boolean paused;
    }

    static class Play {
        volatile int bits, stream, speed = 1, mute;
        volatile boolean paused, step;
        volatile double pos;
    }

    public DvrNet() {
    }

    /** Stand-in only: replaces the recorder's state with this JSON and ends any session. */
    public static synchronized void loadRecorder(String json) {
        closeSession();
        sState = gson.fromJson(json, State.class);
        sSource = json;
    }

    private static synchronized State state() {
        if (sState == null) {
            String path = System.getProperty("recorder", "stubs/recorder.json");
            try {
                loadRecorder(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read recorder " + path, e);
            }
        }
        return sState;
    }

    private static boolean on() {
        return sSession != 0;
    }

    private static synchronized void closeSession() {
        sSession = 0;
        sTasks.clear();
        sLive.clear();
        sStreams.clear();
        sPlay = null;
        sSound = -1;
        sUploads = 0;
        sUploadThread = null;
    }

    public static Device[] SearchLocalDevice() {
        return gson.fromJson(state().lan, Device[].class);
    }

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        return sListeners.addIfAbsent(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return sListeners.remove(listener);
    }

    /**
     * Only user and password are checked; ip, port and phoneMac are ignored, so any address
     * reaches this one recorder, where the SDK connects to the address given.
     */
    public Map<String, Object> GetDeviceHandle(String ip, int port, String user, String pwd, String phoneMac) {
        State s = state();
        Map<String, Object> map = new HashMap<String, Object>();
        if (!s.user.equals(user) || !s.password.equals(pwd)) {
            map.put("errorcode", 5);
            return map;
        }
        synchronized (DvrNet.class) {
            if (!on()) {
                sSession = ++sLastSession;
            }
        }
        map.put("errorcode", 0);
        map.put("channel", s.channels);
        map.put("devclass", s.devclass);
        map.put("level", s.level);
        map.put("mtype", s.mtype);
        map.put("stype", s.stype);
        map.put("FSV", s.FSV);
        map.put("PV", s.PV);
        map.put("CPN", s.company);
        map.put("CARNUM", s.vehicle);
        map.put("type", s.type);
        heartbeat(2);
        later(0, () -> {
            for (IRegisterIOTCListener l : sListeners) {
                l.receiveParameter("SENDRECORDSTATUS", s.recordStatus.toString());
            }
        });
        return map;
    }

    private static void heartbeat(int status) {
        for (IRegisterIOTCListener l : sListeners) {
            l.receiveHearbeatInfo(status);
        }
    }

    /** Runs the push on a thread of its own after ms, as the SDK's callbacks arrive, if the session still stands. */
    private static void later(long ms, Runnable push) {
        final int session = sSession;
        daemon("push", () -> {
            if (sleep(ms) && sSession == session) {
                push.run();
            }
        }).start();
    }

    public int CloseDeviceHandle() {
        closeSession();
        return 0;
    }

    public int GetWebPort(int[] port) {
        if (!on()) {
            return -1;
        }
        port[0] = state().webPort;
        return 0;
    }

    // ---- tasks ----

    private static int task(int[] taskId) {
        if (!on()) {
            return -1;
        }
        int id = sTaskId.incrementAndGet();
        sTasks.put(id, 0);
        taskId[0] = id;
        return 0;
    }

    public int GetEventStatus(int taskId, int[] progress) {
        Integer p = sTasks.get(taskId);
        if (p == null) {
            return -1;
        }
        if (p >= 100) {
            sTasks.remove(taskId);
            return TASK_COMPLETE;
        }
        p = Math.min(100, p + TASK_STEP);
        sTasks.put(taskId, p);
        progress[0] = p;
        return 0;
    }

    public int StopTask(int taskId) {
        return sTasks.remove(taskId) != null ? 0 : -1;
    }

    public int OnekeyDownload(int fileType, int restartDvr, int[] taskId) {
        return task(taskId);
    }

    public int SetDownload(int fileType, String start, String end, int restartDvr, int[] taskId) {
        return task(taskId);
    }

    /** A firmware upgrade installs upgradeVersions and restarts the recorder, which ends the task. */
    public int SetUpload(int type, String a, String b, int x, int[] taskId) {
        int result = task(taskId);
        if (result == 0 && type == FIRMWARE) {
            final int id = taskId[0];
            later(RESTART_MS, () -> {
                sTasks.remove(id);
                state().versions = state().upgradeVersions;
                heartbeat(3);
            });
            later(RELINK_MS, () -> heartbeat(2));
        }
        return result;
    }

    public int SetRecFileBackup(int fileType, int stream, int fmtA, int fmtB, String start, String end, int x, int[] fileId) {
        return task(fileId);
    }

    public int SetRecFileBackupEx(int ch, int stream, int chBits, int type, String start, String end, int encrypt, int inOneFile, int[] fileId) {
        return task(fileId);
    }

    /** The camera's upgrade ends a while later; the recorder pushes the task's end. */
    public int UpgradeIPCHost(int a, int b, int ipcChannelNo, int[] taskId) {
        int result = task(taskId);
        if (result == 0) {
            final int id = taskId[0];
            later(IPC_UPGRADE_MS, () -> {
                if (sTasks.remove(id) != null) {
                    for (IRegisterIOTCListener l : sListeners) {
                        l.receiveEventStatusInfo(id, 100, 0);
                    }
                }
            });
        }
        return result;
    }

    public int ExportParam(String filePath, int[] taskId) {
        if (!on()) {
            return -1;
        }
        try {
            Files.write(Paths.get(filePath), gson.toJson(state().config).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return -1;
        }
        return task(taskId);
    }

    public int ImportParam(String filePath, int[] taskId) {
        if (!on()) {
            return -1;
        }
        try {
            state().config = gson.fromJson(new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            return -1;
        }
        return task(taskId);
    }

    // ---- device information and maintenance ----

    public String GetStorageInfo() {
        if (!on()) {
            return null;
        }
        List<Storage> media = state().storage;
        JsonObject o = new JsonObject();
        o.addProperty("ERRORCODE", 0);
        o.addProperty("STORAGECOUNT", media.size());
        String[] keys = {"STORAGETYPE", "STORAGEINDEX", "STORAGEPOSITION", "STORAGESTATUS", "STORAGETOTALSIZE", "STORAGELASTSIZE", "STORAGEUNIT"};
        JsonArray[] arrays = new JsonArray[keys.length];
        for (int i = 0; i < keys.length; i++) {
            arrays[i] = new JsonArray();
            o.add(keys[i], arrays[i]);
        }
        for (Storage m : media) {
            arrays[0].add(m.type);
            arrays[1].add(m.index);
            arrays[2].add(m.position);
            arrays[3].add(m.status);
            arrays[4].add(m.total);
            arrays[5].add(m.free);
            arrays[6].add(m.unit);
        }
        return o.toString();
    }

    public int FormatStorage(int storageIndex, int formatType) {
        if (!on()) {
            return -1;
        }
        int done = 0;
        for (Storage m : state().storage) {
            if ((storageIndex >> m.index & 1) == 1) {
                m.free = m.total;
                done++;
            }
        }
        return done > 0 ? 0 : -1;
    }

    private static String versions(JsonObject devInfo) {
        JsonObject o = new JsonObject();
        o.addProperty("ERRORCODE", 0);
        o.add("DEVINFO", devInfo);
        return o.toString();
    }

    public String GetDeviceVersion() {
        if (!on()) {
            return "{\"ERRORCODE\":-1}";
        }
        JsonObject o = new JsonObject();
        o.addProperty("ERRORCODE", 0);
        o.add("RESPONSE", gson.fromJson(versions(state().versions), JsonObject.class));
        return o.toString();
    }

    public String GetUpgradeSWVersion() {
        return on() ? versions(state().upgradeVersions) : null;
    }

    public int GetVerByUsed(int which, String[] out) {
        if (!on() || which != 1) {
            return -1;
        }
        out[0] = state().versions.get("CP4").getAsString();
        return 0;
    }

    public String GetDevStatusInfo(int type) {
        if (!on()) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("ERRORCODE", type == 7 ? 0 : -1);
        if (type == 7) {
            o.add("CVSI", state().channelState);
        }
        return o.toString();
    }

    public int SetRestoreDefault() {
        if (!on()) {
            return -1;
        }
        State d = gson.fromJson(sSource, State.class);
        State s = state();
        s.config = d.config;
        s.quality = d.quality;
        s.motion = d.motion;
        s.motionAlarm = d.motionAlarm;
        return 0;
    }

    /** cmd 0 reboots the recorder, which ends the session. */
    public int SetControlDevCmd(int cmd) {
        if (!on() || cmd != 0) {
            return -1;
        }
        CloseDeviceHandle();
        return 0;
    }

    public ServerState[] GetCmsConnectStatus() {
        return on() ? new ServerState[0] : null;
    }

    public int GetUpdateIOStatus(String[] out) {
        if (!on()) {
            return -1;
        }
        JsonObject o = new JsonObject();
        o.add("IO", state().io);
        out[0] = o.toString();
        return 0;
    }

    public int GetRemoteDeviceList(String[] out) {
        if (!on()) {
            return -1;
        }
        JsonArray a = new JsonArray();
        for (int ch = 0; ch < state().channels; ch++) {
            JsonObject o = new JsonObject();
            Ipc ipc = ipc(ch);
            o.addProperty("RECHL", ch);
            o.addProperty("EN", ipc != null ? 1 : 0);
            o.addProperty("ONLINE", ipc != null ? 1 : 0);
            if (ipc != null) {
                o.addProperty("REIP", ipc.ip);
                o.addProperty("REPORT", ipc.port);
                o.addProperty("RENAME", ipc.name);
                o.addProperty("PROTYPE", ipc.protype);
            }
            a.add(o);
        }
        out[0] = a.toString();
        return 0;
    }

    private static Ipc ipc(int channel) {
        for (Ipc ipc : state().ipc) {
            if (ipc.channel == channel) {
                return ipc;
            }
        }
        return null;
    }

    public int GetIPCVers(int devId, String[] out) {
        if (!on()) {
            return -1;
        }
        JsonArray a = new JsonArray();
        for (Ipc ipc : state().ipc) {
            if (devId == -1 || devId == ipc.channel) {
                JsonObject o = new JsonObject();
                o.addProperty("INDEX", ipc.channel);
                o.addProperty("VERSION", ipc.version);
                a.add(o);
            }
        }
        out[0] = a.toString();
        return 0;
    }

    /** Answers the "?" leaves of the query from the configuration, e.g. {"MDVR":"?"}. */
    public int GetConfig(String jsonCmd, byte[] outBuf, Long bufLen, Long targetVersion) {
        if (!on()) {
            return -1;
        }
        byte[] reply = gson.toJson(answer(gson.fromJson(jsonCmd, JsonObject.class), state().config)).getBytes(StandardCharsets.UTF_8);
        Arrays.fill(outBuf, (byte) 0);
        System.arraycopy(reply, 0, outBuf, 0, Math.min(reply.length, outBuf.length));
        return reply.length <= outBuf.length ? 0 : -1;
    }

    private static JsonObject answer(JsonObject query, JsonObject config) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : query.entrySet()) {
            JsonElement c = config == null ? null : config.get(e.getKey());
            if (e.getValue().isJsonObject()) {
                out.add(e.getKey(), answer(e.getValue().getAsJsonObject(), c != null && c.isJsonObject() ? c.getAsJsonObject() : null));
            } else {
                out.add(e.getKey(), c == null ? JsonNull.INSTANCE : c);
            }
        }
        return out;
    }

    /** Merges the values of the command into the configuration. */
    public int SetConfig(String jsonCmd, byte[] buf, Long len, Long targetVersion) {
        if (!on()) {
            return -1;
        }
        merge(gson.fromJson(jsonCmd, JsonObject.class), state().config);
        return 0;
    }

    private static void merge(JsonObject from, JsonObject into) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement c = into.get(e.getKey());
            if (e.getValue().isJsonObject() && c != null && c.isJsonObject()) {
                merge(e.getValue().getAsJsonObject(), c.getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    // ---- video quality and motion detection ----

    private static boolean channel(int ch) {
        return on() && ch >= 0 && ch < state().channels;
    }

    public int GetVideoQuality(int ch, int[] chroma, int[] luminance, int[] contrast, int[] saturation, int[] acutance) {
        if (!channel(ch)) {
            return -1;
        }
        Quality q = state().quality.get(ch);
        chroma[0] = q.chroma;
        luminance[0] = q.luminance;
        contrast[0] = q.contrast;
        saturation[0] = q.saturation;
        acutance[0] = q.acutance;
        return 0;
    }

    /** A value of -1 leaves that setting as it is (the app sends only the one it changes). */
    public int SetVideoQuality(int ch, int chroma, int luminance, int contrast, int saturation, int acutance) {
        if (!channel(ch)) {
            return -1;
        }
        Quality q = state().quality.get(ch);
        q.chroma = chroma < 0 ? q.chroma : chroma;
        q.luminance = luminance < 0 ? q.luminance : luminance;
        q.contrast = contrast < 0 ? q.contrast : contrast;
        q.saturation = saturation < 0 ? q.saturation : saturation;
        q.acutance = acutance < 0 ? q.acutance : acutance;
        return 0;
    }

    public int GetMdvrMDSettings(String[] out) {
        if (!on()) {
            return -1;
        }
        out[0] = gson.toJson(state().motion);
        return 0;
    }

    public int SetMdvrMDSettings(String json) {
        if (!on()) {
            return -1;
        }
        state().motion = gson.fromJson(json, new TypeToken<List<Motion>>() {
        }.getType());
        return 0;
    }

    public int GetMdvrMotionDetection(int channel, String[] out) {
        if (!channel(channel)) {
            return -1;
        }
        out[0] = gson.toJson(state().motion.get(channel));
        return 0;
    }

    /** The argument is the hex-coded motion grid. */
    public int SetMdvrMotionDetection(int channel, String grid) {
        if (!channel(channel)) {
            return -1;
        }
        state().motion.get(channel).R = grid;
        return 0;
    }

    public int SetMotionSensitivity(int ch, int v) {
        if (!channel(ch)) {
            return -1;
        }
        state().motion.get(ch).S = v;
        return 0;
    }

    public int SetMotionMinArea(int ch, int v) {
        if (!channel(ch)) {
            return -1;
        }
        state().motion.get(ch).MAN = v;
        return 0;
    }

    public int SetMotionTrigger(int ch, int v) {
        if (!channel(ch)) {
            return -1;
        }
        state().motion.get(ch).TM = v;
        return 0;
    }

    public int SetMotionDetectionEnable(int ch, int enable) {
        if (!channel(ch)) {
            return -1;
        }
        state().motion.get(ch).EN = enable;
        return 0;
    }

    public int GetMotionAlarmSettings(String[] out) {
        if (!on()) {
            return -1;
        }
        out[0] = "{\"CH\":" + state().motionAlarm + "}";
        return 0;
    }

    public int SetMotionAlarmEnable(int channelMask) {
        if (!on()) {
            return -1;
        }
        state().motionAlarm = channelMask;
        return 0;
    }

    // ---- recordings ----

    private static long secs(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    private static boolean match(Recording r, int streamBits, int chMask, int typeMask) {
        return (streamBits >> r.stream & 1) == 1 && (chMask >> r.channel & 1) == 1 && (r.type & typeMask) != 0;
    }

    /** Folds the matching recordings that start on days from..to (yyyyMMdd, to exclusive) into one entry per day. */
    private static CalendarData[] fold(int streamBits, int chMask, int typeMask, String from, String to) {
        if (!on()) {
            return null;
        }
        Map<String, CalendarData> days = new TreeMap<String, CalendarData>();
        for (Recording r : state().recordings) {
            String day = r.start.substring(0, 8);
            if (!match(r, streamBits, chMask, typeMask) || (from != null && (day.compareTo(from) < 0 || day.compareTo(to) >= 0))) {
                continue;
            }
            CalendarData d = days.get(day);
            if (d == null) {
                d = new CalendarData();
                d.nYear = Integer.parseInt(day.substring(0, 4));
                d.nMonth = Integer.parseInt(day.substring(4, 6));
                d.nDay = Integer.parseInt(day.substring(6, 8));
                d.nChannelState = new int[state().channels];
                days.put(day, d);
            }
            d.Property |= r.alarm != 0 ? 2 : 1;
            d.nChannelState[r.channel] |= r.type;
        }
        return days.values().toArray(new CalendarData[0]);
    }

    public CalendarData[] SearchAllCalendar(int channelMask, int streamType, int typeMask, int storage) {
        return fold(1 << streamType, channelMask, typeMask, null, null);
    }

    public CalendarData[] SearchMonth(int year, int month, int day, int streamType, int monthCount) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        String from = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        c.add(Calendar.MONTH, Math.max(1, monthCount));
        return fold(1 << streamType, -1, -1, from, new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
    }

    /** Recordings of one stream overlapping start..end, clipped to it. */
    public RemoteFileInfo[] SearchVideoFileList(int streamType, int channelMask, int typeMask, String start, String end, int storage) {
        if (!on()) {
            return null;
        }
        List<RemoteFileInfo> files = new ArrayList<RemoteFileInfo>();
        for (Recording r : state().recordings) {
            if (match(r, 1 << streamType, channelMask, typeMask) && r.start.compareTo(end) < 0 && r.end.compareTo(start) > 0) {
                RemoteFileInfo f = new RemoteFileInfo();
                f.FileTime = (r.start.compareTo(start) > 0 ? r.start : start) + "-" + (r.end.compareTo(end) < 0 ? r.end : end);
                f.nChannel = r.channel;
                f.nFileType = r.type;
                f.lAT = r.alarm;
                files.add(f);
            }
        }
        return files.toArray(new RemoteFileInfo[0]);
    }

    /** kind 0: bytes of the recordings in the range; kind 1: bytes of the black-box samples in it. */
    private static long size(int kind, int streamBits, int typeMask, String start, String end, int chMask) {
        long size = 0;
        if (kind == 1) {
            for (Sample x : state().blackbox) {
                if (x.time.compareTo(start) >= 0 && x.time.compareTo(end) <= 0) {
                    size += gson.toJson(x).length();
                }
            }
            return size;
        }
        for (Recording r : state().recordings) {
            if (match(r, streamBits, chMask, typeMask) && r.start.compareTo(end) < 0 && r.end.compareTo(start) > 0) {
                long seconds = Math.min(secs(r.end), secs(end)) - Math.max(secs(r.start), secs(start));
                size += seconds * state().bytesPerSecond[r.stream];
            }
        }
        return size;
    }

    public int GetFileSizeByTime(int kind, int streamType, int typeMask, String start, String end, int channelMask, long[] size) {
        if (!on()) {
            return -1;
        }
        size[0] = size(kind, 1 << streamType, typeMask, start, end, channelMask);
        return 0;
    }

    public int GetFileSizeByTimeEx(int kind, int streamBits, int typeMask, int storage, String start, String end, int channelMask, long[] out) {
        if (!on()) {
            return -1;
        }
        out[0] = size(kind, streamBits, typeMask, start, end, channelMask);
        return 0;
    }

    /** lock 0 unlocks, otherwise locks, the recordings overlapping start..end. */
    public int SetLock(int lock, int b, int chBits, int typeMask, String start, String end) {
        if (!on()) {
            return -1;
        }
        for (Recording r : state().recordings) {
            if (match(r, -1, chBits, typeMask) && r.start.compareTo(end) < 0 && r.end.compareTo(start) > 0) {
                r.type = lock != 0 ? r.type | LOCK : r.type & ~LOCK;
            }
        }
        return 0;
    }

    // ---- generated video ----

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, "DvrNet-" + name);
        t.setDaemon(true);
        return t;
    }

    private static boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** One solid RGB_565 (little-endian) colour per channel, darker on streams other than main. */
    private static byte[] frame(int channel, int stream) {
        int k = channel % 7 + 1;
        int dim = stream == 1 ? 0 : 1;
        int px = ((k & 1) != 0 ? 31 >> dim : 0) << 11 | ((k & 2) != 0 ? 63 >> dim : 0) << 5 | ((k & 4) != 0 ? 31 >> dim : 0);
        byte[] rgb = new byte[FRAME_W * FRAME_H * 2];
        for (int i = 0; i < rgb.length; i += 2) {
            rgb[i] = (byte) px;
            rgb[i + 1] = (byte) (px >> 8);
        }
        return rgb;
    }

    public void SetAVStream(int channel, AVStream stream) {
        if (stream == null) {
            sStreams.remove(channel);
        } else {
            sStreams.put(channel, stream);
        }
    }

    public int StartRealAv(int ch, int streamType) {
        return StartRealAv(ch, streamType, 0);
    }

    public int StartRealAv(final int ch, int streamType, int frameMode) {
        if (!channel(ch)) {
            return -1;
        }
        final Live live = new Live();
        live.stream = streamType;
        live.frameMode = frameMode;
        final int session = sSession;
        sLive.put(ch, live);
        daemon("live-" + ch, () -> {
            while (sLive.get(ch) == live && sSession == session) {
                AVStream stream = sStreams.get(ch);
                if (!live.paused && stream != null) {
                    stream.InputRGBFrame(frame(ch, live.stream), FRAME_W, FRAME_H);
                }
                // frame mode 1 sends I-frames only, one a second
                if (!sleep(live.frameMode == 1 ? 1000 : 1000 / FPS)) {
                    return;
                }
            }
        }).start();
        return 0;
    }

    public int StopRealAv(int ch) {
        return sLive.remove(ch) != null ? 0 : -1;
    }

    public int RealPlayControl(int ch, int streamType, int cmd) {
        return RealPlayControl(ch, streamType, cmd, -1);
    }

    /** cmd 2 pauses; 1 and 3 play the given stream; 6 also changes the frame mode. */
    public int RealPlayControl(int ch, int streamType, int cmd, int frameMode) {
        Live live = sLive.get(ch);
        if (!on() || live == null) {
            return -1;
        }
        if (cmd == 2) {
            live.paused = true;
            return 0;
        }
        live.stream = streamType;
        live.paused = false;
        if (cmd == 6) {
            live.frameMode = frameMode;
        }
        return 0;
    }

    // ---- playback ----

    public void SetMultiplayInterface(MultiplaybackInterface callback) {
        sMultiplay = callback;
    }

    public void SetAudioInterface(AudioTrackInterface audio) {
        sAudio = audio;
    }

    public int MultiPlay(int channelBits, int streamType, String startTime) {
        if (!on()) {
            return -1;
        }
        final Play play = new Play();
        play.bits = channelBits;
        play.stream = streamType;
        play.pos = secs(startTime);
        play.mute = sSound;
        final int session = sSession;
        sPlay = play;
        daemon("multiplay", () -> {
            Calendar c = Calendar.getInstance();
            while (sPlay == play && sSession == session) {
                boolean step = play.step;
                MultiplaybackInterface callback = sMultiplay;
                if ((!play.paused || step) && callback != null) {
                    c.setTimeInMillis((long) play.pos * 1000);
                    int second = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
                    for (int ch = 0; ch < state().channels; ch++) {
                        if ((play.bits >> ch & 1) == 1) {
                            callback.MultiplayCallback(session, ch, play.stream, frame(ch, play.stream), FRAME_W, FRAME_H, second);
                        }
                    }
                }
                if (!play.paused) {
                    // speeds below 0 play slowly: -2 is half speed
                    play.pos += (play.speed > 0 ? play.speed : 1.0 / -play.speed) / FPS;
                } else if (step) {
                    play.pos += 1.0 / FPS;
                    play.step = false;
                }
                if (!sleep(1000 / FPS)) {
                    return;
                }
            }
        }).start();
        return 0;
    }

    public int MultiPlayStop() {
        sPlay = null;
        return 0;
    }

    public int MuitiPlaySetSpeed(int speed) {
        Play play = sPlay;
        if (play == null) {
            return -1;
        }
        play.speed = speed;
        return 0;
    }

    public int MultiPlayPause(boolean pause) {
        Play play = sPlay;
        if (play == null) {
            return -1;
        }
        play.paused = pause;
        return 0;
    }

    public int MultiPlayNextFrame() {
        Play play = sPlay;
        if (play == null) {
            return -1;
        }
        play.step = true;
        return 0;
    }

    public int MultiPlaySeek(String time) {
        Play play = sPlay;
        if (play == null) {
            return -1;
        }
        play.pos = secs(time);
        return 0;
    }

    public int MultiPlayPlaySound(int mute) {
        if (!on()) {
            return -1;
        }
        sSound = mute;
        Play play = sPlay;
        if (play != null) {
            play.mute = mute;
        }
        return 0;
    }

    /** Called as (stream, channel bits, time yyyyMMddHHmmss). */
    public int MultiPlaySwitchStreamType(int streamType, int channelBits, String time) {
        Play play = sPlay;
        if (play == null) {
            return -1;
        }
        play.stream = streamType;
        play.bits = channelBits;
        play.pos = secs(time);
        return 0;
    }

    public int MultiPlaySwitchChannelBits(int bits) {
        Play play = sPlay;
        if (play == null) {
            return -1;
        }
        play.bits = bits;
        return 0;
    }

    // ---- pushed data ----

    private static synchronized int upload(int flag, boolean on) {
        if (!on()) {
            return -1;
        }
        sUploads = on ? sUploads | flag : sUploads & ~flag;
        if (on && sUploadThread == null) {
            final int session = sSession;
            sUploadThread = daemon("upload", () -> {
                while (sSession == session) {
                    push(sUploads);
                    if (!sleep(1000)) {
                        return;
                    }
                }
            });
            sUploadThread.start();
        }
        return 0;
    }

    private static <T> T live(String key, Class<T> type) {
        return gson.fromJson(state().live.get(key), type);
    }

    private static void push(int flags) {
        State s = state();
        SimpleGPSInfo gps = (flags & GPS) != 0 ? live("gps", SimpleGPSInfo.class) : null;
        StateInfo st = (flags & STATE) != 0 ? live("state", StateInfo.class) : null;
        SensorInfo sensor = (flags & SENSOR) != 0 ? live("sensor", SensorInfo.class) : null;
        AccelInfo accel = (flags & SENSOR) != 0 ? live("accel", AccelInfo.class) : null;
        PBInfo pb = (flags & PB) != 0 ? live("pb", PBInfo.class) : null;
        VehicleInfo vehicle = null;
        if (st != null) {
            vehicle = new VehicleInfo();
            vehicle.VN = s.vehicle;
            vehicle.CN = s.company;
            vehicle.DI = s.driver;
        }
        for (IRegisterIOTCListener l : sListeners) {
            if (gps != null) {
                l.receiveGPSInfo(gps);
            }
            if (st != null) {
                l.receiveStateInfo(st);
                l.receiveVehicleInfo(vehicle);
            }
            if (sensor != null) {
                l.receiveSensorInfo(sensor);
            }
            if (accel != null) {
                l.receiveAccelerateInfo(accel);
            }
            if (pb != null) {
                l.receivePBInfo(pb);
            }
        }
    }

    public int SetGPSUpload(boolean on) {
        return upload(GPS, on);
    }

    public int SetStateUpload(boolean on) {
        return upload(STATE, on);
    }

    public int SetSensorUpload(boolean on) {
        return upload(SENSOR, on);
    }

    public int SetX6Upload(boolean on) {
        return upload(X6, on);
    }

    public int SetOBDUpload(boolean on) {
        return upload(OBD, on);
    }

    public int SetPBUpload(boolean on) {
        return upload(PB, on);
    }

    public int SetACCUpload(boolean on) {
        return upload(ACC, on);
    }

    // ---- black box ----

    private static DateTime dateTime(String t) {
        DateTime d = new DateTime();
        d.cYear = (byte) (Integer.parseInt(t.substring(0, 4)) - 2000);
        d.cMonth = Byte.parseByte(t.substring(4, 6));
        d.cDay = Byte.parseByte(t.substring(6, 8));
        d.cHour = Byte.parseByte(t.substring(8, 10));
        d.cMinute = Byte.parseByte(t.substring(10, 12));
        d.cSecond = Byte.parseByte(t.substring(12, 14));
        return d;
    }

    /** Degrees, minutes and hundredths of seconds of a coordinate. */
    private static int[] dms(double v) {
        v = Math.abs(v);
        double minutes = (v - (int) v) * 60;
        return new int[] {(int) v, (int) minutes, (int) Math.round((minutes - (int) minutes) * 6000)};
    }

    private static LongInfo item(int type, int value) {
        LongInfo i = new LongInfo();
        i.cType = (byte) type;
        i.cNegative = (byte) (value < 0 ? 1 : 0);
        i.lValue = Math.abs(value);
        return i;
    }

    /** type -1 pushes every kind; otherwise bit 0 accel, bit 1 GPS, bit 2 alarm, bit 3 state frames. */
    public int DownloadBlackBox(int type, String start, String end) {
        if (!on()) {
            return -1;
        }
        List<BlackBoxAccelFrame> accel = new ArrayList<>();
        List<BlackBoxGpsFrame> gps = new ArrayList<>();
        List<BlackBoxAlarmFrame> alarms = new ArrayList<>();
        List<BlackBoxStateFrame> states = new ArrayList<>();
        for (Sample x : state().blackbox) {
            if (x.time.compareTo(start) < 0 || x.time.compareTo(end) > 0) {
                continue;
            }
            BlackBoxAccelFrame a = new BlackBoxAccelFrame();
            a.datetime = dateTime(x.time);
            a.accelInfo = new com.seldetor.BlackBox.AccelInfo();
            a.accelInfo.usAccelerateX = (short) Math.abs(x.accel[0]);
            a.accelInfo.usZeroX = (short) (x.accel[0] < 0 ? 1 : 0);
            a.accelInfo.usAccelerateY = (short) Math.abs(x.accel[1]);
            a.accelInfo.usZeroY = (short) (x.accel[1] < 0 ? 1 : 0);
            a.accelInfo.usAccelerateZ = (short) Math.abs(x.accel[2]);
            a.accelInfo.usZeroZ = (short) (x.accel[2] < 0 ? 1 : 0);
            accel.add(a);

            BlackBoxGpsFrame g = new BlackBoxGpsFrame();
            g.datetime = dateTime(x.time);
            g.gpsInfo = new GPSInfo();
            g.gpsInfo.cGpsStatus = 'A';
            int[] lon = dms(x.lon);
            g.gpsInfo.cLongitudeDegree = lon[0];
            g.gpsInfo.cLongitudeCent = (byte) lon[1];
            g.gpsInfo.lLongitudeSec = lon[2];
            g.gpsInfo.cDirectionLongitude = (byte) (x.lon >= 0 ? 'E' : 'W');
            int[] lat = dms(x.lat);
            g.gpsInfo.cLatitudeDegree = lat[0];
            g.gpsInfo.cLatitudeCent = (byte) lat[1];
            g.gpsInfo.lLatitudeSec = lat[2];
            g.gpsInfo.cDirectionLatitude = (byte) (x.lat >= 0 ? 'N' : 'S');
            g.gpsInfo.usSpeed = (short) x.speed;
            gps.add(g);

            BlackBoxStateFrame st = new BlackBoxStateFrame();
            st.datetime = dateTime(x.time);
            st.stateInfo = new com.seldetor.BlackBox.StateInfo();
            st.stateInfo.LongList = new LongInfo[] {item(1, x.temp), item(7, x.volt), item(10, x.ign)};
            st.stateInfo.cItemCount = (byte) st.stateInfo.LongList.length;
            states.add(st);

            if (x.alarm != null) {
                BlackBoxAlarmFrame al = new BlackBoxAlarmFrame();
                al.alarmInfo = new AlarmInfo();
                al.alarmInfo.cAlarmType = (byte) x.alarm.type;
                al.alarmInfo.lSubType = x.alarm.sub;
                al.alarmInfo.starttime = dateTime(x.time);
                al.alarmInfo.endtime = dateTime(x.alarm.end);
                alarms.add(al);
            }
        }
        for (IRegisterIOTCListener l : sListeners) {
            if ((type & 1) != 0 && !accel.isEmpty()) {
                l.receiveBlackBoxAccelFrame(accel.size(), accel.toArray(new BlackBoxAccelFrame[0]));
            }
            if ((type & 2) != 0 && !gps.isEmpty()) {
                l.receiveBlackBoxGpsFrame(gps.size(), gps.toArray(new BlackBoxGpsFrame[0]));
            }
            if ((type & 4) != 0 && !alarms.isEmpty()) {
                l.receiveBlackBoxAlarmFrame(alarms.size(), alarms.toArray(new BlackBoxAlarmFrame[0]));
            }
            if ((type & 8) != 0 && !states.isEmpty()) {
                l.receiveBlackBoxStateFrame(states.size(), states.toArray(new BlackBoxStateFrame[0]));
            }
        }
        return 0;
    }

    // DownloadBlackBox pushes everything before it returns, so there is nothing left to stop.

    public int StopDownloadBlackBoxAccel() {
        return 0;
    }

    public int StopDownloadBlackBoxGps() {
        return 0;
    }

    public int StopDownloadBlackBoxAlarm() {
        return 0;
    }

    public int StopDownloadBlackBoxState() {
        return 0;
    }

    public int StopDownloadBlackBoxNewFileSystem() {
        return 0;
    }
}
