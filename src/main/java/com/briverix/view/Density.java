/*
 * Converts a dp value to whole device pixels with the context's display metrics, rounding to the
 * nearest pixel.
 */
package com.briverix.view;

import android.content.Context;
import android.util.TypedValue;

class Density {
	public static int dp2px(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics()));
	}
}
