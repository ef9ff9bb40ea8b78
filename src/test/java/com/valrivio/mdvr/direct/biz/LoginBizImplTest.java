package com.valrivio.mdvr.direct.biz;

import com.ixnovia.net.DvrNet;
import com.valrivio.mdvr.direct.RecordingDvrNet;
import com.valrivio.mdvr.direct.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** LoginBizImpl.login hands the recorder SDK a normalised dotted address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = RecordingDvrNet.class, instrumentedPackages = "com.ixnovia.net")
public class LoginBizImplTest {
    @Test
    public void loginDropsLeadingZerosAndNeedsFourParts() {
        DvrNet.loadRecorder(Session.recorderJson());
        // The list is static, so it is emptied here to make index 0 the first call of this login.
        RecordingDvrNet.calls.clear();
        Map<String, Object> result = new LoginBizImpl().login("192.168.001.010", 9006, "admin", "123456");
        assertEquals(0, result.get("errorcode"));
        // 001 and 010 must arrive as 1 and 10, so no part is read as octal (010 would give 8).
        assertEquals("GetDeviceHandle 192.168.1.10", RecordingDvrNet.calls.get(0));
        try {
            // Three parts must make login throw rather than return an error map.
            new LoginBizImpl().login("192.168.1", 9006, "admin", "123456");
            fail("three parts");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
