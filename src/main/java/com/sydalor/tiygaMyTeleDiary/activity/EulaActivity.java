/*
 * Shows the bundled licence page and records acceptance. The agree button stores the current
 * licence version from resources in settings and opens the sliders screen; any other click just
 * closes this screen. hasEula checks whether the page is packaged.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sydalor.tiygaMyTeleDiary.R;

import java.io.IOException;

public class EulaActivity extends BaseActivity {

	private WebView mWebView;

	private static final String EULA = "eula.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eula_activity);

		mWebView = (WebView) findViewById(R.id.eula_web_view);
		mWebView.loadUrl("file:///android_asset/" + EULA);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.eula_button_agree) {
			Integer eulaVersion = getResources().getInteger(R.integer.eula_version);
			// mSettings is set in BaseActivity.onCreate, which has run by the time a click
			// arrives.
			mSettings.setEulaAcceptVersion(eulaVersion);
			finishAndMoveToSlider();
		} else{
		    finish();
		}
	}

	private void finishAndMoveToSlider() {
	    Intent intent = new Intent(this, SlidersActivity.class);
	    // CLEAR_TOP removes any activities above an existing sliders screen in the task, so going
	    // back does not return to the licence.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}

	public static boolean hasEula(Context context) {
		AssetManager assetManager = context.getAssets();
		boolean hasEula = false;

		try {
			// Lists only the top level of the assets folder; a listing failure is printed and
			// treated as no licence page.
			String[] files = assetManager.list("");
			for (int i = 0; i < files.length; i++) {
				if (files[i].compareTo(EULA) == 0) {
					hasEula = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hasEula;
	}

}
