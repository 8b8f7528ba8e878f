// Stand-in for the crash-reporting service's client library, which is not served here: it holds
// only what the app and the library's own classes InitializationTask, SendReportsTask,
// FatalReportWriter and NonFatalReportWriter call, and reports to no server.
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class Crashlytics {

	private static Crashlytics sInstance;

	private final CrashReportController mController = new CrashReportController();

	/** Starts crash reporting once per process; later calls do nothing. */
	public static synchronized void start(Context context) {
		if (sInstance != null) {
			return;
		}
		sInstance = new Crashlytics();
		File marker = new File(context.getFilesDir(), "crashlytics_initialization_marker");
		new InitializationTask(sInstance, marker, new CountDownLatch(1), context.getApplicationContext(), 1.0f,
				new CountDownLatch(1)).run();
	}

	/** Called by InitializationTask: installs the controller as the handler of uncaught exceptions. */
	static void initialize(Crashlytics crashlytics, Context context, float initValue) {
		crashlytics.mController.install(context);
	}
}
