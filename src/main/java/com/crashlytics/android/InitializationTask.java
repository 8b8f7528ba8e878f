package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The marker file is created before initialization and deleted only if initialization finishes
 * without throwing.
 */
final class InitializationTask implements Runnable
{
	InitializationTask(Crashlytics crashlytics, File markerFile, CountDownLatch markerLatch, Context context, float initValue, CountDownLatch doneLatch)
	{
		mCrashlytics = crashlytics;
		mMarkerFile = markerFile;
		mMarkerLatch = markerLatch;
		mContext = context;
		mInitValue = initValue;
		mDoneLatch = doneLatch;
	}

	public final void run()
	{
		try
		{
			mMarkerFile.createNewFile();
		}
		catch (Exception ex)
		{
			CrashlyticsLog.logError("Problem encountered creating Crashlytics initialization marker.", ex);
		}
		finally
		{
			// Released even when creating the marker fails, so whoever waits on this latch is not
			// blocked.
			mMarkerLatch.countDown();
		}
		try
		{
			Crashlytics.initialize(mCrashlytics, mContext, mInitValue);
			mMarkerFile.delete();
		}
		catch (Exception ex)
		{
			CrashlyticsLog.logError("Problem encountered during Crashlytics initialization.", ex);
		}
		finally
		{
			// Signals the end of the work whether initialization succeeded or threw.
			mDoneLatch.countDown();
		}
	}
	
	private Crashlytics mCrashlytics;
	
	private File mMarkerFile;
	
	private CountDownLatch mMarkerLatch;
	
	private Context mContext;
	
	private float mInitValue;
	
	private CountDownLatch mDoneLatch;
}
