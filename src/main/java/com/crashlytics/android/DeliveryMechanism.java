/*
 * Gives each distribution channel a fixed numeric id, which toString prints on its own;
 * determineFrom picks APP_STORE (4) for any non-null installer package and DEVELOPER (1)
 * otherwise.
 */
package com.crashlytics.android;

enum DeliveryMechanism
{
	DEVELOPER(1),  USER_SIDELOAD(2),  TEST_DISTRIBUTION(3), APP_STORE(4);
	
	private DeliveryMechanism(int code)
	{
		mId = code;
	}
	
	public final int getId()
	{
		return mId;
	}
	
	public final String toString()
	{
		return Integer.toString(mId);
	}
	
	public static DeliveryMechanism determineFrom(String installerPackage)
	{
		if (installerPackage != null) {
			return APP_STORE;
		}
		return DEVELOPER;
	}
	
	private final int mId;
}
