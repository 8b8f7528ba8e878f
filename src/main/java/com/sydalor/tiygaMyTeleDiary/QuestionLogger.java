/*
 * Uploads yes/no answers to questions and remembers, across restarts, which question GUIDs the
 * server accepted. uploadQuestionResponse starts a QuestionUploadRequest and stores it in
 * mOutstsandingRequests under the id that start() returns, and the web engine later calls
 * requestCompleted with that id. A 200 status adds the GUID to mAnsweredQuestions, rewrites the
 * whole list to a private file and notifies the observer. retryResponseUpload and
 * cancelResponseUpload find pending requests by GUID rather than by id.
 */
package com.sydalor.tiygaMyTeleDiary;

import android.content.Context;

import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;
import com.sydalor.tiygaMyTeleDiary.common.network.WebEngine;
import com.sydalor.tiygaMyTeleDiary.requests.QuestionUploadRequest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.obvetia.RavLog;

public class QuestionLogger implements WebEngine.WebRequestListener {

	private static final String TAG = "QuestionLogger";
	ArrayList<String> mAnsweredQuestions = null;
	/**
	 * Keyed by the id from start(), so requestCompleted can map a response back to its request.
	 */
	HashMap<Integer, QuestionUploadRequest> mOutstsandingRequests = null;
	QuestionLoggerObserver mQuestionListener = null;
	private static final String FILENAME = "AnsweredQuestions.txt";
	
	public QuestionLogger(QuestionLoggerObserver listener){
		
		mQuestionListener = listener;
		mOutstsandingRequests = new HashMap<Integer, QuestionUploadRequest>();
		//attempt to load the answered question list
		FileInputStream fis = null;
		try {
			fis = TiygaApplication.getContext().openFileInput(FILENAME);
			ObjectInputStream os = new ObjectInputStream(fis);
			// A missing or unreadable file leaves the list null, and the check below replaces it
			// with an empty list.
			mAnsweredQuestions= (ArrayList<String>) os.readObject();
			os.close();
		} catch(Exception ex){
			RavLog.logW(TAG, ex.getMessage());
			try { if(fis != null) fis.close(); } catch(Exception closeEx){}
		}
		
		if(mAnsweredQuestions==null){
			mAnsweredQuestions = new ArrayList<String>();
		}
	}
	
	public boolean hasQuestionBeenAnswered(String guid){
		return mAnsweredQuestions.contains(guid);
	}
	
	private void setQuestionAsAnswered(String guid){
		
		// A GUID already in the list is ignored, so the file is rewritten only when the list
		// grows.
		if(!mAnsweredQuestions.contains(guid)){
			mAnsweredQuestions.add(guid);
			
			//persist the logged questions list
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE replaces the file, so the whole list is serialized again on each
				// new answer.
				fos = TiygaApplication.getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(mAnsweredQuestions);
				os.close();
			} catch(Exception ex){
				RavLog.logW(TAG, ex.getMessage());
				try { if(fos != null) fos.close(); } catch(Exception closeEx){}
			}
		}
	}
	
	public void uploadQuestionResponse(String email, String question, String guid, boolean answer){
		
		// An empty field only logs an error: no request starts and the observer is never called.
		if(email.length() == 0 || question.length() == 0 || guid.length() == 0){
			RavLog.logE(TAG, "Email, Account and GUID must be set to log the question responce");
		}
		else {
			QuestionUploadRequest req = new QuestionUploadRequest(email, question, guid, answer, this);
			
			Integer reqId = req.start();
			
			mOutstsandingRequests.put(reqId, req);
		}
	}
	
	public void retryResponseUpload(String guid){
		
		// Only the first request with this GUID is restarted; the break stops iterating values()
		// after the map has been changed, which would otherwise throw
		// ConcurrentModificationException.
		for(QuestionUploadRequest req : mOutstsandingRequests.values()){
			if(req.getQuestionGuid().compareTo(guid) == 0){
				// Removed under its old id and put back under whatever id the new start() returns.
				mOutstsandingRequests.remove(req.getRequestId());
				Integer reqId = req.start();
				mOutstsandingRequests.put(reqId, req);
				break;
			}
		}
	}
	
	public void cancelResponseUpload(String guid){
		
		// Removing the entry makes requestCompleted ignore this request's later response; the
		// break is needed for the same reason as in retryResponseUpload.
		for(QuestionUploadRequest req : mOutstsandingRequests.values()){
			if(req.getQuestionGuid().compareTo(guid) == 0){
				mOutstsandingRequests.remove(req.getRequestId());
				break;
			}
		}
	}

	public interface QuestionLoggerObserver {
		public void questionLogComplete(int resultCode, String guid);
	}

	//RESPONCE
	@Override
	public void requestCompleted(int requestId, int statusCode, byte[] data) {
		
		QuestionUploadRequest req = mOutstsandingRequests.get(requestId);
		// A cancelled upload is no longer waited for
		if(req == null){
			return;
		}
		
		// Only status 200 marks the GUID answered and reports RESPONSE_OK. Other statuses pass the
		// raw code on and leave the request in the map, so retryResponseUpload can restart it.
		if(statusCode == 200){
			
			if(mOutstsandingRequests.containsKey(requestId)){
				setQuestionAsAnswered(req.getQuestionGuid());
			}
			
			mQuestionListener.questionLogComplete(TiygaConstants.RESPONSE_OK, req.getQuestionGuid());
			
			if(mOutstsandingRequests.containsKey(requestId)){
				mOutstsandingRequests.remove(requestId);
			}
			
		}
		else {
			mQuestionListener.questionLogComplete(statusCode, req.getQuestionGuid());
		}
	}

}
