/*
 * Collects remote file records without repeats and turns their time spans into per-alarm-type
 * intervals within one day. Each addRemoteFileInfo call adds to the shared list. sort() then
 * paints each record's alarm bitmask onto an array of 86400 seconds and scans the 32 low bits for
 * runs of set seconds. It returns those runs ordered by latest start first. getTime reads the
 * start and end clock times out of fixed positions in a file-time string.
 */
package com.ixnovia.common;

import android.util.Log;

import com.ixnovia.net.RemoteFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemoteFileManager {

    /**
     * One run of a single alarm bit: start is the first second with the bit set, and end is the
     * first second after it where the bit is clear.
     */
    public class REIAlarmInfo {
        public int  start;
        public int  end;
        public String starttime;
        public String endtime;
        public String duration;
        public int type;

        public void print() {
            Log.v(TAG, "starttime =" + starttime);
            Log.v(TAG, "endtime =" + endtime);
            Log.v(TAG, "duration =" + duration);
            Log.v(TAG, "type =" + type);
        }
    }

    private static final String TAG = "RemoteFileManager";
    private List<RemoteFileInfo> alist = new ArrayList<RemoteFileInfo>();


    public void addRemoteFileInfo(RemoteFileInfo[] aRFI) {
        for (int i = 0; i < aRFI.length; i++)
            addRemoteFileInfo(aRFI[i]);
    }

    public void addRemoteFileInfo(RemoteFileInfo aRFI) {
        // contains compares with equals, so a record equal to one already held is dropped.
        boolean exist = alist.contains(aRFI);

        if(!exist) {
            alist.add(aRFI);
        }
    }

    public REIAlarmInfo[] sort() {
        // alarm type bitmask for every second of the day
        long [] ai = new long[86400];

        for (int i = 0; i < 86400; i++){
            ai[i] = 0L;
        }

        for (RemoteFileInfo rfi : alist) {
            rfi.Print(TAG);
            int[] start = new int[1];
            int[] end = new int[1];
            getTime(rfi.FileTime, start, end);

            // The end second is exclusive, and an end at or before the start paints nothing; a
            // second of 86400 or more throws.
            for (int i = start[0]; i < end[0]; i++) {
                // Plain assignment, so where spans overlap, the later record's mask replaces the
                // earlier one rather than being combined.
                ai[i] = rfi.lAT;
            }
        }

        List<REIAlarmInfo> alist = new ArrayList<REIAlarmInfo>();

        for (int i = 0; i < 32; i++) {
            REIAlarmInfo aai = null;

            for (int j = 0; j < 86400; j++){
                // Takes bit i of this second's mask, so each bit position is scanned over the
                // whole day independently.
                long a = (ai[j] >> i) & 1;

                if ((a == 1) && (aai == null)) {
                    aai = new REIAlarmInfo();
                    aai.start = j;
                    // For example, j = 3725 formats as 01:02:05.
                    aai.starttime = String.format("%02d:%02d:%02d",
                            j / 3600, (j % 3600) / 60, j % 60);
                    aai.type = 1 << i;
                }

                // The first clear second closes the run, so duration is end minus start; for start
                // 3600 and end 3665 that is 00:01:05.
                if ((a == 0) && (aai != null)) {
                    aai.end = j;
                    int l = aai.end - aai.start;
                    aai.duration = String.format("%02d:%02d:%02d",
                            l / 3600, (l % 3600) / 60, l % 60);
                    aai.endtime = String.format("%02d:%02d:%02d",
                            j / 3600, (j % 3600) / 60, j % 60);
                    alist.add(aai);
                    aai = null;
                }
            }
        }

        // The comparator returns rhs minus lhs, giving descending start order: starts 100 and 50
        // compare as -50, so 100 comes first.
        Collections.sort(alist, new Comparator<REIAlarmInfo>() {
            @Override
            public int compare(REIAlarmInfo lhs, REIAlarmInfo rhs) {

                return rhs.start - lhs.start;
            }
        });

        REIAlarmInfo[] aRFI = new REIAlarmInfo[alist.size()];

        // The array is sized to the list, so toArray fills and returns that same array.
        return alist.toArray(aRFI);
    }

    /**
     * Reads hour, minute and second from characters 8 to 13 for the start and 23 to 28 for the
     * end, so the string needs at least 29 characters. For example, "143005" at 8 to 13 gives
     * 14*3600 + 30*60 + 5 = 52205. Short or non-digit text throws.
     */
    void getTime(String filetime, int[] start, int[] end) {
        int hour = Integer.valueOf(filetime.substring(8, 10));
        int minute = Integer.valueOf(filetime.substring(10, 12));
        int second = Integer.valueOf(filetime.substring(12, 14));
        int e_hour = Integer.valueOf(filetime.substring(23, 25));
        int e_minute = Integer.valueOf(filetime.substring(25, 27));
        int e_second = Integer.valueOf(filetime.substring(27, 29));
        start[0] = hour * 3600 + minute * 60 + second;
        end[0] = e_hour * 3600 + e_minute * 60 + e_second;
    }
}
