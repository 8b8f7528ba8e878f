/*
 * Shows the bundled about.html asset in a WebView, and an agree button closes the screen and
 * returns to SplashActivity. The static hasAbout lets callers check first whether that asset
 * exists, without starting the activity.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.activity.FlurryActivity;
import com.sydalor.tiygaMyTeleDiary.R;

import java.io.IOException;

public class AboutActivity extends FlurryActivity
{
  private WebView mWebView;
  private Button  aboutBtn;

  private static final String ABOUT = "about.html";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_about);
    mWebView = (WebView)this.findViewById(R.id.about_web_view);
    mWebView.loadUrl("file:///android_asset/" + ABOUT);
    aboutBtn = (Button)this.findViewById(R.id.about_button_agree);
    aboutBtn.setOnClickListener(new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			finishAndShowSplash();
		}
	});
  }
  
  private void finishAndShowSplash()
	{
		Intent intent = new Intent(this, SplashActivity.class);
		// CLEAR_TOP closes any activities above an existing SplashActivity in the task instead of
		// stacking a second one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing removes the About screen so Back does not return to it.
		finish();
	}
  
  public static boolean hasAbout(Context context)
    {
  	    boolean retVal = false;
  	  	
  	  	AssetManager asset = context.getAssets();
        String[] files;
        try
	    {
	        // Lists only the top level of the assets folder, so an about.html placed in a
	        // subfolder would not be found.
	        files = asset.list("");
	        
	        for(int i = 0; i < files.length; i++)
	        {
	            // Exact, case-sensitive name match. The loop does not stop early, but any match
	            // leaves the result true.
	            if(files[i].compareTo(ABOUT) == 0)
	            {
	                retVal = true;
	            }
	        }
	    } catch (IOException e)
	    {
        	  // A failed listing is only logged and the method returns false.
        	  e.printStackTrace();
        }
        return retVal;
    }
}
