/*
 * Hosts the Formula race tabs by inflating formula1_tab_layout when the activity is created.
 */
package com.rensarex.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class FormulaTabActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formula1_tab_layout);
	}
}
