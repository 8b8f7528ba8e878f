/*
 * Sends one question answer to the server as an HTTP GET, with the question text, the yes or no
 * answer, the question id and the account carried in the query string. The request id that
 * WebEngine returns is kept, and the reply is handed back unchanged to the owning QuestionLogger.
 */
package com.sydalor.tiygaMyTeleDiary.requests;

import com.sydalor.tiygaMyTeleDiary.QuestionLogger;
import com.sydalor.tiygaMyTeleDiary.common.network.WebEngine;
import com.sydalor.tiygaMyTeleDiary.common.network.requests.SoapRequestBase;

import java.net.URLEncoder;

import uk.co.obvetia.RavLog;

public class QuestionUploadRequest extends SoapRequestBase {
    private static final String TAG = "QuestionLogger";
    private static final String EMAIL = "reports@mail.example";
    int mRequestId;    // Id returned by the WebEngine for this request
    String mQuestion;
    String mAccountString;
    String mQuestionGuid;
    boolean mAnswer;
    QuestionLogger mOwner;   // The logger to pass the result back to when the upload is done
    
    public QuestionUploadRequest(String accountString, String question, String qGuid, boolean answer, QuestionLogger owner) {
        // No observer goes to the base class; results reach only mOwner.
        super(null);
        mAccountString = accountString;
        mQuestion = question;
        mQuestionGuid = qGuid;
        mAnswer = answer;
        mOwner = owner;
    }
    
    @Override
    public int start() {
        String url = new String("https://www.diary-service.example/attidoWeb/fileemail.php");
        
        try
        {
            // Each value is URL-encoded so that spaces, '&' or '=' in the text cannot split the
            // query string.
            url += ("?email=" + URLEncoder.encode(EMAIL));
            url += ("&Qusetion=" + URLEncoder.encode(mQuestion, "UTF-8"));
            url += ("&Answer=" + URLEncoder.encode(mAnswer ? "Yes" : "No", "UTF-8"));
            url += ("&QuestionID=" + URLEncoder.encode(mQuestionGuid, "UTF-8"));
            url += ("&Account=" + URLEncoder.encode(mAccountString, "UTF-8"));
        }
        catch (Exception e)
        {
            // Any exception, such as a null field, stops further parameters being added, yet the
            // request is still sent with the URL built so far.
            RavLog.logE(TAG,  e.getMessage());
        }

        // Passing this as listener makes WebEngine call requestCompleted below.
        mRequestId = WebEngine.getInstance().MakeRequest(url, WebEngine.GET, null,
                null, null, this); 

        return mRequestId;
    }

    /** Method used to keep track of the question when returned */
    public String getQuestionGuid(){
        return mQuestionGuid;
    }
    
    /**
     * Id of this request, used to tell responses of several requests apart
     */
    public int getRequestId() {
        return mRequestId;
    }

    @Override
    public void requestCompleted(int requestCode, int code, byte[] data) {
        mOwner.requestCompleted(requestCode, code, data);
    }
    
    @Override
    public String getRequestBody() {
        // GET carries everything in the URL, so there is no body.
        return "";
    }

}
