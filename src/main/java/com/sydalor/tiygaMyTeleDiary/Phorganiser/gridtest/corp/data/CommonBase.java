/*
 * Holds the id, description and colour that categories and subcategories share, with the colour
 * stored as an int parsed from a string.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data;

import android.graphics.Color;

public class CommonBase
{
	//
	// Members
	//
	protected String mId = null;
	protected String mDescription = null;
	protected int  mColor = 0;
	
	//
	// Public methods
	//
	// ------------------------------------------------------------------------
	public String id()
	{
		return mId;
	}
	
	public void setId(String id)
	{
		mId = id;
	}
	
	// ------------------------------------------------------------------------
	public String description()
	{
		return mDescription;
	}
	
	public void setDescription(String description)
	{
		mDescription = description;
	}
	
	// ------------------------------------------------------------------------
	public int getColor()
	{
		return mColor;
	}
	
	public void setColor(String color)
	{
		try {
			// A string that cannot be parsed is only logged, so mColor keeps its old value, 0 if
			// it was never set.
			mColor = Color.parseColor(color);
		}
		catch ( IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
}
