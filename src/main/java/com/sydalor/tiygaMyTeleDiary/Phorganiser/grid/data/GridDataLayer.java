package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridDataBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridSubcategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Sends category and event requests to every source and attaches categories to events using only
 * that source's own categories.
 */
public class GridDataLayer implements GridDataSource.GridDataSourceListener {
	
	/**
	 * Listener interface to notify of updated events / categories.
	 */
	public interface GridDataLayerListener {
		public void eventsAvailable(ArrayList<GridEvent> events, boolean addToExisting);
		public void eventsRemoved(ArrayList<GridEvent> events);
		public void categoriesAvailable(List<GridCategory> categories);
	}

	/**
	 * Keeps insertion order. addDataSource() rejects sources already present according to
	 * equals().
	 */
	private Vector<GridDataSource> mDataSources = new Vector<GridDataSource>();
	private GridDataLayerListener mListener = null;
	private HashMap<String, HashMap<String, GridCategory>> mDataSourceCategories;
	
	/**
	 * Constructor
	 * @param listener		The listener to notify of updates.
	 */
	public GridDataLayer(GridDataLayerListener listener) {
		mListener = listener;
		mDataSourceCategories = new HashMap<String, HashMap<String, GridCategory>>();
	}
	
	/**
	 * Adds a data source to the grid.
	 * @param dataSource
	 */
	public void addDataSource(GridDataSource dataSource) {
		if (!mDataSources.contains(dataSource)) {
			mDataSources.add(dataSource);
			// The key comes from the source's toString(), so two distinct sources with the same
			// string share one category map.
			String key = keyForDataSource(dataSource);
			mDataSourceCategories.put(key, new HashMap<String, GridCategory>());
			// The listener is set before categories are requested, so the source can report back
			// through this layer.
			dataSource.setListener(this);
			dataSource.getCategories();
		}
	}

	/**
	 * Removes a data source from the grid.
	 * @param dataSource
	 */
	public void removeDataSource(GridDataSource dataSource) {
		mDataSources.remove(dataSource);
	}
	
	public void getCategories() {
		for (int i = 0; i < mDataSources.size(); i++) {
			mDataSources.elementAt(i).getCategories();
		}
	}
	
	public void getEvents(Date startDate, Date endDate)	{
		for (int i = 0; i < mDataSources.size(); i++) {
			mDataSources.elementAt(i).getEvents(startDate, endDate);
		}
	}
	
	public void eventUpdated(GridEvent diaryEvent) {
		// Notify single events updated.
		ArrayList<GridEvent> events = new ArrayList<GridEvent>();
		events.add(diaryEvent);
		// Passes true so a single update is added to the existing events rather than replacing
		// them, unlike batches from data sources.
		mListener.eventsAvailable(events, true);
	}
	
	
	
	/**
	 * Callback Method from data source to notify categories available.
	 */
	@Override
	public void categoriesAvailable(GridDataSource dataSource, List<GridCategory> eventCategories) {
		String key = keyForDataSource(dataSource);
		// Only sources passed to addDataSource() have a map here; for any other source cats is
		// null.
		HashMap<String, GridCategory> cats = mDataSourceCategories.get(key);
		cats.clear();
		for (GridCategory cat : eventCategories) {
			// If ids are duplicated, the later category replaces the earlier one.
			cats.put(cat.id(), cat);
		}
		// Forwards only this source's list, not the categories merged across sources.
		mListener.categoriesAvailable(eventCategories);
	}
	
	/**
	 * Callback Method from data source to notify events available.
	 */
	@Override
	public void eventsAvailable(GridDataSource dataSource, Date date, ArrayList<GridEvent> events) {
		setupCategories(dataSource, events);
		mListener.eventsAvailable(events, false);
	}
	

	private void setupCategories(GridDataSource dataSource, ArrayList<GridEvent> events)
	{
		String key = keyForDataSource(dataSource);
		HashMap<String, GridCategory> cats = mDataSourceCategories.get(key);
		
		for (GridEvent event : events) {
			// Searches only this source's categories. Events with no match get a null category.
			GridDataBase cat = findCatOrSubById(event.getCatId(), cats.values());
			event.setCategory(cat);
		}
	}
	
	/**
	 * Callback Method from data source to notify events removed.
	 */
	@Override
	public void eventsRemoved(GridDataSource dataSource, Date date, ArrayList<GridEvent> events) {
		// Categories are resolved for removed events too, before they are passed on.
		setupCategories(dataSource, events);
		mListener.eventsRemoved(events);
	}
	
	/**
	 * Searches and returns the category or subcategory for an ID from a collection. 
	 * @param id				The ID of the Category or Subcategory to find.
	 * @param categories		The categories to search, including their subcategories.
	 * @return					The matching category or subcategory, or null if none matches.
	 */
	protected GridDataBase findCatOrSubById(String id, Collection<GridCategory> categories) {
		for (GridCategory cat : categories) {
			// Matching ignores case, and a null id throws. Each category is checked before its
			// subcategories, and the first match wins.
			if (id.equalsIgnoreCase(cat.id())) {
				return cat;
			}
			for (GridSubcategory sub : cat.getSubcatList()) {
				if (id.equalsIgnoreCase(sub.id())){
					return sub;
				}
			}
		}
		return null;
	}
	
	private String keyForDataSource(GridDataSource dataSource) {
		return "datasource: " + dataSource;
	}
}
