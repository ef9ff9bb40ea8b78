/*
 * Declares the playback contract. play opens a session that the speed, frame, seek, pause and mute
 * calls work on, and stop closes it. queryByMonth searches recordings, and the backup, unlock,
 * export and cancelBackup calls handle recorded files.
 */
package com.valrivio.mdvr.direct.biz;

import com.ixnovia.avstream.AudioTrackInterface;
import com.ixnovia.net.MultiplaybackInterface;
import com.valrivio.mdvr.direct.timeline.ExportDataType;
import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

import java.util.Map;

/**
 * 视频回放相关处理逻辑接口
 *
 */
public interface IPlaybackVideoBiz extends IBaseBiz {

    /**
     * 播放
     */
void play(MultiplaybackInterface multiplaybackInterface, AudioTrackInterface audiotrackInterface, int channelBit, int streamType, String startTime, String endTime);

    /**
     * 切换码流
     */
int switchStreamType(int channel, int streamType, String location);

    /**
     * 切换通道
     */
int switchChannel(int channelBit);

    /**
     * 关闭播放
     */
void stop();

    /**
     * 快进
     */
void fastForward();

    /**
     * 慢放
     */
void slowPlay();

    /**
     * 逐帧
     */
void framePlay();

    /**
     * 定位播放
     */
int seek(String time);

    /**
     * 播放暂停
     */
void pause(boolean pause);

    /**
     * 音频静音
     */
void setMute(int state);

    /**
     * 查询
     */
Map<Integer, int[]> queryByMonth(int year, int month, int day, int interval, int streamType);

    /**
     * In PlaybackVideoImpl this sends the stored speed step again without changing it.
     */
    void resetPlaySpeed();

    void fastReverse();
    /*
     * 备份
     */
int backup(int channel, int streamType, String startTime, String endTime, int[] fileId, ExportDataType dataType);

/**
 * Unlike backup, PlaybackVideoImpl passes all of these arguments, including the channel bit mask,
 * encryption flag and single-file flag, to mDvrNet unchanged.
 */
int backupEx(int channel, int stream, int channelBit, int type, String startTime, String endTime,int encrypt,int InOneFile, int[] fileId);

    /**
     * 解锁
     */
int unlock(int channelBit, int type, String startTime, String endTime);

    /**
     * 是否暂停
     */
boolean isPauseVideo();

    /**
     * 获取播放速度
     */
int getPlaySpeed();

/**
 * In PlaybackVideoImpl the download task type depends on whether the app reports the new file
 * system.
 */
int exportBlackBoxFile(int[] fileId, String startTime, String endTime);

/**
 * PlaybackVideoImpl passes the id straight to mDvrNet.StopTask.
 */
int cancelBackup(int fileId);


}
