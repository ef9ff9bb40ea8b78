/*
 * Drives multi-channel playback through mDvrNet. It keeps three pieces of state: whether a session
 * is playing, whether it is paused, and an index into a fixed speed table. play must run first:
 * stop, the speed changes, frame stepping, seek and pause all return early until it has. The
 * stream, channel, mute, search, backup, unlock, export and cancel calls go to mDvrNet in any
 * state.
 */
package com.valrivio.mdvr.direct.biz;

import android.util.Log;

import com.ixnovia.avstream.AudioTrackInterface;
import com.ixnovia.net.CalendarData;
import com.ixnovia.net.MultiplaybackInterface;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.timeline.ExportDataType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频回放相关处理逻辑实现类
 *
 */
public class PlaybackVideoImpl implements IPlaybackVideoBiz {

    private static final String TAG = "PlaybackVideoImpl";

    /**
     * Speed steps, ordered from -8 to 8; each value is sent to MuitiPlaySetSpeed as is. Index 3
     * holds 1, the step that stop and seek return to.
     */
    private static final int[] ITEM = {-8, -4, -2, 1, 2, 4, 8};

    private static final boolean DEBUG = true;

    /**
     * Index into ITEM. fastForward and slowPlay keep it within 0..6, and stop and seek reset it to
     * 3.
     */
    private int mCurrentItem = 3;

    private boolean isPlay;

    /**
     * Cleared by play, set by stop and otherwise follows pause(on), so isPauseVideo reports true
     * after a stop.
     */
    private boolean isPause;

    public PlaybackVideoImpl() {
        LogManager.d(TAG, "PlaybackVideoImpl()");

        LogManager.d(TAG, "PlaybackVideoImpl(void)");
    }

    @Override
    public void play(MultiplaybackInterface multiplaybackInterface, AudioTrackInterface audiotrackInterface, int channelBit,
                     int streamType, String startTime, String endTime) {
        LogManager.d(TAG, "play() isPlay=" + isPlay);
        // A second play while a session is open does nothing, so any new interfaces or times are
        // ignored until stop.
        if (isPlay) {
            return;
        }
        isPlay = true;
        isPause = false;

        // The interfaces are set before MultiPlay starts. mCurrentItem is always 3 at this point,
        // because it only moves while playing and stop resets it, so every session starts at speed
        // 1.
        mDvrNet.SetMultiplayInterface(multiplaybackInterface);
        mDvrNet.SetAudioInterface(audiotrackInterface);
        mDvrNet.MultiPlay(channelBit, streamType, startTime);
        mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);

