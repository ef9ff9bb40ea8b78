/*
 * Holds what is needed to reach one device: its names, address, ports, credentials and Wi-Fi scan
 * details. It is Serializable, so it can travel as an extra in an Intent or a Bundle. Ports are
 * kept as strings. Every field except webPort starts unset.
 */
package com.valrivio.mdvr.direct.entity;

import java.io.Serializable;

/**
 * 登录设备（WiFi热点/手动输入）
 */
public class LoginDeviceEntity implements Serializable {
    /**
     * This is the text that LoginDeviceListAdapter shows for the device row.
     */
    private String deviceName;
    private String ssid;
    private String gateway;// 设备IP
    private String port;
    private String webPort = "0";// 0：未知，由设备查询（热点登录时不设置）
    private String username;
    private String password;
    private String capabilities;// WiFi加密方式
    /**
     * LoginDeviceListAdapter shows any value below 0 as a dBm reading and shows nothing for 0 or
     * above.
     */
    private int level;// WiFi信号强度
    private int type;// 0：列表/手动输入 1：MDVR热点
    private boolean keep;// 记住密码

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getWebPort() {
        return webPort;
    }

    public void setWebPort(String webPort) {
        this.webPort = webPort;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isKeep() {
        return keep;
    }

    public void setKeep(boolean keep) {
        this.keep = keep;
    }
}
