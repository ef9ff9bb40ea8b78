/*
 * Declares the device configuration and maintenance calls. These cover version, IPC, server,
 * storage and IO queries; raw parameter get and set; restore, reboot and the OSD switch. They also
 * cover upgrade, format, export, import, apply and clone operations, which take arrays of file
 * ids. Most calls return an int status or a query result.
 */
package com.valrivio.mdvr.direct.biz;

import com.ixnovia.net.ServerState;
import com.valrivio.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.valrivio.mdvr.direct.entity.IPCVersionEntity;
import com.valrivio.mdvr.direct.entity.RedEVEntity;
import com.valrivio.mdvr.direct.entity.StorageInfoEntity;
import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

import java.util.List;

/**
 * 系统配置相关处理逻辑接口
 *
 */
public interface IProfilebiz extends IBaseBiz {

    /**
     * 查询版本信息
     *
     * @return 版本信息
     */
DeviceVersionInfoEntity queryVersionInfo();

    /**
     * 查询固件版本
     *
     * @return 固件版本
     */
String queryCP4Version();

    /**
     * 查询IPC版本信息
     *
     * @param type                IPC版本信息查询类型 3:查询镜头IPC版本信息;8:查询磁盘IPC版本信息
     * @return IPC版本信息
     */
List<IPCVersionEntity> queryIPCVersion(int type);

    /**
     * 查询IPC列表
     *
     * @return IPC列表
     */
List<RedEVEntity> queryIPCList();

    /**
     * 查询服务器状态
     *
     * @return 服务器状态
     */
ServerState[] queryServerStatus();

    /**
     * 获取设备状态,请求主动上报
     *
     * @param type 视频状态请求方式和码流方式 ，第 0 位表示码流方式（0：主码流，1:辅码流），第 2、1 位表示请求方式， 0-表示使用主动上报，1-表示使用轮询接口
     * @return type = 2 时，使用xml格式解析</br>
     *              type = 3 时，使用json格式解析
     */
String getDevStatesInfo(int type);

    /**
     * 设置数采参数
     */
int setMdvrParam(String key, byte[] value, Long min, Long max);

    /**
     * 查询数采参数
     */
int getMdvrParam(String key, byte[] value, Long min, Long max);

    /**
     * 恢复出厂设置
     */
int restoreSetting();

    /**
     * 设备重启
     */
int rebootDvr();

    /**
     * OSD叠加开关
     */
int setOSDSwitch(boolean isOSDEnable);

    /**
     * 查询IO口状态信息
     *
     * @return IO口状态信息
     */
String[] queryIOStatusInfo();

StorageInfoEntity queryStorageInfo();

/**
 * Returns nothing, so this interface gives a caller no way to tell whether the task stopped.
 */
void stopOperationTask(int taskId);

    DeviceVersionInfoEntity queryUpgradeFileVersion();

int upgradeVersion(int[] fileIds);

int formatting(int operationType, int diskNum);

int upgradeIPC(int updateType, int[] fileIds);

int upgradeCP4(int[] fileIds);

/**
 * This is the only export call that also takes an export format and an all-selected flag. The log,
 * image and green-driver exports below share the remaining parameter order: file ids, full-screen
 * flag, SD card path, destination.
 */
int exportBlackBoxFile(int[] fileIds, boolean isFullScreen, int exportFormat, String saveSDCardPath, String destination, boolean isAllSelected);

int exportAllAlarmLog(int[] fileIds, boolean isFullScreen, String saveSDCardPath, String destination);

int exportAllDebugLog(int[] fileIds, boolean isFullScreen, String saveSDCardPath, String destination);

int exportAllUserLog(int[] fileIds, boolean isFullScreen, String saveSDCardPath, String destination);

int exportAllDialLog(int[] fileIds, boolean isFullScreen, String saveSDCardPath, String destination);

int exportImage(int[] fileIds, boolean isFullScreen, String saveSDCardPath, String destination);

int exportGreenDriver(int[] fileIds, boolean isFullScreen, String saveSDCardPath, String destination);


/**
 * Exporting and importing the config file take only file ids. applyConfig and cloneConfig below
 * also take a file path.
 */
int exportParamsConfigFile(int[] fileIds);

int importParamsConfigFile(int[] fileIds);

/**
 * applyConfig and cloneConfig have identical signatures, so only the method name tells the two
 * operations apart.
 */
int applyConfig(String filePath, int[] fileIds);

int cloneConfig(String filePath, int[] fileIds);

}
