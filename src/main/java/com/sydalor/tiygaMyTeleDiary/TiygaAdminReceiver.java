/*
 * When the app is enabled as a device admin, writes a timestamped entry to the audit log before
 * running the default DeviceAdminReceiver handling.
 */
package com.sydalor.tiygaMyTeleDiary;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydalor.tiygaMyTeleDiary.common.AuditLogger;

public class TiygaAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		
		//create a new app log entry
		AuditLogger.getInstance().writeSliderEventToLogFileWithTimeStamp("Admin for forceLock enabled");
		
		super.onEnabled(context, intent);
	}
	
}
