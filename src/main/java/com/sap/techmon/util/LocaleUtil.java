/*
 * Reads the device locale's language and country, and turns a compact UTC timestamp into a date
 * and time string in the user's chosen formats.
 */
package com.sap.techmon.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class LocaleUtil {
	public static String getPhoneLanguage(){
		return Locale.getDefault().getLanguage();
	}
	
	public static String getPhoneCountry(){
		return Locale.getDefault().getCountry();
	}
	
	public static String getPhoneLocale(){
		// Joins with a hyphen: language en and country US give en-US. An empty country leaves a
		// trailing hyphen.
		return getPhoneLanguage() + "-" + getPhoneCountry();
	}
	
	//converts the time stamp to local time,date
    public static String getFormattedDateTime(String dateTimestamp, Context appContext){
        // dateTimestamp is in UTC
        String tzString = "UTC";
        
        // fetch users format preferences
        DateFormat dateformatter = android.text.format.DateFormat.getDateFormat(appContext);
        DateFormat timeformatter = android.text.format.DateFormat.getTimeFormat(appContext);
        
        //original format in UTC YYYYMMDDhhmmss
        int year  = Integer.parseInt(dateTimestamp.substring(0,4));
        int month = Integer.parseInt(dateTimestamp.substring(4,6));
        int day   = Integer.parseInt(dateTimestamp.substring(6,8));
        int hrs   = Integer.parseInt(dateTimestamp.substring(8,10));
        int mins  = Integer.parseInt(dateTimestamp.substring(10,12));
        // Takes everything from index 12 onward as seconds. A string shorter than 12 characters
        // throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int sec   = Integer.parseInt(dateTimestamp.substring(12));
        // Calendar months count from 0, so a month field of 01 becomes 0.
        GregorianCalendar cal = new GregorianCalendar(year, month-1, day, hrs, mins, sec);
        // The zone is set before the calendar's time is first computed, so the fields are read as
        // UTC; the formatters then render that instant for the device.
        cal.setTimeZone(TimeZone.getTimeZone(tzString));
        return dateformatter.format(cal.getTime()) +" "+ timeformatter.format(cal.getTime()) ;
    }
}
