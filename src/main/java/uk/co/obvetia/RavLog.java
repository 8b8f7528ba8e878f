/*
 * Wraps Android's Log with one shared level filter. Each static log method compares the public
 * logLevel with its own level constant. If the message passes, it goes to a lazily created single
 * instance, which prefixes the tag with applicationName in brackets and picks the matching Log
 * call. Changing logLevel at runtime affects only later calls.
 */
package uk.co.obvetia;

import android.util.Log;

import java.io.IOException;

public class RavLog {

	static RavLog logInstance = null;
	/**
	 * The default lets every level through, while kLogLevelNone (0) blocks all messages, since
	 * every level used by the log methods is at least 1.
	 */
	public static int logLevel = RavLog.kLogLevelVerbose;
	
	/**
	 * A message passes when logLevel is at least its constant, so logLevel 2 lets errors and
	 * warnings through but not info.
	 */
	public static final int kLogLevelNone = 		0;
	public static final int kLogLevelErrors =		1;
	public static final int kLogLevelWarnings = 	2;
	public static final int kLogLevelInfo = 		3;
	public static final int kLogLevelDebug	 = 		4;
	public static final int kLogLevelVerbose = 		5;

	public static String applicationName = "AventuraHealth";

	RavLog()
	{
		
	}

	public void closeRavLog()
	{
		// Clearing the reference makes the next getInstance call build a new instance.
		logInstance = null;
	}

	/**
	 * The parameter shadows the static filter field, so it only selects the Log call. Tag "Net"
	 * becomes applicationName + "[Net]", and unknown levels fall back to verbose.
	 */
	public void internalLog(int logLevel, String strTag, String strMsg)
	{
		switch (logLevel)
		{
		case kLogLevelErrors:
			Log.e(applicationName + "[" + strTag + "]", strMsg);
			break;
		case kLogLevelWarnings:
			Log.w(applicationName + "[" + strTag + "]", strMsg);
			break;
		case kLogLevelInfo:
			Log.i(applicationName + "[" + strTag + "]", strMsg);
			break;
		case kLogLevelDebug:
			Log.d(applicationName + "[" + strTag + "]", strMsg);
			break;
		case kLogLevelVerbose:
			Log.v(applicationName + "[" + strTag + "]", strMsg);
			break;
		default:
			Log.v(applicationName + "[" + strTag + "]", strMsg);
			break;
		}
	}
	
	
	
	public static void closeLog() throws IOException
	{
		getInstance().closeRavLog();
	}

	
	private static RavLog getInstance()
	{
		if (logInstance == null)
		{
			logInstance = new RavLog();
		}
		return (logInstance);
	}

	public static void logI(String strTag, String strMsg)
	{
		if (logLevel >= kLogLevelInfo)
		{
			getInstance().internalLog(kLogLevelInfo, strTag, strMsg);
		}
	}

	public static void logW(String strTag, String strMsg)
	{
		if (logLevel >= kLogLevelWarnings)
		{
			getInstance().internalLog(kLogLevelWarnings, strTag, strMsg);
		}
	}
	
	public static void logD(String strTag, String strMsg)
	{
		if (logLevel >= kLogLevelDebug)
		{
			getInstance().internalLog(kLogLevelDebug, strTag, strMsg);
		}
	}
	
	public static void logV(String strTag, String strMsg)
	{
		if (logLevel >= kLogLevelVerbose)
		{
			getInstance().internalLog(kLogLevelVerbose, strTag, strMsg);
		}
	}

	public static void logE(String strTag, String strMsg)
	{
		if (logLevel >= kLogLevelErrors)
		{
			getInstance().internalLog(kLogLevelErrors, strTag, strMsg);
		}
	}
	
}
