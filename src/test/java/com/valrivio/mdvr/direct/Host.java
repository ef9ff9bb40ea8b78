package com.valrivio.mdvr.direct;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: the phone's Wi-Fi, whose gateway is this machine (127.0.0.1), never a fixed address. */
public class Host {
    /** The Wi-Fi network the phone is on. */
    public static final String SSID = "MDVR-AP-1";
    /** Little-endian 127.0.0.1, as DhcpInfo holds it. */
    public static final int LOOPBACK = 0x0100007F;

    /** Joins the phone to SSID (connected) or drops it; an empty scan list either way. */
    public static void wifi(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // Gateway 0 means no gateway when disconnected.
        dhcp.gateway = connected ? LOOPBACK : 0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set either way; only DhcpInfo and the active network tell connected from
        // dropped.
        shadowOf(info).setSSID(SSID);
        shadowOf(wifi).setConnectionInfo(info);
        // a phone's answer; the shadow's default is null
        shadowOf(wifi).setScanResults(new ArrayList<>());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments after the state: type Wi-Fi, subtype 0, available, then connected as
        // requested.
        shadowOf(connectivity).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    }
}
