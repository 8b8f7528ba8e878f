package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;

import java.io.IOException;

/**
 * 
 * There are two ways to use this class - one to ping a hostname,
 * and the other to see if the device has connectivity.
 * 
 * 
 * 1) Create an instance passing in a hostname - used for pinging
 * 2) Create an instance with reachabilityWithNetwork - this uses the android system
 * 	  to see if network connectivity exists.
 * 
 * Then use isReachable() to return the current result of the ping, or network, checking.
 */
public class Reachability {
	
	
	private String mHostname = null;
	private boolean mNetwork = false;
	
	/**
	 * Construction method to attempt to reach a hostname, ie www.google.com
	 * @param aHost The hostname to ping
	 * @return A new instance of this class
	 */
	static public Reachability reachabilityWithHostname(String aHost) {
		Reachability reachObj = new Reachability();
		reachObj.mHostname = aHost;
		return reachObj;
	}
	
	/**
	 * Construction method to test for 3g/wifi network availability
	 */
	static public Reachability reachabilityWithNetwork() {
		Reachability reachObj = new Reachability();
		reachObj.mNetwork = true;
		return reachObj;
	}
	
	/**
	 * Returns true when the configured check passes. A hostname check takes precedence over the
	 * network flag, and an instance with neither returns false.
	 */
	public boolean isReachable() {
		
		boolean reachable = false;

		if (mHostname != null) {
			reachable = ping();	
		}
		else if (mNetwork == true) {
			reachable = isOnline();
		}
			
		return reachable;
	}
	
	
	
	/**
	 * Runs a single system ping and blocks until it exits. Only exit status 0 counts as reachable;
	 * an exec or interrupt failure returns false.
	 */
	private boolean ping() {
		
		boolean result = false;
		Runtime runtime = Runtime.getRuntime();
		try
		{
			Process  ipAddrProcess = runtime.exec("ping -c 1 " + mHostname);
			int exitValue = ipAddrProcess.waitFor();
			ipAddrProcess.destroy();
			if(exitValue==0) {
				result = true;
			}
		} 	
		catch (IOException e)          { e.printStackTrace(); } 
		catch (InterruptedException e) { e.printStackTrace(); } 

		return result;
	}
	
	/**
	 * No active network gives false, and a network that is still connecting already counts as
	 * online.
	 */
	public boolean isOnline() {
		ConnectivityManager conMgr = (ConnectivityManager) TiygaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMgr.getActiveNetworkInfo() == null) {
			return false;
		}
		else {
			return conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
		}
	}
	
}
