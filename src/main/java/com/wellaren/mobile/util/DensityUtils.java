/*
 * Converts dip to pixels with the display density, rounding half up: 3 dip at density 1.5 gives
 * 4.5 + 0.5 = 5.
 */
package com.wellaren.mobile.util;

import android.content.Context;

public final class DensityUtils {

	private DensityUtils() {
	}

	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
