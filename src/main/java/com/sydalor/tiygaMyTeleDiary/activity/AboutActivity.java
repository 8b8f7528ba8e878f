/*
 * Shows the about page bundled in the app's assets in a web view and closes on any click routed to
 * onClick. hasAbout lets callers check first whether that page is packaged.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.common.activity.FlurryActivity;

import java.io.IOException;

public class AboutActivity extends FlurryActivity {

	private WebView mWebView;

	private static final String ABOUT = "about_tiyga.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		mWebView = (WebView) findViewById(R.id.about_web_view);
		mWebView.loadUrl("file:///android_asset/" + ABOUT);
	}

	public void onClick(View view) {
		finish();
	}

	public static boolean hasAbout(Context context) {
		AssetManager assetManager = context.getAssets();
		boolean hasAbout = false;

		try {
			// Lists only the top level of the assets folder. A listing failure is printed and
			// treated as the page being absent.
			String[] files = assetManager.list("");
			for (int i = 0; i < files.length; i++) {
				// Matches the file name exactly and case-sensitively.
				if (files[i].compareTo(ABOUT) == 0) {
					hasAbout = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hasAbout;
	}
}
