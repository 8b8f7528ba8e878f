package com.sydalor.tiygaMyTeleDiary.data;

import java.util.ArrayList;
import java.util.List;

public class Category extends CommonBase {
	//members
	List<Subcategory> mListSubcat = null;

	public Category() {
		super();
		//prepare a list of subcategories
		mListSubcat = new ArrayList<Subcategory>();
	}
	
	//methods
	public void addSubCategory(Subcategory cat) {
		//add the subcategory to the list of categories
		mListSubcat.add(cat);
	}
	
	public List<Subcategory> getSubcatList() {
		return mListSubcat;
	}
	
	public Subcategory getSubcat(int idx) {
		return mListSubcat.get(idx);
	}

	public int getSubcatCount() {
		return mListSubcat.size();
	}
}
