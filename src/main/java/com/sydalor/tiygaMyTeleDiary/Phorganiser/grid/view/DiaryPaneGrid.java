package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridConfig;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridDataBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridSubcategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.gridhelper.ColumnDrawableBase;
import com.sydalor.tiygaMyTeleDiary.R;

import java.util.Date;
import java.util.Vector;

import uk.co.obvetia.RavLog;

public class DiaryPaneGrid extends CustomListView implements GridModel.GridModelListener, View.OnTouchListener {
	/** Debugging tag. */
	private static final String TAG = "DiaryPaneGrid";

	/** Last currently marked cell  */
	private int mLastNowMarkedPosition = -1;	
	/** Adapter */
	private DiaryListAdapter mAdapter;
	/** Model */
	private GridModel mGridModel = null;

	private LayoutInflater mInflater = null;
	private int mHorizCellCount = 0; 
	
	private Runnable mTimeNowAdjuster = new Runnable() {
		@Override
		public void run() {
			doTimeNowAdjustment();
		}
	};

    private int mGridColourLight;
    private int mGridColourDark;
    private int mGridColourHourLine;
    private int mGridColourDayEnd;
    private int mGridColourClash;
    private int mGridColourTimeNow;
    private int mGridColourCatDivider;
    private int mWidthPerCell;
	
    public DiaryPaneGrid(Context context, GridModel model) {
		super(context);
		commonInit(context, model);
	}

	private void commonInit(Context context, GridModel base) {
		mGridModel = base;
		mGridModel.addListener(this);
		mAdapter = new DiaryListAdapter();
		this.setAdapter(mAdapter);
		// cancel the drawn one in favour of our own
		this.setDividerHeight(0);
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = getContext().getResources();
		
		mGridColourLight = mGridModel.config().getColour(GridConfig.COLOUR_GRID_CELL_LIGHT);
		mGridColourDark = mGridModel.config().getColour(GridConfig.COLOUR_GRID_CELL_DARK);
		mGridColourHourLine = mGridModel.config().getColour(GridConfig.COLOUR_GRID_CELL_HOUR_LINE);
		mGridColourDayEnd = mGridModel.config().getColour(GridConfig.COLOUR_DIVIDER_DAY_START);
		mGridColourClash = mGridModel.config().getColour(GridConfig.COLOUR_GRID_CELL_EVENT_CLASH);
		mGridColourTimeNow = mGridModel.config().getColour(GridConfig.COLOUR_DIVIDER_TIME_NOW);
		mGridColourCatDivider = mGridModel.config().getColour(GridConfig.COLOUR_GRID_CELL_CAT_DIVIDER);
		// Rounded up so whole pixels cover the subcell plus its divider. For example, 40 px plus
		// 1.5 px gives 42 px.
		mWidthPerCell = (int)Math.ceil((float)mGridModel.config().subcellWidthPx() + res.getDimension(R.dimen.grid_divider_width));
		
		setOnTouchListener(this);
		// Opens the list at the model's start row.
		this.setSelection(mGridModel.getStartIndex());
	}

	private void doTimeNowAdjustment() {
		int firstItem = this.getFirstVisiblePosition();
		int lastItem = this.getLastVisiblePosition();
		RavLog.logV(TAG, "[CURRENT TIME MARKER] doTimeNowAdjustment : mLastNowMarkedPosition=" + mLastNowMarkedPosition + " first=" + firstItem + " last=" + lastItem);
		// -1 means no row has shown the marker yet, so there is nothing to move and only the next
		// refresh is queued.
		if (mLastNowMarkedPosition != -1)
		{
			if (firstItem <= mLastNowMarkedPosition && lastItem >= mLastNowMarkedPosition)
			{
				// If the marker no longer fits in the last marked row, the time has passed into
				// the next row, so that row is tried instead.
				if (!updateViewsTimeNowMarker(this.getListItemView(mLastNowMarkedPosition)))
				{
					updateViewsTimeNowMarker(this.getListItemView(mLastNowMarkedPosition + 1));
				}
			}
		}
		queueRefreshTimeNowMarker();
	}

