/*
 * Id and description shared by categories and subcategories; both stay null until set.
 */
package com.sydalor.tiygaMyTeleDiary.data;

public class CommonBase {

	protected String mId = null;
	protected String mDescription = null;
	
	public CommonBase() {
		super();
	}

	//accessors
	public String id() {
		return mId;
	}
	public void setId(String id) {
		mId = id;
	}
	public String description() {
		return mDescription;
	}
	/**
	 * Subcategory overrides this to also split out title, min and max.
	 */
	public void setDescription(String desc) {
		mDescription = desc;
	}
}
