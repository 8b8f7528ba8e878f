package com.crashlytics.android;

enum B
{
	DEVELOPER(1),  USER_SIDELOAD(2),  TEST_DISTRIBUTION(3), APP_STORE(4);
	
	private B(int code)
	{
		e = code;
	}
	
	public final int a()
	{
		return e;
	}
	
	/**
	 * Gives the numeric code, for example "4" for APP_STORE.
	 */
	public final String toString()
	{
		return Integer.toString(e);
	}
	
	/**
	 * Any non-null installer package maps to APP_STORE and null maps to DEVELOPER. Codes 2 and 3
	 * are never returned here.
	 */
	public static B a(String installerPackage)
	{
		if (installerPackage != null) {
			return APP_STORE;
		}
		return DEVELOPER;
	}
	
	private final int e;
}
