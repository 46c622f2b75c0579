/*
 * Shows one day's schedule for the current sport in a list fragment and lets the user move that
 * day with previous/next buttons or a date picker. The shown day lives in the static Calendar cal.
 * Each change to cal is followed by setTextColor, which relabels dateText, and by onScoreUpdate,
 * which calls refreshScore on the fragment. The launch moment is kept in date so the label can
 * read "Today" when cal falls on that day. The sport name from ApplicationMain picks both the
 * label image and the header icon, and the launching intent supplies the id.
 */
package com.rensarex.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensarex.android.helpers.CalculateDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CountryLeagues extends FragmentActivity implements View.OnClickListener{

	/**
	 * Static so the static onScoreUpdate can call refreshScore on the fragment this activity
	 * added; a later onCreate replaces it.
	 */
	static FragmentList scheduledFragment;
	ImageView image;

	Button previousButton;
	Button nextButton;
	Button calendarPicker;
	ImageView sportLabel;
	static TextView dateText;

	/**
	 * Launch moment, fixed in onCreate; setTextColor compares cal against it to decide whether to
	 * show "Today".
	 */
	static Date date;
	/**
	 * The day currently shown; the buttons and the picker change it in place.
	 */
	static Calendar cal;
	/**
	 * Application context kept so the static setTextColor can read colour resources without an
	 * activity reference.
	 */
	static Context context;
	/**
	 * Country id from the launching intent's "id" extra, or 0 when the extra is absent; being
	 * public and static, it holds the value from the most recent launch.
	 */
	public static int ID;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ID=getIntent().getIntExtra("id", 0);
		setContentView(R.layout.country_league);
		Log.w("ID","="+ID);
		// Kept in a static field before being added to live_view, so the button handlers can
		// refresh it later.
		scheduledFragment=FragmentList.newInstance(3);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.live_view, scheduledFragment).commit();
			
			previousButton = (Button) findViewById(R.id.previous_button);
			nextButton = (Button) findViewById(R.id.next_button);
			previousButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			calendarPicker=(Button)findViewById(R.id.calendar);
			calendarPicker.setOnClickListener(this);
			
			// cal and date both start at the current moment, so the label at first reads "Today";
			// mYear, mMonth and mDay seed the picker the first time it is built.
			cal=Calendar.getInstance();
			 mYear = cal.get(Calendar.YEAR);
			 date=Calendar.getInstance().getTime();
		     mMonth = cal.get(Calendar.MONTH);
		     mDay = cal.get(Calendar.DAY_OF_MONTH);
		     dateText=(TextView)findViewById(R.id.date);
		     context=getApplicationContext();
			 sportLabel=(ImageView)findViewById(R.id.sport_lable);
			 sportLabel.setOnClickListener(this);
			 int resImg=0;
			 image=(ImageView)findViewById(R.id.sport_icon);
				try{
					// The drawable name is the lowercase sport name up to its first hyphen, so
					// "ice-hockey" looks up "ice"; if anything in the lookup throws, resImg stays
					// 0.
					resImg = getResources().getIdentifier(ApplicationMain.getSportName().toLowerCase().split("-")[0], "drawable", "com.rensarex.android");
				}
				catch(Exception e){
				}
				sportLabel.setImageResource(resImg);
			 
			 
			 if(CalculateDate.getDate(cal.getTime()).equals(CalculateDate.getDate(date))){
			     dateText.setText("Today ");
			     dateText.setTextColor(getResources().getColor(R.color.item_list_background));
				}
				else{
					dateText.setText(CalculateDate.getDate(cal.getTime())+" ");
				    dateText.setTextColor(getResources().getColor(R.color.red));
				}
			 setIcon();
	}
	
	
	/**-----------------------------------------------
	 * Date picker 
	 ------------------------------------------------*/
	    private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {

	                // The picker reports a zero-based month, the same convention Calendar.MONTH
	                // uses, so the three values go straight into cal through updateDisplay.
	                public void onDateSet(DatePicker view, int year, 
	                                      int monthOfYear, int dayOfMonth) {
	                    mYear = year;
	                    mMonth = monthOfYear;
	                    mDay = dayOfMonth;
	                    updateDisplay();
	                }
	            };
	            int mYear;
	            int mMonth;
	            int mDay;
	            /**
	             * Id passed to showDialog; onCreateDialog and onPrepareDialog both ignore the id
	             * they receive.
	             */
	            private final int DATE_DIALOG_ID=726;
	    			 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Calendar.add rolls over month and year boundaries, so stepping back from the first
			// of a month lands on the last day of the month before.
			cal.add(Calendar.DATE, -1);
			setTextColor();
			onScoreUpdate();
			break;
			
		case R.id.next_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			cal.add(Calendar.DATE, 1);
			setTextColor();
			onScoreUpdate();
			break;
			
		case R.id.calendar:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// The dialog is built once by onCreateDialog; onPrepareDialog then resets it to the
			// day shown (cal) before every showing.
			showDialog(DATE_DIALOG_ID);
			break;
		}
	}
	  /**
	   * Built once from the launch-day fields; later showings are moved to cal by onPrepareDialog,
	   * so mYear, mMonth and mDay matter only for the first showing.
	   */
	  @Override
	    protected Dialog onCreateDialog(int id) {
		  
	        return new DatePickerDialog(this,
	                    mDateSetListener,
	                    mYear, mMonth, mDay);
	        
	    }
	  @Override
	  protected void onPrepareDialog(int id, Dialog dialog) {
	      ((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	  }

	    private void updateDisplay() {
	    	try{
	    		// This form of set changes only year, month and day, keeping the time of day cal
	    		// already holds.
	    		cal.set(mYear, mMonth, mDay);
				setTextColor();
				onScoreUpdate();
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}

	    }
		/**
		 * Static so it can run without an activity instance; it relies on dateText, cal, date and
		 * context having been set by onCreate, and any exception is printed rather than thrown.
		 */
		private static void setTextColor(){
			try{
				dateText.setText("Today");
			    if(CalculateDate.getDate(cal.getTime()).equals(CalculateDate.getDate(date))){
					dateText.setText("Today");
					dateText.setTextColor(context.getResources().getColor(R.color.item_list_background));
				}
				else{	
					// Gives a two-digit day, a two-digit month and a four-digit year, each
					// followed by a dot.
					SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy.");
					dateText.setText(""+df.format(cal.getTime()));
					dateText.setTextColor(context.getResources().getColor(R.color.inprogress));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	 /**
	  * Public and static, so it needs no activity instance; any failure, such as scheduledFragment
	  * not yet being set, is printed instead of thrown.
	  */
	 public static void onScoreUpdate() {
		 try{
			 scheduledFragment.refreshScore();
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
		
	}
	 
	 
	 /**
	  * Matches the lowercase sport name against ten fixed names; any other name leaves the header
	  * icon unchanged.
	  */
	 private void setIcon(){
			if(ApplicationMain.getSportName().toLowerCase().equals("football"))
				image.setImageResource(R.drawable.football_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("basketball"))
				image.setImageResource(R.drawable.basketball_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("tennis"))
				image.setImageResource(R.drawable.tennis_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("handball"))
				image.setImageResource(R.drawable.handball_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("ice-hockey"))
				image.setImageResource(R.drawable.hockey_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("baseball"))
				image.setImageResource(R.drawable.baseball_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("am-football"))
				image.setImageResource(R.drawable.amfootball_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("volleyball"))
				image.setImageResource(R.drawable.volleyball_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("formula1"))
				image.setImageResource(R.drawable.formula_header);
			else if(ApplicationMain.getSportName().toLowerCase().equals("rugby"))
				image.setImageResource(R.drawable.rugby_header);
		}
}
