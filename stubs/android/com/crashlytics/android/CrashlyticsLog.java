// Stand-in for the crash-reporting library's logger.
package com.crashlytics.android;

import android.util.Log;

final class CrashlyticsLog {

	static void logError(String message, Throwable t) {
		Log.e("Crashlytics", message, t);
	}
}
