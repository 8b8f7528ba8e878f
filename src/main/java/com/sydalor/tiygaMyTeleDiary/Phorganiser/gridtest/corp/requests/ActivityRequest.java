/*
 * Fetches the activities of one day with a retr_acts SOAP call and hands the parsed
 * ActivityResponse to the observer. requestCompleted checks the HTTP status and SOAP validity,
 * then activitiesDataReceived parses the mGenSym payload as a second response. On success the
 * observer is notified and dropped, and the list is written to the audit log. Failures go to
 * retryRequestOrFailWithMsg with either the HTTP status or an error constant.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.responses.ActivityResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityRequest extends SoapRequestBase {

	private   Date    			mDate;
	
	public ActivityRequest(Date date, RequestStateObserver o)
	{
		super(o);
		mDate = date;
		
	}

	@Override
	public void requestCompleted(int requestId, int response, byte[] responseData) {
		if(response == 200) {
			// On HTTP 200 the observer is told REQUEST_COMPLETE with the HTTP status before the
			// body is parsed, so it can later get a second REQUEST_COMPLETE carrying RESPONSE_OK
			// and the ActivityResponse.
			notifyObserver(TiygaConstants.REQUEST_COMPLETE, response);
			ResponseBase resp = parseByteArrayResponse(responseData);
			if(isSoapResponseValid(resp)) {
				activitiesDataReceived(resp.mGenSym);
			} else {
				retryRequestOrFailWithMsg(response);
			}
		} else {
			retryRequestOrFailWithMsg(response);
		}
	}
	
	public String getRequestBody () 
	{
		String body = new String(
				"    <n1:retr_acts xmlns:n1=\"http://www.onlinediary.example/OnlineWS\" "
				+ "       env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "      <userid xsi:type=\"xsd:int\">"+Settings.getInstance().sessionId()+"</userid>"
				+ "      <date xsi:type=\"xsd:string\">"+getDateString()+"</date>"
				+ "    </n1:retr_acts>");
		return body;
	}

	/**
	 * Builds the day-month-year string sent in the date element, read through Calendar in the
	 * default time zone; day and month are padded to two digits and the year to four.
	 */
	private String getDateString() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(mDate);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1; // months are zero-indexed
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return String.format("%02d-%02d-%04d", day, month, year);
	}
	
	@Override
	public int start() {
		return super.start();
	}
	
	private void activitiesDataReceived(String data) {
		// ERROR_NULL_DATA means the SOAP payload was empty and ERROR_NULL_RESPONSE means it did not
		// parse to an ActivityResponse. Both take the place of an HTTP status in the retry path.
		if(data == null) {
			retryRequestOrFailWithMsg(TiygaConstants.ERROR_NULL_DATA);
		} else {
			ResponseBase resp = parseStringResponse(data);
			if((resp == null) || (! (resp instanceof ActivityResponse)))
			{
				retryRequestOrFailWithMsg(TiygaConstants.ERROR_NULL_RESPONSE);
			} else {
				ActivityResponse actResp = (ActivityResponse) resp;
				notifyObserver(TiygaConstants.REQUEST_COMPLETE, TiygaConstants.RESPONSE_OK, actResp);
				// The observer is cleared after its one successful notification, so this request
				// keeps no reference to it.
				mObserver = null;
				logResponse(actResp);
			}
		}
		
	}
	
	private void logResponse(ActivityResponse responses) {
		ArrayList<ActivityData> activities = responses.getActivities();
		// The header uses the deprecated Date getters, where getMonth is zero-based and so gets 1
		// added; it shows day/month and the item count.
		String logMsg = "Received activities for date: "+mDate.getDate()+"/"+(1+mDate.getMonth())+" \t"+activities.size()+" items\n";
		int size = activities.size();
		for(int i=0; i<size; ++i) {
			ActivityData act = activities.get(i);
			logMsg = logMsg + "\tId: "+act.getId()+" \tCategory: "+act.getCatId()+" \tTime: "+act.getStartTimeString()+" - "+act.getEndTimeString(); 
			// Any activity whose start date equals its end date gets a marker on its log line.
			if(act.getStartDate().equals(act.getEndDate())) {
				logMsg = logMsg + " \t START/END DATES ARE SAME!!!";
			}
			logMsg = logMsg + "\n";
		}
		AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp(logMsg);
	}

}
