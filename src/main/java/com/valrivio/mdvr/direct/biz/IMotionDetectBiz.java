package com.valrivio.mdvr.direct.biz;

import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

/**
 * 移动侦测相关处理逻辑接口
 *
 */
public interface IMotionDetectBiz extends IBaseBiz {


    /**
     * The settings come back through the result array. The int return is only a status code.
     */
    int getMdvrMDSettings(String[] result);

    /**
     * 设置映射移动侦测信息
     *
     * @param xml 移动侦测配置信息
     * @return 结果值： 0 成功  ,  1  失败
     */
int setMdvrMDSettings(String xml);

    /**
     * 查询指定通道的移动侦测配置信息
     *
     * @param index 通道索引，0  --- n
     * @param result 返回的配置信息串
     * @return 结果值： 0 成功  ,  1  失败
     */
 int queryMotionDetection(int index, String[] result);

    /**
     * 设置指定通道的移动侦测配置信息
     *
     * @param index 通道索引
     * @param xml 配置信息字符串
     * @return 结果值： 0 成功  ,  1  失败
     */
int setMotionDetection(int index, String xml);

    /**
     * 设置指定通道的移动侦测灵敏度
     *
     * @param index 通道索引，0  --- n
     * @param sensitivity [1, 28]
     */
int setMotionSensitivity(int index, int sensitivity);

    /**
     * 设置指定通道的移动侦测最小区域
     *
     * @param index 通道索引，0  --- n
     * @param minArea [4096, 1048576]
     */
int setMotionMinArea(int index, int minArea);

    /**
     * 设置指定通道的移动侦测触发值
     *
     * @param index 通道索引
     * @param trigger [0,100]
     */
int setMotionTrigger(int index, int trigger);

    /**
     * 设置指定通道的移动侦测启用或禁用
     *
     * @param index 通道索引
     * @param enable (0 - 禁用 , 1 - 启用)
     */
int setMotionDetectionEnable(int index, int enable);

    /**
     * 查看移动侦测警报开关信息
     *
     * @param alarmInfo 配置信息结果
     */
int getMotionAlarmEnable(String[] alarmInfo);

    /**
     * 设置指定通道启用移动侦测警报开关
     * 注： 通道值对应位，若 bit = 1 ，该通道启用
     *
     * @param motionBit  0001：1 通道  1111 ：1、2、3、4 通道
     */
 int setMotionAlarmChannelBit(int motionBit);

}
