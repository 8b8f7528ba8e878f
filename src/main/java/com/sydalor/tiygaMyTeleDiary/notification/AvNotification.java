package com.sydalor.tiygaMyTeleDiary.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;
import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;

/**
 *	Simple API to show or queue an notification. This will have default behavior
 *	(as close as possible to the default/stock Android behavior) except wherever
 *	the default behavior has been overridden and is instead configured via the API.
 */
public class AvNotification {
	// Strings used as identifier by intents
	public static final String ACTION_DELAYED_NOTIFICATION = "com.sydalor.tiyga.notification.ACTION_DELAYED_NOTIFICATION";
	/**
	 * Keys for the extras on the alarm intent: queueRepeatingNotification writes them and
	 * handleQueuedNotification reads them back, so both sides must use these same constants.
	 */
	public static final String EXTRA_TICKER_TEXT = "EXTRA_TICKER_TEXT";
	public static final String EXTRA_ICON_ID = "EXTRA_ICON_ID";
	public static final String EXTRA_DETAIL_TITLE = "EXTRA_DETAIL_TITLE";
	public static final String EXTRA_DETAIL_BODY = "EXTRA_DETAIL_BODY";
	public static final String EXTRA_ON_CLICK_CLASS = "EXTRA_ON_CLICK_CLASS";
	public static final String EXTRA_ON_CLICK_ACTION = "EXTRA_ON_CLICK_ACTION";
	public static final String EXTRA_ON_CLICK_FLAGS = "EXTRA_ON_CLICK_FLAGS";
	public static final String EXTRA_ON_CLICK_NOT_ID = "EXTRA_ON_CLICK_NOT_ID";
	
