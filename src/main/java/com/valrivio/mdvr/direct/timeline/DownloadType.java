/*
 * Kinds of download, each carrying the integer code passed in fragment arguments.
 */
package com.valrivio.mdvr.direct.timeline;

public enum DownloadType {
    VIDEO(0), BLACKBOX(1);

    private int type;

    DownloadType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

}
