/*
 * Holds app-wide constants: storage directories built from the app's external files directory,
 * string keys, request, result and status codes, stream numbers, colour resource ids, and the
 * device page paths for setup and info. The only method formats a second count as hour, minute and
 * second text. The directory fields are computed once, when the class is first loaded, so the
 * first use of any member of Constant also runs that directory lookup.
 */
package com.valrivio.mdvr.direct.common;

import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;

/**
 * 系统常量类
 */
public class Constant {
    /**
     * getExternalFilesDir(null) returns the app's own top-level folder on external storage. The
     * value is fixed at class load, and the video, image and crash folders below are built from
     * it, so changing this line moves all three together.
     */
    public final static String ROOT_PATH = MyApp.newInstance().getExternalFilesDir(null).getAbsolutePath();
    /**
     * Plain string concatenation with no trailing slash, unlike CRASH_DIR, so callers must add
     * their own separator before a file name.
     */
    public final static String VIDEO_DIR = ROOT_PATH + "/rei/mdvr/video";
    public final static String IMAGE_DIR = ROOT_PATH + "/rei/mdvr/image";

    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    public static final String CRASH_DIR = ROOT_PATH + "/CrashLog/";

    public static final String USER_SHARE = "userInfo";

    /**
     * Code that stores or passes values matches them by the literal text, not by the field name. A
     * constant can be renamed freely, but its literal must stay the same for every writer and
     * reader of the value.
     */
    public final static String USER_NAME = "userName";
    public final static String PASSWORD = "password";
    public final static String CHANNEL = "channel";// 通道
    public static final String CARNUM = "CARNUM";// 车牌号码
    public static final String SERIALNUM = "serialnum";// 终端序列号
    public static final String DEVICE_MODEL = "type";// 型号 IPC,X7-S等
    public static final String DEVICE_MAIN_TYPE = "mtype";// 设备主型号
    public static final String DEVICE_SUB_TYPE = "stype";// 设备子型号
    public static final String DEVICE_IP = "deviceIp";// 设备的IP地址
    public static final String DEVICE_PORT = "devicePort";// 设备的端口

    public static final String PARAM_CURRENT_CHANNEL = "currentChannel";
    public static final String PARAM_START_TIME = "startTime";
    public static final String PARAM_END_TIME = "endTime";
    public static final String PARAM_PLAY_STATE = "playState";

    public static final String PARAM_STORAGE_TYPE = "storageType";
    public static final String PARAM_VOICE_STATUS = "voiceStatus";
    public static final String PARAM_VOICE_STATUS_ARRAY = "voiceStatusArray";
    public static final String PARAM_STREAM_TYPE = "streamType";
    public static final String PARAM_CHANNELS = "channelCount";
    public static final String PARAM_ACTIVE_CHANNEL = "activeChannel";

    public static final String PARAM_PAUSE = "pause";
    public static final String PARAM_IS_STOP = "isStop";
    public static final String PARAM_CUREENT_SPEED = "curSpeed";
    public static final String PARAM_IS_MUTE = "isMute";
    public static final String PARAM_SHOW_OSD = "showosd";
    public static final String PARAM_SHOW_BACKUP = "showBackup";
    /**
     * The _ARRAY keys pair with single-value keys that share a root (startTime, pause, isStop, and
     * voiceStatus above). Each pair uses two different strings, so the two values never overwrite
     * each other.
     */
    public static final String PARAM_START_TIME_ARRAY = "startTimeArray";
    public static final String PARAM_PAUSE_ARRAY = "pauseArray";
    public static final String PARAM_IS_STOP_ARRAY = "isStopArray";
    public static final String PARAM_IS_IFRAME = "isIFrame";
    public static final String PARAM_SHOW_PLAY_SPEED = "showPlaySpeed";
    public static final String PARAM_ALARM_PLAYLIST = "alarmplaylist";
    public static final String PARAM_BIT_CHANNEL = "channelBit";
    public static final String PARAM_VIDEO_FRAME_TYPE = "videoFrameType";

