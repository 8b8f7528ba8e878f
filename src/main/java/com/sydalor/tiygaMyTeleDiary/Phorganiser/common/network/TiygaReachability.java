package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network;

import java.util.ArrayList;

public class TiygaReachability {

	
	private ArrayList<Reachability> mReachableArray = new ArrayList<Reachability>();
	private ArrayList<Integer> mReachableErrorArray = new ArrayList<Integer>();
	
	static private TiygaReachability sInstance = null;
	
	private int mLastError;
	
	public static final int ERROR_STATE_NONE = 0;
	public static final int ERROR_STATE_GOOGLE = -1;
	public static final int ERROR_STATE_TIYGA= -2;
	public static final int ERROR_STATE_WIFI = -3;
		
	/**
	 * The two lists are parallel, so entry n of the error list is reported when check n fails.
	 * Their order (network, then google, then the service host) decides which error wins.
	 */
	private TiygaReachability() {
	    mLastError = ERROR_STATE_NONE;
	    mReachableArray.add(Reachability.reachabilityWithNetwork());
	    mReachableArray.add(Reachability.reachabilityWithHostname("www.google.com"));
	    mReachableArray.add(Reachability.reachabilityWithHostname("www.diaryservice.example"));
	    
	    mReachableErrorArray.add(ERROR_STATE_WIFI);
	    mReachableErrorArray.add(ERROR_STATE_GOOGLE);
	    mReachableErrorArray.add(ERROR_STATE_TIYGA);
	}
	
	public static TiygaReachability getInstance() {
		
		if(sInstance == null) {
			sInstance = new TiygaReachability();
		}

		return sInstance;
	}
	
	/**
	 * Updates last error state - for now we do it sequentially based on teh characteristics
	 * of our infrastructure.  1st test for network, then google, then our own server so the
	 * feedback is immediate for the user.
	 */
	private void updateReachable() {
		
		// Cleared first so that a pass after an earlier failure reports no error.
		mLastError = ERROR_STATE_NONE;
		
		// Iterate through, and fail the test with the matching error code
		for(int n = 0 ; n < mReachableArray.size() ; n++) {
			// Stops at the first failing check, so only the earliest failure in list order is
			// reported.
			if(mReachableArray.get(n).isReachable() == false) {
				mLastError = mReachableErrorArray.get(n);
				break;
			}
		}
	}
	
	/**
	 * Blocks while every check runs, including up to two pings, so this is not meant for the UI
	 * thread.
	 */
	public int getNetworkConnectionError() {
		
		updateReachable();
		return getLastNetworkConnectionError();
	}
	
	/**
	 * If we previously called getNetworkConnectionError, no need to 
	 * take teh hit of testing all the reachability objects, just read what
	 * we previously found (so it's a non blocking call to get the last result). 
	 */
	public int getLastNetworkConnectionError() {
		return mLastError;
	}
}