	/**
	 * 	Show an notification to the user
	 *	@param tickerText - Set the text shown on the status-bar
	 *	@param detailTitle - Set the text shown in detail when the status bar is pulled down
	 *	@param detailBody - Set a second line of text shown in detail
	 *	@param iconId - Set the icon to display on the status-bar 
	 *	@param onClickIntent - This intent gets launched when the user selects the notification
	 *	@param notificationId - Use same Id to update a pre-existing notification.
	 */	
    public static void showNotification(String tickerText, String detailTitle, String detailBody, 
    		int iconId, Intent onClickIntent, int notificationId) {
		Context context = TiygaApplication.getContext();
		
		// Show a default version of the notification
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		// iconId can arrive here as -1 from handleQueuedNotification when the queued intent
		// carried no icon extra; the app's icon is shown then.
		notificationBuilder.setSmallIcon(iconId != -1 ? iconId : R.drawable.appicon).setWhen(System.currentTimeMillis());
		if (tickerText != null) {
			notificationBuilder.setTicker(tickerText);
		}
		if (detailTitle != null) {
			notificationBuilder.setContentTitle(detailTitle);
		}
		if (detailBody != null) {
			notificationBuilder.setContentText(detailBody);
		}
		// The click action and auto-cancel flag are set on the built Notification below rather
		// than through the builder.
		Notification notification = notificationBuilder.build();

	    // Activate the intent when the user clicks on the notification
		notification.contentIntent = PendingIntent.getActivity(context, notificationId, onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	    // The click PendingIntent's request code is the notificationId, so only a later call for
	    // the same notification replaces its click action.
	    // Auto-cancel removes the notification once tapped.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    
		// Actually show the notification
	    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Reusing a notificationId replaces the notification already shown under that id instead
	    // of adding another.
	    notificationManager.notify(notificationId, notification);
	    
	    AuditLogger.getInstance().writeToLogFileWithTimeStamp("Showing notification " + 
	    		notificationId + " text " + detailTitle);
	}
    
	/**
	 * 	Arrange for a notification to be shown to the user in future (or repeated at a fixed interval)... see showNotification(). 
	 * 	@param firstLaunchTimeMs - Wall-clock time at which notification is first launched (milliseconds since the epoch)
	 * 	@param repeatTimeMs - If >0, the notification will be relaunched every repeatTimeMs milliseconds
	 *	@param tickerText - Set the text shown on the status-bar
	 *	@param detailTitle - Set the text shown in detail when the status bar is pulled down
	 *	@param detailBody - Set a second line of text shown in detail
	 *	@param iconId - Set the icon to display on the status-bar
	 *	@param onClickIntent - This intent gets launched when the user selects the notification
	 *	@param onClickClass - The Activity class used to handle the onClick
	 *	@param notificationId - Use same Id to update a pre-existing notification.
	 */	
    public static void queueRepeatingNotification(long firstLaunchTimeMs, long repeatTimeMs, 
    		String tickerText, String detailTitle, String detailBody, 
    		int iconId, Intent onClickIntent, Class<?> onClickClass, int notificationId) {
		Context context = TiygaApplication.getContext();
    	// Create alarm intent for the notification to launch
        Intent notificationIntent = new Intent();
        // The explicit class means the broadcast is delivered only to AvNotificationReceiver.
        notificationIntent.setClass(context, AvNotificationReceiver.class);
        notificationIntent.setAction(ACTION_DELAYED_NOTIFICATION);
        if (tickerText != null) {
        	notificationIntent.putExtra(EXTRA_TICKER_TEXT, tickerText);
        }
        if (detailTitle != null) {
        	notificationIntent.putExtra(EXTRA_DETAIL_TITLE, detailTitle);
        }
        if (detailBody != null) {
            notificationIntent.putExtra(EXTRA_DETAIL_BODY, detailBody);
        }
        // -1 is the "not given" value for iconId and notificationId. The extra is then left out,
        // and handleQueuedNotification reads the same -1 back as its default.
        if (iconId != -1) {
        	notificationIntent.putExtra(EXTRA_ICON_ID, iconId);
        }
        if (notificationId != -1) {
        	notificationIntent.putExtra(EXTRA_ON_CLICK_NOT_ID, notificationId);
        }
        // Only the target class, action and flags of onClickIntent survive the round trip; its
        // extras and data are not stored. If onClickIntent is null, onClickClass is not stored
        // either.
        if (onClickIntent != null) {
        	notificationIntent.putExtra(EXTRA_ON_CLICK_CLASS, onClickClass);
        	notificationIntent.putExtra(EXTRA_ON_CLICK_ACTION, onClickIntent.getAction());
        	notificationIntent.putExtra(EXTRA_ON_CLICK_FLAGS, onClickIntent.getFlags());
        }

        // The request code is the notificationId. Extras do not count when Android matches
        // PendingIntents, so cancelNotification can find this one with only the class, action and
        // id. FLAG_CANCEL_CURRENT ensures the new extras replace any old ones.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, 
        		PendingIntent.FLAG_CANCEL_CURRENT);

       	// Setup alarm with specified intent
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Clears any alarm registered for the same id before scheduling, so one id never has two
        // alarms pending.
        alarmManager.cancel(contentIntent);
        // Zero or a negative repeat gives a one-shot alarm. RTC_WAKEUP uses wall-clock time and
        // wakes the device when it fires.
        if (repeatTimeMs <= 0) {
        	alarmManager.set(AlarmManager.RTC_WAKEUP, firstLaunchTimeMs, contentIntent);
        } else {
        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstLaunchTimeMs, 
        			repeatTimeMs, contentIntent);
        }
	}

    /**
	 * 	Arrange for a notification to be shown to the user in future... see showNotification(). 
	 * 	@param firstLaunchTimeMs - Wall-clock time at which notification is launched (milliseconds since the epoch)
	 *	@param tickerText - Set the text shown on the status-bar
	 *	@param detailTitle - Set the text shown in detail when the status bar is pulled down
	 *	@param detailBody - Set a second line of text shown in detail
	 *	@param iconId - Set the icon to display on the status-bar
	 *	@param onClickIntent - This intent gets launched when the user selects the notification
	 *	@param onClickClass - The Activity class used to handle the onClick
	 *	@param notificationId - Use same Id to update a pre-existing notification.
	 */	
    public static void queueNotification(long firstLaunchTimeMs, 
    		String tickerText, String detailTitle, String detailBody, 
    		int iconId, Intent onClickIntent, Class<?> onClickClass, int notificationId) {
    		// A repeat interval of 0 makes this a one-shot alarm.
    		queueRepeatingNotification(firstLaunchTimeMs, 0, tickerText, 
    				detailTitle, detailBody, iconId, onClickIntent, onClickClass, notificationId);
    	}

	/**
	 *	Cancel a previously queued notification.
	 *	@param notificationId - the ID of the notification to cancel
	 */
	public static void cancelNotification(int notificationId) {
		Context context = TiygaApplication.getContext();
		Intent notificationIntent = new Intent(); 
		notificationIntent.setClass(context, AvNotificationReceiver.class);
		notificationIntent.setAction(ACTION_DELAYED_NOTIFICATION); 
		// Rebuilds the class, action and request code used when queuing, which is enough to match
		// the pending alarm. This only stops future alarms; a notification already on screen
		// stays.
		PendingIntent oldIntent = PendingIntent.getBroadcast(context, notificationId, 
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(oldIntent);
	}

	/**
	 *	Show a notification formatted by passing the data in on a stored intent (should only be
	 *	used by the AvNotificationReceiver class to activate delayed notifications).
	 */
	public static void handleQueuedNotification(Intent notificationIntent) {
		String eventTitle = notificationIntent.getStringExtra(EXTRA_TICKER_TEXT);
    	String messageTitle = notificationIntent.getStringExtra(EXTRA_DETAIL_TITLE);
    	String messageBody = notificationIntent.getStringExtra(EXTRA_DETAIL_BODY);
    	// The -1 defaults mirror the values queueRepeatingNotification treats as "not given".
    	int iconId = notificationIntent.getIntExtra(EXTRA_ICON_ID, -1);
    	// The Class object travels as a Serializable extra. It is null when no onClickIntent was
    	// queued, and the click then opens nothing.
    	Class<?> onClickClass = (Class<?>)notificationIntent.getSerializableExtra(EXTRA_ON_CLICK_CLASS);
    	String onClickAction = notificationIntent.getStringExtra(EXTRA_ON_CLICK_ACTION);
    	// An onClickFlags value of -1 means no flags were stored, so the flags are left untouched
    	// below.
    	int onClickFlags = notificationIntent.getIntExtra(EXTRA_ON_CLICK_FLAGS, -1);
    	int notificationId = notificationIntent.getIntExtra(EXTRA_ON_CLICK_NOT_ID, -1);

    	// Create a generic intent to be launched when the user clicks on the notification
		Intent onClickIntent = onClickClass != null ? new Intent(TiygaApplication.getContext(), onClickClass) : new Intent();
    	if (onClickFlags != -1) {
    		onClickIntent.setFlags(onClickFlags);
    	}
    	if (onClickAction != null) {
    		onClickIntent.setAction(onClickAction);
    	}

		// Show the notification to the user
		showNotification(eventTitle, messageTitle, messageBody, iconId, onClickIntent, notificationId);
	}
}
