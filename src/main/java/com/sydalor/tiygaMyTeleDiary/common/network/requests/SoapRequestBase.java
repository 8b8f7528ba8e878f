package com.sydalor.tiygaMyTeleDiary.common.network.requests;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;
import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.common.network.TiygaReachability;
import com.sydalor.tiygaMyTeleDiary.common.network.WebEngine;
import com.sydalor.tiygaMyTeleDiary.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.xml.TiygaXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Base class to handle data URL request to the web service.  Provides functionality
 * for crafting the SOAP envelope, retrying a failing request up to a certain
 * number of times, using the SAX parser to extract data from the XML.  
 *
 * Note: the gen_sym/mSessionId is extracted in the xml handler.
 *
 */
public abstract class SoapRequestBase implements WebEngine.WebRequestListener {
	
	//members
	protected RequestStateObserver mObserver = null;
	protected int mTries = 0;
	protected int mMaxRetries = 2;
	protected String mErrorDescription = "";
	protected int mRequestId = -1;
	
	protected SoapRequestBase(RequestStateObserver observer) {
		mObserver = observer;
	}
	
	//member accessors
	public int retriesCount() { return mTries; }	
	public String errorDescription() { return mErrorDescription; }
	protected void setErrorDescription(String value) { mErrorDescription = value; }
	
	//abstract methods
	/** every request must craft the request body */
	public abstract String getRequestBody();
	
	//protected methods
	
	/**
	 * Returns the static portion of all SOAP envelopes sent to the
	 * web server.  This string shall be used as a prefix to the request object.
	 * @return static soap envelope prefix
	 */
	protected String getSoapHeader() {
		String header = new String("<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
	            "<env:Envelope xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
	            "    xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
	            "    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
	            "  <env:Body>");
		return header;
	}
	
	/**
	 * Returns the static portion of all SOAP envelopes sent to the
	 * web server.  This string shall be used as a suffix to the request object.
	 * @return static soap envelope suffix
	 */
	protected String getSoapFooter() {
		return (new String("</env:Body></env:Envelope>"));
	}
	
	/**
	 * notifies the request listener of the request status change
	 * @param event the event that has occurred
	 * @param reason the event specific reason
	 */
	protected void notifyRequestListener(int event, int reason) {
		//translate web codes into nativ local codes
		if(reason == 200)
			reason = TiygaConstantsBase.RESPONSE_OK;
		
		if(mObserver != null) {
			mObserver.requestStateChanged(event, reason, null);
		}
	}
	
	/**
	 * Builds up the soap request and sends out the request
	 * @return the int id to identify the request.
	 */
	public int start() {
		//Build up the request
		String finalRequest = getSoapHeader() + getRequestBody() + getSoapFooter();
		//craft headers
		HashMap<String, String> hdr = getHeaders(finalRequest);
		//count this attempt
		mTries++;
		//actually send out the request
		mRequestId = WebEngine.getInstance().MakeRequest("https://www.diary-service.example/cgi-bin/ws/service.cgi", WebEngine.POST, 
				hdr, "text/xml", finalRequest, this);
		return mRequestId;
	}
	
	/**
	 *  if the number of retries have not been exhausted, retry the request
	 * @return true if we are retrying the request - false if retries have been used up
	 */
	protected boolean retryRequestOrFailWithMsg(int resCode) {
		boolean ret = false;
		//log it
		AuditLogger.getInstance().writeToLogFileWithTimeStamp("ERROR: retryRequestOrFailWithMsg err  " + 
				resCode + " attempt " + mTries + "/" + mMaxRetries);
		
		//are we ok?
		if(mTries < mMaxRetries) { //it's ok to retry
			//retry the request in case we hit another temporary glitch
			ret = true;
			start();
		} else { //we've exhausted our retries - log it
			//check to see if we lost connectivity
			int readErr = TiygaReachability.getInstance().getNetworkConnectionError();
			boolean failedOnLoginRequest = this instanceof LoginRequest;
			
			//if we have network connectivity AND this is not a login request then 
			// we need to perform an automatic re-login before attempting to launch the request again
			if(readErr == TiygaReachability.ERROR_STATE_NONE && mTries == mMaxRetries && !failedOnLoginRequest) {
				//log that we are retrying
				AuditLogger.getInstance().writeToLogFileWithTimeStamp(
						"ERROR: retryRequestOrFailWithMsg used up all retries, connectivity is " + 
						readErr + " attempting to login again");
				//perform a re-login
				attemptRelogin();
			} else { //otherwise (no connectivity, a login request, or the re-login attempt was already used)
				//		fail the request
				//reset the retries count
				mTries = 0;
				int reason = readErr == TiygaReachability.ERROR_STATE_NONE ? resCode : TiygaConstantsBase.ERROR_NO_NETWORK_CONNECTIVITY;
				//log it
				AuditLogger.getInstance().writeToLogFileWithTimeStamp(
						"ERROR: retryRequestOrFailWithMsg used up all retries, connectivity is " + 
						readErr + " aErrror is " + reason + " so failing request WITHOUT re-login " + 
						(failedOnLoginRequest ? "as this WAS a login request " : ""));
				//update status
				mObserver.requestStateChanged(TiygaConstantsBase.REQUEST_COMPLETE, reason, this);
			}
		}
		return ret;
	}
	
	/** builds up the heares for the post
	 * 
	 * @param body post body (not used)
	 * @return the hashmap of headers 
	 */
	HashMap<String, String> getHeaders(String body) {
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Content-Type", "text/xml; charset=utf-8");
		return headerMap;
	}
	
