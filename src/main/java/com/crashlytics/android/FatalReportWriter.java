package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Holds its arguments until call runs. It always returns null, so the result carries no value.
 */
final class FatalReportWriter implements Callable
{
	FatalReportWriter(CrashReportController controller, Date date, Thread thread, Throwable throwable)
	{
		mController = controller;
		mDate = date;
		mThread = thread;
		mThrowable = throwable;
	}
	
	public final Object call()
		throws Exception
	{
		CrashReportController.writeFatalReport(mController, mDate, mThread, mThrowable);
		return null;
	}
	
	private CrashReportController mController;
	
	private Date mDate;
	
	private Thread mThread;
	
	private Throwable mThrowable;
}