	private void startTimers() {
		RavLog.logV(TAG, "[CURRENT TIME MARKER] startTimers");
		queueRefreshTimeNowMarker();
	}
	
	private void stopTimers() {
		removeCallbacks(mTimeNowAdjuster);
	}

	private void queueRefreshTimeNowMarker() {
		float secondsPerPixel = (float)mGridModel.config().cellScaleSecs() / mGridModel.config().cellHeightPx();
		
		RavLog.logV(TAG, "[CURRENT TIME MARKER] queueRefreshTimeNowMarker : secondsPerPixel=" + secondsPerPixel);
		// Schedules the next marker move after the time one pixel of row height stands for. For
		// example, a 3600 s cell that is 60 px high gives 60 s per pixel, so a 60000 ms delay.
		postDelayed(mTimeNowAdjuster, (long)(secondsPerPixel * 1000));
	}	
	
	/** get the view for the specified list item position, which may not actually exist anymore
	 *  @returns NULL for failure
	 */
	private View getListItemView(int position)
	{
		// if the selected position is within range of the currently visible views, flag it appropriately
		int firstItem = this.getFirstVisiblePosition() - this.getHeaderViewsCount();
		// Maps an adapter position to a child index, because the list only keeps children for the
		// visible rows. Any position outside that range gives null.
		int childIndex = position - firstItem;
		if (childIndex >= 0 && childIndex < this.getChildCount())
		{
			return this.getChildAt(childIndex);
		}
		return null;
	}

	public void removeListeners() {
		mGridModel.removeListener(this);
		// Hiding the overlay here requires mOverlay to have been set.
		mOverlay.setVisibility(View.GONE);
	}

	/** Animation has finished, the view is no longer visible just get rid as soon as possible
	 * 
	 */
	public void animOutComplete() {
		// Drops the touch listener, adapter and pending overlay hide, so nothing more touches the
		// rows once the view is gone.
		this.setOnTouchListener(null);		// no more touch events
		mAdapter.notifyDataSetInvalidated();
		this.setAdapter(null);
		mAdapter = null;
		removeCallbacks(mOverlayHideRunnable);
		clearAnimation();
		destroyDrawingCache();
	}	
	
