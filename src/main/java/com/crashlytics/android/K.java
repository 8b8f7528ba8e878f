package com.crashlytics.android;

/**
 * Holds the controller so the call runs only when this Runnable is run.
 */
final class K implements Runnable
{
	K(E controller)
	{
		a = controller;
	}
	
	public final void run()
	{
		a.a(E.access$2200(a, n.a));
	}
	
	private E a;
}
