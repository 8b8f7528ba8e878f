/*
 * Gathers the category and subcategory ids and descriptions plus a note for one upload, built only
 * through its two factories because the constructor is private.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data;

public class UploadData
{
	private String mCatId = "";
	private String mCatDes = "";
	private String mSubcatId = "";
	private String mSubcatDes = "";
	private String mNote = "";
	
	private UploadData(Category cat, Subcategory subcat)
	{
		mCatId = cat.id();
		mCatDes = cat.description();
		mSubcatId = subcat.id();
		mSubcatDes = subcat.description();
		// The slider value becomes the note as text, so an unset value gives "-1".
		mNote = String.valueOf(subcat.value());
	}
	
	public static UploadData forSlider(Category cat, Subcategory subcat)
	{
		UploadData data = new UploadData(cat, subcat);
		return data;
	}
	
	public static UploadData forFreeText(Category cat, Subcategory subcat, String freeText)
	{
		UploadData data = new UploadData(cat, subcat);
		data.mNote = freeText;
		// Free text replaces the value note, and the subcategory description is cleared.
		data.mSubcatDes = "";
		return data;
	}
	
	public String categoryId()
	{
		return mCatId;
	}
	
	public String categoryDescription()
	{
		return mCatDes;
	}
	
	public String subcategoryId()
	{
		return mSubcatId;
	}
	
	public String subcategoryDescription()
	{
		return mSubcatDes;
	}
	
	public String getNote()
	{
		return mNote;
	}

}
