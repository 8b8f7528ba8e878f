package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.sydalor.tiygaMyTeleDiary.R;

/**
 * Contains the configuration settings for the grid.
 */
public class GridConfig {

	/**
	 * Indexes accepted by getColour(); any other value makes it return 0.
	 */
	public static final int COLOUR_GRID_CELL_DARK = 0;
	public static final int COLOUR_GRID_CELL_LIGHT = 1;
	public static final int COLOUR_GRID_CELL_HOUR_LINE = 2;
	public static final int COLOUR_GRID_CELL_CAT_DIVIDER = 3;
	public static final int COLOUR_GRID_CELL_EVENT_CLASH = 4;
	public static final int COLOUR_TIME_CELL_BACKGROUND = 5;
	public static final int COLOUR_TIME_CELL_TEXT = 6;
	public static final int COLOUR_CATEGORY_CELL_TEXT = 7;
	public static final int COLOUR_DATE_CELL_BACKGROUND = 8;
	public static final int COLOUR_DATE_CELL_TEXT = 9;
	public static final int COLOUR_OVERLAY_TEXT = 10;
	public static final int COLOUR_DIVIDER_DAY_START = 11;
	public static final int COLOUR_DIVIDER_TIME_NOW = 12;
	
	/**
	 * Values for startAlignTimeNow(); setStartAlignTimeNow() does not check for them.
	 */
	public static final int TOP = 0;
	public static final int CENTER = 1;
	public static final int BOTTOM = 2;
	
	private final boolean DEFAULT_ALLOW_MAIN_SCROLL_ON_TOUCH = false;
	private final boolean DEFAULT_ALLOW_CATEGORY_COLLAPSE = false;
	private final boolean DEFAULT_ALLOW_EVENT_OVERLAP = false;
	private final boolean DEFAULT_CATEGORIES_EXPANDED = true;
	private final int DEFAULT_ALIGN_TIME_NOW = BOTTOM;
	private final int DEFAULT_START_COLUMN_COUNT = 1;
	private final int DEFAULT_CELL_PERIOD_MINUTES = 60;
	private final int DEFAULT_SUBCELL_PERIOD_MINUTES = 15;
	private final int DEFAULT_SUBCELL_HEIGHT_PX = 30;
	private final int DEFAULT_SUBCELL_WIDTH_PX = 90;
	private final int DEFAULT_OVERLAY_FADE_AFTER_MILLIS = 5000;
	private final int DEFAULT_OVERLAY_FADE_PERIOD_MILLIS = 2000;
	private final boolean DEFAULT_OVERLAY_SUPPORTED = true;
	private final boolean DEFAULT_LOCK_UNCONFIRMED_EVENTS = true;
	private final boolean DEFAULT_ALLOW_START_BEYOND_LIMITS = true;
	private final int DEFAULT_MAX_CACHED_PAGES = 2;
	private final int DEFAULT_TIME_LABELS_PER_CELL = 1;
	
	private boolean mAllowScrollGridOnTouch;
	private boolean mAllowCategoryCollapse;
	private boolean mStartCategoriesExpanded;
	private int mStartAlignTimeNow;
	private int mCellPeriodMins;
	private int mSubCellPeriodMins = DEFAULT_SUBCELL_PERIOD_MINUTES;
	private boolean mAllowEventOverlap;
	/**
	 * Always overwritten in the constructor, so this 0 only matters to code that runs before it.
	 */
	private int mOverlayHideAfterMillis = 0;
	private int mOverlayFadePeriodMillis;
	private boolean mOverlaySupported;
	private int mSubcellHeightPx;
	private int mSubcellWidthPx;
	private boolean mAllowStartBeyondLimits;
	private boolean mLockUnconfirmedEvents;
	private int mStartColumnCount;
	private int mMaxCachedPages = DEFAULT_MAX_CACHED_PAGES;
	private int mTimeLabelsPerCell;
	
	/**
	 * These zeros are always replaced in the constructor by the attribute value or the colour
	 * resource fallback.
	 */
	private int mColourGridCellDark = 0;
	private int mColourGridCellLight = 0;
	private int mColourGridCellHourLine = 0;
	private int mColourGridCategoryDivider = 0;
	private int mColourGridEventClash = 0;
	private int mColourTimeCellBackground = 0;
	private int mColourTimeCellText = 0;
	private int mColourCategoryCellText = 0;
	private int mColourDateCellBackground = 0;
	private int mColourDateCellText = 0;
	private int mColourOverlayText = 0;
	private int mColourDividerDayStart = 0;
	private int mColourDividerTimeNow = 0;
	
