/*
 * Passes grid categories and events from a source to one listener. The request hooks start a
 * fetch, and the protected notify methods hand the results on to the listener, with event lists
 * tagged by a page start date. Errors go to a separate, optional error listener.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GridDataSource
{
	public interface GridDataSourceListener
	{
		public void categoriesAvailable(GridDataSource source, List<GridCategory> categories);
		public void eventsAvailable(GridDataSource source, Date pageStartDate, ArrayList<GridEvent> eventList);
		public void eventsRemoved(GridDataSource source, Date pageStartDate, ArrayList<GridEvent> eventList);
	}
	
	public interface GridDataSourceErrorListener
	{
		public void onError(int errCode, String errMsg);
	}
	
	/**
	 * Setting a listener replaces the earlier one. It must be set before any notify call or
	 * cancelActivityAdd, because those call it directly, unlike notifyOnError.
	 */
	private GridDataSourceListener mListener = null;
	private GridDataSourceErrorListener mErrListener = null;
	
	public GridDataSource() {}
	
	public void setListener(GridDataSourceListener newListener)
	{
		mListener = newListener;
	}
	
	public void setErrorListener(GridDataSourceErrorListener newListener)
	{
		mErrListener = newListener;
	}
	
	protected void notifyOnCategories(ArrayList<GridCategory> categories)
	{
		mListener.categoriesAvailable(this, categories);
	}
	
	protected void notifyOnEvents(Date startDate, ArrayList<GridEvent> eventList)
	{
		mListener.eventsAvailable(this, startDate, eventList);
	}
	
	/**
	 * With no error listener set, the error is dropped.
	 */
	protected void notifyOnError(int errCode, String errMsg)
	{
		if(mErrListener != null)
		{
			mErrListener.onError(errCode, errMsg);
		}
	}
	
	/*
	 * Get hooks - to get categories and events respectively
	 */
	
	public void getCategories() {}
	/**
	 * Empty here; results reach the listener only through the notify methods.
	 */
	public void getEvents(Date startDate, Date endDate) {}
	
	/**
	 * Called when the adding of an activity needs to be cancelled; tells the listener
	 * to remove the previously-added event.
	 */
	public void cancelActivityAdd(GridEvent event)
	{
		ArrayList<GridEvent> removedEvents = new ArrayList<GridEvent>();
		removedEvents.add(event);
		// The event's own start date is passed in as the page start date.
		mListener.eventsRemoved(this, event.getStartDate(), removedEvents);
	}
}
