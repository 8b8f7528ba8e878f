package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.gridhelper;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One resource serves all four positions, so every getter returns slot 0 and a filter tints all of
 * them together.
 */
public class ColumnDrawableSingle extends ColumnDrawableBase
{
    Drawable[] mDrawable;

	int mResId = 0;
	
	/**
	 * 
	 * @param resId
	 */
	public ColumnDrawableSingle(Context context, int resId)
	{
		super(context);
		
		// This must be set before createDrawables, which loads from it here and again on clone.
		mResId = resId; 
		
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
		return mDrawable[0];
	}
	
	/**
	 * Gets the end drawable matching end background
	 */
	public Drawable getEndDrawable()
	{
		return mDrawable[0];
	}
	
	/**
	 * Gets the single drawable matching single background
	 */
	public Drawable getSingleDrawable()
	{
		return mDrawable[0];
	}
	
	protected Drawable[] drawables()
	{
		return mDrawable;
	}
	
	public void createDrawables()
	{
		// A new array on every call keeps a clone from sharing it with its source.
		mDrawable = new Drawable[1];
		mDrawable[0] = mContext.getResources().getDrawable(mResId);
	}
}