	/**
	 * parses the inputstream and returns a responsebase object containing the 
	 * genSym
	 * @param iStream the inputstream to parse
	 * @return the response object for further processing
	 */
	protected ResponseBase parseInputStream(InputStream iStream) {		
		 SAXParserFactory factory = SAXParserFactory.newInstance();
		    try {
		      //do not resolve external entities
		      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    }
		    catch (Exception e) {
		      //parser does not support these features - keep its defaults
		    }
		    try {
		      SAXParser parser = factory.newSAXParser();
		      TiygaXmlHandler handler = new TiygaXmlHandler();
		      parser.parse(iStream, handler);
		      return handler.getResponse();
		    }   
		    catch (Exception e) {
		      e.printStackTrace();
		    }
		    return null;
	}
	
	/**
	 * Parses the xml in the input data and returns the initialized response object 
	 * @param input
	 * @return the response object, or null on failure
	 */
	protected ResponseBase parseInputData(byte[] input) {
		ResponseBase resObj = null;
		//parse the input data
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(input);
			resObj = parseInputStream(bis);
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}			
		return resObj;
	}
	
	/** Parses the input string (already converted to UTF8) and returns the
	 * parsingresponse object
	 * @param inputString
	 * @return the response object
	 */
	protected ResponseBase parseStringResponse(String inputString) {
		ByteArrayInputStream stream = new ByteArrayInputStream(inputString.getBytes());
		return parseInputStream(stream);
	}
	
	/** Parses the input byte array and returns the
	 * parsingresponse object
	 * @param inputData
	 * @return the response object
	 */
	protected ResponseBase parseByteArrayResponse(byte[] inputData) {
		ByteArrayInputStream stream = new ByteArrayInputStream(inputData);
		return parseInputStream(stream);
	}
	
	/**
	 * Notifies the observer in case there is one without any additional data
	 * @param event
	 * @param reasonCode
	 */
	protected void notifyObserver(int event, int reasonCode) {
		notifyObserver(event, reasonCode, null);
	}
	
	/**
	 * Notifies the observer in case there is one with additional data
	 * @param event
	 * @param reasonCode
	 * @param obj
	 */
	protected void notifyObserver(int event, int reasonCode, Object obj) {
		//check to see if we are to notify SUCCESS
		if(reasonCode == 200)
			reasonCode = TiygaConstantsBase.RESPONSE_OK;
		
		//update status
		if(mObserver != null)
			mObserver.requestStateChanged(event, reasonCode, obj);
	}
	
	/**
	 * Evaluates to see if the parsed response has a valid GenSym/SessionId associated with it.
	 * @param response the response object to evaluate
	 * @return true if the response is valid.  False if there is no genSym found 
	 *   or the parsing has returned a null response.
	 */
	protected boolean isSoapResponseValid(ResponseBase response) {
		boolean v = response != null && (response.mGenSym != null && response.mGenSym.length() > 0);
		//log if invalud response
		if(!v) {
			String desc = "";
			if(response == null)
				desc = "null response object received ";
			else if(response.mGenSym == null)
				desc = "null mGenSym object ";
			else if(response.mGenSym.length() == 0)
				desc = "zero-length mGenSym object received.  Session expired?";
			if(desc.length() > 0) {
				AuditLogger.getInstance().writeToLogFileWithTimeStamp("isSoapResponseValid says not valid - " + desc);
			}
		}
		return v;
	}
	
	
	/**
	 * Escapes the characters in the string which would need to be escaped for XML
	 * @param input the string to encode
	 * @return the string with escaped chars if any
	 */
	protected String xmlEncode(String input) {
		String output = input.replaceAll("&", "&amp;");
		output = output.replaceAll("<", "&lt;");
		output = output.replaceAll(">", "&gt;");
		output = output.replaceAll("'", "&apos;");
		output = output.replaceAll("\"", "&quot;");
		return output;		
	}
	
	protected String enforceAscii(String input) {
		String output = "";
		if(input != null) {
			try {
				output = new String(input.getBytes("ASCII"));			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return output;
	}
	
	/**
	 * Creates and starts a new login request which shall automatically
	 * refresh the session for the next request which failed.
	 */
	protected void attemptRelogin() {
		LoginRequest request = new LoginRequest(mReloginObserver);
		//start it to fire off the event which will get passed to mReloginObserver in which
		//  we'll execute the failed request that's had enough retries
		request.start();
	}
	
	/** 
	 * request listener for re-login as a means to detect when the request completes
	 * so we can try again.  If this is successfull, the original request will be submitted for a 2nd and
	 * final time.  If it fails, the request will be failed as well. 
	 */
	protected RequestStateObserver mReloginObserver = new RequestStateObserver() {
		
		@Override
		public void requestStateChanged(int event, int reason, Object aObj) {
			//check to see if we've been called when the request has completed
			if(event == TiygaConstantsBase.REQUEST_COMPLETE) {
				//check whether the re-login succeeded
				if(reason == TiygaConstantsBase.RESPONSE_OK) {//re-login success
					AuditLogger.getInstance().writeToLogFileWithTimeStamp("Re-login succeded so trying request one last time");
					//re-submit the failed request
					SoapRequestBase.this.start();
				} else {//re-login failed
					AuditLogger.getInstance().writeToLogFileWithTimeStamp("Re-login FAILED with " + reason + " so failing request " + 
							mRequestId + " with " + reason);
					//fail the original request
					SoapRequestBase.this.requestCompleted(mRequestId, reason, new byte[0]);
				}
			}
		}
	};
}
