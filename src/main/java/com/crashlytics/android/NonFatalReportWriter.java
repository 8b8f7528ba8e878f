package com.crashlytics.android;

import java.util.Date;

final class NonFatalReportWriter implements Runnable
{
	NonFatalReportWriter(CrashReportController controller, Date date, Thread thread, Throwable throwable)
	{
		mController = controller;
		mDate = date;
		mThread = thread;
		mThrowable = throwable;
	}
	
	public final void run()
	{
		// The flag is read when run executes, not at construction. The work is skipped while it is
		// set.
		if (!mController.mWritingCrash.get()) {
			CrashReportController.writeNonFatalReport(mController, mDate, mThread, mThrowable);
		}
	}
	
	private CrashReportController mController;
	
	private Date mDate;
	
	private Thread mThread;
	
	private Throwable mThrowable;
}
