/*
 * Shows an HTML-formatted message taken from the intent extras, after closing the app's
 * notification. OK opens the "market" extra as a URI with ACTION_VIEW and closes the screen;
 * Dismiss only closes it.
 */
package com.rensarex.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensarex.android.helpers.ShowNotification;

public class AdminMessage extends Activity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		
		//onda zatvori notifikaciju
		ShowNotification.closeNotification(this);
		
		setContentView(R.layout.admin_message);
		
		Log.w("ispis", " admin message");
		
		
		Button okButton = (Button) findViewById(R.id.ok_button);
		Button dismissButton = (Button) findViewById(R.id.dismiss_button);
		TextView messageText = (TextView) findViewById(R.id.admin_message);
		
		okButton.setOnClickListener(this);
		dismissButton.setOnClickListener(this);
		
		// hide the market button when no market link was given
		if (bundle.containsKey("market")) {
			// The OK button is hidden only when the "market" key is present with a null value.
			if (bundle.getString("market") == null) {
				okButton.setVisibility(View.GONE);
			}
		}
		
		//extract message from bundle
		if (bundle.containsKey("msg")) {
			// Html.fromHtml renders the message's markup as styled text.
			messageText.setText(Html.fromHtml(bundle.getString("msg")));
		}
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
	          Intent intent = new Intent(Intent.ACTION_VIEW); 
	          // Uses the same "market" extra whose null value hid this button in onCreate.
	          intent.setData(Uri.parse(getIntent().getStringExtra("market"))); 
	          startActivity(intent);
	          finish();
			break;
		case R.id.dismiss_button:
			finish();
			break;
		}
	}
}
