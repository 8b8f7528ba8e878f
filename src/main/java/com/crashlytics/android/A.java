package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The marker file is created before initialization and deleted only if initialization finishes
 * without throwing.
 */
final class A implements Runnable
{
	A(Crashlytics crashlytics, File markerFile, CountDownLatch markerLatch, Context context, float initValue, CountDownLatch doneLatch)
	{
		f = crashlytics;
		a = markerFile;
		b = markerLatch;
		c = context;
		d = initValue;
		e = doneLatch;
	}

	public final void run()
	{
		try
		{
			a.createNewFile();
		}
		catch (Exception ex)
		{
			aB.a("Problem encountered creating Crashlytics initialization marker.", ex);
		}
		finally
		{
			// Released even when creating the marker fails, so whoever waits on this latch is not
			// blocked.
			b.countDown();
		}
		try
		{
			Crashlytics.access$1900(f, c, d);
			a.delete();
		}
		catch (Exception ex)
		{
			aB.a("Problem encountered during Crashlytics initialization.", ex);
		}
		finally
		{
			// Signals the end of the work whether initialization succeeded or threw.
			e.countDown();
		}
	}
	
	private Crashlytics f;
	
	private File a;
	
	private CountDownLatch b;
	
	private Context c;
	
	private float d;
	
	private CountDownLatch e;
}
