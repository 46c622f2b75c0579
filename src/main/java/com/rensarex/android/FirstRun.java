/*
 * Shows a full-window notice with no title bar, using the exit dialog layout. It sets the heading
 * and comment texts, adds four black rows of text to the inflated container, and hides the bottom
 * area and the positive button. The negative button becomes an OK button that simply closes the
 * activity.
 */
package com.rensarex.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * Class which displays the "what's new" dialog on first run.
 */
public class FirstRun extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.exit_dialog);
        TextView title = (TextView) findViewById(R.id.title);
        
        title.setText("WHATS NEW?");
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.inflateView);
        // One LayoutParams object is shared by all four added rows, each sized to wrap its text.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(this);
        tv.setLayoutParams(lparams);
        tv.setText("- for changes in \"My games\" matches");
        tv.setTextColor(Color.parseColor("#000000"));
        layout.addView(tv);
        
        TextView tv1 = new TextView(this);
        tv1.setLayoutParams(lparams);
        tv1.setText("- no battery consumption");
        tv1.setTextColor(Color.parseColor("#000000"));
        layout.addView(tv1);
        
        TextView tv2 = new TextView(this);
        tv2.setLayoutParams(lparams);
        tv2.setText("- receives notifications immediately");
        tv2.setTextColor(Color.parseColor("#000000"));
        layout.addView(tv2);
        
        TextView tv3 = new TextView(this);
        tv3.setLayoutParams(lparams);
        tv3.setText("- minimal data transfer");
        tv3.setTextColor(Color.parseColor("#000000"));
        layout.addView(tv3);
        
        LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
        bottom.setVisibility(View.GONE);
        Button button = (Button) findViewById(R.id.positive_button);
        button.setVisibility(View.GONE);
        Button button1 = (Button) findViewById(R.id.negative_button);
        // The negative button is kept as the only visible button and serves to dismiss the screen.
        button1.setText("OK");
        button1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
        	
        });
        TextView tv4 = (TextView) findViewById(R.id.comment);
        tv4.setText("PUSH NOTIFICATION");
        tv4.setTextSize(20);
	}
}
