package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridSubcategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.DiaryView;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.gridhelper.ColumnDrawableBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GridModel implements GridDataLayer.GridDataLayerListener
{
	private int mPageSizeHours = 24;
	private GridConfig mConfig;
	private Date mDateLimitMin = null;
	private Date mDateLimitMax = null;
	private Date mStartDate;
	private Vector<GridModelListener> mListeners = new Vector<GridModelListener>();
	private GridDataListener mGridDateListener = null; 

	private Vector<GridDataPage> mPage = new Vector<GridDataPage>();
	private ColumnDrawableBase mColumnDrawable = null;
	private Hashtable<Integer, ColumnDrawableBase> mDrawableHash = new Hashtable<Integer, ColumnDrawableBase>();
	private long mLastNotifiedDate = 0;
	private boolean mRequestedEvents = false;
	private List<GridCategory> mCategories = new ArrayList<GridCategory>();
	private GridDataLayer mDataLayer = new GridDataLayer(this);
	private Vector<DiaryView.DiaryEventListener> mDiaryEventListeners;
	private int mMaxCachedPages;
	
	public GridModel(Context context, AttributeSet attrs)
	{
		mConfig = new GridConfig(context, attrs);
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		try {
			mDateLimitMin = format.parse("2012/01/01");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// This is a separate Date object so that the in-place setTime in setDateLimit cannot alter
		// mDateLimitMin.
		mStartDate = new Date(mDateLimitMin.getTime());


		createInitialContents(context);
		Log.d("", "conteext "+ context.toString());
		
		categoryExpansionChange();

		mDiaryEventListeners = new Vector<DiaryView.DiaryEventListener>();
		
		// Caps how many pages flushOlderPages leaves in mPage.
		mMaxCachedPages = mConfig.maxCachedPages();        
	}
	
	/**
	 * Creates example contents
	 * @param context
	 */
	private void createInitialContents(Context context)
	{
		boolean inEditor = true;

		try
		{
			// This will throw an exception if we are running in the GUI
			// editor. 
			context.getApplicationContext();
			inEditor = false;   
		}catch (Exception e)
		{
		}

		// If we are running under the GUI editor we need contents to display
		if (inEditor)
		{
			for (int i = 0; i < mConfig.startColumnCount(); ++i)
			{
				GridCategory category;

				GridSubcategory sub1 = new GridSubcategory("sub1", "Example Description");
				GridSubcategory sub2 = new GridSubcategory("sub2", "Example Description");

				category = new GridCategory(mConfig.startCategoriesExpanded());
				category.setTitle("title");
				category.addSubCategory(sub1);
				category.addSubCategory(sub2);

				mCategories.add(category);
			}
		}
		else
		{
			for (int i = 0; i < mConfig.startColumnCount(); ++i)
			{
				// Outside the editor each column starts with a single default subcategory.
				mCategories.add(new GridCategory(new GridSubcategory(), mConfig.startCategoriesExpanded()));
			}

		}	
	}

	public void setColumnDrawable(ColumnDrawableBase drawable)
	{
		mColumnDrawable = drawable;
		// Cached drawables were made from the previous base, so they are discarded.
		mDrawableHash.clear();
	}

	public ColumnDrawableBase getDrawableForColour(int color)
	{
		// Drawables are cached per colour. With no base drawable set, the cache is cleared and
		// null is returned.
		ColumnDrawableBase result = mDrawableHash.get(color);
		if (mColumnDrawable != null)
		{
			if (result == null)
			{
				result = mColumnDrawable.createForFilter(color);
				mDrawableHash.put(color, result);
			}

		}
		return result;
	}

	public GridConfig config() { return mConfig; }

	public boolean isDateInBounds(Date d)
	{
		boolean result = true;
		// Both limits are inclusive, and a null maximum means no upper bound.
		if (d.before(mDateLimitMin)) result = false;
		if ((mDateLimitMax != null)&&(mDateLimitMax.before(d))) result = false;

		return result;
	}

	public void addListener(GridModelListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public void removeListener(GridModelListener listener)
	{
		mListeners.remove(listener);
	}

	public void addGridDateListener(GridDataListener gridDateListener)
	{
		mGridDateListener = gridDateListener;
	}

	public void addEventListener(DiaryView.DiaryEventListener eventListener)
	{
		if (!mDiaryEventListeners.contains(eventListener))
		{
			mDiaryEventListeners.add(eventListener);
		}
	}

	public void removeEventListener(DiaryView.DiaryEventListener eventListener)
	{
		if (mDiaryEventListeners.contains(eventListener))
		{
			mDiaryEventListeners.remove(eventListener);
		}
	}

	public GridDataLayer dataLayer()
	{
		return mDataLayer;
	}

	public void notifyEventListeners(GridEvent event, boolean isCreatingNew)
	{
		for (DiaryView.DiaryEventListener listener : mDiaryEventListeners)
		{
			if (isCreatingNew) listener.onAddEvent(event);
			else  listener.onEditEvent(event);
		}
	}

	public void addDataSource(GridDataSource eventSource)
	{
		mDataLayer.addDataSource(eventSource);
		// With useInterval false, a start date at hour zero creates no page here.
		requestDatePage(mStartDate, false);
	}

	/**
	 * Sets a date range for users to navigate within. If the current start
	 * date is out of range it is shifted to become in range.
	 * @param minDate
	 * @param maxDate
	 */
	public void setDateLimit(Date minDate, Date maxDate)
	{
		// Ignored unless both dates are given and max is not before min.
		if ((minDate != null)&&(maxDate != null))
		{
			if (maxDate.getTime() >= minDate.getTime())
			{
				boolean startDateChanged = false;
				// If start date is out of bounds shift it to be in
				if (mStartDate.before(minDate))
				{
					// The start date is moved in place, so anyone holding this Date object sees
					// the change.
					mStartDate.setTime(minDate.getTime());
					startDateChanged = true;
				}
				if (mStartDate.after(maxDate))
				{
					mStartDate.setTime(maxDate.getTime());
					startDateChanged = true;
				}
				mDateLimitMin = minDate;
				mDateLimitMax = maxDate;

				// Make sure we are displaying something
				for (GridModelListener listener: mListeners)
				{
					// Listeners are told to redraw even when the start date did not move.
					listener.dataPageLoaded();
				}
				if (startDateChanged)
				{
					// mGridDateListener must have been set through addGridDateListener before this
					// point, because it is dereferenced without a check.
					mGridDateListener.dateChanged(mStartDate);
				}
			}
		}
	}


	/**
	 * Sets the start date for model contents
	 * @param startDate
	 */
	public void setStartDate(Date startDate)
	{
		if (startDate.before(mDateLimitMin))
		{
			mStartDate = mDateLimitMin;
		}
		else if ((mDateLimitMax != null)&&(mDateLimitMax.before(startDate)))
		{
			mStartDate = mDateLimitMax;
		}
		else
		{
			mStartDate = startDate;
		}

		for (GridModelListener listener: mListeners)
		{
			// Listeners receive the start index minus one.
			listener.setStartIndex(getStartIndex()-1);
		}
		// Set the date of the bounding displays, as clamped to the limits
		mGridDateListener.dateChanged(mStartDate);
	}

	public Date getStartDate()
	{
		return mStartDate;
	}

	public int getStartIndex()
	{
		return getIndexFromDate(mStartDate);
	}

	/**
	 * Returns the global cell index for a specific date.
	 * @param date
	 */
	public int getIndexFromDate(Date date)
	{
		return listItemsBetween(mDateLimitMin, date);
	}

	/**
	 * Returns the date at the start of a global cell index.
	 * @param globalIndex
	 * @return
	 */
	private Date getDateFromGlobalIndex(int globalIndex)
	{
		// For example, index 3 with 1,800,000 ms cells gives mDateLimitMin + 5,400,000 ms, which
		// is 01:30 on the first day.
		long time = (mDateLimitMin.getTime() + (globalIndex * mConfig.cellScaleMs()));
		Date result = new Date(time);
		return result;
	}

	public Date getDateForGlobalIndexAndInterval(int globalIndex, int subIndex)
	{
		Date date = getDateFromGlobalIndex(globalIndex);
		if (subIndex != 0)
		{
			long time = (date.getTime() +  (subIndex * mConfig.subCellIntervalMs()));
			date = new Date(time);
		}

		return date;
	}

	/**
	 * Returns the number of cells for the current date range.
	 * @return
	 */
	public int getDataSetCount()
	{
		// With no upper limit the range is treated as unbounded.
		int count = Integer.MAX_VALUE;
		if (mDateLimitMax != null)
		{
			count = listItemsBetween(mDateLimitMin, mDateLimitMax);
		}
		return count;
	}

	private int listItemsBetween(Date start, Date end)
	{
		long startMins = start.getTime() / (1000 * 60);
		long endMins = end.getTime() / (1000 * 60);
		// Times are truncated to whole minutes and partial cells round up. For example, 95 minutes
		// with 30-minute cells gives ceil(3.17) = 4.
		int result =  (int)Math.ceil(((float)(endMins - startMins)) / (float)mConfig.cellScaleMins());
		return result;
	}

	/**
	 * Calculates the date of the end of a page which starts with a specific 
	 * date.
	 * @param start
	 * @return
	 */
	private Date pageEndFromStart(Date start)
	{
		Date end;
		long pageEnd = start.getTime() + getPageSizeInMins() * 60000;
		end = new Date(pageEnd);

		return end;
	}

	public List<GridCategory> getCategories()
	{
		return mCategories;
	}

	public int getCategoriesCount() { return mCategories.size(); }

	public boolean isFirstCellOfDay(int index)
	{
		GridDataPage page = lookupPageByGlobalIndex(index);
		return (page != null)? page.isFirstCellOfDay(index) : false;
	}


	public GridEvent getEventByGlobalIndex(int column, int globalIndex, int subIndex) 
	{
		GridDataPage page = lookupPageByGlobalIndex(globalIndex);

		PageEntry entry = (page != null)? page.getEventByGlobalIndex(column, globalIndex, subIndex) : null; 
		GridEvent event = (entry != null)? entry.mEvent : null;
		// The unconfirmed flag is written onto the event object held by the page entry.
		if (entry != null) event.setUnconfirmed(entry.mUnconfirmed);
		else event = null;

		return event;
	}

	public boolean isEventCellUnconfirmed(int column, int globalIndex, int subIndex) 
	{
		GridDataPage page = lookupPageByGlobalIndex(globalIndex);

		PageEntry entry = (page != null)? page.getEventByGlobalIndex(column, globalIndex, subIndex) : null; 

		boolean result = (entry != null)? entry.mUnconfirmed : false;

		return result;
	}

	public boolean isRowUnconfirmed(int subIndex, int gridIndex) 
	{
		GridDataPage page = lookupPageByGlobalIndex(subIndex);
		return (page != null)? page.isRowUnconfirmed(subIndex, gridIndex) : false;
	}

	public String getTimeStringByGlobalIndex(int index)
	{
		GridDataPage page = lookupPageByGlobalIndex(index);
		return (page != null)? page.getTimeStringByGlobalIndex(index) : "";
	}

	public String getTimeStringByGlobalIndex(int globalIndex, int subIndex)
	{
		GridDataPage page = lookupPageByGlobalIndex(globalIndex);
		return (page != null)? page.getTimeStringByGlobalIndex(globalIndex, subIndex) : "";
	}

	/**
	 * A lookup miss creates a page and asks the data layer for its events, so even read-only
	 * queries can start a load.
	 */
	private GridDataPage lookupPageByGlobalIndex(int globalIndex)
	{
		// Calculate the date of the index.
		Date dateFromGlobalIndex = getDateFromGlobalIndex(globalIndex);

		// Try the lookup
		GridDataPage page = findPageForDate(dateFromGlobalIndex);

		if (page == null)
		{
			// Page not found so request a new one
			page = requestDatePage(dateFromGlobalIndex, true);
		}

		return page;
	}

	/**
	 * Returns a GridDataPage for a specific page date without requesting the
	 * page from the database.
	 * @param date
	 * @return
	 */
	private GridDataPage findPageForDate(Date date)
	{
		GridDataPage pageFound = null;

		Iterator<GridDataPage> pages = mPage.iterator();
		while (pages.hasNext())
		{
			GridDataPage page = pages.next();
			if (page.contains(date))
			{
				pageFound = page;
				break;
			}
		}

		return pageFound;
	}

	/**
	 * Returns a GridDataPage for a specific page date. If page already exists
	 * returns the existing page, if not creates the page and initiates a 
	 * request to the database to populate the page.
	 * @param d
	 * @return
	 */
	private GridDataPage requestDatePage(Date d, boolean useInterval)
	{
		// Calculate the start date of the page containing this date
		Date date = d;
		// Snap a date that is not at midnight back to the start of its page. Pages are counted in
		// whole page sizes from mDateLimitMin. For example, with 24-hour pages (86,400,000 ms), a
		// date 2 days and 15 hours after the minimum gives an index of 2, so the page starts at
		// minimum + 172,800,000 ms.
		if (date.getHours() != 0 || date.getMinutes() != 0)
		{
			long timeOffset = date.getTime() - mDateLimitMin.getTime();
			// Page size in milliseconds, 86,400,000 for the 24-hour default.
			long intervalOffset = (getPageSizeInMins() * 60 * 1000);
			long indexOffset = timeOffset/ intervalOffset;
			long indexMs = mDateLimitMin.getTime() + (intervalOffset * indexOffset);
			Date pageIndexDate= new Date(indexMs);
			
			//Preserve DaylightSaving change
			if(mDateLimitMin.getTimezoneOffset() != pageIndexDate.getTimezoneOffset()){
				int min_diff = (pageIndexDate.getTimezoneOffset() - mDateLimitMin.getTimezoneOffset());
				pageIndexDate	= new Date (pageIndexDate.getTime()+(min_diff*60000));
				}
			date = pageIndexDate;
		}

		// Find a page if it exists and returns it
		GridDataPage page = null;
		// A page is looked up or created only if snapping moved the date or useInterval is true.
		// Otherwise null is returned and nothing is requested.
		if (!((date.getTime() == d.getTime())&&(!useInterval)))
		{
			page = findPageForDate(date);
			if (page == null)
			{
				// Create a new page because nothing found
				page = new GridDataPage(date, pageEndFromStart(date), null, this);
				// The page is added before its events arrive. eventsAvailable finds the target
				// page by date, so events for a page that is not in mPage are dropped.
				mPage.add(page);
				// Request the datalayer give us some events
				mDataLayer.getEvents(date, pageEndFromStart(date));
			}
		}


		return page;
	}

	/**
	 * Returns the number of minutes contained in a page.
	 * @return
	 */
	public int getPageSizeInMins() 
	{ 
		return (60 * mPageSizeHours); 
	}

	public int getPageHeightInCells()
	{
		return getPageSizeInMins() / mConfig.cellScaleMins();
	}

	public int subCellsPerPage()
	{
		return getPageHeightInCells() * mConfig.subCellsPerCell();
	}

	public int cellHeightInPixels()
	{
		return mConfig.cellHeightPx();
	}


	public void categoryExpansionChange()
	{
		for (GridModelListener listener : mListeners)
		{
			listener.categoriesChanged();
		}
	}

	public void pageGridContentChanged(int globalIndex, int subIndex)
	{
		GridDataPage page = lookupPageByGlobalIndex(globalIndex);
		if (page != null)
		{
			// Set the date which is currently at the top of the display

			Date date = page.getStartDate();
			long indexTime = date.getTime();
			// Repeated calls for the same page start do not re-notify the date listener.
			if (mLastNotifiedDate != indexTime)
			{
				mGridDateListener.dateChanged(date);
				mLastNotifiedDate = indexTime;
			}

		}

	}

	@Override
	public void eventsAvailable(ArrayList<GridEvent> events, boolean addToExisting)
	{
		if ((events != null)&&(events.size() != 0))
		{
			GridDataPage targetPage = null;

			// Try to find a page to put the events into...
			Date start = events.get(0).getStartDate();
			for (GridDataPage lookPage : mPage)
			{
				// When we find a page update it and break out of the loop. If
				// the page no longer exists we will not find it and events 
				// will vanish
				if (lookPage.contains(start))
				{
					targetPage = lookPage;
					break;
				}
			}

			if (targetPage != null)
			{
				// A batch from a data source replaces the page contents; a single updated event is
				// merged into what is already there.
				if(!addToExisting)
					targetPage.flushPageData();
				for (GridEvent event : events)
				{
					addOrUpdateEvent(targetPage, event, addToExisting);
				}
			}

			flushOlderPages();

		}
	}


	@Override
	public void eventsRemoved(ArrayList<GridEvent> events)
	{
		if ((events != null)&&(events.size() != 0))
		{
			for (GridEvent event : events)
			{
				removeEvent(event);
			}
		}
	}

	public void removeEvent(GridEvent event)
	{
		// Do the same as before except we are updating the existing page
		for (GridDataPage lookPage : mPage)
		{
			// We need to catch cases where an event was moved between pages
			if ((lookPage.contains(event.getStartDate()))||(lookPage.contains(event.getEndDate())))
			{
				lookPage.removeEvent(event);
				for (GridModelListener listener : mListeners)
				{
					listener.dataPageLoaded();
				}
			}
		}
	}

	public void addOrUpdateEvent(GridEvent event)
	{
		// Do the same as before except we are updating the existing page
		for (GridDataPage lookPage : mPage)
		{
			// We need to catch cases where an event was moved between pages
			if ((lookPage.contains(event.getStartDate()))||(lookPage.contains(event.getEndDate())))
			{
				// Passing true makes this merge into the page rather than flush it first.
				addOrUpdateEvent(lookPage, event, true);
			}
		}


	}


	private void addOrUpdateEvent(GridDataPage targetPage, GridEvent event, boolean addToExisting)
	{
		if (targetPage == null) return;
		targetPage.updateEvent(event , addToExisting);
		for (GridModelListener listener : mListeners)
		{
			listener.dataPageLoaded();
		}
	}

	/**
	 * If the number of data pages we hold exceeds the maximum number in the
	 * config file old pages are ordered by the time they were touched and 
	 * we remove the oldest.
	 */
	private void flushOlderPages()
	{
		if (mPage.size() > mMaxCachedPages)
		{
			Log.d("Model", "looking to flush " + (mMaxCachedPages  - mPage.size()) + " pages");

			@SuppressWarnings("unchecked")
			Vector<GridDataPage> orderedPages =  (Vector<GridDataPage>) mPage.clone();

			for (int i =0; i < orderedPages.size(); ++i)
			{
				Log.d("Model", "pre ordered " + i + " page start " + orderedPages.elementAt(i).getStartDate().toString() + " touched " + orderedPages.elementAt(i).getTouchedDate() );
			}

			Collections.sort(orderedPages, GridDataPage.comparator());

			for (int i =0; i < orderedPages.size(); ++i)
			{
				Log.d("Model", "post ordered " + i + " page start " + orderedPages.elementAt(i).getStartDate().toString() + " touched " + orderedPages.elementAt(i).getTouchedDate() );
			}

			// Only the first mMaxCachedPages pages in comparator order are kept, and the rest are
			// removed from the end. With 7 pages and a maximum of 5, indices 6 and 5 go.
			for (int i = (orderedPages.size()-1); i >= mMaxCachedPages; --i)
			{
				GridDataPage toRemove = orderedPages.elementAt(i);
				mPage.remove(toRemove);
				Log.d("Model", "Removing " + i + " page start " + toRemove.getStartDate().toString() + " touched " + toRemove.getTouchedDate() );
			}
		}
	}

	@Override
	public void categoriesAvailable(List<GridCategory> categories)
	{
		mCategories = categories;
		for (GridDataPage page : mPage)
		{
			// Existing pages are rebuilt against the new category list before listeners are told.
			page.regeneratePageData();
		}
		for (GridModelListener listener : mListeners)
		{
			listener.categoriesChanged();
		}

		// Request the first page of events once categories are known
		if ((!mRequestedEvents)&&(mCategories.size() > 0))
		{
			mRequestedEvents = true;
			mDataLayer.getEvents(mStartDate, pageEndFromStart(mStartDate));
		}

	}

	/**
	 * Listener interface for classes interested in changes in the contents of
	 * the model.
	 */
	public interface GridModelListener
	{
		/**
		 * Called whenever the categories change, these could be changes to
		 * subcategories or visibility changes but data positions do not change.
		 */
		public void categoriesChanged();

		/**
		 * Called when a page of data is loaded to offer the layout classes
		 * a chance to update.
		 */
		public void dataPageLoaded();

		/**
		 * Some code needs to know when the current index in the model changes
		 * @param startIndex
		 */
		public void setStartIndex(int startIndex);
	}

	/**
	 * A callback which can be used to pass date values up to the menu bar.
	 */
	public interface GridDataListener
	{
		void dateChanged(Date date); 
	}
}
