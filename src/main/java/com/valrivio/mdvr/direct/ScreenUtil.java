/*
 * Rescales the display metrics of the app and of one activity so that the screen's longer pixel
 * edge always measures 1280 dp on any device. The same density, scaled density and dpi values are
 * written into both metric objects.
 */
package com.valrivio.mdvr.direct;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：按屏幕长边换算density，使长边固定为DESIGN_LONG_EDGE_DP
 */
public class ScreenUtil {

	private static final float DESIGN_LONG_EDGE_DP = 1280f;

	/**
	 * Must run before the views are inflated.
	 */
	public static void setCustomDensityByLongEdge(Activity activity, Application application) {
		DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
		int longEdge = Math.max(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels);
		// Example: a 1920x1080 screen gives longEdge 1920 and density 1.5, and the result is the
		// same in portrait and landscape.
		float targetDensity = longEdge / DESIGN_LONG_EDGE_DP;
		// 保留系统字体缩放比例
		float targetScaledDensity = targetDensity * (appDisplayMetrics.scaledDensity / appDisplayMetrics.density);
		// Dpi follows density from the 160 baseline, so a density of 1.5 gives 240.
		int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

		// These writes come after the font ratio above is read, because that ratio has to use the
		// system's original values.
		appDisplayMetrics.density = targetDensity;
		appDisplayMetrics.scaledDensity = targetScaledDensity;
		appDisplayMetrics.densityDpi = targetDensityDpi;

		// The activity's metrics get the same values, so views inflated through the activity are
		// sized the same way.
		DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
		activityDisplayMetrics.density = targetDensity;
		activityDisplayMetrics.scaledDensity = targetScaledDensity;
		activityDisplayMetrics.densityDpi = targetDensityDpi;
	}
}
