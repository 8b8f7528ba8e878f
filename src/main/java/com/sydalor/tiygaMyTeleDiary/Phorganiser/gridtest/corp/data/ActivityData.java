package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data;

import android.util.Log;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * An event built from the server's separate date and time strings.
 */
public class ActivityData extends GridEvent implements Serializable
{
	private static final long serialVersionUID = -4669428109747461995L;
	
	public static ActivityData createFromStrings(String id, String date, String startTime, String endTime, String catId)
	{
		ActivityData result = null;
		
		// A null or empty date, start or end yields null plus an audit log line. id and catId are
		// not checked.
		if ( date != null && date.length() > 0 && startTime != null && startTime.length() > 0 && endTime != null && endTime.length() > 0 )
		{
			Date start = stringToDate(date, startTime);
			Date end = stringToDate(date, endTime);
			// An unreadable date or time yields null as well
			if ( start != null && end != null )
			{
				result = new ActivityData(id, start, end, catId);
			}
		}
		else 
		{
			// Incomplete data: log it and return null.
			String log = "ActivityData - Server returned bad data, so ignoring that activity. " 
				+ "ID: " + id + " Date: '" + date 
				+ "' Start: '" + startTime
				+ "' End: '" + endTime
				+ "' SubCat: " + catId;
			
			AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp(log);
		}
		return result;
	}
	
	public ActivityData(String id, Date start, Date end, String catId)
	{
		super(start, getSanitisedEndDate(start, end), catId);
		setId(id);
	}

	private static Date getSanitisedEndDate(Date start,
			Date end) {
		Date newEnd = new Date(end.getTime());
		// An end at exactly 00:00 is read as the end of that day. Example: date 18-06-2012 from
		// 22:00 to 00:00 gets the end 19-06-2012 00:00. If start equals end, nothing changes.
		if (!start.equals(end) && end.getHours() == 0 && end.getMinutes() == 0)
		{
			// If this is the case then change the end time to be on the next day
			Calendar c = Calendar.getInstance();
			c.setTime(end);
			c.add(Calendar.DAY_OF_YEAR, 1);
			newEnd = c.getTime();

		}
		
		Log.d( "ActivityData", "Sanitized before " + start + " to " + end + " change " + newEnd);
		return newEnd; 
	}
	
	public static ActivityData fromEvent(GridEvent event)
	{
		// The event must have a category; its id becomes catId.
		ActivityData data = new ActivityData(event.getId(), event.getStartDate(), event.getEndDate(), event.getCategory().id());
		data.setNote(event.getNote());
		data.setCategory(event.getCategory());
		return data;
	}
	
	/**
	 * Converts the date and time strings into a Date object.<br>
	 * @param date, DD-MM-YYYY
	 * @param time, HH:MM
	 * @return the parsed date, or null if parsing failed
	 */
	private static Date stringToDate(String date, String time)
	{
		String dateString = date.trim();
		Date convertedDate = null;
		SimpleDateFormat  sdf = null;
		
		if ( time != null && time.length() > 0 )
		{
			dateString += " " + time.trim();
			// Parsed in the default time zone. With no time, the date maps to 00:00.
			sdf = new SimpleDateFormat ("dd-MM-yyyy HH:mm");
		}
		else
		{
			sdf = new SimpleDateFormat ("dd-MM-yyyy");
		}
				
		try {
			convertedDate = sdf.parse(dateString);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return convertedDate;
	}
	
	public String getDateString()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(mStart);
		
		// MONTH counts from 0, hence +1. The output matches the dd-MM-yyyy input format.
		int year  = cal.get(Calendar.YEAR);
		int month = 1 + cal.get(Calendar.MONTH);
		int day   = cal.get(Calendar.DAY_OF_MONTH);
		
		return String.format("%02d-%02d-%04d", day, month, year);
	}
	
	public String getStartTimeString()
	{
		return getTimeString(mStart);
	}
	
	public String getEndTimeString()
	{
		return getTimeString(mEnd);
	}
	
	public String getSanitisedEndTimeString()
	{
		Date endDate = new Date(mEnd.getTime());
		// If it is midnight then we want to subtract 1 minute, so on the far side of midnight if you hover over
		// the preceding hour you will not see 00:00
		if (endDate.getHours() == 0 && endDate.getMinutes() == 0)
		{
			// Example: an end of 00:00 is shown as 23:59.
			endDate.setTime(endDate.getTime() - 60 * 1000);
		}
		
		return getTimeString(endDate);
	}
	
	private String getTimeString(Date time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		// 24-hour clock, e.g. "09:05".
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		return String.format("%02d:%02d", hour, minute);
	}
	
}
