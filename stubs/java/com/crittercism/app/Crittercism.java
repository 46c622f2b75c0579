/*
 * Stand-in for the crash-report SDK. The agent that registries serve has no init(Context, String),
 * only initialize(...), so the app's call is met here. It reports nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	public static void init(Context context, String appID) {
	}
}
