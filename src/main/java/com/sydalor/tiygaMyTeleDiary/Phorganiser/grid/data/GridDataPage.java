package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridSubcategory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/*
 * The grid only has a limited number of pages visible at any one time. This class is used to store event data relating
 * to a single page and is unaware of any other pages fetched.
 * 
 */
class GridDataPage
{
	/**
	 * Pages are half-open ranges: contains() accepts the start date but not the end date.
	 */
	private Date mPageStartDate;
	private Date mPageEndDate;
	private int mPageStartIndex;
	
	/*	The total number of subcategories making up the page. This number is calculated by totalling up all
	 * 	subcategories in all categories!	*/
	private int mTotalSubcatCount;
	
	private GridModel mModel;
	private ArrayList<GridEvent> mEvents = new ArrayList<GridEvent>();
	private static Comparator<GridDataPage> sComparator;
	
	private int mGridW = 0, mGridH = 0;
	private long mLastTouched;

	/*	2D array of event data. Co-ordinates are subcategory index * subcell index.
	 * 	Because of an event's ability to span multiple subcells without being inserted
	 *  into multiple categories, the easiest way to treat the data spatially is to
	 *  fill each cell with every event that has a period falling at that point in time,
	 *  even if the event itself starts somewhere else off the screen.
	 */
	private PageEntry[][] mPageContents;
	
	/**
	 * Takes the page's global start index from the model before any event goes in. With null data
	 * the grid is only allocated on the first update or removal.
	 */
	public GridDataPage(Date pageStartDate, Date pageEndDate, List<GridEvent> pageData, GridModel model)
	{
		mPageStartDate = pageStartDate;
		mPageEndDate = pageEndDate;
		mModel = model;
		mPageStartIndex = mModel.getIndexFromDate(mPageStartDate);
		mTotalSubcatCount = totalSubCatCount();
		
		if(pageData != null)
		{
			setPageData(pageData);
		}
		
		updateTouched();
	}
	
	public void regeneratePageData()
	{
		// Re-inserts the page's own stored events into a fresh grid, so a change in category
		// layout or sub-cell count takes effect here.
		flushPageData();
		setPageData(mEvents);
	}
	
	public void flushPageData()
	{
		mPageContents = null;	//Clear page data
            // The subcategory count is refreshed only here and in the constructor, so category
            // changes reach the grid only after a flush.
            mTotalSubcatCount = totalSubCatCount();
		checkPageContents();
	}
	
	public void setPageData(List<GridEvent> pageData)
	{
		checkPageContents();
		
		//Insert events into appropriate category indices
		for(int i = 0; i < pageData.size(); i++)
		{
			insertEventToCategoryIndex(pageData.get(i));
		}

		checkForEventOverlap();
		updateTouched();
	}
	
	public void updateEvent(GridEvent event, boolean removeFromOldData)
	{		
		checkPageContents();
		if(removeFromOldData)
		{
			//If the flag is set, make sure we remove any old data about this event from the page's appropriate category/span
			removeEventFromLookup(event);
		}
		
		insertEventToCategoryIndex(event);
		checkForEventOverlap();
		updateTouched();
	}

	public void removeEvent(GridEvent event)
	{
		checkPageContents();
		removeEventFromLookup(event);
		
		// The overlap recheck covers only the sub-cells the removed event spanned, and runs after
		// removal so a remaining lone entry is seen alone and cleared.
		int startSubcell = eventStartInSubCells(event);
		int endSubcell = startSubcell + eventPeriodInSubCells(event);
		checkForEventOverlap(startSubcell, endSubcell, true);
		
		updateTouched();
	}
	
	/*	Checks for entries with overlapping events. If found, set their 'unconfirmed' flag if model
	 * 	config doesn't allow multiple bookings overlapping. The flag clearSingleEntries tells us
	 * 	whether we should remove the 'unconfirmed' flag from a single entry when we find one
	 * 	(basically we should do so when deleting an event)	*/
	private void checkForEventOverlap()
	{
		checkForEventOverlap(0, mGridH, false);
	}
	
