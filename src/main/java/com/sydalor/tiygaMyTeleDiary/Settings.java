/*
 * Process-wide settings singleton that stores the last pain value and the accepted EULA version
 * through SettingsBase's load and save helpers, and keeps a category list in memory only.
 * getInstance creates and loads the instance on first use. Each setter then saves both stored
 * values together. The category helpers match descriptions case-insensitively: MORNING or EVENING
 * by hour of day for the slider, QUESTION subcategories for questions, and TEXT for free text.
 */
package com.sydalor.tiygaMyTeleDiary;

import com.sydalor.tiygaMyTeleDiary.common.SettingsBase;
import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;
import com.sydalor.tiygaMyTeleDiary.data.Category;
import com.sydalor.tiygaMyTeleDiary.data.Subcategory;
import com.sydalor.tiygaMyTeleDiary.data.UploadData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Settings extends SettingsBase {

	/**
	 * Sentinel meaning no pain value has been stored; hasLastPainValue tests against it.
	 */
	private static final int DEFAULT_PAIN_VALUE = -1;
	private static final String SETT_LAST_PAIN_VALUE = "LastPainValue";

	private boolean mSupportsLockUnlock = false;
	
	private int mLastPainValue = DEFAULT_PAIN_VALUE;
    private static Settings mInstance;
    private List<Category> mCategoryList = null;
	
    private static String CAT_MORNING = "MORNING";
    private static String CAT_EVENING = "EVENING";
    private static String CAT_QUESTION = "QUESTION";
    private static String CAT_TEXT = "TEXT";
    
    private Settings(){}
    
    public static Settings getInstance(){
    	if(mInstance == null){
    		mInstance = new Settings();
    		// Load runs once, when the instance is first created, so later calls return the values
    		// already in memory.
    		mInstance.Load();
    	}
    	return mInstance;
    }
    
    @Override
    public void Load()
    {
    	super.Load();
    	mLastPainValue = loadInt( SETT_LAST_PAIN_VALUE, DEFAULT_PAIN_VALUE );
 		mEulaAcceptVersion = loadInt( SETT_EULA_ACCEPT_VERSION, DEFAULT_EULA_VERSION);
        // Read from a boolean resource each load rather than from stored preferences.
        mSupportsLockUnlock  = TiygaApplication.getContext().getResources().getBoolean( R.bool.supportLockUnlock);
    }
    
    public void Save()
    {
    	// Save settings
    	this.saveInt( SETT_LAST_PAIN_VALUE, mLastPainValue );	
    	this.saveInt( SETT_EULA_ACCEPT_VERSION, mEulaAcceptVersion );
    }
   
	private static final String SETT_EULA_ACCEPT_VERSION = "EulaAcceptVersion";
	private static final int DEFAULT_EULA_VERSION = -1;
	private int mEulaAcceptVersion = DEFAULT_EULA_VERSION;
	public int eulaAcceptVersion(){ return mEulaAcceptVersion; }
	
	public boolean isEulaAccepted(){
		Integer version = TiygaApplication.getContext().getResources().getInteger(R.integer.eula_version);
		// Exact match only; if the resource value changes, this returns false until
		// setEulaAcceptVersion stores the new number. The default of -1 never matches a real
		// version.
		return eulaAcceptVersion() == version;
	}
	
	public void setLastPainValue( int value ){
		mLastPainValue = value;
		Save(); 
	}
	public void setEulaAcceptVersion( int value ){
		mEulaAcceptVersion = value;
		Save(); 
	}
	public int lastPainValue(){ return mLastPainValue; }
	public boolean hasLastPainValue(){ return mLastPainValue != DEFAULT_PAIN_VALUE ; }
	public boolean getSupportsLockUnlock(){ return mSupportsLockUnlock;  }
	
	public void setCategoryList(List<Category> catList){
		mCategoryList = catList;
	}
	
	public List<Category> getCategoryList(){
		return mCategoryList;
	}
	
	/**
	 * Returns the first category whose description matches, or null when the list is unset or
	 * nothing matches.
	 */
	public Category getCategory(String description){
		
		if(mCategoryList != null){
			for(int i=0; i < mCategoryList.size(); i++ ){
				Category cat = mCategoryList.get(i);
				if(cat.description().equalsIgnoreCase(description)){
					return cat;
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects the subcategories of every QUESTION category in list order; returns an empty list
	 * when there are none.
	 */
	public List<Subcategory> getQuestions(){
		
		List<Subcategory> questions = new ArrayList<Subcategory>();
		
		if(mCategoryList != null){
			for(int i=0; i < mCategoryList.size(); i++ ){
				Category cat = mCategoryList.get(i);
				if(cat.description().equalsIgnoreCase(CAT_QUESTION)){
					
					for( Subcategory subcat : cat.getSubcatList() ){
						questions.add(subcat);
					}
				}
			}
		}
		return questions;
	}
	
	public boolean hasFreeTextField(){
		
		boolean bHasText = false;
		if(mCategoryList != null){
			
			for(int i=0; i < mCategoryList.size(); i++ ){
				Category cat = mCategoryList.get(i);
				String descr = cat.description();
				// Categories with a null description are skipped rather than compared.
				if(descr != null && descr.equalsIgnoreCase(CAT_TEXT) ){
					return true;
				}
			}
		}
		return bHasText;
	}
	
	public UploadData createUploadDataForFreeText(String text){
		
		//check for set up correctly
		Category textCategory =  getCategory(CAT_TEXT);
		
		if(textCategory != null && textCategory.getSubcatCount() > 0){
			// Free text is always attached to the first subcategory of the TEXT category.
			return UploadData.forFreeText(textCategory, textCategory.getSubcat(0), text);
		}
		else {
			return null;
		}
	}
	
	public UploadData createUploadDataForQuestion(String text){
		
		//check for set up correctly
		Category questionCat =  getCategory(CAT_QUESTION);
		
		if(questionCat != null && questionCat.getSubcatCount() > 0){
			// Uses the last subcategory; with three subcategories that is getSubcat(2).
			return UploadData.forQuestion(questionCat, questionCat.getSubcat(questionCat.getSubcatCount()-1), text);
		}
		else {
			return null;
		}
	}
	
	public Category getSliderCategory(){
		
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		Category cat = null;
		
		//using 24hour clock time < 12
		if(hour < 12){
			cat = getCategory(CAT_MORNING);
		}
		else {
			cat = getCategory(CAT_EVENING);
		}
		
		//in case we do not find a category
		if(cat == null){
			
			if(mCategoryList != null){
				
				if(mCategoryList.size() > 0){
					// Falls back to the first category; the result stays null only when the list
					// is unset or empty.
					cat = mCategoryList.get(0);
				}
			}
		}
		
		return cat;
	}
    
}
