/*
 * Collects categories in the order they are added and hands out the live list, so a caller that
 * changes the returned list changes this response.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.responses;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryResponse extends ResponseBase {

	private List<Category> mCategory;

	public CategoryResponse() {
		mCategory = new ArrayList<Category>();
	}

	public void addCategory(Category category) {
		mCategory.add(category);
	}

	public List<Category> getCategoryList() {
		return mCategory;
	}

}