	public GridConfig(Context context, AttributeSet attrs) {
		
		// Read the settings in from the XML attributes (falling back to the defaults where not provided). 
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiaryView);
		// Order matters here: the cell period must be set before the sub-cell period, because
		// setSubCellPeriodMins() validates against cellScaleMins(). If the order is swapped, the
		// cell period is still 0 and every sub-cell value is rejected.
		setAllowScrollGridOnTouch(a.getBoolean(R.styleable.DiaryView_allowScrollGridOnTouch, DEFAULT_ALLOW_MAIN_SCROLL_ON_TOUCH));
		setAllowCategoryCollapse(a.getBoolean(R.styleable.DiaryView_allowCategoryCollapse, DEFAULT_ALLOW_CATEGORY_COLLAPSE));								
		setAllowsEventOverlap(a.getBoolean(R.styleable.DiaryView_allowEventOverlap, DEFAULT_ALLOW_EVENT_OVERLAP));
		setStartCategoriesExpanded(a.getBoolean(R.styleable.DiaryView_startCategoriesExpanded, DEFAULT_CATEGORIES_EXPANDED));	
		setStartAlignTimeNow(a.getInteger(R.styleable.DiaryView_startAlignTimeNow, DEFAULT_ALIGN_TIME_NOW));
		setStartColumnCount(a.getInteger(R.styleable.DiaryView_startColumnCount, DEFAULT_START_COLUMN_COUNT));
		setCellPeriodMins(a.getInteger(R.styleable.DiaryView_cellPeriodMins, DEFAULT_CELL_PERIOD_MINUTES));									// Main allowable time unit scale in minutes.
		// A rejected value only logs an error and leaves the default sub-cell period.
		setSubCellPeriodMins(a.getInteger(R.styleable.DiaryView_subcellPeriodMins, DEFAULT_SUBCELL_PERIOD_MINUTES));							// Sub-cell interval highlighting in minutes.
		// getDimension() gives pixels after unit conversion as a float; the cast drops the
		// fraction. The default is taken directly as pixels.
		setSubcellHeightPx((int) a.getDimension(R.styleable.DiaryView_subcellHeightPx, DEFAULT_SUBCELL_HEIGHT_PX));
		setSubcellWidthPx((int) a.getDimension(R.styleable.DiaryView_subcellWidthPx, DEFAULT_SUBCELL_WIDTH_PX));
		setOverlayFadePeriodMillis(a.getInteger(R.styleable.DiaryView_overlayFadePeriodMillis, DEFAULT_OVERLAY_FADE_PERIOD_MILLIS));
		setOverlayHideAfter(a.getInteger(R.styleable.DiaryView_overlayFadeAfterMillis, DEFAULT_OVERLAY_FADE_AFTER_MILLIS));		
		setOverlaySupported(a.getBoolean(R.styleable.DiaryView_overlaySupported, DEFAULT_OVERLAY_SUPPORTED));
		setAllowStartBeyondLimits(a.getBoolean(R.styleable.DiaryView_allowStartBeyondLimits, DEFAULT_ALLOW_START_BEYOND_LIMITS));
		setLockUnconfimedEvents(a.getBoolean(R.styleable.DiaryView_lockUnconfimedEvents, DEFAULT_LOCK_UNCONFIRMED_EVENTS));
		// A value below 2 is ignored and the default of 2 stays.
		setMaxCachedPages(a.getInteger(R.styleable.DiaryView_maxCachedPages, DEFAULT_MAX_CACHED_PAGES));
		setTimeLabelsPerCell(a.getInteger(R.styleable.DiaryView_timeLabelsPerCell, DEFAULT_TIME_LABELS_PER_CELL));

		// Colours
		mColourGridCellDark = a.getColor(R.styleable.DiaryView_colorGridCellDark, context.getResources().getColor(R.color.time_unit_dark));
		mColourGridCellLight = a.getColor(R.styleable.DiaryView_colorGridCellLight, context.getResources().getColor(R.color.time_unit_light));
		mColourGridCellHourLine = a.getColor(R.styleable.DiaryView_colorGridCellHourLine, context.getResources().getColor(R.color.time_unit_hour_line));
		mColourGridCategoryDivider = a.getColor(R.styleable.DiaryView_colorGridCategoryDivider, context.getResources().getColor(R.color.category_divider));
		mColourGridEventClash = a.getColor(R.styleable.DiaryView_colorGridEventClash, context.getResources().getColor(R.color.diary_clash));
		mColourTimeCellBackground = a.getColor(R.styleable.DiaryView_colorTimeCellBackground, context.getResources().getColor(R.color.time_cell_background));
		mColourTimeCellText = a.getColor(R.styleable.DiaryView_colorTimeCellText, context.getResources().getColor(R.color.time_cell_text));
		mColourCategoryCellText = a.getColor(R.styleable.DiaryView_colorCategoryCellText, context.getResources().getColor(R.color.category_text));
		mColourDateCellBackground = a.getColor(R.styleable.DiaryView_colorDateCellBackground, context.getResources().getColor(R.color.date_cell_background));
		mColourDateCellText = a.getColor(R.styleable.DiaryView_colorDateCellText, context.getResources().getColor(R.color.date_text));
		mColourOverlayText = a.getColor(R.styleable.DiaryView_colorOverlayText, context.getResources().getColor(R.color.overlay_text));
		mColourDividerDayStart = a.getColor(R.styleable.DiaryView_colorDividerDayStart, context.getResources().getColor(R.color.day_end_divider));
		mColourDividerTimeNow = a.getColor(R.styleable.DiaryView_colorDividerTimeNow, context.getResources().getColor(R.color.cell_current_time));
		
