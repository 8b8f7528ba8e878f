package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.activity;

import android.app.Activity;

import com.sydalor.tiygaMyTeleDiary.RuntimeConfiguration;
import com.flurry.android.FlurryAgent;

/**
 * Activities can extend this parent so that automatic Flurry event / session logging
 * is performed.
 */
public class FlurryActivity extends Activity {
	
	@Override
	protected void onStart() {
		super.onStart();
		// Logging and location reporting are switched off before the session opens; every onStart
		// opens a session that the matching onStop ends.
		FlurryAgent.setLogEnabled(false);
	    FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, RuntimeConfiguration.getFlurryKey());
	}

	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
};
