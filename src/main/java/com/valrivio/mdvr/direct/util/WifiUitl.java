/*
 * Static helpers around one shared WifiManager scan for access points, build and add network
 * configurations, connect, disconnect and read the current connection's SSID, BSSID, IP, gateway
 * and capabilities. setmWifiManager must be called first. Most methods then return false, -1, null
 * or an empty string while the manager is unset, but getScanResults has no such check and needs it
 * set. getNetworkInfo and isWifi use only the Context they are given. connectToSsid ties the
 * pieces together: it picks a cipher type from a capabilities string, requires the SSID in the
 * latest scan, drops any saved configuration, adds a fresh one and enables it.
 */
package com.valrivio.mdvr.direct.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiUitl {

    private static final String TAG = "WifiUitl";
    /**
     * Shared by the static methods below and null until setmWifiManager runs; each guarded method
     * falls back to its default result while it is null.
     */
    private static WifiManager mWifiManager;

    public static void setmWifiManager(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    public static WifiManager getmWifiManager() {
        return mWifiManager;
    }


    /**
     * Returns false with no manager, otherwise whether the scan request was accepted; the results
     * are read later through getScanResults.
     */
    public static boolean startStan() {
        if (mWifiManager == null) {
            return false;
        } else {
            return mWifiManager.startScan();
        }
    }

    public static List<ScanResult> getScanResults() {
        List<ScanResult> listWifiId = mWifiManager.getScanResults();
        // A null list becomes an empty one, so callers such as connectToSsid can loop over it
        // without a null check.
        if (listWifiId == null) {
            listWifiId = new ArrayList<ScanResult>();
        }
        return listWifiId;
    }

    /**
     * wifi启动前置条件
     */
    public static void enableWifiNetwork() {
        if (mWifiManager == null) {
            return;
        }
        // Wi-Fi is only switched on when it is currently off, so calling this again on an enabled
        // radio does nothing.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }


    public static boolean connect(int netId) {
        if (mWifiManager == null) {
            return false;
        }
        // Passing true asks the platform to disable the other configured networks, which makes
        // netId the one it tries to join.
        return mWifiManager.enableNetwork(netId, true);
    }


    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_WPA2
    }

    /**
     * 配置wifi
     */
    public static WifiConfiguration createWifiConfiguration(String SSID,
                                                            String password, WifiCipherType type) {
        // 初始化WifiConfiguration
        WifiConfiguration config = new WifiConfiguration();
        // The bit sets are cleared so that only the flags set in the chosen branch below end up in
        // the configuration.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // 指定对应的SSID
        config.SSID = "\"" + SSID + "\"";

        // 不需要密码的场景
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            // An open network gets an empty quoted key 0, key index 0 and key management NONE, so
            // it joins without a password.
            config.wepKeys[0] = "\"" + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
            config.wepTxKeyIndex = 0;
            LogManager.d(TAG, "wepKeys is " + config.wepKeys[0]);
        }
        // 以WEP加密的场景
        else if (type == WifiCipherType.WIFICIPHER_WEP) {
            // For WEP the password goes into WEP key 0 in quotes, and the network is marked
            // hidden so it is probed by SSID.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.hiddenSSID = true;
            // Shared-key authentication is used, and the group cipher set covers CCMP, TKIP and
            // both WEP key lengths.
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
        }
        // 以WPA加密的场景
        else if (type == WifiCipherType.WIFICIPHER_WPA || type == WifiCipherType.WIFICIPHER_WPA2) {
            // For WPA the passphrase is quoted and key management is WPA_PSK with CCMP ciphers and
            // the WPA and RSN protocols.
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.status = WifiConfiguration.Status.ENABLED;

        } else {
            // Any other type gets no configuration and returns null.
            return null;
        }
        // The configuration is only built here, not stored; addNetWork turns it into a network id.
        return config;
    }


    /**
     * 添加到网络
     */
    public static int addNetWork(WifiConfiguration wcg) {
        // -1 is also what addNetwork reports on failure, so callers treat both cases the same way.
        if (mWifiManager == null) {
            return -1;
        }
        return mWifiManager.addNetwork(wcg);
    }

    /*** 计算信号级别

     @param level 信号质量

     @param numlevel 信号强度级别
     */

    public static int getSignalNumsLevel(int level, int numlevel) {
        // calculateSignalLevel is static and does not use the manager, yet -1 is still returned
        // while it is unset. For example, numlevel 5 yields a level from 0 to 4.
        if (mWifiManager == null) {
            return -1;
        }
        return WifiManager.calculateSignalLevel(level,
                numlevel);
    }

    /**
     * 获取连接信息
     */
    public static WifiInfo getConntectionInfo() {
        if (mWifiManager == null) {
            return null;
        }
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 获取configration
     */
    public static WifiConfiguration isConfiguration(String SSID) {
        if (mWifiManager == null) {
            return null;
        }
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        // Saved configurations keep the SSID in quotes, so the argument must be quoted too, as
        // connectToSsid passes it. The first match is returned, and null means no match.
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (!existingConfig.SSID.equals(SSID)) {
                continue;
            }
            return existingConfig;
        }
        return null;
    }

    /**
     * remove wifi config
     * removes network
     */
    public static boolean removeConfiguration(int netId) {
        if (mWifiManager == null) {
            return false;
        }
        return mWifiManager.removeNetwork(netId);
    }

    public static boolean saveConfiguration() {
        if (mWifiManager == null) {
            return false;
        }
        return mWifiManager.saveConfiguration();
    }

    public static boolean disconnect() {
        if (mWifiManager == null) {
            return false;
        }
        return mWifiManager.disconnect();
    }


    public static boolean disableNetwork(int id) {
        if (mWifiManager == null) {
            return false;
        }
        return mWifiManager.disableNetwork(id);
    }

    /**
     * 获取mac
     */
    public static String getMac() {
        if (mWifiManager == null) {
            return null;
        }
        // The connection info is used without a null check here, unlike getBSSID.
        return mWifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * 重新连接
     */
    public static boolean reconnect() {
        if (mWifiManager == null) {
            return false;
        }
        return mWifiManager.reconnect();
    }


    /**
     * 获取网络信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null is returned when there is no active network.
        return connectivity.getActiveNetworkInfo();
    }


    public static String getBSSID() {
        LogManager.d(TAG, "getBSSID()");
        if (mWifiManager == null) {
            return null;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        return info.getBSSID();
    }

    /**
     * @return 当前连接网络的网关ip
     */
    public static String getGateway() {
        if (mWifiManager == null) {
            return "";
        } else {
            // An empty string, not null, signals either no manager or a gateway that could not be
            // turned into an address.
            DhcpInfo dhcpinfo = mWifiManager.getDhcpInfo();
            InetAddress inetAddress = NetworkUtils.intToInetAddress(dhcpinfo.gateway);
            if (inetAddress == null) {
                return "";
            } else {
                return inetAddress.getHostAddress();
            }
        }
    }

    public static String getIpAdress() {
        if (mWifiManager == null) {
            return null;
        }
        LogManager.d(TAG, "getIpAdress()");
        int ipAddress = mWifiManager.getConnectionInfo().getIpAddress();
        InetAddress inetAddress = NetworkUtils.intToInetAddress(ipAddress);
        return inetAddress.getHostAddress();
    }

    public static String getSSID() {
        if (mWifiManager == null) {
            return null;
        }
        LogManager.d(TAG, "getSSID()");
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        // The first and last characters are the quotes around the reported name, so a reported
        // "\"MDVR\"" comes back as MDVR.
        if (ssid != null) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }


    /**
     * @return 获取连接ssid的属性capabilities
     */
    public static String getCapabilities() {
        if (mWifiManager == null) {
            return "";
        }
        String capabilities = "";
        LogManager.d(TAG, "getSSID()");
        List<ScanResult> list = mWifiManager.getScanResults();
        for (ScanResult scanResult : list) {
            // The bare scan SSID is compared with the unquoted name from getSSID, which is called
            // again on each pass. The first match wins, and the result stays empty when nothing
            // matches.
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(getSSID())) {
                capabilities = scanResult.capabilities;
                break;
            }
        }
        return capabilities;
    }

    public static String getWifiInfo() {
        if (mWifiManager == null) {
            return null;
        }
        LogManager.d(TAG, "getWifiInfo()");
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Get WiFi status
        StringBuilder stringBuilder = new StringBuilder();
        // Each entry ends in "\n\r", and the text starts with two such pairs.
        stringBuilder.append("\n\r\n\r");
        stringBuilder.append("mac：" + info.getMacAddress()).append("\n\r");
        int ipAddress = info.getIpAddress();
        InetAddress inetAddress = NetworkUtils.intToInetAddress(ipAddress);
        stringBuilder.append("ip：" + inetAddress.getHostAddress()).append("\n\r");
        String wifiState = "";
        // Only the enabled state gets a label; any other state leaves the status text empty.
        switch (mWifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                wifiState = "WIFI_STATE_ENABLED";
                break;
        }
        stringBuilder.append("wifi status :" + wifiState).append("\n\r");
        stringBuilder.append("ssid :" + info.getSSID()).append("\n\r");
        stringBuilder.append("net work id :" + info.getNetworkId()).append("\n\r");
        stringBuilder.append("connection speed:" + info.getLinkSpeed()).append("\n\r");
        return stringBuilder.toString();
    }

    /**
     * 是否是wifi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // False when there is no active network; true only when the active network's type is 1.
        return networkInfo != null && networkInfo.getType() == 1;
    }


    public static boolean isWifiApExist(String ssid) {
        if (mWifiManager == null) {
            return false;
        }
        List HqList = mWifiManager.getScanResults();
        for (ScanResult Hq : (List<ScanResult>) HqList) {
            // Scan results hold the SSID without quotes, so ssid must be the bare name.
            if (Hq.SSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 连接wifi
     */
    public static boolean connectToSsid(String ssid, String pwd, String capabilities) {
        WifiCipherType wifiCipherType = WifiCipherType.WIFICIPHER_NOPASS;
        if (capabilities == null) {
            capabilities = "";
        }
        // A string containing WEP wins. WPA2 is tested before WPA because "WPA2" also contains
        // "WPA". For example, "[WPA2-PSK-CCMP][ESS]" gives WPA2, while null or "[ESS]" keeps
        // NOPASS.
        if (capabilities.contains("WEP")) {
            wifiCipherType = WifiCipherType.WIFICIPHER_WEP;
        } else if (capabilities.contains("WPA2")) {
            wifiCipherType = WifiCipherType.WIFICIPHER_WPA2;
        } else if (capabilities.contains("WPA")) {
            wifiCipherType = WifiCipherType.WIFICIPHER_WPA;
        }
        List<ScanResult> list = WifiUitl.getScanResults();
        boolean hasFound = false;
        // The SSID must be in the latest scan, so a scan has to have finished before this call;
        // otherwise it returns false at once.
        for (ScanResult scanResult : list) {
            if (scanResult.SSID.equals(ssid)) {
                hasFound = true;
                break;
            }
        }
        if (!hasFound) {
            return false;
        }
        // Quoted to match how saved configurations store the SSID.
        WifiConfiguration featureConfig = WifiUitl.isConfiguration("\"" + ssid + "\"");
        //判断热点是否已连接
        WifiInfo featureConnectionInfo = getmWifiManager().getConnectionInfo();
        // While connected to another SSID, that network is disabled first. If the same SSID is
        // already connected and has an IP, true is returned without touching any configuration. A
        // network id of 0 skips this block.
        if (featureConnectionInfo != null && featureConnectionInfo.getNetworkId() > 0) {
            if (!ssid.equals(featureConnectionInfo.getSSID().replace("\"", ""))) {
                disableNetwork(featureConnectionInfo.getNetworkId());
            } else if (featureConnectionInfo.getNetworkId() != -1 && featureConnectionInfo.getIpAddress() != 0) {
                return true;
            }
        }
        WifiConfiguration configuration = null;
        int networkId = 0;
        // The saved configuration is removed, and it is kept for reuse only if the removal fails.
        if (featureConfig != null) {
            networkId = featureConfig.networkId;
            if (!WifiUitl.removeConfiguration(featureConfig.networkId)) {
                configuration = featureConfig;
            }
        }
        // A network id of 0 also forces a fresh configuration to be added.
        if (configuration == null || networkId == 0) {
            // The cipher type is always one of the four handled types, so a configuration is
            // always built. addNetWork's result, possibly -1, replaces the id.
            configuration = WifiUitl.createWifiConfiguration(ssid, pwd, wifiCipherType);
            networkId = WifiUitl.addNetWork(configuration);
        }
        // The result is connect's outcome; the lock made by createWifiLock does not change it.
        boolean isSuccess = WifiUitl.connect(networkId);
        createWifiLock();
        return isSuccess;
    }


    /**
     * Creates a scan-only lock tagged "easy_check" and returns it unacquired, or null without a
     * manager.
     */
    public static WifiManager.WifiLock createWifiLock() {
        if (mWifiManager != null) {
            return mWifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "easy_check");
        }
        return null;
    }
}