	/**
	 * Each y is one sub-cell row, collected across every subcategory. Without the clear flag,
	 * flags are only ever set, never cleared.
	 */
	private void checkForEventOverlap(int yStart, int yEnd, boolean clearSingleEntries)
	{
		if(!mModel.config().allowsEventOverlap())
		{
			Vector<PageEntry> subcatCollator = new Vector<PageEntry>();
			for(int y = yStart; y < yEnd; y++)
			{
				for(int x = 0; x < mGridW; x++)
				{
					if(mPageContents[x][y] != null)
					{
						subcatCollator.add(mPageContents[x][y]);
					}
				}
				
				if(subcatCollator.size() > 1)	//Remember, this is spatial - two events at the same time constitute an overlap
				{
					for(int i = 0; i < subcatCollator.size(); i++)
					{
						subcatCollator.elementAt(i).mUnconfirmed = true;
					}
				}
				else if(clearSingleEntries && subcatCollator.size() == 1) //If we deleted the other event with this entry, remove the 'unconfirmed' flag
				{
					for(int i = 0; i < subcatCollator.size(); i++)
					{
						subcatCollator.elementAt(i).mUnconfirmed = false;
					}
				}
				
				subcatCollator.clear();
			}
		}
	}
	
	/*	Checks whether the page contents data structure is still up to date and re-initialises it
	 * 	if not. */
	private void checkPageContents()
	{
		// Any change in subcategory count or sub-cells per page means a new empty grid, and every
		// existing entry is dropped.
		if(mPageContents == null
				|| mGridW == 0
				|| mGridW != mTotalSubcatCount
				|| mGridH == 0
				|| mGridH != mModel.subCellsPerPage())
		{
			mGridW = mTotalSubcatCount;
			mGridH = mModel.subCellsPerPage();
			
			// Indexed [subcategory][sub-cell], matching the flat order used by
			// subcategoryIndexById.
			mPageContents = new PageEntry[mGridW][mGridH];
		}
	}
	
	public void updateTouched()
	{
		mLastTouched = System.currentTimeMillis();
	}
	
	public static Comparator<GridDataPage> comparator()
	{
		if(sComparator == null)
		{
			// Created once and shared; the most recently touched page sorts first.
			sComparator = new Comparator<GridDataPage>()
			{
				@Override
				public int compare(GridDataPage objOne, GridDataPage objTwo)
				{
					/*Newer results (bigger timestamp value) should be put
					 * higher up (so nearer the start of the sorted set) */
					return (int)(objTwo.mLastTouched - objOne.mLastTouched);
				}
			};
		}
		return sComparator;
	}
	
	private int totalSubCatCount()
	{
		List<GridCategory> categories = mModel.getCategories();
		
		int count = 0;
		for(int i = 0; i < categories.size(); i++)
		{
			count += (categories.get(i).getSubcatCount());
		}
		return count;
	}
	
	/*
	 *****************************************************************************************************************************
	 * Data manipulation methods
	 *****************************************************************************************************************************
	 */
	
	public int pageSize()
	{
		return mModel.getPageHeightInCells();
	}
	
	
	/*	Checks whether this page contains the given date. */
	public boolean contains(Date date)
	{
		return date != null && mPageStartDate.getTime() <= date.getTime() && date.getTime() < mPageEndDate.getTime(); 	
	}
	
	public PageEntry getEventByGlobalIndex(int x, int globalIndex, int subcellOffset)
	{
		int localIndex = globalIndex - mPageStartIndex;
		// Reading an entry counts as use for the touched-time ordering.
		updateTouched();
		return getEventByPageIndex(x, localIndex, subcellOffset);
	}
	
	public boolean isRowUnconfirmed(int globalIndex, int subCellOffset)
	{
		int localGridY = globalIndex - mPageStartIndex;

		boolean unconfirmed = false;
		for(int x = 0; x < mGridW; x++)
		{
			if(getEventByPageIndex(x, localGridY, subCellOffset) != null && getEventByPageIndex(x, localGridY, subCellOffset).mUnconfirmed)
			{
				unconfirmed = true;
				break;
			}
		}
		return unconfirmed;
	}
	
	public String getTimeStringByGlobalIndex(int globalIndex)
	{
		int minutes = getMinsForCell(globalIndex);
		
		int totalHours = minutes / 60;
		int hour = totalHours % 24;
		if(hour < 0)
		{
			// Java's % keeps the dividend's sign, so a cell before the page start gives e.g. -1,
			// which becomes 23.
			hour += 24; //If it's negative, we're in the negative range of the modulus so need to correct.
		}
		minutes = minutes - (totalHours * 60);
		return String.format("%02d:%02d", hour, minutes);
	}
	
