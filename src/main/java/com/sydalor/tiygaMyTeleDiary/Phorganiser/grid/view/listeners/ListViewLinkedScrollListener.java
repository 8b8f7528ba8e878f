package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.CustomListView;

/**
 * Mirrors this list's scroll position onto mSecondList and reports the visible row range to the
 * model.
 */
public class ListViewLinkedScrollListener implements AbsListView.OnScrollListener
{
	// The second listview object
	private CustomListView mSecondList; 

	private GridModel mModel;
	
	private int mStartIndex = 0;
	
	private int mEndIndex = 0;

	
    public ListViewLinkedScrollListener(CustomListView secondList, GridModel model)
    {
        // my custom constructor with the second listview as an argument
        mSecondList = secondList;
        mModel = model;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // nothing to do here
    }

    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount,
                         int totalItemCount)
    {
        // keep the second list aligned with the first one
        int    position;
        View   child              = view.getChildAt(0);
        // The first child's top is negative when it is partly scrolled off, so passing it keeps
        // pixel alignment, not just row alignment. With no child it is 0.
        int    offset             = (child == null) ? 0 : child.getTop();
        position                  = view.getFirstVisiblePosition();

        mSecondList.setSelectionFromTop( position, offset);
        
        //synchronize page line index
        int startIndex = firstVisibleItem;
        // The end index is exclusive: first 10 with 5 visible gives the range 10 to 15.
        int endIndex = firstVisibleItem + visibleItemCount;
        
        // The model is told when either end changes, so 10..15 becoming 10..16 is reported too.
        if((mStartIndex != startIndex) || (mEndIndex != endIndex))
        {
    		//set stored start/end indexes
        	mStartIndex = startIndex;
        	mEndIndex = endIndex;
        	
    		//notify model of grid content change
        	mModel.pageGridContentChanged(mStartIndex, mEndIndex);
        }
    }
}
