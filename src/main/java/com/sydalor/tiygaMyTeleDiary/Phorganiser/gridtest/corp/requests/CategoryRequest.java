/*
 * Fetches the category list with a retr_cats SOAP call, parses the mGenSym payload into a
 * CategoryResponse and passes it to the observer with RESPONSE_OK. After that success the observer
 * is dropped, the audit log is written, and uploadLogFileIfReady is asked to upload the log file,
 * reporting back through mAuditLogUploadListener. Failures go to retryRequestOrFailWithMsg with
 * the HTTP status or an error constant.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.responses.CategoryResponse;

import uk.co.obvetia.RavLog;

public class CategoryRequest extends SoapRequestBase {
	
	/**
	 * Listener for the log-file upload: it logs the response body when it is non-empty and always
	 * logs the status. It catches any exception, so a failure here does not propagate out of the
	 * callback.
	 */
	WebEngine.WebRequestListener mAuditLogUploadListener = new WebEngine.WebRequestListener() {
		
		@Override
		public void requestCompleted(int requestId, int response, byte[] responseData) {
		try{
			if(responseData != null) {
				if(responseData.length > 0) {
					// new String(byte[]) decodes the bytes with the platform default charset.
					String strResp = new String(responseData);
					RavLog.logD("", strResp);
				}
			}

			AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("Finished log-file upload ("+response+")");
		} catch (Exception e) {
			e.printStackTrace();
		}

		}
	};

	public CategoryRequest(RequestStateObserver observer) {
		super(observer);
	}

	@Override
	public void requestCompleted(int requestId, int response, byte[] responseData) {
		if(response == 200) {
			ResponseBase resp = parseByteArrayResponse(responseData);
			if(isSoapResponseValid(resp)) {
				categoryDataReceived(resp.mGenSym);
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
				"    <n1:retr_cats xmlns:n1=\"http://www.onlinediary.example/OnlineWS\" "
				+ "       env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "      <userid xsi:type=\"xsd:int\">"+Settings.getInstance().sessionId()+"</userid>"
				+ "    </n1:retr_cats>");
		return body;
	}

	@Override
	public int start() {
		return super.start();
	}

	private void categoryDataReceived(String data) {
		// ERROR_NULL_DATA means an empty payload and ERROR_NULL_RESPONSE means it was not a
		// CategoryResponse.
		if(data == null) {
			retryRequestOrFailWithMsg(TiygaConstants.ERROR_NULL_DATA);
		} else {
			ResponseBase resp = parseStringResponse(data);
			if((resp == null) || (! (resp instanceof CategoryResponse)))
			{
				retryRequestOrFailWithMsg(TiygaConstants.ERROR_NULL_RESPONSE);
			} else {
				notifyObserver(TiygaConstants.REQUEST_COMPLETE, TiygaConstants.RESPONSE_OK, resp);
				// The observer is cleared before the log upload starts, and the upload result
				// reaches only mAuditLogUploadListener, never the observer.
				mObserver = null;
				AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("Received categories");
				AuditLogger.getInstance().uploadLogFileIfReady(mAuditLogUploadListener);
			}
		}
	}
}