        LogManager.d(TAG, "play(void)");
    }

    @Override
    public int switchStreamType(int channel, int stream, String location) {
        LogManager.d(TAG, "switchStreamType(" + channel + ", " + stream + ", " + location + ")");

        return mDvrNet.MultiPlaySwitchStreamType(channel, stream, location);
    }

    @Override
    public int switchChannel(int channelBit) {
        LogManager.d(TAG, "switchChannel(" + channelBit + ")");

        return mDvrNet.MultiPlaySwitchChannelBits(channelBit);
    }

    @Override
    public void stop() {
        LogManager.d(TAG, "stop()");
        if (!isPlay) {
            return;
        }
        isPlay = false;
        isPause = true;
        mCurrentItem = 3;
        mDvrNet.MultiPlayStop();

        LogManager.d(TAG, "stop(void)");
    }

    @Override
    public void fastForward() {
        LogManager.d(TAG, "fastForward()");
        if (!isPlay) {
            return;
        }
        // Moves up one slot and stops at 8. For example, from index 3 two calls send 2 and then 4;
        // once at index 6, further calls send nothing.
        if (mCurrentItem < ITEM.length - 1) {
            ++mCurrentItem;

            mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);
        }

        LogManager.d(TAG, "fastForward(void)");
    }

    @Override
    public void fastReverse() {

    }

    @Override
    public void slowPlay() {
        LogManager.d(TAG, "slowPlay()");
        if (!isPlay) {
            return;
        }
        // Mirror of fastForward: from index 3 one call sends -2, and calls continue down to -8 at
        // index 0. After that, further calls send nothing.
        if (mCurrentItem > 0) {
            --mCurrentItem;

            mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);
        }

        LogManager.d(TAG, "slowPlay(void)");
    }

    @Override
    public void resetPlaySpeed() {
        if (!isPlay) {
            return;
        }
        mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);
    }

    @Override
    public void framePlay() {
        LogManager.d(TAG, "framePlay()");
        if (!isPlay) {
            return;
        }
        mDvrNet.MultiPlayNextFrame();

        LogManager.d(TAG, "framePlay(void)");
    }

    @Override
    public int seek(String seekTime) {
        LogManager.d(TAG, "seek()");
        if (!isPlay) {
            // -1 means no session is open.
            return -1;
        }
        // The index goes back to 3, but no speed is sent from here; resetPlaySpeed sends it.
        mCurrentItem = 3;

        return mDvrNet.MultiPlaySeek(seekTime);
    }

    @Override
    public void pause(boolean on) {
        LogManager.d(TAG, "MultiPlayPause(" + on + ")");
        if (!isPlay) {
            return;
        }
        isPause = on;
        mDvrNet.MultiPlayPause(on);

        LogManager.d(TAG, "MultiPlayPause(void)");
    }

    @Override
    public void setMute(int mute) {
        LogManager.d(TAG, "setMute(" + mute + ")");

        mDvrNet.MultiPlayPlaySound(mute);
    }

    @Override
    public Map<Integer, int[]> queryByMonth(int year, int month, int day, int flag, int month_cnt) {
        LogManager.d(TAG, "queryByMonth(" + year + "," + month + "," + day + "," + flag + ")");

        Map<Integer, int[]> filenumbermap = new HashMap<Integer, int[]>();

        // If SearchMonth returns null, the result is an empty map, not null.
        CalendarData mCalendarData[] = mDvrNet.SearchMonth(year, month, day, flag, month_cnt);
        if (mCalendarData != null) {
            for (int i = 0; i < mCalendarData.length; i++) {
                CalendarData mCalendarDataItem = mCalendarData[i];
                LogManager.d(TAG, mCalendarDataItem.nYear + "-" + mCalendarDataItem.nMonth + "-" + mCalendarDataItem.nDay + ",property:" + mCalendarDataItem.Property + ",channelSate:" + mCalendarDataItem.nChannelState);
                int[] item = mCalendarDataItem.nChannelState;
                int nDay = mCalendarDataItem.nDay;
                // A day with no channel states maps to null, so callers must handle null values.
                if (item == null) {
                    filenumbermap.put(nDay, null);
                } else {
                    int[] filenumber = new int[item.length];
                    for (int j = 0; j < item.length; j++) {
                        int itemDay = item[j];
                        int fileNum = 0;
                        // Checks bits 0 to 6 with these weights: 1 for bit 0, 2 for bits 1, 2 and
                        // 4, and 4 for bit 6. Bits 3 and 5 add nothing, and bits 7 and above are
                        // never read. For example, state 0x13 has bits 0, 1 and 4 set, giving 1 +
                        // 2 + 2 = 5.
                        for (int z = 0; z < 7; z++) {
                            int state = itemDay >> z & 0x01;
                            if (state == 1) {
                                if (z == 0) {
                                    fileNum += 1;
                                } else if (z == 1 || z == 2 || z == 4) {
                                    fileNum += 2;
                                } else if (z == 6) {
                                    fileNum += 4;
                                }
                            }
                        }
                        LogManager.d(TAG, "day=" + nDay + ",ch=" + j + "," + fileNum);
                        filenumber[j] = fileNum;

                    }
                    filenumbermap.put(nDay, filenumber);
                }
            }
        }

        LogManager.d(TAG, "queryByMonth(void) " + filenumbermap);
        return filenumbermap;
    }

    @Override
    public int backup(int fileType, int stream, String beginTime, String endTime, int[] fileId, ExportDataType dataType) {
        // fileId must have at least one element, because fileId[0] is read for the log before
        // anything else.
        LogManager.d(TAG, "backup(" + fileType + "," + stream + "," + beginTime + "," + endTime + ","+ fileId[0] +")");

        // 调换主码流(0)与子码流(1)的取值
        switch (stream) {
            case 0:
                stream = 1;
                break;
            case 1:
                stream = 0;
                break;
        }
        Log.e("lake","backup: streamType="+stream);
        // AVI and MP4 both pass 2 as the third argument and differ only in the fourth (1 or 2).
        // Any other type, including null, passes 3 and 0. The stream swap above only covers 0 and
        // 1; other values pass through unchanged.
        if(dataType== ExportDataType.VIDEO_AVI){
            return mDvrNet.SetRecFileBackup(fileType, stream, 2, 1, beginTime, endTime, 1, fileId);
        }else if(dataType== ExportDataType.VIDEO_MP4){
            return mDvrNet.SetRecFileBackup(fileType, stream, 2, 2, beginTime, endTime, 1, fileId);
        }else {
            return mDvrNet.SetRecFileBackup(fileType, stream, 3, 0, beginTime, endTime, 1, fileId);
        }
    }

    @Override
    public int backupEx(int channel, int stream, int channelBit, int type, String startTime, String endTime,
                        int encrypt, int InOneFile, int[] fileId) {
        LogManager.d(TAG, "backupEx(" + channel + "," + stream + "," + channelBit + "," + type + "," + startTime + "," + endTime + "," + encrypt + "," + InOneFile + "," + fileId[0] + ")");

        return mDvrNet.SetRecFileBackupEx(channel, stream, channelBit, type, startTime, endTime, encrypt, InOneFile, fileId);
    }

    @Override
    public int unlock(int channelBit, int type, String startTime, String endTime) {
        LogManager.d(TAG, "unlock(" + channelBit + "," + type + "," + startTime + "," + endTime + ")");

        return mDvrNet.SetLock(0,0,channelBit, type, startTime, endTime);
    }

    @Override
    public boolean isPauseVideo() {
        LogManager.d(TAG, "isPauseVideo(" + isPause + ")");
        return isPause;
    }

    @Override
    public int getPlaySpeed() {
        // Returns the table value, not the index; for example, index 5 gives 4.
        LogManager.d(TAG, "getPlaySpeed(" + ITEM[mCurrentItem] + ")");
        return ITEM[mCurrentItem];
    }

    @Override
    public int exportBlackBoxFile(int[] fileId, String startTime, String endTime) {
        LogManager.d(TAG, "exportBlackBoxFile(" + fileId[0] + ")");
         int taskType = 30;
        if (MyApp.newInstance().isNewFileSystem()) {//如果是新文件系统，黑匣子类型为16，如果是旧文件系统，类型为30
            taskType = 16;
        }

        // Returns SetDownload's result directly. An empty fileId array fails earlier, at the first
        // log line.
        int taskId = mDvrNet.SetDownload(taskType, startTime, endTime, 1, fileId);
        LogManager.d(TAG, "exportBlackBoxFile(void)  taskId = " + fileId[0]);
        return taskId;
    }

    @Override
    public int cancelBackup(int fileId) {
        LogManager.d(TAG, "cancelBackup(" + fileId + ")");
        return mDvrNet.StopTask(fileId);
    }

}
