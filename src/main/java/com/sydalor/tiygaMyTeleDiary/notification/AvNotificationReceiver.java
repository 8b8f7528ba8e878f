package com.sydalor.tiygaMyTeleDiary.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;

/**
 * This class receives repeating notification events when they fire up, and
 * creates a notification in the notification bar to remind user to submit data
 */
public class AvNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationEventReceiver";
    
    /**
     * Invoked when broadcastIntent has been received.
     * 
     * @param context The current context of your application.
     * @param intent The broadcasted intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// This logs before the action is checked, so even broadcasts that are then ignored get
    	// logged.
    	AuditLogger.getInstance().writeToLogFileWithTimeStamp("Received notification to remind user to submit data");

    	String action = intent.getAction();
    	// A broadcast without an action is ignored.
    	if (action == null) {
    		return;
    	}
    	
    	// Check if the notification arrived at the correct intent-receiver
		if (action.equals(AvNotification.ACTION_DELAYED_NOTIFICATION)) {
			// Launch a new intent copy (so it can set up the PendingIntent as a NEW intent)
			Intent notificationIntent = new Intent(intent);
			// Only ACTION_DELAYED_NOTIFICATION leads to a notification; any other action is
			// dropped.
			AvNotification.handleQueuedNotification(notificationIntent);
		}
    }
}
