/*
 * Implements the motion-detection calls by passing each argument unchanged to the matching mDvrNet
 * method and returning its int status. No range checks, state or logging are added here, so the
 * ranges documented in IMotionDetectBiz are not checked in this class.
 */
package com.valrivio.mdvr.direct.biz;

/**
 * 移动侦测相关处理逻辑实现类
 *
 */
public class MotionDetectBizImpl implements IMotionDetectBiz {
    @Override
    public int getMdvrMDSettings(String[] result) {
        return mDvrNet.GetMdvrMDSettings(result);
    }

    @Override
    public int setMdvrMDSettings(String xml) {
        return mDvrNet.SetMdvrMDSettings(xml);
    }

    @Override
    public int queryMotionDetection(int index, String[] result) {
        // result is an out-parameter: the configuration string comes back in the caller's array,
        // not in the return value.
        return mDvrNet.GetMdvrMotionDetection(index, result);
    }

    @Override
    public int setMotionDetection(int index, String xml) {
        return mDvrNet.SetMdvrMotionDetection(index, xml);
    }

    @Override
    public int setMotionSensitivity(int index, int sensitivity) {
        return mDvrNet.SetMotionSensitivity(index, sensitivity);
    }

    @Override
    public int setMotionMinArea(int index, int minArea) {
        return mDvrNet.SetMotionMinArea(index, minArea);
    }

    @Override
    public int setMotionTrigger(int index, int trigger) {
        return mDvrNet.SetMotionTrigger(index, trigger);
    }

    @Override
    public int setMotionDetectionEnable(int index, int enable) {
        return mDvrNet.SetMotionDetectionEnable(index, enable);
    }

    @Override
    public int getMotionAlarmEnable(String[] alarmInfo) {
        return mDvrNet.GetMotionAlarmSettings(alarmInfo);
    }

    @Override
    public int setMotionAlarmChannelBit(int motionBit) {
        // Each set bit enables alarms for one channel. For example, 0b0101 = 5 enables channels 1
        // and 3.
        return mDvrNet.SetMotionAlarmEnable(motionBit);
    }
}
