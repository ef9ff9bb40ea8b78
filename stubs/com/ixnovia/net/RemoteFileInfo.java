// Stand-in for the recorder SDK (com.ixnovia.net): a data class filled by the stand-in DvrNet.

package com.ixnovia.net;

import android.util.Log;

public class RemoteFileInfo {
    /** "yyyyMMddHHmmss-yyyyMMddHHmmss" */
    public String FileTime;
    /** Alarm type bits. */
    public long lAT;
    public int nChannel;
    /** File type bits. */
    public int nFileType;

    public void Print(String tag) {
        Log.v(tag, "FileTime=" + FileTime + " nChannel=" + nChannel + " nFileType=" + nFileType + " lAT=" + lAT);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RemoteFileInfo)) {
            return false;
        }
        RemoteFileInfo r = (RemoteFileInfo) o;
        return nChannel == r.nChannel && nFileType == r.nFileType && lAT == r.lAT
                && (FileTime == null ? r.FileTime == null : FileTime.equals(r.FileTime));
    }

    @Override
    public int hashCode() {
        return (FileTime == null ? 0 : FileTime.hashCode()) * 31 + nChannel;
    }
}
