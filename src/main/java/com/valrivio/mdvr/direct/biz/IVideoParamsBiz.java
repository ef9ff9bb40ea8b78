package com.valrivio.mdvr.direct.biz;

import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

import java.util.Map;

/**
 * 视频参数调节相关处理逻辑接口
 *
 */
public interface IVideoParamsBiz extends IBaseBiz {
String CHANNEL = "channel";
/**
 * These are the key strings for the getParams map. Callers should look keys up through these
 * constants, not literal text, since LUMINANCE's text ends in an apostrophe.
 */
String LUMINANCE = "luminance'";
String CONTRAST = "contrast";
String SATURATION = "saturation";
String CHROMA = "chroma";
String ACUTACE = "acutance";
String RESULT = "result";

    /**
     * 获取视频流参数
     *
     * @param channel 通道号
     * @return 视频流参数
     */
	Map<String, Integer> getParams(int channel);

    /**
     * 设置视频参数
     *
     * @param channel    通道号
     * @param luminance  亮度(0--128)
     * @param contrast   对比度(0--255)
     * @param saturation 饱和度(0--255)
     * @param chroma     色度(0--255)
     * @param acuity   acutance 锐度(0--31)
     * @return 1:失败 0:成功
     */
int setParams(int channel, int luminance, int contrast, int saturation, int chroma, int acuity);

}
