package com.sydalor.tiygaMyTeleDiary.requests;

import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.common.network.requests.SoapRequestBase;
import com.sydalor.tiygaMyTeleDiary.common.responses.ResponseBase;

import java.util.Calendar;
import java.util.Formatter;

/**
 * Formats data for upload to the server (making sure it's suitably encoded, so that 
 * it doesn't cause problems because of stray '+' characters, or apostrophes in text,
 * for example)
 */
public class FeedbackUploadRequest extends SoapRequestBase {
    
    String mStart = null;
    String mEnd = null;
    String mCatId = null;
    String mNote = null;
    String mAttachment = null;
    
    /**
     * Send the values to the class 
     */
    public FeedbackUploadRequest(String start, String end, 
            String catId, String note, String attachmentId, RequestStateObserver observer) {
        super(observer);
        mStart = start;
        mEnd = end;
        mCatId = catId;
        mNote = note;
        mAttachment = attachmentId;
    }
    
    /**
     * Format the current date so that it can be sent to server in dd-mm-yyyy format
     */
    String getDateString() {
        // The date is taken from the default time zone. Calendar months start at 0, so day 5 of
        // month index 2 formats as "05-03" followed by the four-digit year.
        Calendar c = Calendar.getInstance(); 
        int day = c.get(Calendar.DATE); 
        int month = c.get(Calendar.MONTH) + 1; //January is 0
        int year = c.get(Calendar.YEAR);

        Formatter formatter = new Formatter();
        String date = formatter.format("%02d-%02d-%04d", day, month, year).toString();
        formatter.close();

        return date;
    }
    
    @Override
    public void requestCompleted(int requestCode, int code, byte[] data) {    
        if (code == 200)
        {
            ResponseBase res = parseInputData(data);
            // An mGenSym of "0" is handled like an invalid SOAP response and goes to retry or
            // failure.
            if (isSoapResponseValid(res) && !res.mGenSym.equals("0"))
            {               
                mObserver.requestStateChanged(TiygaConstants.REQUEST_COMPLETE, TiygaConstants.RESPONSE_OK, null);
            }
            else
            {
                retryRequestOrFailWithMsg(code);
            }
        }
        else
        {
            // A non-200 code is passed straight to the observer with REQUEST_COMPLETE, with no
            // retry.
            mObserver.requestStateChanged(TiygaConstants.REQUEST_COMPLETE, code, null);    
        }       
    }
  
    @Override
    public String getRequestBody()
    {
        String attachment = "";
        // The attachment element is left out entirely when no attachment id was given.
        if (mAttachment != null) {
            attachment = "<attachment xsi:type=\"xsd:int\">" + mAttachment + "</attachment>";
        }
            
        // Make sure there are no special chars in the note
        String date = getDateString();
        // Only the note is forced to ASCII and XML-encoded. Start, end, category and attachment
        // are inserted exactly as given.
        String note = enforceAscii(mNote);
        note = xmlEncode(note);
        
        String str = new String("    <n1:add_activity " + 
                "xmlns:n1=\"http://www.diary-service.example/OnlineWS\"" +
                "        env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "      <sessid xsi:type=\"xsd:int\">" + Settings.getInstance().sessionId() + "</sessid>" +
                "      <startdate xsi:type=\"xsd:string\">" + date + "</startdate>" +
                "      <starttime xsi:type=\"xsd:int\">" + mStart + "</starttime>" +
                "      <endtime xsi:type=\"xsd:int\">" + mEnd + "</endtime>" +
                "      <sguid xsi:type=\"xsd:int\">" + mCatId + "</sguid>" +
                "      <note xsi:type=\"xsd:int\">" + note + "</note>" + attachment +
                "    </n1:add_activity>");
        
        // The full request body, including session id and note, is written to the audit log.
        AuditLogger.getInstance().writeToLogFileWithTimeStamp("Feedback upload => sending following to server:" + str);
        return str; 
    }

}
