package com.sydalor.tiygaMyTeleDiary.requests;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.common.network.WebEngine;
import com.sydalor.tiygaMyTeleDiary.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.data.Category;
import com.sydalor.tiygaMyTeleDiary.response.CategoryResponse;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Fetches the category list for the current session and stores it in Settings.
 */
public class CategoryRequest extends SoapRequestBase {
    private static final String TAG = "CategoryRequest";
    
    public CategoryRequest(RequestStateObserver observer) {
        super(observer);
    }
    
    @Override
    public void requestCompleted(int requestCode, int code, byte[] data) {
        // CATEGORY_RECEIVED is reported with the HTTP code on every completion. Only a 200 response
        // goes on to parsing or retry; any other code is reported with no retry.
        if (code == 200)
        {
            notifyRequestListener(TiygaConstants.CATEGORY_RECEIVED, code);
            ResponseBase res = parseInputData(data);
            if (isSoapResponseValid(res))
            {               
            	// mGenSym holds a second XML document, which is parsed again in
            	// categoryDataReceived.
            	categoryDataReceived(res.mGenSym);
            }
            else
            {
            	retryRequestOrFailWithMsg(code);
            }
        }
        else
        {
            notifyRequestListener(TiygaConstants.CATEGORY_RECEIVED, code); 
        }       
    }

    
    @Override
    public String getRequestBody()
    {
        // The userid element carries the session id from Settings.
        String str = new String("    <n1:retr_cats " + 
                "xmlns:n1=\"http://www.diary-service.example/OnlineWS\"" +
                "        env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "      <userid xsi:type=\"xsd:int\">" + Settings.getInstance().sessionId() + "</userid>" +
                "    </n1:retr_cats>");
        return str; 
    }


    @Override
    public int start()
    {
        // CATEGORY_REQUESTED is reported before the request is handed to the base class.
        notifyRequestListener(TiygaConstants.CATEGORY_REQUESTED, TiygaConstants.RESPONSE_OK);
        return super.start();
    }

	private void categoryDataReceived(String data) {
		// Check if we got no data
		if (data == null) {
			// A null payload is reported as REQUEST_COMPLETE with ERROR_BAD_SERVER_RESPONSE.
			notifyObserver(TiygaConstants.REQUEST_COMPLETE, TiygaConstants.ERROR_BAD_SERVER_RESPONSE);
			return;
		}
		
		// Parse the XML returned by the server
		ResponseBase resp = parseStringResponse(data);
		
		// If the response was valid, tell the app we're ready to go
		if ((resp != null) && (resp instanceof CategoryResponse)) {
			List<Category> categoryList = ((CategoryResponse)resp).getCategoryList();
			Settings.getInstance().setCategoryList(categoryList);
            // The log-file upload runs after the category list is stored; its result is only
            // written to the log.
            AuditLogger.getInstance().uploadLogFileIfReady(mAuditLogUploadListener);
			notifyObserver(TiygaConstants.REQUEST_COMPLETE, TiygaConstants.RESPONSE_OK);
			// The observer is released after success has been reported.
			mObserver = null;
		} else {
			// A payload that is not a category list is a bad server response, as no payload is.
			notifyObserver(TiygaConstants.REQUEST_COMPLETE, TiygaConstants.ERROR_BAD_SERVER_RESPONSE);
		}
	}
	
	// Logs when the log file upload has finished
	WebEngine.WebRequestListener mAuditLogUploadListener = new WebEngine.WebRequestListener() {
		@Override
		public void requestCompleted(int requestCode, int code, byte[] data) {
			AuditLogger.getInstance().writeToLogFileWithTimeStamp("Finished log-file upload (" + code + ")");
		}
	};

    @Override
    protected ResponseBase parseStringResponse(String data) {
        // getBytes() uses the platform default charset.
        ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
        return parseInputStream(is);
    }
}
