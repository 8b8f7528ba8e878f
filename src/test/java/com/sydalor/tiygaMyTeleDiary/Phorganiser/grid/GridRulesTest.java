/*
 * Builds GridConfig and GridModel from Robolectric attribute sets without any activity. One test
 * reads the config's fallback for a sub-cell period. One feeds scroll positions to
 * ListViewLinkedScrollListener and records what it passes to pageGridContentChanged. One records
 * the start date that a GridModel asks its data source for.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridConfig;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridDataSource;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.CustomListView;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.listeners.ListViewLinkedScrollListener;
import com.sydalor.tiygaMyTeleDiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The grid's layout settings and the visible rows that its model is told of. */
@RunWith(RobolectricTestRunner.class)
public class GridRulesTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void aSubCellPeriodThatDoesNotDivideTheCellKeepsTheDefault() {
		GridConfig config = new GridConfig(mContext, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.subcellPeriodMins, "7").build());
		// 7 does not divide the cell period, so the config keeps 4 sub-cells per cell, and the
		// expected height is 30 times 4.
		assertEquals(4, config.subCellsPerCell());
		assertEquals(30 * 4, config.cellHeightPx());
	}

	@Test
	public void theModelIsToldWhenEitherEndOfTheVisibleRowsMoves() {
		final List<String> told = new ArrayList<String>();
		GridModel model = new GridModel(mContext, Robolectric.buildAttributeSet().build()) {
			@Override
			public void pageGridContentChanged(int first, int end) {
				told.add(first + ".." + end);
			}
		};
		ListViewLinkedScrollListener listener = new ListViewLinkedScrollListener(new CustomListView(mContext), model);
		ListView scrolled = new ListView(mContext);
		// The reported end is the first row plus the visible count: 10 and 5 give 10..15, 6
		// visible gives 10..16, a start of 11 gives 11..16, and the repeated call adds nothing.
		listener.onScroll(scrolled, 10, 5, 100);
		listener.onScroll(scrolled, 10, 6, 100);
		listener.onScroll(scrolled, 11, 5, 100);
		listener.onScroll(scrolled, 11, 5, 100);
		assertEquals("[10..15, 10..16, 11..16]", told.toString());
	}

	@Test
	public void aCellJustAfterMidnightAsksForItsWholeDay() {
		final List<Date> asked = new ArrayList<Date>();
		GridModel model = new GridModel(mContext, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.cellPeriodMins, "30").build());
		model.addDataSource(new GridDataSource() {
			@Override
			public void getEvents(Date start, Date end) {
				asked.add(start);
			}
		});
		// the model's days start on 1 January 2012; cell 49 is 00:30 on the 2nd
		model.getEventByGlobalIndex(0, 49, 0);
		// At 30 minutes a cell there are 48 cells a day, so index 49 lies in the second day, and
		// the request starts at that day's midnight.
		assertEquals("2012-01-02 00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(asked.get(0)));
	}
}
