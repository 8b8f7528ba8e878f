package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.requests;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.TiygaReachability;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.xml.TiygaXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpStatus;

/**
 * Base for SOAP calls: wraps the subclass body in an envelope, posts it, and retries or re-logs in
 * on failure. Subclasses handle the reply in requestCompleted.
 */
public abstract class SoapRequestBase implements WebEngine.WebRequestListener {

	protected RequestStateObserver mObserver = null;
	
	/**
	 * Counts sends, not failures: it is incremented in start and reset to 0 only when a request
	 * finally fails.
	 */
	protected int mTries = 0;
	protected int mMaxRetries = 2;
	protected String mErrorDescription = "";
	
	protected int mRequestId = -1;
	
	protected SoapRequestBase(RequestStateObserver aObserver) {
		mObserver = aObserver;
	}
	
	public int retriesCount() {
		return mTries;
	}
	
	abstract public String getRequestBody();
	
	public String errorDescription() {
		return mErrorDescription;
	}
	
	protected void setErrorDescription(String aError) {
		mErrorDescription = aError;
	}
	
    protected String getSoapHeader() {
        return new String(
        	"<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
        	"<env:Envelope xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
  		    "    xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
   		    "    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
   		    "  <env:Body>");
    }
    
    protected String getSoapFooter() {
        return new String("</env:Body></env:Envelope>");
    }
	
	/**
	 * Maps HTTP 200 to 0 and always passes a null tag.
	 */
	protected void notifyRequestListener(int aRequestState, int aStatusCode) {

		if(aStatusCode == HttpStatus.SC_OK) {
			aStatusCode = TiygaConstantsBase.RESPONSE_OK;
		}
		
		if(mObserver != null) {
			mObserver.requestStateChanged(aRequestState, aStatusCode, null);
		}
	}
	
	/**
	 * Bulds a SOAP xml document of a request, making a server POST request
	 * @return the RequestID which will eventually be passed to the callback
	 */
	public int start() {

		// mTries is incremented before each send. With mMaxRetries 2, a request is sent twice,
		// then once more after a successful re-login: three sends at most. A LoginRequest is sent
		// twice.
		String body = getSoapHeader() + getRequestBody() + getSoapFooter();

		HashMap <String, String> headers = getHeaders(body);	
		 
		mTries++;
		mRequestId = WebEngine.getInstance().MakeRequest("https://www.diaryservice.example/cgi-bin/ws/service.cgi", WebEngine.POST, headers, "text/xml", body, this);

		return mRequestId;
	}
	
	/**
	 * A helper function which continually re-tries a server request until
	 * the retries value exceeds the maximum
	 *
	 *
	 * @aErrrorCode THe status to post back to our observer when the retries are exceeded
	 * @return true if retrying, false otherwise
	 */
	protected boolean retryRequestOrFailWithMsg(int aErrorCode) {
		
		boolean retrying = false;
		
		AuditLogger.getInstance().writeToLogFileWithTimeStamp("ERROR: retryRequestOrFailWithMsg err  " + aErrorCode + " attempt " + mTries + "/" + mMaxRetries);
		// Retries immediately with no delay; the result arrives through requestCompleted again.
		if(mTries < mMaxRetries) {
			retrying = true;
			start();
		}
		else {

			// Blocking reachability checks run here, on whichever thread delivered the failure.
			TiygaReachability reach = TiygaReachability.getInstance();
			int connectivity = reach.getNetworkConnectionError();
			
			boolean isLoginRequest = (this instanceof LoginRequest);
			
			/* If we found no connectivity problems, then try once more at the end of our retries
			   allowing the credentials to be refreshed */
			if (connectivity == TiygaReachability.ERROR_STATE_NONE && mTries == mMaxRetries && (isLoginRequest == false)) {
				AuditLogger.getInstance().writeToLogFileWithTimeStamp("ERROR: retryRequestOrFailWithMsg used up all retries, connectivity is " + connectivity + " attempting to login again");
				attemptRelogin();
			}
			else
			{
				mTries = 0;
				// Any connectivity problem replaces the server's error with
				// ERROR_NO_NETWORK_CONNECTIVITY.
				aErrorCode = connectivity != TiygaReachability.ERROR_STATE_NONE ? TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY : aErrorCode;
				AuditLogger.getInstance().writeToLogFileWithTimeStamp("ERROR: retryRequestOrFailWithMsg used up all retries, connectivity is " + connectivity + " aErrror is " + aErrorCode + " so failing request WITHOUT re-login " + (isLoginRequest ? "as this WAS a login request " : ""));
				// The request itself is passed as the tag so the observer can cast it back for
				// request-specific data.
				mObserver.requestStateChanged(TiygaConstantsBase.REQUEST_COMPLETE, aErrorCode, this);
			}
		}
		
		return retrying;
	}
	
	HashMap <String, String> getHeaders(String body)
	{
		HashMap <String, String> headers = new HashMap<String, String>();
		// This is the only header sent.
		headers.put("Content-Type", "text/xml; charset=utf-8");
		
		return headers;
	}
	
