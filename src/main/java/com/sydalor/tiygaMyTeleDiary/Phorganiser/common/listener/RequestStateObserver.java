package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener;

/**
 * In the shown requests, state 10 marks completion and a status of 0 means success, since HTTP 200
 * is reported as 0.
 */
public interface RequestStateObserver {
	/**
	 * Should be notified with:
	 * aRequest the actual request (like a LoginRequest) which is useful to cast
	 *  back and get extra, site specific data out
	 * aRequestState the request's state
	 * aStatusCode the HTTP status code, or < 0 to indicate their own error codes 
	 *
	 */
	public void requestStateChanged(int aRequestState, int aStatusCode, Object aRequest);

};
