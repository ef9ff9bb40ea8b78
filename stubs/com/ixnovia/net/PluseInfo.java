// Stand-in for the recorder SDK (com.ixnovia.net): a data class filled by the stand-in DvrNet.

package com.ixnovia.net;

public class PluseInfo {
}
