package com.sydalor.tiygaMyTeleDiary.data;

/**
 * Contains the upload data metadata in order to be sent to the web server via the UploadDataElement
 * request.
 */
public class UploadData {

	//members
	private String mCatId = "";
	private String mCatDes = "";
	private String mSubcatId = "";
	private String mSubcatDes = "";
	private String mNote = "";		

	/** Simple constructor that just sets up all the id's and descriptions from the parent objects */
	private UploadData(Category category, Subcategory subCategory) {
		//set members using couple categories passed in
		mCatId = category.id();
		mCatDes = category.description();
		mSubcatId = subCategory.id();
		mSubcatDes = subCategory.description();
		//category value
		mNote = String.valueOf(subCategory.value());
	}
	
	/** Special constructor for a slider request */
	public static UploadData forSlider(Category category, Subcategory subcategory) {
		return new UploadData(category, subcategory);
	}
	
	/** Special constructor for a free text request */
	public static UploadData forFreeText(Category category, Subcategory subcategory, String note) {
		UploadData ud = new UploadData(category, subcategory);
		ud.mNote = note;
		ud.mSubcatDes = ""; //gets reset to blank when using a freetext category type
		return ud;
	}

	/** Special constructor for a question form request */
	public static UploadData forQuestion(Category category, Subcategory subcategory, String note) {
		UploadData ud = new UploadData(category, subcategory);
		ud.mNote = note;
		return ud;
	}
	
	//Accessors
	public String categoryId() { return mCatId; }
	public String categoryDescription() { return mCatDes; }
	public String subcategoryId() { return mSubcatId; }
	public String subcategoryDescription() { return mSubcatDes; }
	public String getNote() { return mNote; }
}
