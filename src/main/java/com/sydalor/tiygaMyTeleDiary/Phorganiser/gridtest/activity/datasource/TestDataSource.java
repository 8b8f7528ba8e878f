/*
 * Serves a fixed set of categories and events built in the constructor. getCategories and
 * getEvents answer at once from these in-memory lists. getEvents returns every event whatever
 * range is asked for, tagged with the requested start date. Events are linked to subcategories by
 * id, so categories must be created before any event.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity.datasource;

import android.content.Context;
import android.graphics.Color;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridDataSource;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridSubcategory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TestDataSource extends GridDataSource {

	Vector<GridSubcategory> mSubcategories = new Vector<GridSubcategory>();
	ArrayList<GridCategory> mCategories = new ArrayList<GridCategory>();
	ArrayList<GridEvent> mEvents = new ArrayList<GridEvent>();
	
	public TestDataSource(Context context)
	{
		//Initialize with test data
		
		//Test category
		createTestCategory("Cat 1 desc", "0x1", Color.WHITE);
		
		createTestCategory("Cat 2 desc", "0x2", Color.BLUE);
		
		createTestCategory("Cat 3 desc", "0x3", Color.RED);
		
		createTestCategory("Cat 4 desc", "0x4", Color.YELLOW);
		
		createTestCategory("Cat 5 desc", "0x5", Color.CYAN);
		
		createTestCategory("Cat 6 desc", "0x6", Color.CYAN);
		
		createTestCategory("Cat 7 desc", "0x7", Color.CYAN);
		
		//Second page
		createTestCategory("Cat 8 desc", "0x8", Color.CYAN);
		
		// Test activity
		Date start = Calendar.getInstance().getTime();
		// end is a clone, so raising its hour leaves start untouched; after 23:00 the hour becomes
		// 24, which Date rolls into the next day.
		Date end = (Date)start.clone();
		end.setHours(start.getHours() + 1);
		// 0x1B is the B subcategory of the first category, so addCatToEvent finds a match.
		createTestEvent(start, end, "0x1B");
		createTestEvent("2012-06-18 01:00:00:0000", "2012-06-18 02:30:00:0000", "0x2A");
		
		createTestEvent("2012-06-18 01:00:00:0000", "2012-06-18 02:30:00:0000", "0x3B");
		
		createTestEvent("2012-06-18 21:00:00:0000", "2012-06-18 02:30:00:0000", "0x4A");
		
		// These times sit one second either side of full hours.
		createTestEvent("2012-06-18 10:59:59:0000", "2012-06-18 12:30:01:0000", "0x5B");
		
	}
	
	private void createTestCategory(String desc, String id, int color)
	{
		GridCategory cat1 = new GridCategory(true);
		cat1.setDescription(desc);
		cat1.setId(id);
		cat1.setColor(color);
		GridSubcategory sub1 = new GridSubcategory("title");
		sub1.setDescription("Sub description");
		sub1.setColor(cat1.getColor());
		// Subcategory ids are the category id plus A or B, e.g. 0x1 gives 0x1A and 0x1B, which the
		// test events refer to.
		sub1.setId(id+"A");
		mSubcategories.add(sub1);
		GridSubcategory sub2 = new GridSubcategory("title");
		sub2.setDescription("Sub description");
		sub2.setId(id+"B");
		// Conflicting colours.
		sub2.setColor(cat1.getColor() & (~0xff00));
		mSubcategories.add(sub2);
		cat1.addSubCategory(sub1);
		cat1.addSubCategory(sub2);
		mCategories.add(cat1);

	}
	
	private void createTestEvent(Date start, Date end, String catId)
	{
		GridEvent event = new GridEvent(start, end, catId);
		addCatToEvent(event, catId);
		mEvents.add(event);
	}
	
	private void addCatToEvent(GridEvent event, String catId)
	{
		// Linear search that takes the first subcategory with an equal id; with no match the event
		// is left without a category.
		for ( GridSubcategory sub : mSubcategories )
		{
			if ( sub.id().equals(catId))
			{
				event.setCategory(sub);
				break;
			}
		}
	}
	
	private void createTestEvent(String start, String end, String catId)
	{
		// SSSS reads the trailing 0000 as zero milliseconds; a string that fails to parse drops
		// that event after printing the stack trace.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS");
		Date date1;
		Date date2;
		try {
			date1 = format.parse(start);
			date2 = format.parse(end);
			
			GridEvent event = new GridEvent(date1, date2, catId);
			addCatToEvent(event, catId);
			mEvents.add(event);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void getCategories() {
		notifyOnCategories(mCategories);
	}

	@Override
	public void getEvents(Date start, Date end) {
		// start and end are not used to filter, so every request gets the same full list.
		notifyOnEvents(start,mEvents);
	}

}
