/*
 * Calls View.postOnAnimation directly, for use where API level 16 or higher is available.
 */
package com.briverix.view.hdimage;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	/**
	 * 如果方法支持16以上，此处就直接调用16接口。
	 * @param view
	 * @param r
	 */
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
