/*
 * Logs in to, logs out of and discovers devices through mDvrNet and DvrNet. login normalizes the
 * IPv4 text and asks mDvrNet for a device handle, passing the phone's MAC from WifiUitl, then
 * returns the result map unchanged. logout closes the handle. searchLocal runs the static local
 * search and logs every field of each device found, with the password masked.
 */
package com.valrivio.mdvr.direct.biz;

import com.device.discovery.Device;
import com.ixnovia.net.DvrNet;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.Arrays;
import java.util.Map;

/**
 * 登录相关处理逻辑实现类
 *
 */
public class LoginBizImpl implements ILoginBiz {

    private static final String TAG = "LoginBizImpl";

    private static final boolean DEBUG = true;

    public LoginBizImpl() {

    }

    @Override
    public Map<String, Object> login(String ip, int port, String username, String password) {
        LogManager.d(TAG, "login(" + ip + "," + port + "," + username + ",***)");
        // Splits on literal dots; the escape is required because a bare dot in a regex matches any
        // character. An address with fewer than four parts throws ArrayIndexOutOfBoundsException
        // on the next line, and a non-numeric part throws NumberFormatException.
        String[] split = ip.split("\\.");
        LogManager.d(TAG, Arrays.asList(split).toString());
        String ipPart = String.valueOf(Integer.valueOf(split[0]))  + "." + String.valueOf(Integer.valueOf(split[1]))  + "." + String.valueOf(Integer.valueOf(split[2]))  + "." + String.valueOf(Integer.valueOf(split[3]));
        Map<String, Object> map = mDvrNet.GetDeviceHandle(ipPart, port, username, password, WifiUitl.getMac());
        LogManager.d(TAG, "REQUESTCTRLEVENT login result" + map);
        return map;

    }

    @Override
    public void logout() {
        LogManager.d(TAG, "logout()");
        // If mDvrNet is not set, logout only logs.
        if (mDvrNet != null) {
            mDvrNet.CloseDeviceHandle();
        }
        LogManager.d(TAG, "logout(void)");
    }

    @Override
    public Device[] searchLocal() {
        LogManager.d(TAG, "searchLocal()");

        // The search is a static method on DvrNet, but it only runs when mDvrNet is set. Otherwise
        // the method returns null.
        if (mDvrNet != null) {
            Device[] devices = DvrNet.SearchLocalDevice();
            LogManager.d(TAG, "devices=" + devices);
            if (devices != null) {
                for (Device device : devices) {
                    LogManager.d(TAG, "ApName:" + device.ApName
                            + ", CarNum:" + device.CarNum
                            + ", deviceName:" + device.deviceName
                            + ", nAliveNet:" + device.nAliveNet
                            + ", nChannelCount:" + device.nChannelCount
                            + ", nMediaPort:" + device.nMediaPort
                            + ", nMobilePort:" + device.nMobilePort
                            + ", nOnvifPort:" + device.nOnvifPort
                            + ", nProtocol:" + device.nProtocol
                            + ", nRtspPort:" + device.nRtspPort
                            + ", nWebPort:" + device.nWebPort
                            + ", Password:***"
                            + ", sn:" + device.sn
                            + ", Username:" + device.Username
                            + ", UserRole:" + device.UserRole
                            + "");
                    LogManager.d(TAG, "wiredNetwork   Address:" + device.wiredNetwork.Address
                            + ", AlternateDNS:" + device.wiredNetwork.AlternateDNS
                            + ", Gateway:" + device.wiredNetwork.Gateway
                            + ", mac:" + device.wiredNetwork.mac
                            + ", Netmask:" + device.wiredNetwork.Netmask
                            + ", PrimaryDNS:" + device.wiredNetwork.PrimaryDNS
                            + ", ipMode:" + device.wiredNetwork.ipMode
                            + "");
                }

            }
            return devices;
        }
        return null;

    }

}
