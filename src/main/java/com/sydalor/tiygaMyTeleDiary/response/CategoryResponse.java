/*
 * Holds the categories parsed from a category list reply, in the order the parser adds them,
 * alongside the common response fields inherited from ResponseBase.
 */
package com.sydalor.tiygaMyTeleDiary.response;

import com.sydalor.tiygaMyTeleDiary.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.data.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryResponse extends ResponseBase
{
	//==========================================================================
	//========================    private member variables   ===================
	//==========================================================================
	private List< Category > mCategory = new ArrayList< Category >();

	//==========================================================================
	//============================    public methods    ========================
	//==========================================================================
	public void addCategory( Category category )
	{
		mCategory.add( category );
	}

	public List< Category > getCategoryList()
	{
		// Hands back the internal list itself, so changes the caller makes to it show up in this
		// response.
		return mCategory;
	}
}
