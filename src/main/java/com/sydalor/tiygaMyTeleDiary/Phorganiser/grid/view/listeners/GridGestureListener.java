package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.CustomHorizScrollView;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.CustomListView;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.CustomScrollView;

import java.util.Vector;

public class GridGestureListener extends GestureDetector.SimpleOnGestureListener
{
	/**
	 * Only panes of the custom scroll or list types react; any other FrameLayout is kept but
	 * ignored.
	 */
	Vector<FrameLayout> mLayouts = new Vector<FrameLayout>();
	
	/**
	 * The GridGestureListener class should mirror scroll gestures on its children (grid pane,
	 * notes pane, insights pane, date label) and so it should maintain a list of children
	 * to which it sends the scroll/fling events.
	 */
	public GridGestureListener()
	{
	}
	
	/**
	 * Add a pane to the list of panes affected by scroll events
	 * @param grid
	 */
	public void addLayout(FrameLayout grid)
	{
		// Duplicates are ignored so a pane is not scrolled twice per event.
		if(!mLayouts.contains(grid))
		{
			mLayouts.add(grid);
		}
	}

	/**
	 * Remove a pane from the list of panes affected by scroll events
	 * @param grid
	 */
	public void removeLayout(FrameLayout grid)
	{
		mLayouts.remove(grid);
	}
	
	
	@Override
	public boolean onDown(MotionEvent ev)
	{
		// GestureDetector delivers later scroll and fling events only if onDown returns true.
		return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY)
	{
		// Distances pass unchanged because GestureDetector reports last minus current position,
		// which already matches scrollBy's direction. Casting to int drops fractions of a pixel on
		// each event.
		for(int i = 0; i < mLayouts.size(); i++)
		{
			//send scroll events to all panes
			callOnScrollOnView(mLayouts.elementAt(i), distanceX, distanceY);
		}
		
		return true;		
	}
	
	@Override 
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY)
	{
		for(int i = 0; i < mLayouts.size(); i++)
		{
			// Fling velocity follows the finger, while fling() takes the scroll direction, hence
			// the negation.
			callOnFlingOnView(mLayouts.elementAt(i), -velocityX, -velocityY);
		}
		
		return true;
	}

	/**
	 * Scroll given view by given quantity 
	 * @param view
	 * @param dx
	 * @param dy
	 */
	private void callOnScrollOnView(View view, float dx, float dy)
	{
		// For a null or unrecognised view this does nothing.
		if(view != null)
		{
			//if vertical scroll view
			if(view instanceof CustomScrollView )
			{
				((ScrollView)view).scrollBy((int)dx, (int)dy);
			}
			else if(view instanceof CustomHorizScrollView )
			{
				((HorizontalScrollView)view).scrollBy((int)dx, (int)dy);
			}
			else if(view instanceof CustomListView )
			{
				((CustomListView)view).scrollBy((int)dx, (int)dy);
			}
		}
	}

	/**
	 * Fling given view by given quantity 
	 * @param view
	 * @param vx
	 * @param vy
	 */
	private void callOnFlingOnView(View view, float vx, float vy)
	{
		// Vertical views get only vy and horizontal ones only vx. A CustomListView gets no fling
		// unless it extends one of these.
		if(view != null)
		{

			//vertical scroll views fling vertically, horizontal ones horizontally
			if(view instanceof ScrollView )
			{
				((ScrollView)view).fling((int)vy);
			}
			else if(view instanceof HorizontalScrollView )
			{
				((HorizontalScrollView)view).fling((int)vx);
			}

		}
	}	
}
