/*
 * Keeps one VideoView.LittleBitmap per channel in a static synchronized map shared across the
 * process. It also decodes a drawable resource scaled down by a power-of-two sample size, using a
 * bounds-only pass followed by a real decode.
 */
package com.valrivio.mdvr.direct.video.preview.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrivio.mdvr.direct.video.view.VideoView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private static final String TAG = "BitmapCache";
    private static final boolean DEBUG = true;

    /**
     * Keyed by channel number; writing the same channel again replaces the earlier entry.
     */
    public static Map<Integer, VideoView.LittleBitmap> mBitmapDataMap = Collections.synchronizedMap(new HashMap<Integer, VideoView.LittleBitmap>());

    public static void wirteBitmap(int channel, VideoView.LittleBitmap tmpBitmap) {
        if(DEBUG){
            LogManager.d(TAG, "wirteBitmap("+channel+"," + tmpBitmap + ") ");
        }
        // A null bitmap, or one whose data is null, is ignored, so the previous entry for that
        // channel is kept.
        if (tmpBitmap == null || tmpBitmap.getData() == null) {
            return;
        }
        mBitmapDataMap.put(channel, tmpBitmap);
    }
    
    public static VideoView.LittleBitmap readBitmap(int channel){
        if(DEBUG){
            LogManager.d(TAG, "readBitmap("+channel+") "+mBitmapDataMap.get(channel));
        }
        return mBitmapDataMap.get(channel);
    }
    
    public static void removeAllBitmap(){
        mBitmapDataMap.clear();
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // The second pass decodes for real, using the sample size just computed.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(
            BitmapFactory.Options options,int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The size doubles while both half-dimensions still exceed the request. For example,
        // 1000x800 with a 200x200 request gives halves of 500x400: 1 becomes 2, then 250 > 200 but
        // 200 > 200 is false, so the result is 2. A 150x150 image keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfWidth / inSampleSize) > reqWidth
                    && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
