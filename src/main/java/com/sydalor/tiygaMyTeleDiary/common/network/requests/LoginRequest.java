package com.sydalor.tiygaMyTeleDiary.common.network.requests;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;
import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.common.responses.ResponseBase;

/**
 * Performs a login request (given an e-mail and password) to the web service
 * and parses the reponse.  In case of success it provides access to the 
 * session id parameter.
 */
public class LoginRequest extends SoapRequestBase {
	
	//members
	private String mEmail = null;
	private String mPwd = null;
	private String mSessionId = null;
	
	/** Constructor that calls the parent and sets up the email and password */
	public LoginRequest(RequestStateObserver observer) {
		super(observer);
		mEmail = Settings.getInstance().email();
		mPwd = Settings.getInstance().password();
	}
	
	/**
	 * Convenience constructor to allow overriding the email/password
	 * @param email
	 * @param pwd
	 * @param observer
	 */
	public LoginRequest(String email, String pwd, RequestStateObserver observer) {
		super(observer);
		//set credentials
		mEmail = email;
		mPwd = pwd;
	}

	/**
	 * Handle the login response, and either extract the sessionId or
	 * notify the observer with an error.  
	 */
	@Override
	public void requestCompleted(int requestId, int resCode, byte[] responseBody) {
		if(resCode == 200) { //connect success
			//success - notify observer
			notifyObserver(TiygaConstantsBase.LOGIN_RESP_RX, resCode);
			//get the response object by parsing the input data
			ResponseBase resObj = parseByteArrayResponse(responseBody);
			//are we ok?
			if(resObj == null || resObj.mGenSym == null) {
				//notify the error
				retryRequestOrFailWithMsg(resCode);
			} else {
				//we have the response
				int length = resObj.mGenSym.length();
				if(length > 0) { //we have a sessionid
					//get session id
					mSessionId = resObj.mGenSym;
					//handle login data now...
					handleLoginData();
					//notify sucess
					notifyObserver(TiygaConstantsBase.REQUEST_COMPLETE, TiygaConstantsBase.RESPONSE_OK);
				} else { //empty session
					notifyObserver(TiygaConstantsBase.REQUEST_COMPLETE, TiygaConstantsBase.ERROR_BAD_CREDENTIALS);
				}
			}
		} else { //We have an error
			//retry if possible - else notify obeserver
			retryRequestOrFailWithMsg(resCode);
		}
	}
	
	/**
	 * Convenience method to handle the data found after a succesfull login
	 */
	private void handleLoginData() {
		//Add pwd and email to the runtime object
		Settings.getInstance().setCredentials(mEmail, mPwd);
		//add the response data to the runtime user object
		Settings.getInstance().setSessionId(mSessionId);
	}
	
	/** Accessor for the sessionId */
	public String sessionId() { return mSessionId; }
	
	/**
	 * Crafts the request body using the email and password 
	 */
	@Override
	public String getRequestBody() {
		//escape the credentials so special characters cannot break the XML
		String str = new String("    <n1:login xmlns:n1=\"http://www.diary-service.example/OnlineWS\"" +
			 	"        env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
			 	"      <email xsi:type=\"xsd:string\">" + (mEmail != null ? xmlEncode(mEmail) : mEmail) + "</email>" +
			 	"      <pass xsi:type=\"xsd:string\">" + (mPwd != null ? xmlEncode(mPwd) : mPwd) + "</pass>" +
			 	"    </n1:login>");
		return str;
	}

}
