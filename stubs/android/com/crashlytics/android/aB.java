// Stand-in for the crash-reporting library's logger.
package com.crashlytics.android;

import android.util.Log;

final class aB {

	static void a(String message, Throwable t) {
		Log.e("Crashlytics", message, t);
	}
}