	protected ResponseBase parseInputStream(InputStream aData) {
		
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		ResponseBase response = null;

		// Don't resolve external entities in server responses
		try {
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Feature not supported by this parser
		}

		try {
			saxParser = saxParserFactory.newSAXParser();
			TiygaXmlHandler tiygaXmlHandler = new TiygaXmlHandler();
			saxParser.parse(aData, tiygaXmlHandler);

			response = tiygaXmlHandler.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	protected ResponseBase parseInputData(byte[] aData) {
		
		ResponseBase response = null;
		
		 ByteArrayInputStream bais;
		 try {
			bais = new ByteArrayInputStream(aData);
			response = parseInputStream(bais);
			bais.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		 
		 return response;
	}
	
	/**
	 * The string is encoded with the platform default charset before parsing.
	 */
	protected ResponseBase parseStringResponse(String aStream) {
		 ByteArrayInputStream bais = new ByteArrayInputStream(aStream.getBytes());
		 return parseInputStream(bais);
	}
	
	protected ResponseBase parseByteArrayResponse(byte[] inputByteData) {
		 ByteArrayInputStream bais = new ByteArrayInputStream(inputByteData);
		 return parseInputStream(bais);
	}
	
	protected void notifyObserver(int aRequestState, int aStatusCode) {
		notifyObserver(aRequestState, aStatusCode, null);
	}
	
	protected void notifyObserver(int aRequestState, int aStatusCode, Object aTag) {

		if(aStatusCode == HttpStatus.SC_OK) {
			aStatusCode = TiygaConstantsBase.RESPONSE_OK;
		}
		
		if(mObserver != null) {
			mObserver.requestStateChanged(aRequestState, aStatusCode, aTag);
		}
	}
	
	/**
	 * This is a consistent test that all SOAP ops have to do - treated
	 * earlier in the post parse stage as an error.
	 */
	protected boolean isSoapResponseValid(ResponseBase aResponse) {
		
		boolean valid = false;
		
		if(aResponse != null && aResponse.mGenSym != null && aResponse.mGenSym.length() > 0) {
			valid = true;
		}
		
		if (!valid){
			 String errorMessage = "";

			 if (aResponse == null){
				 errorMessage = "null response object received ";
			 }
			 else if (aResponse.mGenSym == null){
				 errorMessage = "null mGenSym object ";
			 }
			 else if (aResponse.mGenSym.length() == 0){
				 errorMessage = "zero-length mGenSym object received.  Session expired?";
			 }
			 
			 if (errorMessage.length() > 0){
				 AuditLogger.getInstance().writeToLogFileWithTimeStamp("isSoapResponseValid says not valid - " + errorMessage);
			 }
		}
		
		return valid;
	}
	
	/**
	 * & is replaced first so that entities added by later steps are not escaped twice: "<" becomes
	 * "&lt;", not "&amp;lt;". aString must not be null.
	 */
	protected String xmlEncode(String aString) {

		String result = aString.replaceAll("&", "&amp;");
		result = result.replaceAll("<", "&lt;");
		result = result.replaceAll(">", "&gt;");
		result = result.replaceAll("'", "&apos;");
		result = result.replaceAll("\"", "&quot;");

		return result;
	}
	
	/**
	 * Forces the text to be 7 bit ascii; returns an empty string for null.
	 */
	protected String enforceAscii(String aText) {
		
		String asciiTxt = "";
		
		if(aText != null) {
			try {
				// Characters outside ASCII become '?', so "café" becomes "caf?".
				byte[] txtAsciiBytes = aText.getBytes("ASCII");
				asciiTxt = new String(txtAsciiBytes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return asciiTxt;
	}
	
	/**
	 * Re-logs in with the stored credentials; the result comes back through mReloginObserver.
	 */
	protected void attemptRelogin() {
		
		LoginRequest retryRequest = new LoginRequest(mReloginObserver);
		retryRequest.start();
	}
	
	/**
	 * Observer of the re-login attempt: when the login succeeds this request is
	 * started once more, otherwise this request is completed with the login's
	 * failure code.
	 */
	protected RequestStateObserver mReloginObserver = new RequestStateObserver() {
		
		  public void requestStateChanged(int aRequestState,
                  int aStatusCode, Object aTag) {

			  // Only REQUEST_COMPLETE matters here; the LOGIN_RESP_RX sent on HTTP 200 is ignored.
			  if(aRequestState == TiygaConstantsBase.REQUEST_COMPLETE) {
				  if(aStatusCode == TiygaConstantsBase.RESPONSE_OK) {

					  AuditLogger.getInstance().writeToLogFileWithTimeStamp("Re-login succeded so trying request one last time");

					  /* Restart this request one last time */
					  start();
				  }
				  else {
					   AuditLogger.getInstance().writeToLogFileWithTimeStamp("Re-login FAILED with " + aStatusCode + " so failing request " + mRequestId + " with " + aStatusCode);
					   // The login's own status is passed on, e.g. ERROR_BAD_CREDENTIALS for an empty
					   // session id, rather than this request's HTTP status.
					   requestCompleted(mRequestId, aStatusCode, new byte[0]);	// So that the subclass handles the failure

				  }
			  }
		  }
	}; 
	
};
