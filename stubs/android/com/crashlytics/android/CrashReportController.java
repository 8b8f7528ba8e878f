// Stand-in for the crash-reporting library's controller: it keeps crash reports as files in the
// app's files folder and hands uncaught exceptions on to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

class CrashReportController implements Thread.UncaughtExceptionHandler {

	/** Set while a crash is being written; NonFatalReportWriter skips its work then. */
	final AtomicBoolean mWritingCrash = new AtomicBoolean(false);

	private File mDir;
	private Thread.UncaughtExceptionHandler mPrevious;

	void install(Context context) {
		mDir = new File(context.getFilesDir(), "crash_reports");
		mDir.mkdirs();
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		mWritingCrash.set(true);
		try {
			new FatalReportWriter(this, new Date(), thread, ex).call();
		} catch (Exception e) {
			CrashlyticsLog.logError("Problem writing the crash report.", e);
		} finally {
			mWritingCrash.set(false);
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}

	/** Reports kept so far whose names the filter accepts. */
	static File[] listReports(CrashReportController controller, ReportFileFilter filter) {
		File[] files = controller.mDir == null ? null : controller.mDir.listFiles(filter);
		return files == null ? new File[0] : files;
	}

	/** There is no service to send reports to: sending a report drops it. */
	void sendReports(File[] reports) {
		for (File report : reports) {
			report.delete();
		}
	}

	static void writeFatalReport(CrashReportController controller, Date date, Thread thread, Throwable ex) throws IOException {
		controller.write(date, thread, ex, ".cls");
	}

	static void writeNonFatalReport(CrashReportController controller, Date date, Thread thread, Throwable ex) {
		try {
			controller.write(date, thread, ex, "_nonfatal.cls");
		} catch (IOException e) {
			CrashlyticsLog.logError("Problem writing the report.", e);
		}
	}

	private void write(Date date, Thread thread, Throwable ex, String suffix) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(new File(mDir, date.getTime() + suffix)));
		out.println(date + " in thread " + thread.getName());
		ex.printStackTrace(out);
		out.close();
	}
}
