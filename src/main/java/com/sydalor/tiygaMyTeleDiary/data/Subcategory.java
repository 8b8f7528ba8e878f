package com.sydalor.tiygaMyTeleDiary.data;

/**
 * 
 * Smallest unit of that can be reported on by the user. That means that every subcategory 
 * can be reported on for a specific date by uploading an integer value to it, via the 
 * XML API.
 */
public class Subcategory extends CommonBase {
	
	public static final int DEFAULT_VALUE = -1;
	
	//members
	private String mTitle = null;
	private String mMin = null; 
	private String mMax = null;
	private int mValue = -1;
	
	public Subcategory() {
		super();
	}
	
	public Subcategory(String title, String min, String max) {
		super();
		//set data
		mTitle = title;
		mMin = min;
		mMax = max;
	}
	
	@Override
	public void setDescription(String des) {
		//set description value
		super.setDescription(des);
		//parse out data
		String[] words = des != null ? des.split(",") : null;
		if(words != null && words.length >= 3) {
			setTitle(words[0]);
			setMin(words[1]);
			setMax(words[2]);
		}
	}
	//acccessors
	public String title() { return mTitle; }
	public void setTitle(String title) { mTitle = title; }
	public String min() { return mMin; }
	public void setMin(String min) { mMin = min; }
	public String max() { return mMax; }
	public void setMax(String max) { mMax = max; }
	
	public int value() { return mValue; }
	public void setValue(int value) { mValue = value; }
	
	public boolean hasBeenSet() { return mValue != DEFAULT_VALUE; }	
	
}
