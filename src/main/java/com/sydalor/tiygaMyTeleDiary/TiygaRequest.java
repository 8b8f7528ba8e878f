package com.sydalor.tiygaMyTeleDiary;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.common.network.WebEngine;
import com.sydalor.tiygaMyTeleDiary.common.network.requests.LoginRequest;
import com.sydalor.tiygaMyTeleDiary.requests.CategoryRequest;
import com.sydalor.tiygaMyTeleDiary.requests.FeedbackUploadRequest;

import uk.co.obvetia.RavLog;

/**
 * Runs login and then the category fetch, reporting progress to one observer through
 * notifyObserver.
 */
public class TiygaRequest {

	private static final String TAG = "TiygaRequest";
	RequestStateObserver mStateObserver = null;
	
	private String mEmail = null;
	private String mPassword = null;
	
	private LoginRequest mSliderLoginReq = null;
	
	RequestStateObserver mSliderLoginObserver = new RequestStateObserver() {
		
		@Override
		public void requestStateChanged(int requestType, int resultCode,
				Object data) {
			
			// The login request has completed
			if(requestType == TiygaConstants.REQUEST_COMPLETE){
				// On success, reports LOGIN_SUCCEEDED and chains the category request; on failure,
				// reports LOGIN_RESP_RX with the login result code.
				if(resultCode == TiygaConstants.RESPONSE_OK){
					RavLog.logD(TAG, "SliderLogin completed " + requestType + " " + resultCode);
					notifyObserver(TiygaConstants.LOGIN_SUCCEEDED, TiygaConstants.RESPONSE_OK);
					requestCategories();
				}
				else {
					notifyObserver(TiygaConstants.LOGIN_RESP_RX, resultCode);
				}
			}
		}
	};
	
	// used to be aware of when the audit log is no more being uploaded (for callback)
	WebEngine.WebRequestListener mAuditLogUploadListener = new WebEngine.WebRequestListener() {
		
		@Override
		public void requestCompleted(int requestId, int statusCode, byte[] data) {
			AuditLogger.getInstance().writeSliderEventToLogFileWithTimeStamp("Finished user feedback upload (" + statusCode + ")");
		}
	};
	
	public void startLogin( final String email, final String password,  final RequestStateObserver stateObserver ){
		
		mStateObserver = stateObserver;
		// LOGIN_STARTED goes to the new observer before the request starts.
		notifyObserver(TiygaConstants.LOGIN_STARTED, TiygaConstants.RESPONSE_OK);
		
		//sanitise
		String emailToUse = email == null ? "" : email;
		String pwdToUse = password == null ? "" : password;
		
		//append the slider_ prefix to the email address
		emailToUse = verifyEmail(emailToUse);
		
		mEmail = emailToUse;
		mPassword = pwdToUse;
		
		mSliderLoginReq = new LoginRequest(emailToUse, pwdToUse, mSliderLoginObserver);
		mSliderLoginReq.start();
	}
	
	private String verifyEmail(String email){
		
		//special case - address already carries a slider prefix, do not prepend
		if(email.startsWith(TiygaConstants.SLIDER_EMAIL_PREFIX) || email.startsWith(TiygaConstants.SLIDERS_EMAIL_PREFIX)){
			
		}
		else {
			email = TiygaConstants.SLIDER_EMAIL_PREFIX + email;
		}
		
		if(!email.contains("@")){
			email += TiygaConstants.TIYGA_EMAIL_DOMAIN;
		}
		
		 return email;
	}
	
	public void requestCategories(){
		
		// Category results reach mStateObserver directly, bypassing the 200-to-0 mapping in
		// notifyObserver.
		CategoryRequest req = new CategoryRequest(mStateObserver);
		req.start();
	}
	
	public void postFeedback(String start, String end, String catId, String note, String attachmentId, RequestStateObserver observer){
		
		// Reports to the observer passed in, not to mStateObserver.
		FeedbackUploadRequest req = new FeedbackUploadRequest( start, end, catId, note, attachmentId, observer);
		req.start();
	}
	
	private void notifyObserver(int requestMSG, int resultCode){
		
		// HTTP OK counts as success
		if(resultCode == 200){
			resultCode = TiygaConstants.RESPONSE_OK;
		}
		
		// With no observer set, the notification is dropped.
		if(mStateObserver != null){
			mStateObserver.requestStateChanged(requestMSG, resultCode, null);
		}
	}
}
