package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.gridhelper;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ColumnDrawableSME extends ColumnDrawableBase
{
    Drawable[] mDrawable;

	/**
	 * Fixed slot order: 0 start, 1 middle, 2 end, 3 single. The getters and createDrawables rely
	 * on it.
	 */
	int[] mResId = new int[4];
	
	/**
	 * 
	 * @param startResId
	 * @param middleResId
	 * @param endResId
	 * @param singleResId
	 */
	public ColumnDrawableSME(Context context, int startResId, int middleResId, int endResId, int singleResId)
	{
		super(context);
		
		mResId[0] = startResId; 
		mResId[1] = middleResId;
		mResId[2] = endResId;
		mResId[3] = singleResId;
		
		// This runs only after mResId is filled because createDrawables reads it. clone() calls it
		// again as well.
		createDrawables();
	}

	/**
	 * Gets the start drawable matching start background
	 */
	public Drawable getStartDrawable()
	{
		return mDrawable[0];
	}

	/**
	 * Gets the middle drawable matching middle background
	 */
	public Drawable getMiddleDrawable()
	{
		return mDrawable[1];
	}
	
	/**
	 * Gets the end drawable matching end background
	 */
	public Drawable getEndDrawable()
	{
		return mDrawable[2];
	}
	
	/**
	 * Gets the single drawable matching single background
	 */
	public Drawable getSingleDrawable()
	{
		return mDrawable[3];
	}
	
	protected Drawable[] drawables()
	{
		return mDrawable;
	}
	
	public void createDrawables()
	{
		// A new array on every call keeps a clone from sharing slots with its source.
		mDrawable = new Drawable[4];
		
		for(int i = 0; i < mResId.length; i++)
		{
			mDrawable[i] = 
					mContext.getResources().getDrawable(mResId[i]);
		}
	}
}
