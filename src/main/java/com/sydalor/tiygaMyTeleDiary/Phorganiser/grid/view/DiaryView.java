package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridDataSource;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.gridhelper.ColumnDrawableSME;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.gridhelper.ColumnDrawableSingle;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.listeners.DiaryAnimationListener;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.listeners.GridGestureListener;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.listeners.ListViewLinkedScrollListener;
import com.sydalor.tiygaMyTeleDiary.R;

import java.util.Calendar;
import java.util.Date;

/**
 * View for displaying events via a horizontal scrolling layout and notifying
 * about added and edited events.
 */
public class DiaryView extends RelativeLayout {

	/**
	 * Constructor without XML attributes.
	 * 
	 * @param context
	 */
	public DiaryView(Context context) {
		super(context);
		commonInit(context, null);
	}

	/**
	 * Constructor passing the XML attributes on to the model.
	 * 
	 * @param context
	 */
	public DiaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context, attrs);
	}

	/**
	 * Constructor passing the XML attributes on to the model.
	 * 
	 * @param context
	 */
	public DiaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context, attrs);
	}

	DiaryAnimationListener mAnim;

	/**
	 * The reference to the date pane.
	 */
	private DiaryPaneDate mPaneDate = null;

	/**
	 * The reference to the pane with the category names.
	 */
	private DiaryPaneCategory mPaneCategory = null;

	/**
	 * The reference to the pane with the names of time individual cells.
	 */
	private DiaryPaneTime mPaneTime = null;

	/**
	 * The reference to the view holding the main grid of the days. It is
	 * placed inside a horizontal scrolling container.
	 */
	private DiaryPaneGrid mPaneMain = null;
	
	/**
	 * The reference to the view holding the layout to be drawn over the main
	 * pane.
	 */
	private LinearLayout mPaneMainOverlay = null;

	private CustomHorizScrollView mPaneMainPanContainer = null;
	private CustomHorizScrollView mPaneMainOverlayPanContainer = null;

	/**
	 * The frame holding the main pane container, used for animation.
	 */
	private RelativeLayout mAnimFrame = null;

	/**
	 * The Context this view was created with.
	 */
	private Context mContext;

	/**
	 * The GridModel which this view represents
	 */
	private GridModel mGridModel;

	/**
	 * The instance of {@link LayoutInflater} saved as field as it is used in
	 * {@link #createMainOverlayPane()}.
	 */
	private LayoutInflater mInflater;

	/**
	 * This is a single gesture listener passed to the views which want to
	 * handle touch events, so that gestures they do not handle themselves are
	 * still passed on.
	 */
	private GridGestureListener mSimpleOnGestureListener = new GridGestureListener();

	private GestureDetector mCustomGestureDetector;

	/**
	 * Common initialisation used by all constructors.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void commonInit(Context context, AttributeSet attrs) {
		mContext = context;

		// save inflater and get color
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		mInflater = (LayoutInflater) context.getSystemService(infService);
		setBackgroundColor(Color.argb(0xff, 128, 128, 128));

		mGridModel = new GridModel(context, attrs);

		// add panes
		mCustomGestureDetector = new GestureDetector(mSimpleOnGestureListener);

		// These calls run in a fixed order. Every pane must exist before setScrollMainGridOnTouch
		// links them. mPaneMain must exist before addMainOverlay hands it the overlay. Views added
		// later are drawn on top, so the overlay container, added last, draws over the main pane's
		// frame.
		addDatePane();
		addCategoryPane();
		addTimePane();
		addMainPane();
		addMainOverlay();

		// set whether to scroll main grid or vertical grid on touch
		// also set horizontal scrolling at same time
		setScrollMainGridOnTouch(mGridModel.config().allowScrollGridOnTouch());

		// Only register once actual layout has been set to avoid NPE's and then
		// immediately unregister it to avoid doing anything later.
		getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

		mAnim = new DiaryAnimationListener(getContext());
	}

	/**
	 * This is called again after each animateToDate, so a newly created main pane gets its links.
	 * Only one direction is linked: either the grid drives the time pane or the time pane drives
	 * the grid, and the other direction's link is taken away.
	 */
	private void setScrollMainGridOnTouch(boolean allowScrollGridOnTouch) {
		mPaneTime.setAdditionalTouchListener(mPaneMain);
		mPaneMainOverlayPanContainer.setAdditionalTouchListener(mPaneMain);
		
		if (allowScrollGridOnTouch) {
			// scrolling grid on touch and move time to fit
			mPaneMain.setOnScrollListener(new ListViewLinkedScrollListener(
					mPaneTime, mGridModel));
			mPaneTime.setOnScrollListener(null);
		} else {
			// normal case: scrolling time pane on touch and move grid to fit
			mPaneTime.setOnScrollListener(new ListViewLinkedScrollListener(
					mPaneMain, mGridModel));
			mPaneMain.setOnScrollListener(null);
		}
		
		mPaneCategory.addHorizScrollListener(mPaneMainOverlayPanContainer);
		mPaneCategory.addHorizScrollListener(mPaneMainPanContainer);
	}

	/**
	 * Must be called at some point in order to be notified of added or
	 * edited events.
	 * 
	 * @param listener
	 */
	public void addEventListener(DiaryEventListener listener) {
		mGridModel.addEventListener(listener);
	}

	/**
	 * Remove the listener from the list.
	 * 
	 * @see #addEventListener(DiaryEventListener)
	 */
	public void removeEventListener(DiaryEventListener listener) {
		mGridModel.removeEventListener(listener);
	}

	/**
	 * Add a source from which to fill the view
	 * 
	 * @param source
	 *            The new source of {@link GridEvent}'s.
	 */
	public void addDataSource(GridDataSource source) {
		mGridModel.addDataSource(source);
	}

	/**
	 * Convenience method to pass the updated event on to the model's data
	 * layer.
	 * 
	 * @param updatedEvent
	 */
	public void eventUpdated(GridEvent updatedEvent) {
		mGridModel.dataLayer().eventUpdated(updatedEvent);
	}

	/**
	 * Define the limits for scrolling left/right and jumping to dates.
	 * 
	 * @param first
	 * @param last
	 */
	public void setDateLimit(Date first, Date last) {
		mGridModel.setDateLimit(first, last);
	}

	/**
	 * Set a one day date limit starting at the start of the given date's day
	 * and ending at the last millisecond of that day.
	 * 
	 * @param first
	 */
	public void setDateLimit(Date first) {
		// set first as first date
		Calendar cal = Calendar.getInstance();
		// first must not be null. The day bounds use Calendar.getInstance(), so the default time
		// zone and locale apply.
		cal.setTime(new Date(first.getTime()));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// get date at start of day
		Date day0 = cal.getTime();
		// get date at end of day
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		Date dayX = cal.getTime();

		// Example: 14:35:10.123 on some day gives 00:00:00.000 and 23:59:59.999 of that same day.
		setDateLimit(day0, dayX);
	}

	/**
	 * Convenience method to pass on to {@link ColumnDrawableSingle}
	 * 
	 * @param dayColor
	 */
	public void setColumnDrawables(int dayColor) {
		mGridModel.setColumnDrawable(new ColumnDrawableSingle(getContext(),
				dayColor));
		// Forces a redraw with the new column drawable.
		mPaneMain.invalidate();
	}

	/**
	 * Convenience method to Pass on to {@link ColumnDrawableSME}
	 * 
	 * @param dayColor
	 * @param sundayColor
	 * @param mondayColor
	 * @param elseColor
	 */
	public void setColumnDrawables(int dayColor, int sundayColor,
			int mondayColor, int elseColor) {
		mGridModel.setColumnDrawable(new ColumnDrawableSME(getContext(),
				dayColor, sundayColor, mondayColor, elseColor));
		mPaneMain.invalidate();
	}

	public void setDateNow(Date now) {
		mGridModel.setStartDate(now);
	}

	public void setAllowScrollGridOnTouch(boolean allow) {
		mGridModel.config().setAllowScrollGridOnTouch(allow);
		setScrollMainGridOnTouch(allow);
	}

	/**
	 * Sets the height of a sub-cell in pixels on the grid configuration.
	 * 
	 * @param heightPx
	 *            The height of a sub-cell in pixels.
	 */
	public void setSubCellHeightPixels(int heightPx) {
		mGridModel.config().setSubcellHeightPx(heightPx);
	}

	public void setOverlayHideAfter(int hideAfter) {
		mGridModel.config().setOverlayHideAfter(hideAfter);
	}

	public void setOverlayFadePeriodMillis(int period) {
		mGridModel.config().setOverlayFadePeriodMillis(period);
	}

	public void setOverlaySupported(boolean support) {
		mGridModel.config().setOverlaySupported(support);
		// Turning support off hides the overlay; turning it on does not show it.
		if (!support)
			mPaneMain.showOverlay(false);
	}

	public void showOverlay(boolean show) {
		mPaneMain.showOverlay(show);
	}

	public void showNextDay() {
		final GridModel m = mGridModel;
		Calendar cal = Calendar.getInstance();
		cal.setTime(m.getStartDate());
		// The Calendar is lenient by default, so day 31 + 1 rolls over, e.g. Jan 31 becomes Feb 1.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
		animateToDate(cal.getTime(), true);
	}
	
	/**
	 * If the date is out of bounds and beyond-limit starts are not allowed, the request is
	 * ignored.
	 */
	private void moveToShow(Date date) {
		if (mGridModel.isDateInBounds(date)){
			setDateNow(date);
		} else if (mGridModel.config().allowStartBeyondLimits()){
			setDateLimit(date);
		}
	}

	public void showPreviousDay() {
		final GridModel m = mGridModel;
		Calendar cal = Calendar.getInstance();
		cal.setTime(m.getStartDate());
		// With a lenient Calendar, day 1 - 1 = 0 resolves to the last day of the previous month.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
		animateToDate(cal.getTime(), false);
	}

	/**
	 * Can be overridden to provide custom date pane, e.g. one with a view to
	 * switch between weeks and months.
	 * 
	 * @return The new pane for the date selection
	 * @see #addDatePane()
	 */
	protected DiaryPaneDate createDatePane() {
		return new DiaryPaneDate(getContext(), mGridModel);
	}

	private void addDatePane() {
		mPaneDate = createDatePane();
		if (mPaneDate != null) {
			// setup pane
			mPaneDate.setId(R.id.diary_view_date_pane);

			RelativeLayout.LayoutParams paramsBax = null;
			paramsBax = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			paramsBax.addRule(ALIGN_PARENT_TOP, 1);
			paramsBax.addRule(ALIGN_PARENT_RIGHT, 1);
			addView(mPaneDate, paramsBax);

			mPaneDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// jump to the current date
					Date now = Calendar.getInstance().getTime();
					// The limit is reset to today only when starts beyond the limits are allowed;
					// otherwise only the start date is requested.
					if (mGridModel.config().allowStartBeyondLimits())
						setDateLimit(now);
					setDateNow(now);
				}
			});
		}
	}

	/**
	 * Can be overridden to provide custom category pane, e.g. one with more
	 * rows for left and right side.
	 * 
	 * @return The new pane for the category selection
	 * @see #addCategoryPane()
	 */
	protected DiaryPaneCategory createCategoryPane() {
		return new DiaryPaneCategory(getContext(), mGridModel);
	}

	private void addCategoryPane() {
		mPaneCategory = createCategoryPane();
		mPaneCategory.setId(R.id.diary_view_category_pane);

		RelativeLayout.LayoutParams params3 = null;
		params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params3.addRule(ALIGN_PARENT_TOP, 1);
		// like align parent left
		params3.addRule(ALIGN_PARENT_LEFT, 1);
		// set own right on left of given id (date pane)
		params3.addRule(LEFT_OF, R.id.diary_view_date_pane);
		addView(mPaneCategory, params3);

		mSimpleOnGestureListener.addLayout(mPaneCategory);
	}

	/**
	 * Can be overridden to provide custom time pane, e.g. one with empty cells
	 * for half-hour instead of numbers only.
	 * 
	 * @return The new pane for the time cells
	 * @see #addTimePane()
	 */
	protected DiaryPaneTime createTimePane() {
		return new DiaryPaneTime(getContext(), mGridModel);
	}

	private void addTimePane() {
		mPaneTime = createTimePane();
		mPaneTime.setId(R.id.diary_view_time_pane);

		RelativeLayout.LayoutParams timePaneParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPaneTime.setLayoutParams(timePaneParams);
		// hide scroll beneath pane (in case it partially is)
		mPaneTime.setVerticalScrollBarEnabled(false);

		RelativeLayout.LayoutParams params4 = null;
		params4 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// align parent bottom and right
		params4.addRule(ALIGN_PARENT_BOTTOM, 1);
		params4.addRule(ALIGN_PARENT_RIGHT, 1);

		// set own top below date pane
		params4.addRule(BELOW, R.id.diary_view_date_pane);
		// align own left to that of date pane
		params4.addRule(ALIGN_LEFT, R.id.diary_view_date_pane);

		addView(mPaneTime, params4);
	}

	/**
	 * Can be overridden to provide custom main pane, e.g. one with a view to
	 * edit existing events in a popup view.
	 * 
	 * @return The new pane for displaying events
	 * @see #addMainPane()
	 */
	protected DiaryPaneGrid createMainPane() {
		DiaryPaneGrid result = new DiaryPaneGrid(getContext(), mGridModel);
		// The config is read once, when the pane is created. A later setAllowScrollGridOnTouch
		// affects the detector only for panes created afterwards, e.g. by animateToDate.
		if (mGridModel.config().allowScrollGridOnTouch())
			result.setGestureDetector(mCustomGestureDetector);
		return result;
	}

	/**
	 * 
	 * @return The scroll container of the newly added main pane.
	 */
	private FrameLayout addMainPane() {
		mPaneMain = createMainPane();
		// hide scroll beneath pane (in case it partially is)
		mPaneMain.setVerticalScrollBarEnabled(false);

		// On re-creation, the old container stops receiving gestures and category scroll updates.
		// It is not removed from mAnimFrame here, so old and new containers sit side by side for
		// the animation.
		if (mPaneMainPanContainer != null) {
			mSimpleOnGestureListener.removeLayout(mPaneMainPanContainer);
			mPaneCategory.removeHorizScrollListener(mPaneMainPanContainer);
		}
		// scroll view for horizontal scrolling through mPaneMain
		mPaneMainPanContainer = new CustomHorizScrollView(mContext, mGridModel);
		mPaneMainPanContainer.setGestureDetector(mCustomGestureDetector);

		LayoutParams containerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPaneMainPanContainer.addView(mPaneMain, containerParams);

		// Created only on the first call and reused for every later container, so its layout rules
		// are set once.
		if (mAnimFrame == null) {
			mAnimFrame = new RelativeLayout(getContext());

			RelativeLayout.LayoutParams params3 = null;
			params3 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// align parent bottom and left
			params3.addRule(ALIGN_PARENT_BOTTOM, 1);
			params3.addRule(ALIGN_PARENT_LEFT, 1);
			// set own top below category pane
			params3.addRule(BELOW, R.id.diary_view_category_pane);
			// set own right on left of time pane
			params3.addRule(LEFT_OF, R.id.diary_view_time_pane);
			addView(mAnimFrame, params3);
		}

		LayoutParams animFrameParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAnimFrame.addView(mPaneMainPanContainer, animFrameParams);

		mSimpleOnGestureListener.addLayout(mPaneMainPanContainer);

		return mPaneMainPanContainer;
	}

	/**
	 * This will cause all panes to animate to showing different days. It
	 * creates a new main pane container, moves the model to the date and
	 * passes the old and new containers to the {@link DiaryAnimationListener}
	 * via {@link DiaryAnimationListener#requestAnim(ViewGroup, ViewGroup, ViewGroup, ViewGroup, int, int, int)}
	 * .
	 * 
	 * @param date
	 * @param next
	 */
	private void animateToDate(Date date, boolean next) {

		// Only null before the first addMainPane. A date that moveToShow would ignore builds no
		// pane and plays no animation.
		if (mPaneMainPanContainer != null && (mGridModel.isDateInBounds(date)
				|| mGridModel.config().allowStartBeyondLimits())) {
			final CustomHorizScrollView oldHsv = mPaneMainPanContainer;
			final CustomHorizScrollView newHsv = (CustomHorizScrollView) addMainPane();
			int anim1, anim2;
			if (next) { 
				anim1 = R.anim.next_old;
				anim2 = R.anim.next_new;
			} else {
				anim1 = R.anim.prev_old;
				anim2 = R.anim.prev_new;
			}
			
			// remove listeners - cannot call onDetachedFromWindow manually
			((DiaryPaneGrid)oldHsv.getChildAt(0)).removeListeners();
			
			// register the listeners again for the new pane
			setScrollMainGridOnTouch(mGridModel.config().allowScrollGridOnTouch());
			// Runs after the new container is attached, so the model change is shown by the new
			// pane.
			moveToShow(date);

			// The category pane's horizontal offset lets the animation start the new container at
			// the same scroll position.
			int currentX = mPaneCategory.getScrollX();
			
			mAnim.requestAnim(oldHsv, newHsv, mPaneMainOverlay, mAnimFrame,
					currentX, anim1, anim2);
		}
	}

	/**
	 * Can be overridden for creating a custom overlay, e.g. a vertical layout
	 * instead of horizontal. Please inflate a new instance in this method, or
	 * configure the old one, per GridConfiguration!
	 * 
	 * @return The new pane which will be the container for drawable fragments
	 * @see #addMainOverlay()
	 */
	protected LinearLayout createMainOverlayPane() {
		// Inflating with a null root ignores the XML root's layout params; params are supplied
		// when the pane is added to its container.
		return (LinearLayout) mInflater.inflate(
				R.layout.grid_main_overlay_frame, null);
	}

	private void addMainOverlay() {
		mPaneMainOverlay = createMainOverlayPane();

		boolean appCase = mGridModel.config().allowScrollGridOnTouch();
		// The cast holds only because categoryScrollOrientation returns HORIZONTAL. VERTICAL would
		// yield a CustomScrollView and a ClassCastException.
		mPaneMainOverlayPanContainer = (CustomHorizScrollView) scrollViewForOrientation(
				categoryScrollOrientation(), appCase);

		LayoutParams containerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPaneMainOverlayPanContainer.addView(mPaneMainOverlay, containerParams);

		LayoutParams overlayParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// align parent bottom and left
		overlayParams.addRule(ALIGN_PARENT_BOTTOM, 1);
		overlayParams.addRule(ALIGN_PARENT_LEFT, 1);
		// set own top below category pane
		overlayParams.addRule(BELOW, R.id.diary_view_category_pane);
		// set own right on left of time pane
		overlayParams.addRule(LEFT_OF, R.id.diary_view_time_pane);

		addView(mPaneMainOverlayPanContainer, overlayParams);

		mPaneMain.setOverlay(mPaneMainOverlay);

		mSimpleOnGestureListener.addLayout(mPaneMainOverlayPanContainer);

		// Visibility is fixed at creation; later calls to setOverlaySupported do not change this
		// view's visibility directly.
		if (!mGridModel.config().overlaySupported())
			mPaneMainOverlay.setVisibility(View.GONE);
	}

	private FrameLayout scrollViewForOrientation(int scrollOrientation,
			boolean setGestureDetector) {
		if (scrollOrientation == LinearLayout.VERTICAL) {
			CustomScrollView result = new CustomScrollView(mContext);
			if (setGestureDetector)
				result.setGestureDetector(mCustomGestureDetector);
			return result;
		} else {
			CustomHorizScrollView result = new CustomHorizScrollView(mContext,
					mGridModel);
			if (setGestureDetector)
				result.setGestureDetector(mCustomGestureDetector);
			return result;
		}
	}

	private int categoryScrollOrientation() {
		return LinearLayout.HORIZONTAL;
	}

	/**
	 * Field initialisers run right after super(...) and before commonInit, so this listener
	 * already exists when commonInit registers it.
	 */
	ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The listener removes itself on the first global layout, so the start date is applied
			// exactly once, after the panes have real sizes.
			getViewTreeObserver().removeGlobalOnLayoutListener(
					mGlobalLayoutListener);
			setDateNow(mGridModel.getStartDate());
		}
	};

	// EXTERNAL INTERFACE

	/**
	 * Must be implemented by the caller to {@link DiaryView#addEventListener()}
	 * in order to receive callbacks for when an event has been added or
	 * edited.
	 */
	public interface DiaryEventListener {
		/**
		 * Callback for when an event has been changed.
		 * 
		 * @param e
		 *            The resulting event data
		 */
		void onEditEvent(GridEvent e);

		/**
		 * Callback for when a new event has been created.
		 * 
		 * @param e
		 *            The newly created event data
		 */
		void onAddEvent(GridEvent e);
	}
}
