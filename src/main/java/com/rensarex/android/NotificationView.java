/*
 * Displays the HTML text passed in a notification intent, with web addresses made clickable, and
 * offers two buttons that dismiss that notification. Both buttons cancel it by the id from the
 * intent, and "Open" also launches the main activity.
 */
package com.rensarex.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensarex.android.helpers.ShowNotification;

public class NotificationView extends Activity implements View.OnClickListener{
	
	NotificationManager notificationManager;
	String svcName;
	int type;
	Context context;
	String text = "";
	int notificationId;
	Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_view);

		context = this;
		svcName = Context.NOTIFICATION_SERVICE;

		extras = getIntent().getExtras();
		if (extras != null) {
			if(extras.containsKey("text"))
				text = extras.getString("text");
		}
		
		// Without the id extra this is 0, which is then the id cancelled by either button.
		notificationId = getIntent().getIntExtra(Preferences.PREF_NOTIFICATION_ID,0);

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		textView.setText(Html.fromHtml(text));
		Linkify.addLinks(textView, Patterns.WEB_URL, "http://");

		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(this);
		Button open = (Button) findViewById(R.id.open);
		open.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// Both buttons cancel the notification by id, call closeNotification and finish.
			// "Open" first starts ActivityRensarex.
			notificationManager = (NotificationManager) getSystemService(svcName);
			notificationManager.cancel(notificationId);
			ShowNotification.closeNotification(context);
			finish();
			break;
		case R.id.open:
			Intent i = new Intent(this, ActivityRensarex.class);
			// The main activity receives "my_game" set to 2.
			i.putExtra("my_game", 2);
			startActivity(i);
			notificationManager = (NotificationManager) getSystemService(svcName);
			notificationManager.cancel(notificationId);
			ShowNotification.closeNotification(context);
			finish();
			break;
		}

	}
}
