package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;

/**
 * Database class which contains data about an {@link GridEvent} as 
 * well as storing data required to draw it properly in a column.
 *
 */
class PageEntry
{
	// TODO: Include extra data so that we can sort events largest first and then
	// draw them smallest first to aid the user. Also store how many events 
	// appear in parallel and which index this instance is so that we don't
	// have to recalculate all the time.

	public GridEvent mEvent;
	/**
	 * Starts false. GridModel copies this onto the event when the entry is read.
	 */
	public boolean mUnconfirmed;

	public PageEntry(GridEvent event)
	{
		mUnconfirmed = false;
		mEvent = event;
	}
}
