package com.valrivio.mdvr.direct.biz;

import com.device.discovery.Device;
import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

import java.util.Map;

/**
 * 登录相关处理逻辑接口
 *
 */
public interface ILoginBiz extends IBaseBiz {

    /**
     * 登陆设备
     *
     * @param ip 设备的 ip地址
     * @param port 设备的端口号
     * @param username 设备的用户名
     * @param password 设备的密码
     */
Map<String, Object> login(String ip, int port, String username, String password);

    /**
     * 注销已登陆设备
     *
     */
void logout();

    /**
     * 搜索局域网内可用的设备
     *
     * @return 设备列表
     */
	Device[] searchLocal();

}