	public String getTimeStringByGlobalIndex(int globalIndex, int offsetIndex)
	{
		// With 4 sub-cells per cell and 2 labels per cell, each offset step is 2 sub-cells. At
		// 15-minute sub-cells and 60-minute cells, local index 3 with offset 1 gives 180 + 30 =
		// 210 minutes, "03:30".
		int offsetsPerCell = mModel.config().subCellsPerCell() / mModel.config().timeLabelsPerCell();
		int offsetIndexMins = offsetIndex * offsetsPerCell;
		int minutes = getMinsForCell(globalIndex) + (mModel.config().subCellIntervalMins() * offsetIndexMins);
		
		int totalHours = minutes / 60;
		int hour = totalHours % 24;
		if(hour < 0)
		{
			hour += 24; //If it's negative, we're in the negative range of the modulus so need to correct.
		}
		minutes = minutes - (totalHours * 60);
		return String.format("%02d:%02d", hour, minutes);
	}
	
	/*	Returns true if the cell is the first in the day. This condition arises when the
	 * 	cell's hour and minutes are equal to zero.	*/
	public boolean isFirstCellOfDay(int globalIndex)
	{
		int minutes = getMinsForCell(globalIndex);
		
		int totalHours = minutes / 60;
		int hour = totalHours % 24;
		if(hour < 0)
		{
			hour += 24; //If it's negative, we're in the negative range of the modulus so need to correct.
		}
		minutes = minutes - (totalHours * 60);
		
		return hour == 0 && minutes == 0;
	}
	
	private int getMinsForCell(int globalIndex)
	{
		int localIndex = globalIndex - mPageStartIndex;
		return localIndex * mModel.config().cellScaleMins(); //index * cell scale will tell us how many mins since page start we are	
	}
	
