package com.sydalor.tiygaMyTeleDiary.notification;

import android.content.Context;
import android.content.Intent;

import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.TiygaConstants;
import com.sydalor.tiygaMyTeleDiary.activity.TiygaActivity;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;

import java.util.Calendar;
import java.util.Date;

/**
 * Class temporarily running a timer, that will send an intent to AvNotificationReceiver
 * when it times out. Currently the timer is set to notify the app to remind the user to
 * submit data. If the timer is already setup, then a new timer will be started.
 */
public class ReminderNotification {
    /**
     * One hour is 3,600,000 ms, so a 7-day period gives 7 * 24 * 3,600,000 = 604,800,000 ms.
     */
    private static final int MS_IN_HOUR = 60 * 60 * 1000;

	/**
	 * Figure out at what interval the reminder notification is supposed to
	 * be repeated (or 0 for no reminder to be sent).
	 */ 
	public static int getIntervalMs() {
		// Find resource with the time to send the reminder (after the data was sent)
		int daysInMs = TiygaApplication.getContext().getResources().getInteger(R.integer.reminder_period_days) * 24 * MS_IN_HOUR;

		// Return interval (a value of 0 or less implies no reminder should be sent)
		return daysInMs;
	}
	
	/**
	 * Set a timeout event that will make an intent be sent to AvNotificationReceiver
	 * at the time the next reminder-notification should be shown. This is usually
	 * called when data has just been uploaded (and the app is in an idle state, waiting
	 * to do more). The integer resource "reminder_period_days" specifies when the reminder
	 * will be sent.
	 */
	public static void queueNotificationIfSupported() {
	    Context context = TiygaApplication.getContext();

		// Find the interval after which the next notification is sent
		int intervalMs = getIntervalMs();
		// A period of zero or less disables reminders. The method returns before touching
		// AlarmManager, so an alarm queued earlier stays in place.
		if (intervalMs <= 0) {
			return;
		}

		long currentTimeMs = Calendar.getInstance().getTimeInMillis();
	
		// The first reminder fires one full interval from now, then repeats every interval after
		// that.
		long launchTimeMs = currentTimeMs + intervalMs;
    	AuditLogger.getInstance().writeToLogFileWithTimeStamp("Setting notification callback in " + 
        		(intervalMs / 1000) + " seconds (at " + new Date(launchTimeMs) + ")");
        
        // Create an intent indicating what to do when the user clicks on the notification 
    	// Note: This intent can be used more than once, so use FLAG_ACTIVITY_CLEAR_TOP
        // to launch on top of an existing instance
        Intent onClickIntent = new Intent(context, TiygaActivity.class);
    	onClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	// Use the app name in the notification as well
    	String appName = context.getString(R.string.app_name);
        // The ticker string takes the app name as its format argument.
        String notificationTicker = context.getString(R.string.notification_reminder_ticker, appName);
        String notificationTitle = appName;
        String notificationMessage = context.getString(R.string.notification_reminder_body);

        // Arrange for the notification to be displayed at the specified time
        AvNotification.queueRepeatingNotification(launchTimeMs, intervalMs, notificationTicker, notificationTitle,
			notificationMessage, R.drawable.appicon, onClickIntent, TiygaActivity.class, TiygaConstants.HEALTH_REMINDER_ID);
 	}

	/**
	 * Cancel any reminder notification that's already waiting.
	 */
	public static void cancelNotification() {
    	AuditLogger.getInstance().writeToLogFileWithTimeStamp("Cancel notification");
		// This must be the same id passed to queueRepeatingNotification in
		// queueNotificationIfSupported; otherwise the pending alarm is not matched.
		AvNotification.cancelNotification(TiygaConstants.HEALTH_REMINDER_ID);
	}
}
