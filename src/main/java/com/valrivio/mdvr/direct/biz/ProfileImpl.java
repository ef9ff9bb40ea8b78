/*
 * Wraps calls on mDvrNet for device maintenance: storage and version queries, log and file
 * exports, config import and cloning, firmware and IPC upgrades, formatting, reboot and status
 * queries. Export methods pick a numeric file type, switching codes when MyApp reports the new
 * file system, then start either a one-key download or a time-ranged download. Task ids come back
 * through the caller's one-element taskId array, and stopOperationTask takes such an id to cancel.
 * JSON replies are turned into entity objects with a shared Gson instance, and results that come
 * as strings go through one-element String arrays.
 */
package com.valrivio.mdvr.direct.biz;

import android.util.Log;

import com.ixnovia.net.ServerState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.valrivio.mdvr.direct.entity.IPCVersionEntity;
import com.valrivio.mdvr.direct.entity.RedEVEntity;
import com.valrivio.mdvr.direct.entity.StorageInfoEntity;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImpl implements IProfilebiz {
    private static final String TAG = "ProfileImpl";
    private static final boolean DEBUG = true;
    private static final Gson gson = new Gson();
    /**
     * Yields an eight-digit day string that exportParamsConfigFile widens to a full-day range by
     * appending 000000 and 235959.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    /**
     * Passed as the same argument to every download call in this class, always 0.
     */
    private static final int ReStartDvr = 0;

    @Override
    public StorageInfoEntity queryStorageInfo() {
        // The reply is parsed twice, once for the log line and once for the return; a null reply
        // makes Gson return null.
        String json = mDvrNet.GetStorageInfo();
        LogManager.d(TAG, "queryStorageInfo() json = " + json);
        LogManager.d(TAG, "queryStorageInfo() " + gson.fromJson(json, StorageInfoEntity.class));
        return gson.fromJson(json, StorageInfoEntity.class);
    }

    @Override
    public DeviceVersionInfoEntity queryVersionInfo() {
        String json = mDvrNet.GetDeviceVersion();
        JSONObject jsonObject;
        String mdvrStr = null;
        try {
            // The version entity sits under the "RESPONSE" key, so only that inner object is
            // mapped; a malformed reply or a missing key throws JSONException here and leaves
            // mdvrStr null.
            jsonObject = new JSONObject(json);
            mdvrStr = jsonObject.get("RESPONSE").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callers get null rather than an empty entity when the reply could not be unwrapped.
        if (mdvrStr == null) {
            return null;
        }
        LogManager.d(TAG, "queryVersionInfo() json = " + json);
        LogManager.d(TAG, "queryVersionInfo() " + gson.fromJson(json, DeviceVersionInfoEntity.class));
        return gson.fromJson(mdvrStr, DeviceVersionInfoEntity.class);
    }

    @Override
    public int exportAllAlarmLog(int[] taskId, boolean all, String startTime, String endTime) {
        // Reading taskId[0] up front means the array must hold at least one element or this throws
        // before any download starts.
        LogManager.d(TAG, "exportAllAlarmLog(" + taskId[0] + ")");
        LogManager.d(TAG, "startTime is " + startTime + "  endTime is " + endTime);
        int fileType = MyApp.newInstance().isNewFileSystem() ? 0x0E : 0x04; // 04H：报警日志；0x0E:新文件系统 报警日志
        // With all set the device exports everything and the time strings are ignored; otherwise
        // only the startTime to endTime range is requested.
        int result = all ? mDvrNet.OnekeyDownload(fileType, ReStartDvr, taskId) : mDvrNet.SetDownload(fileType, startTime, endTime, ReStartDvr, taskId);
        // Logged again after the call to show what taskId[0] holds once the download has been
        // started.
        LogManager.d(TAG, "exportAllAlarmLog(void)  taskId = " + taskId[0]);
        return result;
    }

    @Override
    public int exportAllUserLog(int[] taskId, boolean all, String startTime, String endTime) {
        LogManager.d(TAG, "exportAllUserLog(" + taskId[0] + ")");
        int fileType = MyApp.newInstance().isNewFileSystem() ? 0x0F : 0x40; // 0x40：用户日志；0x0F:新文件系统 用户日志
        int result = all ? mDvrNet.OnekeyDownload(fileType, ReStartDvr, taskId) : mDvrNet.SetDownload(fileType, startTime, endTime, ReStartDvr, taskId);
        LogManager.d(TAG, "exportAllUserLog(void)  taskId = " + taskId[0]);
        return result;
    }

    @Override
    public int exportAllDebugLog(int[] taskId, boolean all, String startTime, String endTime) {
        LogManager.d(TAG, "exportAllUserLog(" + taskId[0] + ")");
        // Same flow as the alarm export, with 0x07 on the new file system and 0x10000 otherwise.
        int fileType = MyApp.newInstance().isNewFileSystem() ? 0x07 : 0x10000; // 0x7 :新文件系统 所有系统日志
        int result = all ? mDvrNet.OnekeyDownload(fileType, ReStartDvr, taskId) : mDvrNet.SetDownload(fileType, startTime, endTime, ReStartDvr, taskId);
        LogManager.d(TAG, "exportAllDebugLog(void)  taskId = " + taskId[0]);
        return result;
    }

    @Override
    public int exportBlackBoxFile(int[] taskId, boolean all, int fileType, String startTime, String endTime, boolean newFileSystem) {
        LogManager.d(TAG, "exportBlackBoxFile(" + taskId[0] + ")");
        int result;
        if (all) {
            // When the caller says newFileSystem, its own fileType is used as given; otherwise the
            // argument is replaced, so a caller passing false still gets 0x10 if MyApp reports the
            // new file system.
            if (newFileSystem) {
                result = mDvrNet.OnekeyDownload(fileType, ReStartDvr, taskId);
            } else {
                fileType = MyApp.newInstance().isNewFileSystem() ? 0x10 : 0xC1E; // 0xC1E：黑匣子日志 0x10:新黑匣子日志（alarm ,acc  ...）
                result = mDvrNet.OnekeyDownload(fileType, ReStartDvr, taskId);
            }
        } else {
            if (newFileSystem) {
                result = mDvrNet.SetDownload(fileType, startTime, endTime, ReStartDvr, taskId);
            } else {
                fileType = MyApp.newInstance().isNewFileSystem() ? 0x10 : 0xC1E; // 0xC1E：黑匣子日志
                result = mDvrNet.SetDownload(fileType, startTime, endTime, ReStartDvr, taskId);
            }
        }
        LogManager.d(TAG, "exportBlackBoxFile(void)  taskId = " + taskId[0]);
        return result;
    }

    @Override
    public int exportAllDialLog(int[] taskId, boolean all, String startTime, String endTime) {
        LogManager.d(TAG, "exportAllDialLog(" + taskId[0] + ")");
        // Uses 0x1000 whatever file system MyApp reports, unlike the other exports.
        int result = all ? mDvrNet.OnekeyDownload(0x1000, ReStartDvr, taskId) : mDvrNet.SetDownload(0x1000, startTime, endTime, ReStartDvr, taskId);
        LogManager.d(TAG, "exportAllDialLog(void)  taskId = " + taskId[0]);
        return result;
    }

    @Override
    public int exportParamsConfigFile(int[] taskId) {

        String time = format.format(new Date());
        int fileType = MyApp.newInstance().isNewFileSystem() ? 0x02 : 0x20; // 0x20：参数配置 0x02:新文件系统
        // Always a ranged download covering the current day, with no one-key option.
        return mDvrNet.SetDownload(fileType, time + "000000", time + "235959", ReStartDvr, taskId);
    }


    @Override
    public int restoreSetting() {
        return mDvrNet.SetRestoreDefault();
    }

    @Override
    public int rebootDvr() {
        // The whole command is the single argument 0; nothing is cleared on this side before the
        // reboot.
        return mDvrNet.SetControlDevCmd(0);
    }

    @Override
    public int upgradeVersion(int[] taskId) {
        // Upload with empty path strings, so the file to send is not chosen here; the task id
        // comes back through taskId.
        return mDvrNet.SetUpload(0x4, "", "", 1, taskId);
    }

    @Override
    public int formatting(int flag, int ForceFlag) {
        // The log labels flag as the storage index and ForceFlag as the format type; both go to
        // FormatStorage unchanged.
        LogManager.d(TAG, "FormatStorage()  storageIndex=" + flag + "  formatType=" + ForceFlag);
        return mDvrNet.FormatStorage(flag, ForceFlag);
    }

    @Override
    public int importParamsConfigFile(int[] taskId) {
        LogManager.d(TAG, "importParamsConfigFile()");
        int result = mDvrNet.SetUpload(0x1, "", "", 1, taskId); // 0x01:参数文件
        LogManager.d(TAG, "importParamsConfigFile(void) taskId=" + taskId[0]);
        return result;
    }

    @Override
    public int exportImage(int[] taskId, boolean all, String startTime, String endTime) {
        LogManager.d(TAG, "exportImage(" + startTime + "," + endTime + ")");
        int fileType = MyApp.newInstance().isNewFileSystem() ? 0x05 : 0x200; // 0x200：图片日志：0x05:新文件系统
        int result = all ? mDvrNet.OnekeyDownload(fileType, ReStartDvr, taskId) : mDvrNet.SetDownload(fileType, startTime, endTime, ReStartDvr, taskId);
        LogManager.d(TAG, "exportImage(void) taskId=" + taskId[0]);
        return result;
    }

    @Override
    public DeviceVersionInfoEntity queryUpgradeFileVersion() {
        LogManager.d(TAG, "queryUpgradeVersion()");
        String json = mDvrNet.GetUpgradeSWVersion();
        LogManager.d(TAG, "queryUpgradeVersion()" + gson.fromJson(json, DeviceVersionInfoEntity.class));
        LogManager.d(TAG, "queryUpgradeVersion(void)");
        return gson.fromJson(json, DeviceVersionInfoEntity.class);
    }

    @Override
    public int exportGreenDriver(int[] taskId, boolean all, String startTime, String endTime) {
        LogManager.d(TAG, "exportGreenDriver(" + startTime + "," + endTime + ")");
        int result = all ? mDvrNet.OnekeyDownload(0x400, ReStartDvr, taskId) : mDvrNet.SetDownload(0x400, startTime, endTime, ReStartDvr, taskId);
        LogManager.d(TAG, "exportGreenDriver(void) taskId=" + taskId[0]);
        return result;
    }

    @Override
    public int upgradeIPC(int ipcIndex, int[] taskId) {
        return mDvrNet.UpgradeIPCHost(16, 1, ipcIndex, taskId);
    }

    @Override
    public List<RedEVEntity> queryIPCList() {
        LogManager.d(TAG, "queryIPCList()");
        String[] deviceName = new String[1];
        // The list comes back as JSON in deviceName[0]; the return value of this call is not
        // checked.
        mDvrNet.GetRemoteDeviceList(deviceName);
        String json = deviceName[0];
        LogManager.d(TAG, "queryIPCList() json=" + json);
        List<RedEVEntity> list = gson.fromJson(json, new TypeToken<List<RedEVEntity>>() {
        }.getType());
        // Null when the reply was null, so entries are logged, numbered from 1, only when parsing
        // produced a list.
        if (list != null) {
            int i = 0;
            for (RedEVEntity entity : list) {
                LogManager.d(TAG, "IPC " + (++i) + "\n" + entity);
            }
        }
        LogManager.d(TAG, "queryIPCList(void)");
        return list;
    }

    @Override
    public List<IPCVersionEntity> queryIPCVersion(int devID) {
        LogManager.d(TAG, "queryIPCVersion(" + devID + ")");
        String[] ipcVer = new String[1];
        mDvrNet.GetIPCVers(devID, ipcVer);
        String json = ipcVer[0];
        LogManager.d(TAG, "queryIPCVersion() json=" + json);
        // No null check here, so a missing reply is returned to the caller as null.
        List<IPCVersionEntity> list = gson.fromJson(json, new TypeToken<List<IPCVersionEntity>>() {
        }.getType());
        LogManager.d(TAG, "queryIPCVersion(void)");
        return list;
    }

    @Override
    public int upgradeCP4(int[] taskId) {
        return mDvrNet.SetUpload(0x20, "", "", 1, taskId);
    }

    @Override
    public String queryCP4Version() {
        String[] version = new String[1];
        // Result string arrives in version[0], which stays null if the call leaves it unset.
        mDvrNet.GetVerByUsed(1, version);
        return version[0];
    }

    @Override
    public void stopOperationTask(int taskId) {
        mDvrNet.StopTask(taskId);
    }

    @Override
    public ServerState[] queryServerStatus() {
        return mDvrNet.GetCmsConnectStatus();
    }

    @Override
    public String[] queryIOStatusInfo() {
        String[] iostatus = new String[1];
        mDvrNet.GetUpdateIOStatus(iostatus);
        // Returns the whole one-element array rather than its content, so callers read element 0.
        return iostatus;
    }

    @Override
    public int setOSDSwitch(boolean flag) {
        LogManager.d(TAG, "setOSDSwitch(" + flag + ")");
        // Seven upload switches are set to the same flag in sequence; only the ACC switch's result
        // is returned and the others are discarded.
        mDvrNet.SetGPSUpload(flag);
        mDvrNet.SetStateUpload(flag);
        mDvrNet.SetSensorUpload(flag);
        mDvrNet.SetX6Upload(flag);
        mDvrNet.SetOBDUpload(flag);
        mDvrNet.SetPBUpload(flag);
        return mDvrNet.SetACCUpload(flag);
    }

    @Override
    public String getDevStatesInfo(int setIndex) {
        return mDvrNet.GetDevStatusInfo(setIndex);
    }

    @Override
    public int cloneConfig(String filePath, int[] taskId) {
        int ret = mDvrNet.ExportParam(filePath, taskId);
        // Logs through Log.e instead of LogManager, so this line shows even where LogManager
        // output is off.
        Log.e(TAG, "cloneConfig: ExportParam  c, dvrNet after taskId = " + taskId[0]);
        return ret;
    }

    @Override
    public int applyConfig(String filePath, int[] taskId) {
        return mDvrNet.ImportParam(filePath, taskId);
    }

    @Override
    public int getMdvrParam(String cmd, byte[] pBuf, Long buflen, Long TargetVersion){

        // Direct pass-through: pBuf is handed to GetConfig, and buflen and TargetVersion are
        // forwarded unchanged.
        return mDvrNet.GetConfig(cmd, pBuf, buflen, TargetVersion);
    }

    @Override
    public int setMdvrParam(String cmd, byte[] pBuf, Long buflen, Long TargetVersion){
        return mDvrNet.SetConfig(cmd, pBuf, buflen, TargetVersion);
    }
}