	private PageEntry getEventByPageIndex(int x, int y, int z)
	{
		// With 4 sub-cells per cell, row 3 and offset 2 give sub-cell 14. Anything outside the
		// page yields null.
		y = y * mModel.config().subCellsPerCell(); //Convert y into sub-cell resolution first
		y += z;					//Then add in any z offset
		
		if(x < mTotalSubcatCount && x >= 0 && y < mModel.subCellsPerPage() && y >= 0)
		{
			if(mPageContents != null)
			{
				try
				{
					return mPageContents[x][y];
				}
				catch(ArrayIndexOutOfBoundsException aioobExc)
				{
					aioobExc.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	public Date getStartDate()
	{
		return mPageStartDate;
	}
	
	public long getTouchedDate()
	{
		return mLastTouched;
	}
	
	/*
	 *****************************************************************************************************************************
	 * Utility functions
	 *****************************************************************************************************************************
	 */
	
	private int subcategoryIndexById(String id)
	{
		// The flat index also advances past null subcategories and ones with no id, so positions
		// stay aligned with the grid width. Ids compare case-insensitively.
		int flatIndex = 0;
		List<GridCategory> categories = mModel.getCategories();
		for(int i = 0; i < categories.size(); i++)
		{
			GridCategory category = categories.get(i);
			
			for(int j = 0; j < category.getSubcatCount(); j++)
			{
				GridSubcategory subcat = category.getSubcat(j);
				if(subcat != null)
				{
					String subcatId = subcat.id();
					if(subcatId != null && subcatId.equalsIgnoreCase(id))
					{
						return flatIndex; 
					}
				}
				flatIndex++;
			}
		}
		
		return -1;
	}
	
	private void insertEventToCategoryIndex(GridEvent event)
	{
		int subcat = subcategoryIndexById(event.getCategory().id());

		// Events whose subcategory is not found are neither stored nor drawn.
		if(subcat != -1)	//Check that we're not dealing with a non-existent subcategory
		{
			int startCell = eventStartInSubCells(event);
			int eventPeriodInCells = eventPeriodInSubCells(event);
			
			if(!mEvents.contains(event))
			{
				mEvents.add(event);
			}
			
			/*	Now insert a PageEntry referencing the event into the category index
			 * 	for every block on the page which spatially contains this event */
			for(int i = 0; i < eventPeriodInCells; i++)
			{
				mPageContents[subcat][startCell + i] = new PageEntry(event);
				if(event.getIsUnconfirmed())
				{
					mPageContents[subcat][startCell + i].mUnconfirmed = true;
				}
			}
		}
	}
	
	private void removeEventFromLookup(GridEvent event)
	{
		int subcat = subcategoryIndexById(event.getCategory().id());

		if(subcat != -1)	//Check that we're not dealing with a non-existent subcategory
		{
			int startCell = eventStartInSubCells(event);
			int eventPeriodInCells = eventPeriodInSubCells(event);
			
			if(!mEvents.remove(event))	//If we can't find the event in the list...
			{
				GridEvent replacementEvent = lookupStoredEvent(event);	//Then check if there is an equal event in the list...
				mEvents.remove(replacementEvent);
				// If no equal stored event is found, the passed event is used for matching
				// unchanged.
				if(replacementEvent != null)
				{
					event = replacementEvent; //And then replace with this event object!
				}
			}
			
			for(int i = 0; i < eventPeriodInCells; i++)
			{
				if(mPageContents[subcat][startCell + i] != null && mPageContents[subcat][startCell + i].mEvent != null)
				{
					if(isConfirmedAndMatchesId(event, mPageContents[subcat][startCell + i].mEvent) || isUnconfirmedAndSameObject(event, mPageContents[subcat][startCell + i].mEvent))
					{
						mPageContents[subcat][startCell + i] = null;
					}
				}
			}
		}
	}
	
	private boolean isConfirmedAndMatchesId(GridEvent event, GridEvent lookupEvent)
	{
		//If the given event is unconfirmed, the lookupEvent won't match it's ID for certain :) (and we don't want to remove things in chain)
		return !event.getIsUnconfirmed() && event.getId() != null && event.getId().equals(lookupEvent.getId());
	}
	
	private boolean isUnconfirmedAndSameObject(GridEvent event, GridEvent lookupEvent)
	{
		//Relies on GridEvent equality rather than on the ID
		return lookupEvent.getIsUnconfirmed() && event.equals(lookupEvent);
	}

    /*	Returns the previously stored copy of the given event, or NULL if no previous version can be found. */
	private GridEvent lookupStoredEvent(GridEvent event)
	{
		GridEvent outEvent = null;
		
		for(GridEvent e : mEvents)
		{
			if(e.equals(event))
			{
				outEvent = e;
			}
		}
		
		return outEvent;
	}
	
	private int eventStartInSubCells(GridEvent event)
	{
		GridConfig config = mModel.config();
		
		long eventStart = event.getStartDate().getTime();
		long pageStart = mPageStartDate.getTime();

		// Events starting before the page are clamped to sub-cell 0. At 15-minute sub-cells, a
		// start 40 minutes into the page gives sub-cell 2.
		int startSubCell = (int)((Math.max(eventStart, pageStart) - pageStart)/(60 * 1000));	//Minutes since page start
		startSubCell = startSubCell / config.subCellIntervalMins();
		
		return startSubCell;	//Return the index for the first cell that should contain this event
	}
	
	private int eventPeriodInSubCells(GridEvent event)
	{
		GridConfig config = mModel.config();
		
		long eventStart = event.getStartDate().getTime();
		long pageStart = mPageStartDate.getTime();

		long eventEnd = event.getEndDate().getTime();
		long pageEnd = mPageEndDate.getTime();
		
		// Only the part inside the page counts, measured from the start of the event's first
		// sub-cell, so an event starting mid-interval still covers the sub-cell it ends in. An event
		// entirely outside the page gives zero or less, so the loops over its cells do nothing.
		int minutes = (int)((Math.min(pageEnd, eventEnd) - pageStart)/(60*1000)) - eventStartInSubCells(event) * config.subCellIntervalMins();
		int cellDuration = minutes / config.subCellIntervalMins();
		
		// With 15-minute sub-cells, 25 minutes gives 1 with a remainder, so 2.
		if(cellDuration * config.subCellIntervalMins() < minutes)
		{
			//A partially covered sub-cell still counts as a whole one
			cellDuration++;
		}

		return cellDuration;
	}
}
