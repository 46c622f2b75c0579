/*
 * Shadows ContextImpl so that the service-intent check applies only to apps targeting Lollipop or
 * later. For an earlier targetSdkVersion, validateServiceIntent returns without calling super, so
 * an implicit startService intent is never refused.
 */
package com.rensarex.android;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's rule for service intents, as the platform applies it: an implicit intent to
 * startService is refused only for apps that target Lollipop or later. Robolectric refuses it for
 * every app; this app targets an earlier SDK and sends C2DM's REGISTER intent that way.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