    /**
     * Actions match only on identical text. The first is a short literal, and the other two carry
     * the package prefix.
     */
    public final static String VIDEO_CONTROL_ACTION = "video.control";// 视频控制
    public final static String ACTION_RECONECT_WIFI = "com.valrivio.mdvr.direct.reconnect.wifi";
    public final static String ACTION_EXIT = "com.valrivio.mdvr.direct.exit";

    /**
     * The short literals such as CPN, PV and FSV are the names that values are looked up by, so
     * they must match the source exactly, including case.
     */
    public final static String DEVCLASS = "devclass";// 设备ID
    public final static String COMPANYNAME = "CPN";// 公司名称
    public final static String IS_NEW_PLATFORM = "PV";// 新老平台，老平台是false，新平台是true
    public final static String FILE_SYSTEM_VERSION = "FSV";// 文件系统版本

    public final static String ESSID = "essid";// wifi名称
    public final static String LEVEL = "level";// wifi强度
    public final static String KEEP_SATE = "keepSate";// 保存密码状态

    public static final int PLAYBACK_MOVE_PERIOD = 5;

    /**
     * The three values differ, so a status can be tested with ==. 0 is the value not marked as
     * formatting or done.
     */
    public static final int BEING_STATUS = 1;// 正在格式化状态
    public static final int COMPLETE_STATUS = 2;// 格式完成状态
    public static final int DEFAUTL_STATUS = 0;

    // 请求码
    public final static int REQUEST_CODE_LINKAGE = 2;
    /**
     * Request codes 1, 2 and 3 must stay distinct, because a returned result is told apart only by
     * its code.
     */
    public final static int REQUEST_CODE_PREVIEW = 1;
    public final static int REQUEST_CODE_ALARM = 3;

    /**
     * Result codes 1 and 2 reuse the values of request codes, so a check must already know which
     * kind of code it holds.
     */
    public final static int RESULT_CODE_PREVIEW_RETURN = 1;// 返回预览
    public final static int RESULT_CODE_ALARM_SELECTPOSITION = 2;// 选择报警位置

    /**
     * 9999 lies outside both the request range 1 to 3 and the result range 1 to 2, so it cannot be
     * mistaken for a defined code.
     */
    public final static int NO_RESULT = 9999;

    /**
     * The numbers do not follow the order of the names: sub is 0, main is 1 and phone is 2.
     */
    public final static int MAIN_STREAM = 1;
    public final static int SUB_STREAM = 0;
    public final static int PHONE_STREAM = 2;

    public final static int COMPLETE_PROGRESS = 100;
    /**
     * Both hex literals go past the positive int range and are stored as negative ints. Compare
     * them with ==, not with < or >. They can never equal COMPLETE_PROGRESS or any other
     * non-negative value.
     */
    public final static int EXECUTE_SUCCESS = 0xff00ff00;
    public final static int EXECUTE_FAILED = 0xffff0000;

    /**
     * 0xffffffff is the int -1, so this constant equals -1 in any comparison.
     */
    public final static int NO_TASK = 0xffffffff;

    public static String CONFIG = "Config";
    public static String INFO = "Info";

    /**
     * Ten colour resource ids in dark/light pairs, except that the first pair holds blue_dark
     * twice. Any index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] colors = {
            R.color.blue_dark, R.color.blue_dark,
            R.color.red_dark, R.color.red_light,
            R.color.green_dark, R.color.green_light,
            R.color.orange_dark, R.color.orange_light,
            R.color.purple_dark, R.color.purple_light
    };

    /************************************************config*************************************************/

