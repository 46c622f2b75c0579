/*
 * Stand-in for the legacy ad SDK's AdView. That SDK was a downloaded jar and is not served by any
 * registry. This class only lets the app compile: it shows no ads and does nothing.
 */
package com.google.ads;

public class AdView {

	public void destroy() {
	}
}
