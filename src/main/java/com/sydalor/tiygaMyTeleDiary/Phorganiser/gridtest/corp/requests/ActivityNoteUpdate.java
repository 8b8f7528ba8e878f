/*
 * Replaces an activity on the server in two steps: a remove request for its id, then an upload of
 * the same ActivityData. The object observes both requests itself, and mState records how far the
 * sequence has got, so each successful REQUEST_COMPLETE moves it on and calls start() again. The
 * outer observer hears only the upload's success or the first failure.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.requests;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.listener.RequestStateObserver;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;

public class ActivityNoteUpdate implements RequestStateObserver {

	private static final int STATE_IDLE = 0;
	private static final int STATE_DELETED = 1;
	private static final int STATE_UPLOADED = 2;
	private int mState = STATE_IDLE;
	private ActivityData mActivity;
	private RequestStateObserver mObserver;

	public ActivityNoteUpdate(ActivityData activity, RequestStateObserver o) {
		mActivity = activity;
		mObserver = o;
	}

	public void start() {
		if(mState ==  STATE_IDLE) {
			ActivityRemoveRequest req = new ActivityRemoveRequest(mActivity.getId(), this);
			// The activity is marked unconfirmed before the remove is sent, and nothing in this
			// class clears the flag again.
			mActivity.setUnconfirmed(true);
			req.start();
			
		} else if(mState == STATE_DELETED) {
			ActivityUploadRequest req2 = new ActivityUploadRequest(mActivity, this);
			req2.start();
		}
	}

	@Override
	public void requestStateChanged(int requestState, int status, Object data) {
		// Both requests report to this observer with REQUEST_COMPLETE. Other states are ignored.
		if(requestState == TiygaConstants.REQUEST_COMPLETE) {
			if(status == TiygaConstants.RESPONSE_OK) {
				if(mState ==  STATE_IDLE) {
					mState = STATE_DELETED;
					// start() now sees STATE_DELETED and sends the upload; once mState is
					// STATE_UPLOADED, start() sends nothing.
					start();
				} else if(mState == STATE_DELETED) {
					mState = STATE_UPLOADED;
					if(mObserver != null) {
						mObserver.requestStateChanged(requestState, status, data);
					}
				}
			} else {
				AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("ERROR: ActivityNoteUpdate bad server response err "+status+" state "+mState);
				if(mObserver != null) {
					mObserver.requestStateChanged(requestState, status, data);
				}
			}
		}
	}

}
