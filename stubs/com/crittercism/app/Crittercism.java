/*
 * Stand-in for the Crittercism crash-reporting service, which cannot be had here: init does
 * nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
	public static void init(Context context, String appId) {
	}
}
