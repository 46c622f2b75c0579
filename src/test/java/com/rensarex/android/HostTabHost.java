/*
 * Shadows that declare no @Implementation methods for TabHost and TabHost.TabSpec. They take the
 * place of Robolectric's own TabHost shadows, so the platform's TabHost code runs and tab
 * indicators reach the TabWidget.
 */
package com.rensarex.android;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Lets the platform's own TabHost run, as the host does: Robolectric's TabHost shadow keeps tab
 * specs in a list and never puts their indicators into the TabWidget, so no tab would show.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
	/**
	 * Declares no members, so TabSpec's platform methods run unchanged.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
