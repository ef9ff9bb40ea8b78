package com.valrivio.mdvr.direct.biz;

import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

/**
 * 黑匣子相关处理逻辑接口
 *
 */
public interface IBlackBoxBiz extends IBaseBiz {

    /**
     * 下载并解析黑盒子的数据
     *
     * @param path 手机存放目录
     * @param filePrefix 文件前缀，用来标注文件类型
     */
int downloadBlackBoxData(String path, String filePrefix);

    /**
     * 停止下载黑盒子的数据
     */
void stopDownloadBlackBoxData();

}
