package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Holds its arguments until call runs. It always returns null, so the result carries no value.
 */
final class T implements Callable
{
	T(E controller, Date date, Thread thread, Throwable throwable)
	{
		d = controller;
		a = date;
		b = thread;
		c = throwable;
	}
	
	public final Object call()
		throws Exception
	{
		E.access$2000(d, a, b, c);
		return null;
	}
	
	private E d;
	
	private Date a;
	
	private Thread b;
	
	private Throwable c;
}
