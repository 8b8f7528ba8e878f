package com.crashlytics.android;

/**
 * Holds the controller so the call runs only when this Runnable is run.
 */
final class SendReportsTask implements Runnable
{
	SendReportsTask(CrashReportController controller)
	{
		mController = controller;
	}
	
	public final void run()
	{
		mController.sendReports(CrashReportController.listReports(mController, ReportFileFilter.ALL_REPORTS));
	}
	
	private CrashReportController mController;
}