	//---------------------------------------------------------------------------------
	// Touch handling methods
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x  = event.getX();
		float y = event.getY();
		int top = this.getFirstVisiblePosition();		
		int bottom = this.getLastVisiblePosition() - top;
        for (int i = 0; i <= bottom; i++) {
            if (i < this.getChildCount())
            {
	            // Determine if the child view's visible rectangle contains
	            // the relative touch coordinates
	            Rect r = new Rect();
	            View child = this.getChildAt(i);
	            child.getHitRect(r);
	            int index = top + i;

	            // If the touch occurred over the child at index i then handle it
	            if (r.contains((int) x, (int) y)) {
	            	intervalFromView(child, index, event);
	            }
            }
        }
        // Consumes every touch, so the list itself never sees it.
        return true;
	}

	GridEvent mNewEvent = null;
	GridEvent mEditEvent = null;
	private int intervalFromView(View v, int viewPosition, MotionEvent event) {
           
        final int xOffsetInView = (int)event.getX();
		final int yOffsetInView = (int)event.getY() - v.getTop();
		
        // The touch comes in list coordinates, which already take in the horizontal scroll of the
        // enclosing scroller.
        int xOffsetInList = xOffsetInView;
         
        int xOffsetInCell = xOffsetInList - v.getLeft();
        
        // Which subcell interval in the row; pixels are converted with integer division.
        int interval = yOffsetInView / mGridModel.config().subcellHeightPx(); 	// which subcell interval in this row
        int cell = xOffsetInCell / mWidthPerCell; // index of column, as the columns are drawn
        int cellID = (Integer) v.getTag(R.id.cell_view_position);
        
        Date dateTime = mGridModel.getDateForGlobalIndexAndInterval(viewPosition, interval);        
        Log.d("Main", "Main "+v+" "+xOffsetInList+","+yOffsetInView+" interval "+cellID+" "+interval+" "+dateTime);

        // Requires at least one column; a touch past the last column maps to the last column.
        if (cell >= mCellType.size()) // in the padding to the right of the categories
            cell = mCellType.size()-1;

        GridDataBase data = mCellType.elementAt(cell).mData;	        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        // Rows holding an unconfirmed event accept no new events while the config locks them.
	        if (mGridModel.isRowUnconfirmed(viewPosition, interval) && mGridModel.config().lockUnconfimedEvents()) {
	        	// no new events in this row
	        }
	        else
	        {
				GridEvent event1 = getEventForHorizCell(cell, viewPosition, interval);
				// An empty cell starts a new unconfirmed event one subcell long; an occupied cell
				// is remembered for editing.
				if (event1 == null) {
					Date endTime = new Date(dateTime.getTime() + subCellPeriodMills());
					mNewEvent = new GridEvent(dateTime, endTime, data);
					mNewEvent.setUnconfirmed(true);
					mGridModel.addOrUpdateEvent(mNewEvent);
					v.invalidate();
				} else {
					mEditEvent = event1;
				}
	        }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	if (mNewEvent != null) {
				// The model is only updated and the row redrawn when the drag actually grew the
				// event.
				if (mNewEvent.expandToInclude(dateTime, subCellPeriodMills())) {
					mGridModel.addOrUpdateEvent(mNewEvent);
					v.invalidate();
				}        		
        	}
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
        	// On release or cancel, listeners learn whether the event is new (true) or edited
        	// (false). Both references are then cleared so the next gesture starts fresh.
        	if (mNewEvent != null) {
        		mGridModel.notifyEventListeners(mNewEvent, true);
        		mNewEvent = null;
        	}
        	else if (mEditEvent != null) {
        		mGridModel.notifyEventListeners(mEditEvent, false);
        		mEditEvent = null;
        	}
        }
        return 0;
    }

	private int subCellPeriodMills() {
		return mGridModel.config().subCellIntervalMs();
	}


	//--------------------------------------------------------------------
	// Manage the layout
    /**
	 * Records the data object and data index behind each horizontal cell
	 *
	 */
	private class CellRecord {
		public GridDataBase mData; 	// will be a GridCategory or a GridSubCategory
		/**
		 * The data index of the first subcategory this column covers.
		 */
		public int mIndex;			// index in data vector
		
		public CellRecord(GridDataBase data, int idx) {
			mData = data;
			mIndex = idx;
		}
	}

	Vector<CellRecord> mCellType = new Vector<CellRecord>();

	private ImageView getSubcellIntervalView(View cellView, int interval) {
		return (ImageView)cellView.findViewWithTag(interval);		
	}
	
	private int cellColour(int row, int interval) {
		// which subcell # are we?
		long subcell = row * mGridModel.config().subCellsPerCell() + interval;
		// Alternates the shading by global subcell number. For example, with 4 subcells per cell,
		// row 2 interval 1 is subcell 9, which is odd and so light.
		if (subcell % 2 == 0)
			return mGridColourDark;
		else 
			return mGridColourLight;
	}
	
	/**
	 * Find the GridEvent that may be in this cell
	 * 
	 */
	private GridEvent getEventForHorizCell(int a_rowIndex, int a_viewPosition, int a_subcell) {
		GridModel model = mGridModel;
		GridEvent event = null;
        CellRecord cr = mCellType.elementAt(a_rowIndex);
        GridDataBase data = cr.mData;
        if (data instanceof GridCategory)
        {
        	GridCategory cat = (GridCategory)data;
        	for (int i = 0; i < cat.getSubcatCount(); i++) {
        		// A collapsed category column covers getSubcatCount consecutive data indices,
        		// starting at cr.mIndex.
        		int subIdx = cr.mIndex + i;
        		event = model.getEventByGlobalIndex(subIdx, a_viewPosition, a_subcell);
        		if (event != null)
        			break;
        	}
        }
        else if (data instanceof GridSubcategory)
        {
        	int subIdx = cr.mIndex;
        	event = model.getEventByGlobalIndex(subIdx, a_viewPosition, a_subcell);
        }
        return event;		
	}

	/** Check if a particular cell is unconfirmation (used to provide event clashes) 
	 *  will be true if any sub-category at that cell is unconfirmed
	 *  */
	private boolean isUnconfirmedCell(int a_rowIndex, int a_viewPosition, int a_subcell) {
		GridModel model = mGridModel;
		boolean unconfirmed = false;
        CellRecord cr = mCellType.elementAt(a_rowIndex);
        GridDataBase data = cr.mData;
        if (data instanceof GridCategory)
        {
        	GridCategory cat = (GridCategory)data;
        	for (int i = 0; i < cat.getSubcatCount(); i++) {
        		int subIdx = cr.mIndex + i;
        		unconfirmed = model.isEventCellUnconfirmed(subIdx, a_viewPosition, a_subcell);
        		if (unconfirmed)
        			break;
        	}
        }
        else if (data instanceof GridSubcategory)
        {
        	int subIdx = cr.mIndex;
        	unconfirmed = model.isEventCellUnconfirmed(subIdx, a_viewPosition, a_subcell);
        }
        return unconfirmed;		
	}
	
	private boolean isEventSame(GridEvent a, GridEvent b) {
		// Null never matches, so two empty neighbours are not treated as one event. Otherwise
		// identity is compared, not equality.
		if (a == null || b == null)
			return false;
		return a == b; 
	}
	
	/**
	 * Picks the piece shape from whether the rows above and below hold the same event: both gives
	 * middle, above only gives end, below only gives start, neither gives single. Returns null
	 * when the model has no drawable for the colour.
	 */
	private Drawable getDrawableForEvent(GridEvent above, GridEvent current, GridEvent below, int colour) {
		Drawable resultDrawable = null;
		ColumnDrawableBase d = mGridModel.getDrawableForColour(colour);		
		if (d != null) {
			if (isEventSame(above, current)) {
				if (isEventSame(below, current))
					resultDrawable = d.getMiddleDrawable();
				else
					resultDrawable = d.getEndDrawable();
			} else {
				if (isEventSame(below, current))
					resultDrawable = d.getStartDrawable();
				else 
					resultDrawable = d.getSingleDrawable();
			}
		}
		return resultDrawable;
	}
	
	/**
	 * A cell contains the events for a particular hour on a particular day 
	 */
	private void populateCell(View cell, int rowIndex, int viewPosition) {
		// In the case where the first cell of two were the same event this method ends early and the second cell would not
		// have the correct background.
		// Now we check the event associated with the previous cell,
		GridModel model = mGridModel;
		int subCellCount = model.config().subCellsPerCell();
		// Seeds the previous event from the last subcell of the row above, so an event carried
		// over from that row draws as a middle or end piece rather than a start.
		GridEvent previousEvent = getEventForHorizCell(rowIndex, viewPosition - 1, subCellCount - 1);
		for (int interval = 0; interval < subCellCount; interval++) {
			ImageView subCell = getSubcellIntervalView(cell, interval);
			if (subCell != null) {
				GridEvent thisEvent = getEventForHorizCell(rowIndex, viewPosition, interval);
				if (thisEvent != null) {
					GridEvent nextEvent = null;
					if (interval < subCellCount - 1)
						nextEvent = getEventForHorizCell(rowIndex, viewPosition, interval + 1);
					else 
						nextEvent = getEventForHorizCell(rowIndex, viewPosition + 1, 0);
				
					Drawable d = null;
					
					// When overlap is not allowed, unconfirmed cells are drawn in the clash colour
					// instead of the category colour.
					if(!model.config().allowsEventOverlap() && isUnconfirmedCell(rowIndex, viewPosition, interval)) {
						// flag the clash with the correct background
						d = getDrawableForEvent(previousEvent, thisEvent, nextEvent, mGridColourClash);
					} else {
						d = getDrawableForEvent(previousEvent, thisEvent, nextEvent, thisEvent.getCategory().getColor());
					}
					if (d != null) {
						subCell.setBackgroundColor(cellColour(viewPosition, interval));
						subCell.setImageDrawable(d);
					} else {
						subCell.setBackgroundColor(colourForEvent(thisEvent));
						subCell.setImageDrawable(null);
					}
				} else {
					subCell.setBackgroundColor(cellColour(viewPosition, interval));
					subCell.setImageDrawable(null);
				}
				
				LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) subCell.getLayoutParams();
				l.width = mGridModel.config().subcellWidthPx();
				previousEvent = thisEvent;
			}
		}

		View divider_top = cell.findViewById(R.id.grid_cell_divider_top);
		divider_top.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)divider_top.getLayoutParams();
		l.width = mGridModel.config().subcellWidthPx();
		int colour = mGridColourHourLine;
		// if first hour of the day and later in the day do a bigger divider to mark the start of the day
		if (model.isFirstCellOfDay(viewPosition))
		{
			colour = mGridColourDayEnd;
		} else {
			// cell above contains a continuation of the event - do not overwrite it with the divider line
			GridEvent previousCell = getEventForHorizCell(rowIndex, viewPosition - 1, subCellCount - 1);
			GridEvent nextCell = getEventForHorizCell(rowIndex, viewPosition, 0);
			// The same event spans the row boundary, so the hour line is hidden to keep the event
			// bar unbroken.
			if (previousCell == nextCell && previousCell != null)
			{
				divider_top.setVisibility(View.GONE);
				colour = colourForEvent(nextCell);
			}
		}
		divider_top.setBackgroundColor(colour);
		View divider_right = cell.findViewById(R.id.grid_cell_divider_right);
		divider_right.setBackgroundColor(mGridColourCatDivider);
		
	}

	/* Update the current time marker of the given list row view, returning
	 * true if the marker is shown in it
	 */
	private boolean updateViewsTimeNowMarker(View startView) {
		boolean success = false;
		if (startView != null) {
			Integer idx = (Integer) startView.getTag(R.id.cell_view_position);
			if (idx != null)
				success = updateViewsTimeNowMarker(startView, idx.intValue());
			// Invalidated even when no marker is shown, so a marker that has been hidden is
			// redrawn away.
			startView.invalidate();
		}
		return success;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The marker refresh only runs while the window has focus.
		if (hasFocus) {
			startTimers();
		}
		else
		{
			stopTimers();
		}
	}

	private boolean updateViewsTimeNowMarker(View dayRow, int viewPosition) {
		boolean success = false;
		if (dayRow != null)
		{
			final int yOffsetInPixels = getTimeNowMarkedOffsetForViewIndex(viewPosition);
			View view = dayRow.findViewById(R.id.grid_cell_current_time);
			if (yOffsetInPixels != -1) {
				RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) view.getLayoutParams();
				l.setMargins(0, yOffsetInPixels, 0, 0);
				view.setVisibility(View.VISIBLE);
				view.setBackgroundColor(mGridColourTimeNow);
				view.setLayoutParams(l);
				success = true;
				mLastNowMarkedPosition = viewPosition;
			} else
				view.setVisibility(View.GONE);
		}
		return success;
	}

	// return the category colour of the event
	private int colourForEvent(GridEvent event) {
		int colour = 0xffff0000;
		if (event.getCategory() != null)
			colour = event.getCategory().getColor();
		else
			colour = 0xffff0000; // red = unknown
		
		return colour;
	}

	/* Get the position in the current cell that is currently now in pixels, and return
	 * -1 if nothing to be displayed (i.e. nothing visible in this cell)
	 */
	private int getTimeNowMarkedOffsetForViewIndex(int viewPosition) {
		final long now = new Date().getTime();
		GridModel model = mGridModel;
		long start = model.getDateForGlobalIndexAndInterval(viewPosition, 0).getTime();
		if (start <= now) {
			long finish = start + mGridModel.config().cellScaleMs();
			// Both bounds are inclusive, so at the exact boundary the earlier row also matches,
			// with the marker at its full height.
			if (now <= finish) {
				long duration = finish - start;
				long elapsedTime = now - start;
				float ratioElapsed = (float)elapsedTime / (float)duration;
				// Offset is cell height times the elapsed fraction. For example, 15 min into a 60
				// min cell that is 120 px high gives 0.25 × 120 = 30 px.
				return (int)(model.cellHeightInPixels() * ratioElapsed);
			}
		}
		// not currently displaying an hour in the visible cells send back -1 to say not showing
		return -1;
	}

	@Override
	public void categoriesChanged() {
		// Clears before recounting, so the columns and overlay labels are rebuilt from the current
		// categories.
		clearCategories();
		calculateHorizCellCount();
		mAdapter.notifyDataSetChanged();
		if (mGridModel.config().overlaySupported())
			showOverlay(true);
	}

	/**
	 * Expanded categories get one column per subcategory; collapsed ones get one column, but still
	 * advance the data index by their subcategory count. For example, A with 3 subcategories
	 * expanded and B with 2 collapsed give columns at indices 0, 1, 2 and 3, so 4 columns, and ix
	 * ends at 5.
	 */
	protected void calculateHorizCellCount() {
		// Proof of concept code, but if we pre-allocate the views deterministically, we know how many cols there shall be, so we don't have to remeasure the table.
		boolean addViews = false;
		// Columns are only recorded when mCellType is empty, so callers must clear it first, as
		// categoriesChanged does.
		if (mCellType.size() == 0) // the first time
			addViews = true;
		
		GridModel model = mGridModel;
		int totalCount = model.getCategories().size();
		int horizCellCount = 0;
		// this is an index of column slots potentially containing a category or subcategory, always increments by the number of subcells in that category
		int ix = 0;
		
		for (int i = 0; i < totalCount; i++)
		{
			GridCategory gridCategory = model.getCategories().get(i);
			if (gridCategory.isExpanded())
			{
				int count = gridCategory.getSubcatCount();
				for (int subcat = 0; subcat < count; subcat++) {
					if (addViews)
						newHorizontalCell(gridCategory.getSubcat(subcat), ix);
					horizCellCount++;			// number on screen
					ix++;				// number in data
				}
			}
			else
			{
				if (addViews)
					newHorizontalCell(gridCategory, ix);
				horizCellCount++;			// number on screen
				ix += gridCategory.getSubcatCount();	// number in data
			}
			
		}
		mHorizCellCount = horizCellCount;
	}	
	
	protected void newHorizontalCell(GridDataBase data, int idx) {
		mCellType.add(new CellRecord(data, idx));
		if (mOverlay != null) {		
			ViewGroup l = (ViewGroup)mInflater.inflate(R.layout.grid_cell_overlay, null);
			VerticalTextView tv = (VerticalTextView)l.findViewById(R.id.grid_cell_overlay_text);
			tv.setText(data.description());
			tv.setTextColor(mGridModel.config().getColour(GridConfig.COLOUR_OVERLAY_TEXT));
			// The label text runs vertically, so its length is limited by the view height rather
			// than the width.
			tv.setMaxWidth(getHeight());
			LinearLayout innerContainer = (LinearLayout)l.findViewById(R.id.grid_cell_overlay_item);
			mOverlay.addView(l);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) innerContainer.getLayoutParams();
			p.width = mGridModel.config().subcellWidthPx();
		}
	}

    @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// AT_MOST caps the width at the columns' total, so the list does not stretch past its
    	// cells.
    	int w = MeasureSpec.makeMeasureSpec(mHorizCellCount * mWidthPerCell, MeasureSpec.AT_MOST);
        super.onMeasure(w, heightMeasureSpec);
    }

	//---------------------------------------------------------------------------------------------
	// Inner Classes
	
	private class DiaryListAdapter extends BaseAdapter {
		LayoutInflater mInflater = null;
		
		public DiaryListAdapter() {
			mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return (mGridModel != null)? mGridModel.getDataSetCount() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ViewGroup rowFrame = null;
			if (convertView == null) {
				holder = new ViewHolder();
				holder.cellVector = new Vector<View>();
				rowFrame = createFrame(holder, parent, position); 
				rowFrame.setTag(holder);
			} else {
				rowFrame = (ViewGroup)convertView;
				holder = (ViewHolder) rowFrame.getTag();
				// need to check that number of columns has not changed!!!
				if (mHorizCellCount != holder.cellVector.size()) {
					holder = new ViewHolder();
					holder.cellVector = new Vector<View>();
					rowFrame = createFrame(holder, parent, position); 
					rowFrame.setTag(holder);					
				}
			}
			// The position tag is read back by the touch handling and by the time marker update.
			rowFrame.setTag(R.id.cell_view_position, Integer.valueOf(position));
			bindView(rowFrame, position, holder);
			return rowFrame;
		}
		
		private void bindView(View convertView, int position, ViewHolder holder) {
			// Bounded by both counts, so a row is never populated past its own cells or past the
			// current columns.
			for (int i = 0; i < (mHorizCellCount) && i < holder.cellVector.size(); i++) 
			{
				View cell = holder.cellVector.elementAt(i);
				populateCell(cell, i, position);
			}
			updateViewsTimeNowMarker(convertView, position);
		}
		
		/**
		 * Must build columns in the same order as calculateHorizCellCount, since populateCell uses
		 * the column position as an index into mCellType.
		 */
		private RelativeLayout createFrame(ViewHolder holder, ViewGroup parent, int position) {
			RelativeLayout listRow = (RelativeLayout)mInflater.inflate(R.layout.grid_cell_strip, null);
			LinearLayout frame = (LinearLayout) listRow.findViewById(R.id.grid_cell_strip_frame);
			GridModel model = mGridModel;
			int totalCount = model.getCategories().size();
			for (int i = 0; i < totalCount; i++)
			{
				GridCategory gridCategory = model.getCategories().get(i);
				if (gridCategory.isExpanded())
				{
					int count = gridCategory.getSubcatCount();
					for (int j = 0; j < count; j++) {
						createCell(frame, holder, position);
					}
				} else {
					createCell(frame, holder, position);	    			
				}
			}
			return listRow;
		}
		
		private void createCell(ViewGroup daySlot, ViewHolder holder, int position) {
        	RelativeLayout cell = (RelativeLayout)mInflater.inflate(R.layout.grid_cell, null);
	        LinearLayout innerContainer = (LinearLayout) cell.findViewById(R.id.grid_cell_frame);
        	for (int subCell = 0; subCell < (mGridModel.config().subCellsPerCell()); subCell++)
        	{
        		ImageView v = new ImageView(getContext());
        		v.setScaleType(ImageView.ScaleType.FIT_XY);
        		v.setLayoutParams(subCellLayout(subCell));
        		// The Integer tag is what getSubcellIntervalView matches with
        		// findViewWithTag(interval).
        		v.setTag(Integer.valueOf(subCell));
        		innerContainer.addView(v);
        	}
        	View rightDivider = cell.findViewById(R.id.grid_cell_divider_right);
			rightDivider.setLayoutParams(cellLayout());
	        daySlot.addView(cell);
	        holder.cellVector.add(cell);
		}
    }
	
	private RelativeLayout.LayoutParams cellLayout() {
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
        		(int)Math.ceil(getContext().getResources().getDimension(R.dimen.grid_divider_width)), 
        		mGridModel.config().cellHeightPx());
        
        l.addRule(RelativeLayout.RIGHT_OF, R.id.grid_cell_frame);
        return l;
	}

	private LinearLayout.LayoutParams subCellLayout(int i) {
	    LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(
	    		(int)getContext().getResources().getDimension(R.dimen.grid_cell_width), 
	    		mGridModel.config().subcellHeightPx());
		return l1;
	}
	

	
    static class ViewHolder {
    	Vector<View> cellVector;
    }
    
    
	//---------------------------------------------------------------------------------
	// Overlay methods
	private Runnable mOverlayHideRunnable = new Runnable() {
		@Override
		public void run() {
			showOverlay(false);			
		}
	};
	
	AlphaAnimation mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	/** Prolly should be in custom scroll view, not this class */
	public void showOverlay(boolean newShowIt) {
		boolean showIt = newShowIt;
		GridConfig c = mGridModel.config();
		if (!c.overlaySupported()) {
			mOverlay.setVisibility(View.GONE);	
		} else if (showIt) {
			mOverlay.setVisibility(View.VISIBLE);
			if (!c.alwaysShowOverlay()) {
				// Showing again cancels any running fade, without its end hiding the overlay, and
				// restarts the hide delay.
				mFadeOutAnimation.setAnimationListener(null);
				mFadeOutAnimation.cancel();
				mOverlay.removeCallbacks(mOverlayHideRunnable);
				mOverlay.postDelayed(mOverlayHideRunnable, c.overlayHideAfter());
			} else {
				// remains showing
			}
		} else {
			// A zero fade period hides the overlay at once. Otherwise it fades out and is set to
			// GONE when the fade ends, and fillAfter(false) restores full opacity for the next
			// show.
			if (c.overlayFadePeriodMillis() == 0) {
				mOverlay.setVisibility(View.GONE);
			} else {
				mFadeOutAnimation.cancel();
				mFadeOutAnimation.setDuration(c.overlayFadePeriodMillis());
				mFadeOutAnimation.setFillAfter(false);		
				mOverlay.setAnimation(mFadeOutAnimation);
				mFadeOutAnimation.start();
				mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {		
					@Override
					public void onAnimationStart(Animation animation) {}
	
					@Override
					public void onAnimationRepeat(Animation animation) {}
	
					@Override
					public void onAnimationEnd(Animation animation) {
						mOverlay.setVisibility(View.GONE);
					}				
				});
			}
		}
	}

	LinearLayout mOverlay = null;  
	/**
	 * Setting the overlay rebuilds the categories so each column gets its label.
	 */
	public void setOverlay(LinearLayout a_overlay) {
		mOverlay = a_overlay;
		categoriesChanged();
	}
	
	private void clearCategories() {
		mCellType.clear();
		if (mOverlay != null) {
			mOverlay.removeAllViews();
		}
	}

	@Override
	public void dataPageLoaded() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setStartIndex(int startIndex) {
		int offset = 0;
		// and see if we should offset the start index to show more context or align it in some different way on the screen
		switch (mGridModel.config().startAlignTimeNow()) {
		case GridConfig.CENTER: // centre of the screen
			// Centre alignment offsets by half the space left after one cell. For example, an 800
			// px view with 120 px cells gives 340 px.
			offset = (this.getHeight() - mGridModel.cellHeightInPixels()) / 2; 
			break;
		case GridConfig.BOTTOM: // bottom of the screen
			offset = (this.getHeight() - mGridModel.cellHeightInPixels());
			break;
		}
		
		// A view shorter than one cell would give a negative offset, so it is clamped to the top.
		if (offset < 0)
			offset = 0;
		this.setSelectionFromTop(startIndex, offset);		
	}
}
