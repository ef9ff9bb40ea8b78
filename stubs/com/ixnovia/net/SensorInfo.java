// Stand-in for the recorder SDK (com.ixnovia.net): a data class filled by the stand-in DvrNet.

package com.ixnovia.net;

import java.util.List;

public class SensorInfo {
    /** One 0/1 state per sensor input. */
    public List<Integer> SOR;
}
