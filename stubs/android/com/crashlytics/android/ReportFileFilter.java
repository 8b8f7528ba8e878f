// Stand-in for the crash-reporting library's report filter.
package com.crashlytics.android;

import java.io.File;
import java.io.FilenameFilter;

final class ReportFileFilter implements FilenameFilter {

	/** Accepts every crash report. */
	static final ReportFileFilter ALL_REPORTS = new ReportFileFilter();

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".cls");
	}
}
