package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener;

/**
 * In the shown requests, REQUEST_COMPLETE marks completion and RESPONSE_OK means success, since
 * HTTP 200 is reported as RESPONSE_OK.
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
