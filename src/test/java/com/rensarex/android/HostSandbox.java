/*
 * Shadows the hidden SdkSandboxActivityAuthority class and answers isSdkSandboxActivityIntent from
 * the intent's action alone, never consulting the context.
 */
package com.rensarex.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

/**
 * The host's answer for an app's own activity intents, as the platform gives it: started through
 * LocalActivityManager (TabHost tabs with Intent content), an intent is an SDK-sandbox activity
 * only when it carries the sandbox action. Robolectric's ActivityThread has no system context, so
 * the platform's own check, which asks the system context's package manager, fails.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class HostSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// True only for a non-null intent with the sandbox start action. Tab activity intents have
		// other actions, so they count as ordinary activities.
		return intent != null && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
	}
}
