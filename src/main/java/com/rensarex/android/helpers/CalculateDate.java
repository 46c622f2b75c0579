package com.rensarex.android.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalculateDate {
	
	/* Function to get String Date from Date object
	 * date is in format yyyy-MM-dd
	 */
	public static String getDate(Date date){		
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the device's default time zone.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date)+"";		
	}
}
