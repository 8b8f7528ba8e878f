package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.gridhelper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public abstract class ColumnDrawableBase implements Cloneable
{
	protected Context mContext = null;
	
	public ColumnDrawableBase(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Create drawables using the arguments passed to the constructor
	 */
	public abstract void createDrawables();
	
	/**
	 * Gets the start drawable matching start background
	 */
	public abstract Drawable getStartDrawable();

	/**
	 * Gets the middle drawable matching middle background
	 */
	public abstract Drawable getMiddleDrawable();
	
	/**
	 * Gets the end drawable matching end background
	 */
	public abstract Drawable getEndDrawable();
	
	/**
	 * Gets the single drawable matching single background
	 */
	public abstract Drawable getSingleDrawable();
	
	/**
	 * Must return the live array, not a copy, because createForFilter writes the filtered
	 * drawables back through it.
	 */
	protected abstract Drawable[] drawables();
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone() is shallow, so the clone would share the drawable array; createDrawables
		// gives it a freshly loaded one.
		ColumnDrawableBase moodDrawables = (ColumnDrawableBase) super.clone();
		moodDrawables.createDrawables();
		return moodDrawables;
	}

	
	/**
	 * Creates a drawable that matches the filter passed as argument
	 * @param filter - which filter to match
	 */
	public ColumnDrawableBase createForFilter(int filter)    	
    {

		// Stays null, and is returned as null, if cloning throws.
		ColumnDrawableBase moodDrawablesFiltered = null;

		try
		{
			// The clone is tinted, so this instance keeps its unfiltered drawables.
			moodDrawablesFiltered = 
					 (ColumnDrawableBase) this.clone();
        	
			Drawable[] filteredDrawables = moodDrawablesFiltered.drawables();
			
			// SRC_ATOP paints the filter colour only where the drawable is opaque, so each shape
			// keeps its outline and alpha.
			for(int drawableIdx = 0; drawableIdx < filteredDrawables.length; drawableIdx++)
			{
				//because the getDrawable() returns a shared instance of the drawable, you must mutate the drawable before you try to change the color
				moodDrawablesFiltered.drawables()[drawableIdx] = 
						moodDrawablesFiltered.drawables()[drawableIdx].getConstantState().newDrawable().mutate();
					
				//now set filter color on mood drawables	
				moodDrawablesFiltered.drawables()[drawableIdx].setColorFilter(new PorterDuffColorFilter(filter, PorterDuff.Mode.SRC_ATOP));
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		return moodDrawablesFiltered;
    }
}
