/*
 * Sends a remove_act SOAP call carrying the session id and one activity id. It reports success
 * only when the server answers HTTP 200 with a valid SOAP response whose mGenSym is "1", ignoring
 * case.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;

public class ActivityRemoveRequest extends SoapRequestBase {

	private String mActId;
	
	public ActivityRemoveRequest(String id, RequestStateObserver r) {
		super(r);
		mActId = id;
	}

	@Override
	public void requestCompleted(int requestId, int response, byte[] responseData) {
		if(response == 200) {
			ResponseBase resp = parseByteArrayResponse(responseData);
			if(isSoapResponseValid(resp)) {
				if(resp.mGenSym.equalsIgnoreCase("1")) {
					// On success the observer gets the activity id as data; every other outcome,
					// including a non-200 status, goes to retryRequestOrFailWithMsg with the HTTP
					// status.
					notifyObserver(TiygaConstants.REQUEST_COMPLETE, response, mActId);
				} else {
					retryRequestOrFailWithMsg(response);
				}
			} else {
				retryRequestOrFailWithMsg(response);
			}
		} else {
			retryRequestOrFailWithMsg(response);
		}
	}
	
	public String getRequestBody () 
	{
		// Returns only the remove_act element, filled with the session id from Settings and the
		// activity id; no SOAP envelope is added in this method.
		String body = new String(
				"    <n1:remove_act xmlns:n1=\"http://www.onlinediary.example/OnlineWS\" "
				+ "       env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "      <sessid xsi:type=\"xsd:int\">"+Settings.getInstance().sessionId()+"</sessid>"
				+ "      <guid xsi:type=\"xsd:string\">"+mActId+"</guid>"
				+ "    </n1:remove_act>");
		return body;
	}
}
