/*
 * Activity base that starts an analytics session in onStart and ends it in onStop, turning off
 * logging and location reporting before the session begins.
 */
package com.sydalor.tiygaMyTeleDiary.common.activity;

import android.app.Activity;

import com.sydalor.tiygaMyTeleDiary.RuntimeConfiguration;
import com.flurry.android.FlurryAgent;

public class FlurryActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this, RuntimeConfiguration.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
