/*
 * Reads and writes per-channel picture settings (chroma, luminance, contrast, saturation,
 * sharpness) through mDvrNet, packing a read into a map together with the call's result code.
 */
package com.valrivio.mdvr.direct.biz;

import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.HashMap;
import java.util.Map;

public class VideoParamsImpl implements IVideoParamsBiz {
    private static final String TAG = "VideoParamsImpl";
    private static final boolean DEBUG = true;

    @Override
    public Map<String, Integer> getParams(int channelId) {
        LogManager.d(TAG, "getParams(" + channelId + ")");
        // Each setting is a one-element array filled by GetVideoQuality; a slot it leaves unset
        // reads as 0.
        int[] chroma = new int[1];// 色度
        int[] luminance = new int[1];// 亮度
        int[] contrast = new int[1];// 对比度
        int[] saturation = new int[1];// 饱和度
        int[] acutance = new int[1]; // 锐度
        int result = mDvrNet.GetVideoQuality(channelId, chroma, luminance, contrast, saturation, acutance);
        Map<String, Integer> data = new HashMap<>();
        // The return code is stored under "result" next to the values, so callers check it before
        // trusting the numbers.
        data.put("result", result);
        data.put("chroma", chroma[0]);
        data.put("luminance'", luminance[0]);
        data.put("contrast", contrast[0]);
        data.put("saturation", saturation[0]);
        data.put("acutance", acutance[0]);
        LogManager.d(TAG, "getParams(void) data=" + data);
        return data;
    }

    @Override
    public int setParams(int channelId, int chroma, int luminance, int contrast, int saturation, int acutance) {
        LogManager.d(TAG, "setParams():通道(" + channelId + "),色度(" + chroma + "),亮度(" + luminance + "),对比度(" + contrast + "),饱和度(" + saturation + "),锐度(" + acutance + ")");
        // Values are forwarded unchanged with no range checks; the device's return code is the
        // result.
        return mDvrNet.SetVideoQuality(channelId, chroma, luminance, contrast, saturation, acutance);
    }

}
