/*
 * Shows the bundled eula.html asset in a WebView and reports the user's choice to the calling
 * activity through its result code. Agreeing stores the current EULA version in Settings and
 * returns RESULT_OK. Any other click returns RESULT_CANCELED, and both cases close the screen.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.activity.FlurryActivity;
import com.sydalor.tiygaMyTeleDiary.R;

import java.io.IOException;

public class EulaActivity extends FlurryActivity
{
  private WebView mWebView;

  private static final String EULA = "eula.html";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.eula_activity);

    mWebView = (WebView)this.findViewById(R.id.eula_web_view);
    mWebView.loadUrl("file:///android_asset/" + EULA);
  }
  
  // Handles accept and exit button presses
  public void onClick(View v)
  {
	  	//if Agree button clicked  
	    if (v.getId() == R.id.eula_button_agree)
	    {
	    	// The stored version comes from an integer resource, not from the HTML, so editing
	    	// eula.html alone leaves the recorded number unchanged.
	    	Integer acceptedVersion = getResources().getInteger(R.integer.eula_version);
	        Settings.getInstance().setEulaAcceptVersion(acceptedVersion);
	        setResult(RESULT_OK);
	    } 
	    else 
	    {
	    	// Any view other than the agree button counts as declining.
	    	setResult(RESULT_CANCELED);
	    }
	    // Finishing in both branches hands the result set above back to the caller.
	    finish();
  }
  
  /**
   * Same check as AboutActivity.hasAbout, but for eula.html. It returns false if the asset listing
   * fails.
   */
  public static boolean hasEula(Context context)
  {
  	    boolean retVal = false;
  	  	
  	  	AssetManager asset = context.getAssets();
        
        String[] files;
        try
	    {
	        // Only the top-level asset names are checked, so the file must sit directly in the
	        // assets folder.
	        files = asset.list("");
	        
	        for(int i = 0; i < files.length; i++)
	        {
	            if(files[i].compareTo(EULA) == 0)
	            {
	                retVal = true;
	            }
	        }
	    } catch (IOException e)
	    {
        	  e.printStackTrace();
        }
        return retVal;
  }
}
