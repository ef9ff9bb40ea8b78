// Stand-in for the LAN discovery SDK (com.device.discovery): one recorder found on the LAN.

package com.device.discovery;

public class Device {
    public String ApName;
    public String CarNum;
    public String deviceName;
    public String Password;
    public String sn;
    public String Username;
    public String companyName;
    public int nAliveNet;
    public int nChannelCount;
    public int nMediaPort;
    public int nMobilePort;
    public int nOnvifPort;
    public int nProtocol;
    public int nRtspPort;
    public int nWebPort;
    public int UserRole;
    public wiredNetwork wiredNetwork;

    public static class wiredNetwork {
        public String Address;
        public String AlternateDNS;
        public String Gateway;
        public String mac;
        public String Netmask;
        public String PrimaryDNS;
        public int ipMode;
    }
}
