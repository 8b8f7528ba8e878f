package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * GridCategory
 *
 * Holds data for a grid category, which itself has subcategories
 */
public class GridCategory extends GridDataBase implements Serializable {
	/**
	 * Changing this id stops previously serialised instances from deserialising.
	 */
	private static final long serialVersionUID = 7881639560503061307L;
	private List<GridSubcategory> mListSubcat = null;
	private boolean mExpanded;

	public GridCategory(GridSubcategory currentSubcat, boolean expanded) {
		super();
		mListSubcat = new ArrayList<GridSubcategory>();
		mExpanded = expanded;
		// Only adds to the list; the subcategory's own back-reference is not set here.
		addSubCategory(currentSubcat);
	}

	public GridCategory(boolean expanded) {
		super();
		mListSubcat = new ArrayList<GridSubcategory>();
		mExpanded = expanded;
	}

	/**
	 * Null and duplicate entries are accepted as given.
	 */
	public void addSubCategory(GridSubcategory subcat) {
		mListSubcat.add(subcat);
	}

	/**
	 * Gets the list of subcategories
	 */
	public List<GridSubcategory> getSubcatList() {
		// Returns the live list, so changes made through it alter this category.
		return mListSubcat;
	}

	/**
	 *
	 * @return a sub category within the category, by index
	 */
	public GridSubcategory getSubcat(int i) {
		// Throws IndexOutOfBoundsException unless 0 <= i < getSubcatCount().
		return mListSubcat.get(i);
	}

	/**
	 * Find the number of subcategories this category has
	 */
	public int getSubcatCount() {
		return mListSubcat.size();
	}

	/**
	 * Mark this category as expanded or collapsed
	 * @param expanded the value to set
	 */
	public void setIsExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	/**
	 * Whether this category is expanded
	 */
	public boolean isExpanded(){
		return mExpanded;
	}
}
