/*
 * Robolectric shadow over DvrNet that records intercepted calls and then forwards the same
 * arguments to the real DvrNet code through a reflector interface. Each intercepted call adds one
 * text line to the shared calls list, so tests can assert which logins, transfers and IPC upgrades
 * the app issued. Only UpgradeIPCHost can be made to fail, through ipcUpgradeRefusal. Both static
 * fields outlive a single test, and nothing here clears or resets them.
 */
package com.valrivio.mdvr.direct;

import com.ixnovia.net.DvrNet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test shadow that notes the login address and the export, upload and IPC-upgrade calls the app makes (the stand-in
 * keeps no record of them), then lets the stand-in recorder answer. Use with
 * {@code @Config(shadows = RecordingDvrNet.class, instrumentedPackages = "com.ixnovia.net")}.
 */
@Implements(DvrNet.class)
public class RecordingDvrNet {
    /**
     * Copy-on-write, so entries added from whichever thread calls DvrNet can be read or iterated
     * from the test thread. File types are noted in hex; for example, fileType 255 is recorded as
     * "OnekeyDownload ff".
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** When not 0, the recorder refuses IPC upgrade commands with this code. */
    public static volatile int ipcUpgradeRefusal;
    @RealObject
    DvrNet real;

    @Implementation
    protected Map<String, Object> GetDeviceHandle(String ip, int port, String user, String pwd, String phoneMac) {
        calls.add("GetDeviceHandle " + ip);
        return reflector(Real.class, real).GetDeviceHandle(ip, port, user, pwd, phoneMac);
    }

    @Implementation
    protected int OnekeyDownload(int fileType, int restartDvr, int[] taskId) {
        calls.add(String.format("OnekeyDownload %x", fileType));
        return reflector(Real.class, real).OnekeyDownload(fileType, restartDvr, taskId);
    }

    @Implementation
    protected int SetDownload(int fileType, String start, String end, int restartDvr, int[] taskId) {
        calls.add(String.format("SetDownload %x %s %s", fileType, start, end));
        return reflector(Real.class, real).SetDownload(fileType, start, end, restartDvr, taskId);
    }

    @Implementation
    protected int SetUpload(int type, String a, String b, int x, int[] taskId) {
        calls.add(String.format("SetUpload %x", type));
        return reflector(Real.class, real).SetUpload(type, a, b, x, taskId);
    }

    @Implementation
    protected int UpgradeIPCHost(int a, int b, int ipcChannelNo, int[] taskId) {
        calls.add("UpgradeIPCHost " + a + " " + b + " " + ipcChannelNo);
        // The refusal is checked before forwarding. A refused upgrade is still noted above, never
        // reaches the real method, and hands the configured code to the caller as the result.
        return ipcUpgradeRefusal != 0 ? ipcUpgradeRefusal : reflector(Real.class, real).UpgradeIPCHost(a, b, ipcChannelNo, taskId);
    }

    @ForType(DvrNet.class)
    interface Real {
        @Direct
        Map<String, Object> GetDeviceHandle(String ip, int port, String user, String pwd, String phoneMac);

        @Direct
        int OnekeyDownload(int fileType, int restartDvr, int[] taskId);

        @Direct
        int SetDownload(int fileType, String start, String end, int restartDvr, int[] taskId);

        @Direct
        int SetUpload(int type, String a, String b, int x, int[] taskId);

        @Direct
        int UpgradeIPCHost(int a, int b, int ipcChannelNo, int[] taskId);
    }
}
