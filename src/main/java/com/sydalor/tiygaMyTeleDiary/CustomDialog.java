package com.sydalor.tiygaMyTeleDiary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Slightly customizable dialog box.
 *
 */
public class CustomDialog extends Dialog {

	//TO COME THROUGH XML FILE
	Button mBtnYes;
	Button mBtnNo;
	Button mBtnLater;
	
	TextView mText;
	TextView mTitle;
	
	//Utility variables for Builder
	AlertDialog.Builder mBuilder;
	Context mContext;
	View mLayout;
	
	
	/**
	 * Default constructor.
	 * 
	 * @param context
	 */
	public CustomDialog(Context context)
	{
		super(context);
		//To get rid of title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mContext = context;
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom,null);
        
        mBtnYes = (Button) mLayout.findViewById(R.id.dialog_yes);
        mBtnNo = (Button) mLayout.findViewById(R.id.dialog_no);
        mBtnLater = (Button) mLayout.findViewById(R.id.dialog_later);
        
        // set buttons background color  
        mBtnYes.setBackgroundColor(Color.WHITE);
        mBtnNo.setBackgroundColor(Color.WHITE);
        mBtnLater.setBackgroundColor(Color.WHITE);
        
        mText = (TextView) mLayout.findViewById(R.id.dialog_text);
        mTitle = (TextView) mLayout.findViewById(R.id.dialog_title);
        
        // Content is set only after the title feature request above, because Android rejects
        // feature requests once content has been added.
        this.setContentView(mLayout);
        
	}
	
	/**
	 * Sets the given view as content and never inflates dialog_custom, so the button and text
	 * fields stay null; do not call the setters on a dialog built this way.
	 */
	public CustomDialog(Context context, View view)
	{
		super(context);
		//To get rid of title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContext = context;
		setContentView(view);
	}
	/**
	 * Sets positive button and click listener. 
	 *
	 * @param resourceId - button label taken from Strings file
	 * @param listener
	 */
	public void setPositive(int resourceId, View.OnClickListener listener){
		
		// The label is read from resources through the context passed at construction, and the
		// listener replaces any earlier one.
		mBtnYes.setVisibility(View.VISIBLE);
		mBtnYes.setText(mContext.getString(resourceId));
		mBtnYes.setOnClickListener(listener);
	}
	
	/**
	 * Sets negative button and click listener. 
	 *
	 * @param resourceId - button label taken from Strings file
	 * @param listener
	 */
	public void setNegative(int resourceId, View.OnClickListener listener){
		
		mBtnNo.setVisibility(View.VISIBLE);
		mBtnNo.setText(mContext.getString(resourceId));
		mBtnNo.setOnClickListener(listener);
		
	}
	
	/**
	 * Sets neutral button and click listener. 
	 *
	 * @param resourceId - button label taken from Strings file
	 * @param listener
	 */
	public void setNeutral(int resourceId, View.OnClickListener listener){
		
		mBtnLater.setVisibility(View.VISIBLE);
		mBtnLater.setText(mContext.getString(resourceId));
		mBtnLater.setOnClickListener(listener);
		
	}
	
	/**
	 * Sets dialog title.
	 *
	 * @param title
	 */
	public void setTitle(String title){
		
		// Takes a String, so it overloads rather than overrides Dialog.setTitle; the text goes
		// into the layout's title view, since the window title bar is removed.
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}
	
	/**
	 * Sets dialog body message.
	 *
	 * @param message
	 */
	public void setMessage(String message){
		
		mText.setVisibility(View.VISIBLE);
		mText.setText(message);
	}
	
	
	
}
