package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;

import org.apache.http.HttpStatus;

/**
 * This class will handle logging in and saving the credentials for future HTTP logins.
 */
public class LoginRequest extends SoapRequestBase {

	
	private String mEmail = null;
	private String mPwd = null;
	private String mSessionId = null;
	
	/**
	 * Uses the credentials already stored in Settings; this is how a re-login is built.
	 */
	public LoginRequest(RequestStateObserver aObserver) {
		super(aObserver);
		mEmail = Settings.getInstance().email();
		mPwd = Settings.getInstance().password();
	}
	
	public LoginRequest(String aEmail, String aPwd, RequestStateObserver aObserver) {
		super(aObserver);
		mEmail = aEmail;
		mPwd = aPwd;
	}

	public void requestCompleted(int aRequestId, int aStatus, byte[] aData) {

		// On HTTP 200, LOGIN_RESP_RX is reported before parsing. A non-empty session id is then
		// saved and REQUEST_COMPLETE is reported with RESPONSE_OK.
		if(aStatus == HttpStatus.SC_OK) {
			notifyObserver(TiygaConstantsBase.LOGIN_RESP_RX, aStatus);
			
			ResponseBase response = parseByteArrayResponse(aData);
			
			if(response != null && response.mGenSym != null) {
				
				if(response.mGenSym.length() > 0) {
					mSessionId = response.mGenSym;
					handleLoginData();
					notifyObserver(TiygaConstantsBase.REQUEST_COMPLETE, TiygaConstantsBase.RESPONSE_OK); 
				}
				else {
					// Empty session id: authentication failed
	                notifyObserver(TiygaConstantsBase.REQUEST_COMPLETE, TiygaConstantsBase.ERROR_BAD_CREDENTIALS); 
				}
			}
			else {
				// A reply that could not be parsed, or that has no session id at all, counts as a
				// failure and goes through the retry path.
				retryRequestOrFailWithMsg(aStatus);
			}
		}
		else {
			retryRequestOrFailWithMsg(aStatus);
		}
	}
	
	private void handleLoginData() {
		
		/* Save this data, and notify the listener */
		Settings.getInstance().setCredentials(mEmail, mPwd);
		Settings.getInstance().setSessionId(mSessionId);
	}
	
	public String sessionId() {
		return mSessionId;
	}

	/**
	 * Strips every "slider_" from the field itself rather than from a copy. start builds the body
	 * before any reply, so the stored credentials get the stripped email.
	 */
	@Override
	public String getRequestBody() {
		/* Remove the ugly slider_ prefix we give the emails */
		mEmail = mEmail.replace("slider_", "");
		 
		return new String(
				   "    <n1:login xmlns:n1=\"http://www.diaryservice.example/OnlineWS\"" +
				   "        env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
				   "      <email xsi:type=\"xsd:string\">" + xmlEncode(mEmail) + "</email>" +
				   "      <pass xsi:type=\"xsd:string\">" + (mPwd == null ? null : xmlEncode(mPwd)) + "</pass>" + 
				   "    </n1:login>");
	}
}
