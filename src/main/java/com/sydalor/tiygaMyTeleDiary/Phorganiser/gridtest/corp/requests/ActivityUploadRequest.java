/*
 * Uploads one new activity with an add_activity SOAP call. On success it stores the id the server
 * returns on the ActivityData before passing that same object to the observer. The constructor
 * writes a summary to the audit log, and getRequestBody logs the outgoing body to both the audit
 * log and logcat.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests;

import android.util.Log;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;

public class ActivityUploadRequest extends SoapRequestBase {
	private ActivityData mActivity;

	public ActivityUploadRequest(ActivityData activity, RequestStateObserver o) {
		super(o);
		mActivity = activity;
		// Logging runs in the constructor, so a line is written even if start() is never called.
		logRequestDetails();
	}
	
	private void logRequestDetails() {
		String msg = "Add activity\tSubcategory"+ mActivity.getCatId()+"\t"+mActivity.getStartTimeString()+"\t"+mActivity.getEndTimeString();
		if(mActivity.getNote() != null) {
			msg = msg+"\tnote attached";
		}
		AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp(msg);
	}
	
	public ActivityData getActivityData() {
		return mActivity;
	}

	@Override
	public void requestCompleted(int requestId, int response, byte[] responseData) {
		if(response == 200) {
			ResponseBase resp = parseByteArrayResponse(responseData);
			if(isSoapResponseValid(resp)) {
				// Any mGenSym other than "0" is taken as the new activity id; "0", an invalid SOAP
				// response or a non-200 status all go to retryRequestOrFailWithMsg.
				if(!resp.mGenSym.equalsIgnoreCase("0")) {
					mActivity.setId(resp.mGenSym);
					notifyObserver(TiygaConstants.REQUEST_COMPLETE, response, mActivity);
					AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("Finished activities upload");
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
	
	@Override
	public String getRequestBody () 
	{
		// enforceAscii runs before xmlEncode, so the escapes that xmlEncode adds are not passed
		// through enforceAscii afterwards.
		String note = xmlEncode(enforceAscii(mActivity.getNote()));
		String body = new String(
				"    <n1:add_activity xmlns:n1=\"http://www.onlinediary.example/OnlineWS\" "
				+ "       env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "      <sessid xsi:type=\"xsd:int\">"+Settings.getInstance().sessionId()+"</sessid>"
				+ "      <startdate xsi:type=\"xsd:string\">"+mActivity.getDateString()+"</startdate>"
				+ "      <starttime xsi:type=\"xsd:int\">"+mActivity.getStartTimeString()+"</starttime>"
				+ "      <endtime xsi:type=\"xsd:int\">"+mActivity.getSanitisedEndTimeString()+"</endtime>"
				+ "      <sguid xsi:type=\"xsd:int\">"+mActivity.getCatId()+"</sguid>"
				+ "      <note xsi:type=\"xsd:int\">"+note+"</note>"
				+ "    </n1:add_activity>");
		
		AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("Add activity => id "+mActivity.getCatId()+" \tdate "+mActivity.getDateString()+" \ttime "+mActivity.getStartTimeString()+" - "+mActivity.getSanitisedEndTimeString());
		AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("Add activity => sending following to server:"+body);
		
		Log.d("ActivityUploadRequest", "Uploading new activity");
		Log.d("ActivityUploadRequest", body);
		
		return body;
	}

}
