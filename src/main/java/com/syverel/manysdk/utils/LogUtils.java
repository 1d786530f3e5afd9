/*
 * Writes error lines to Android's log under the single tag ManySDK.
 */
package com.syverel.manysdk.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "ManySDK";

	public static void e(String msg){
		Log.e(TAG, msg);
	}
}