		// Must come after the last read, because the TypedArray cannot be used once recycled.
		a.recycle();
	}
	
	/**
	 * Returns the int value representation of the colour for the parameter passed in. 
	 * 
	 * @param colorRef		e.g. COLOUR_GRID_CELL_DARK
	 * 
	 * @return				The colour
	 */
	public int getColour(int colorRef) {
		// Unknown references fall through to 0.
		return colorRef == COLOUR_GRID_CELL_DARK ? mColourGridCellDark 
				: colorRef == COLOUR_GRID_CELL_LIGHT ? mColourGridCellLight 
				: colorRef == COLOUR_GRID_CELL_HOUR_LINE ? mColourGridCellHourLine
				: colorRef == COLOUR_GRID_CELL_CAT_DIVIDER ? mColourGridCategoryDivider
				: colorRef == COLOUR_GRID_CELL_EVENT_CLASH ? mColourGridEventClash
				: colorRef == COLOUR_TIME_CELL_BACKGROUND ? mColourTimeCellBackground
				: colorRef == COLOUR_TIME_CELL_TEXT ? mColourTimeCellText
				: colorRef == COLOUR_CATEGORY_CELL_TEXT ? mColourCategoryCellText
				: colorRef == COLOUR_DATE_CELL_BACKGROUND ? mColourDateCellBackground
				: colorRef == COLOUR_DATE_CELL_TEXT ? mColourDateCellText
				: colorRef == COLOUR_OVERLAY_TEXT ? mColourOverlayText
				: colorRef == COLOUR_DIVIDER_DAY_START ? mColourDividerDayStart
				: colorRef == COLOUR_DIVIDER_TIME_NOW ? mColourDividerTimeNow : 0;
	}
	
	public void setAllowScrollGridOnTouch(boolean scrollable) {
		mAllowScrollGridOnTouch = scrollable;
	}
	
	public boolean allowScrollGridOnTouch() {
		return mAllowScrollGridOnTouch;
	}
	
	public void setAllowCategoryCollapse(boolean collapseable) {
		mAllowCategoryCollapse = collapseable;
	}
	
	public boolean allowCategoryCollapse() {
		return mAllowCategoryCollapse;
	}
	
	public void setStartCategoriesExpanded(boolean expanded) {
		mStartCategoriesExpanded = expanded;
	}
	
	/**
	 * Returns if categories should initially be expanded
	 */
	public boolean startCategoriesExpanded() {
		return mStartCategoriesExpanded;
	}
	
	/** 
	 * Set the default size of a time unit in the grid. Events will be limited to this scale.
	 * @param minutes		minutes per unit
	 */
	public void setCellPeriodMins(int minutes) {
		// Not revalidated against the current sub-cell period, so a later change can leave
		// cellScaleMins() not divisible by subCellIntervalMins().
		mCellPeriodMins = minutes;
	}
	
	/** 
 	* Gets the default size of a time unit in the grid. Events will be limited to this scale.
 	*/
	public int cellScaleMins() {
		return mCellPeriodMins;
	}
	
	public int cellScaleSecs() {
		return (mCellPeriodMins * 60);
	}
	
	public int cellScaleMs() {
		// For example, 60 minutes gives 3,600,000 ms. The int overflows once the period exceeds
		// about 35,791 minutes.
		return (mCellPeriodMins * 60) * 1000;
	}

	/** 
	 * Sets the side of the grid (left, center, right) on which the vertical time-now line will be aligned 
	 * when the grid is first initialised.
	 * @param offset		TOP, CENTER, or BOTTOM
	 */
	public void setStartAlignTimeNow(int offset) {
		// Not validated against TOP, CENTER or BOTTOM.
		mStartAlignTimeNow = offset;
	}
	
	/** 
	 * Gets the side of the grid (left, center, right) on which the vertical time-now line will be aligned. 
	 * @see setStartAlignTimeNow()
	 */
	public int startAlignTimeNow() {
		return mStartAlignTimeNow;
	}
	
	/** 
	 * Sets the interval within a cell which will be used for highlighting (if enabled), and for selecting times on touch events.
	 * @param mins			The interval within a cell which will be used for highlighting.
	 */
	public void setSubCellPeriodMins(int mins) {
		// Verify that the selected time must fit evenly into the main cell scale (a scale of 60 allows sub-scales such as 5, 10, 15, 30, 60).
		if ((mins > 0) && (mins <= cellScaleMins()) && (cellScaleMins() % mins == 0)) {
			mSubCellPeriodMins = mins;
		}
		else {
			// The previous sub-cell period (at first the default) is kept, so the caller gets no
			// failure signal beyond the log.
			Log.e("ERROR", "Invalid sub-cell size (" + mins + ") must divide into cell size of " + cellScaleMins());
		}
	}
	
	/** 
		* Gets the interval within a cell which will be used for highlighting (if enabled), and for selecting times on touch events.
	*/
	public int subCellIntervalMins() {
		return mSubCellPeriodMins;
	}
	
	public int subCellIntervalSecs() {
		return (mSubCellPeriodMins * 60);
	}
	
	public int subCellIntervalMs() {
		// For example, 15 minutes gives 900,000 ms.
		return (mSubCellPeriodMins * 60) * 1000;
	}
	
	/** 
	* Gets the number of sub-cells in a cell.
	*/
	public int subCellsPerCell() {
		// NOTE: Should be whole number.
		return cellScaleMins() / subCellIntervalMins();
	}
	
	/** 
	* The height of a unit cell
	*/
	public int cellHeightPx() {
		// For example, 30 px sub-cells with 60/15 = 4 sub-cells per cell give 120 px.
		return subcellHeightPx() * subCellsPerCell();
	}
	
	/** 
	 * Height for each sub-cell in the grid
	 * 
	 *  @return Sub-cell height in pixels
	 */
	public int subcellHeightPx() {
		return mSubcellHeightPx;
	}
	
	public void setSubcellHeightPx(int pixels) {
		mSubcellHeightPx = pixels;
	}
	
	public int subcellWidthPx() {
		return mSubcellWidthPx;
	}
	
	public void setSubcellWidthPx(int pixels) {
		mSubcellWidthPx = pixels;
	}
	
	public boolean allowStartBeyondLimits() {
		return mAllowStartBeyondLimits;
	}
	
	public void setAllowStartBeyondLimits(boolean allow) {
		mAllowStartBeyondLimits = allow;
	}
	
	/**
	* Gets the overlay visibility setting - Whether event overlays should stay visible as long as their events are selected.
	*/
	public boolean alwaysShowOverlay() {
		// True only when the hide delay is exactly 0 and overlays are supported. Any non-zero
		// delay, even a negative one, gives false.
		return mOverlayHideAfterMillis == 0 && overlaySupported();
	}
	
	public void setOverlayHideAfter(int period) {
		mOverlayHideAfterMillis = period; 
	}
	
	public boolean allowsEventOverlap() {
		return mAllowEventOverlap;
	}

	public void setAllowsEventOverlap(boolean allow) {
		mAllowEventOverlap = allow;
	}
	
	public int overlayHideAfter() {
		return mOverlayHideAfterMillis;
	}
		
	public void setOverlayFadePeriodMillis(int millis) {
		mOverlayFadePeriodMillis = millis;
	}
	
	public int overlayFadePeriodMillis() {
		return mOverlayFadePeriodMillis;
	}
	
	public void setOverlaySupported(boolean supported) {
		mOverlaySupported = supported;
	}
	
	public boolean overlaySupported() {
		return mOverlaySupported;
	}
	
	public void setLockUnconfimedEvents(boolean lock) {
		mLockUnconfirmedEvents = lock;
	}
	
	public boolean lockUnconfimedEvents() {
		return mLockUnconfirmedEvents;
	}
	
	/**
	 * Not validated, so zero or negative values are stored as given.
	 */
	public void setStartColumnCount(int columns) {
		mStartColumnCount = columns;
	}
	
	public int startColumnCount() {
		return mStartColumnCount;
	}
	
	/**
	 * Sets the maximum number of grid pages which will be cached for fast loading. Minimum of 2.
	 */
	public void setMaxCachedPages(int pages) {
		// Values below 2 are silently ignored, keeping whatever was stored before (at first the
		// default of 2).
		if (pages >= 2) {
			mMaxCachedPages = pages;
		}
	}
	
	public int maxCachedPages() {
		return mMaxCachedPages;
	}
	
	public void setTimeLabelsPerCell(int labelsPerCell) {
		mTimeLabelsPerCell = labelsPerCell;
	}
	
	public int timeLabelsPerCell() {
		return mTimeLabelsPerCell;
	}
}
