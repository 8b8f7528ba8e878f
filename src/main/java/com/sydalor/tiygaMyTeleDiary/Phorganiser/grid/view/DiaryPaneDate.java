/*
 * Shows the grid's current start date as a short month-and-day label in a fixed-size cell, updated
 * whenever the GridModel reports a date change.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridConfig;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DiaryPaneDate extends LinearLayout implements GridModel.GridDataListener {	
	/**
	 * Current displayed date
	 */
	private long mCurrentDate = 0;
	
	/**
	 * Label that displays date
	 */
	private TextView mDateLabel;
	
	/**
	 * Reference to grid model, which is the main control class
	 */
	private GridModel mGridModel = null;
	
	public DiaryPaneDate(Context context, GridModel gridModel) {
		super(context);

		mGridModel = gridModel;
		mGridModel.addGridDateListener(this);
		Resources res = context.getResources();
		
		// The pane background comes from resources, while the label's text and background colors
		// come from the grid config.
		setBackgroundColor(res.getColor(R.color.date_cell_background));

		mDateLabel = new TextView(context);
		LayoutParams params = new LayoutParams((int)res.getDimension(R.dimen.date_cell_width), (int)res.getDimension(R.dimen.date_cell_height));
		
        mDateLabel.setGravity(Gravity.CENTER);
        mDateLabel.setTextColor(mGridModel.config().getColour(GridConfig.COLOUR_DATE_CELL_TEXT));
        mDateLabel.setBackgroundColor(mGridModel.config().getColour(GridConfig.COLOUR_DATE_CELL_BACKGROUND));
        // Text wider than the time-cell width is cut with an ellipsis at the end.
        mDateLabel.setMaxWidth((int)res.getDimension(R.dimen.time_cell_width));
        mDateLabel.setEllipsize(TextUtils.TruncateAt.END);
        // Shown until the first dateChanged call supplies a real date.
        mDateLabel.setText("JAN 01");
        addView(mDateLabel, params);
	}
	
	@Override
	public void dateChanged(Date startDate) {
		// Compares exact millisecond values, so a new time on the same day still reformats the
		// label even when the text stays the same.
		if(mCurrentDate != startDate.getTime()){
			String date = getStartDateShortFormat(startDate);
			mDateLabel.setText(date);
			mCurrentDate = startDate.getTime();
		}
	}
	
	/**
	 * Gets the date as a short format string
	 */
	private String getStartDateShortFormat(Date date){
		// Formats with the default locale as an abbreviated month name followed by a zero-padded
		// two-digit day; a new formatter is made on each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
		String dateStringShort = dateFormat.format(date);
    	return dateStringShort;
	}
	

}
