/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service.
 */
package com.valrivio.mdvr.direct.util;

import android.content.Context;
import android.os.Vibrator;

public class TipUtil {

	public static void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
