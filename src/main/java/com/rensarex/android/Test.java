/*
 * Declares an empty activity with no behaviour beyond Activity.
 */
package com.rensarex.android;

import android.app.Activity;

public class Test extends Activity {
}