    // 设置
    public static String CONFIG_ID_PAGE_RSP = "/setup/setupSystemId.rsp";// ID编号
    /**
     * Each setup path begins with /setup/ and ends in .rsp. The groups follow the headings above:
     * system, video, inputs and network.
     */
    public static String CONFIG_TIME_PAGE_RSP = "/setup/setupSystemTime.rsp";// 时间设置
    public static String CONFIG_STARTUP_PAGE_RSP = "/setup/setupSystemStartup.rsp";// 系统启动配置
    public static String CONFIG_FAULTS_PAGE_RSP = "/setup/setupSystemAlerts.rsp";// 系统告警配置
    public static String CONFIG_PASSWORD_PAGE_RSP = "/setup/setupSystemPassword.rsp";// 密码设置
    // 视频
    public static String CONFIG_CAMERA_PAGE_RSP = "/setup/setupVideoCamera.rsp";// 摄像头配置
    public static String CONFIG_ALARM_PAGE_RSP = "/setup/setupVideoAlarm.rsp";// 报警录像参数配置
    public static String CONFIG_SD_PAGE_RSP = "/setup/setupVideoSdcard.rsp";// Sdcard配置
    public static String CONFIG_SUB_STREAM_PAGE_RSP = "/setup/setupVideoSubstream.rsp";// 从码流设置
    public static String CONFIG_OSD_PAGE_RSP = "/setup/setupVideoOsd.rsp";// os的使能
    // 接入
    public static String CONFIG_SPEED_PAGE_RSP = "/setup/setupInputsSpeed.rsp";// 速度配置
    public static String CONFIG_INPUTS_PAGE_RSP = "/setup/setupInputsInput.rsp";// 输入信号，升高，故障信号配置
    public static String CONFIG_ACCEL_PAGE_RSP = "/setup/setupInputsAccel.rsp";// 撞击检测
    public static String CONFIG_GPS_PAGE_RSP = "/setup/setupInputsGpsPort.rsp";
    // 网络
    public static String CONFIG_WLAN_PAGE_RSP = "/setup/setupNetworkWanlan.rsp";// 固定IP
    public static String CONFIG_SERVER_PAGE_RSP = "/setup/setupNetworkServer.rsp";// 服务器连接参数
    public static String CONFIG_WIFI_PAGE_RSP = "/setup/setupNetworkWifi.rsp";
    public static String CONFIG_CELLULAR_PAGE_RSP = "/setup/setupNetworkCellular.rsp";
    public static String CONFIG_ROUTE_PAGE_RSP = "/setup/setupNetworkRoute.rsp";
    public static String CONFIG_SETUP_DEBUG_PAGE_RSP = "/setup/setupNetworkDebug.rsp";

    /************************************************info***********************************************/

    public static String INFO_CAMERA_PAGE_RSP = "/info/infoCamera.rsp";
    /**
     * Each info path names an .rsp page in the info folder. These strings are used as they stand,
     * with no shared prefix joined on.
     */
    public static String INFO_INPUTS_PAGE_RSP = "/info/infoInputs.rsp";
    public static String INFO_ALARM_PAGE_RSP = "/info/infoAlarms.rsp";
    public static String INFO_SYSTEM_PAGE_RSP = "//info/infoSystem.rsp";
    public static String INFO_WLANCELL_PAGE_RSP = "/info/infoWancell.rsp";
    public static String INFO_WIFI_PAGE_RSP = "/info/infoWifi.rsp";
    public static String INFO_VERSION_PAGE_RSP = "/info/infoVersion.rsp";
    public static String INFO_LOG_PAGE_RSP = "/info/infoLogs.rsp";
    public static String INFO_INSTALLER_STATUS_PAGE_RSP = "/info/infoStatus.rsp";
    public static String INFO_ADVANCED_PAGE_RSP = "/info/infoAdvance.rsp";

    /**
     * 时间戳转换为12:13:23格式
     */
    public static String getSecond2Timestamp(float second, String separator) {
        // Each part rounds the float to the nearest whole second on its own. For 3725.4 the
        // rounded value is 3725, which gives 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes and 1
        // hour, so with ":" the result is 01:02:05.
        int seconds = Math.round(second) % 60;
        int minutes = Math.round(second) / 60 % 60;
        // Hours are not reduced modulo 24, so 90000 seconds yields an hour of 25.
        int hour = Math.round(second) / 60 / 60;

        // Only a count of exactly 24 hours, which is 86400 to 89999 rounded seconds, is shown as
        // hour 00.
        if (hour == 24) {
            hour = 0;
        }
        // %02d pads each part to at least two digits, and a longer number is printed in full.
        return String.format("%02d", hour) + separator + String.format("%02d", minutes) + separator + String.format("%02d", seconds);
    }
}
