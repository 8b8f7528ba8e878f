// Stand-in for the analytics service's client library, which is not served here: it logs the
// sessions that the activities open and close, and reports to no server.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static boolean sLogEnabled = true;

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void setReportLocation(boolean report) {
		// No location is ever reported.
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		if (sLogEnabled) {
			Log.i("FlurryAgent", "session started for " + context.getClass().getSimpleName());
		}
	}

	public static synchronized void onEndSession(Context context) {
		if (sLogEnabled) {
			Log.i("FlurryAgent", "session ended for " + context.getClass().getSimpleName());
		}
	}
}
