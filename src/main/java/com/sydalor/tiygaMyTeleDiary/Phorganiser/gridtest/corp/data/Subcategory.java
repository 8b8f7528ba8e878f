/*
 * Extends the shared fields with a title, min, max, mnemonic and int value, where setting the
 * description can fill in title, min and max at once.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data;

public class Subcategory extends CommonBase
{
	/**
	 * The default value for a subcategory is -1.
	 */
	public static final int DEFAULT_VALUE = -1;
	
	//
	// Private members         
	//
	private String mTitle = null;
	private String mMin = null;
	private String mMax  = null;
	private String mMnemonic = null;
	/**
	 * Starts at -1, which hasBeenSet() treats as having no value.
	 */
	private int mValue = DEFAULT_VALUE;
	
	//
	// Public methods
	//
	
	public Subcategory()
	{
		
	}
	
	public Subcategory(String title, String min, String max)
	{
		mTitle = title;
		mMin = min;
		mMax = max;
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public void setDescription(String description)
	{
		super.setDescription(description);
		
		if (description != null )
		{
			// Use the description to try and set all the other values
			String parts [] = description.split(",");
			if (parts != null && parts.length >= 3)
			{
				setTitle(parts[0]);
				setMin(parts[1]);
				setMax(parts[2]);
			}
		}
	}

	// ------------------------------------------------------------------------
	
	public String title()
	{
		return mTitle;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	// ------------------------------------------------------------------------
	
	public String min()
	{
		return mMin;
	}
	
	public void setMin(String min)
	{
		mMin = min;
	}
	
	// ------------------------------------------------------------------------
	
	public String max()
	{
		return mMax;
	}
	
	public void setMax(String max)
	{
		mMax = max;
	}
	
	// ------------------------------------------------------------------------
	
	public void setMnemonic(String mnemonic)
	{
		mMnemonic = mnemonic;
	}
	
	public String getMnemonic()
	{
		return mMnemonic;
	}
	
	// ------------------------------------------------------------------------
	
	public int value()
	{
		return mValue;
	}
	
	public void setValue(int value)
	{
		mValue = value;
	}
	
	public boolean hasBeenSet()
	{
		// An explicit setValue(-1) also counts as not set.
		return mValue != DEFAULT_VALUE;
	}
}
