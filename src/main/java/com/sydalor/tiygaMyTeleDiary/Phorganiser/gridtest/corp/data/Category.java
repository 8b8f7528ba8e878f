/*
 * Holds the shared CommonBase fields plus an ordered list of subcategories that callers append to
 * and read by index.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data;

import java.util.ArrayList;
import java.util.List;

public class Category extends CommonBase
{
	List<Subcategory> mListSubcat = null;
	
	public Category()
	{
		mListSubcat = new ArrayList<Subcategory>();
	}
	
	public void addSubCategory(Subcategory subcat)
	{
		mListSubcat.add(subcat);
	}
	
	public List<Subcategory> getSubcatList()
	{
		return mListSubcat;
	}
	
	public Subcategory getSubcat(int index)
	{
		// Throws IndexOutOfBoundsException unless 0 <= index < getSubcatCount().
		return mListSubcat.get(index);
	}
	
	public int getSubcatCount()
	{
		return mListSubcat.size();
	}

	
}
