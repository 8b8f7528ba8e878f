/*
 * Holds the activities parsed for one day, together with that day's date string exactly as
 * received. getDate turns that string into a Date using a day-month-year pattern.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.responses;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityResponse extends ResponseBase {

	private ArrayList<ActivityData> mActivities;
	private String mDateString;

	public ActivityResponse(String dateString) {
		super();

		mDateString = dateString;
		mActivities = new ArrayList<ActivityData>();
	}

	public String getDateString() {
		return mDateString;
	}

	/**
	 * Parses with dd-MM-yyyy, so "13-11-2012" gives 13 November 2012. If parsing fails, the stack
	 * trace is printed and null is returned.
	 */
	public Date getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date d = null;
		try {
			d = sdf.parse(getDateString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;

	}

	public void addActivity(ActivityData ad) {
		mActivities.add(ad);
	}

	public ArrayList<ActivityData> getActivities() {
		return mActivities;
	}

}
