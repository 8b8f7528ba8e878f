package com.crashlytics.android;

import java.util.Date;

final class V implements Runnable
{
	V(E controller, Date date, Thread thread, Throwable throwable)
	{
		d = controller;
		a = date;
		b = thread;
		c = throwable;
	}
	
	public final void run()
	{
		// The flag is read when run executes, not at construction. The work is skipped while it is
		// set.
		if (!d.l.get()) {
			E.access$2400(d, a, b, c);
		}
	}
	
	private E d;
	
	private Date a;
	
	private Thread b;
	
	private Throwable c;
}
