// Stand-in for the crash-reporting library's report filter.
package com.crashlytics.android;

import java.io.File;
import java.io.FilenameFilter;

final class n implements FilenameFilter {

	/** Accepts every crash report. */
	static final n a = new n();

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".cls");
	}
}
