/*
 * After the device is unlocked or has booted, opens TiygaActivity, but only when the
 * supportLockUnlock resource flag is set. Broadcasts with any other action do nothing, including
 * those with a null action.
 */
package com.sydalor.tiygaMyTeleDiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydalor.tiygaMyTeleDiary.activity.TiygaActivity;

import uk.co.obvetia.RavLog;

public class TiygaBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		RavLog.logI("TiygaBroadcastReceiver", "is intent null => " + (null==intent));
		RavLog.logI("TiygaBroadcastReceiver", "" + intent.getAction());

		if( intent.getAction() == null){
			//do nothing
		}
		else {
	        if(Settings.getInstance().getSupportsLockUnlock()) {           
	            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ) {
	                Intent startActivityIntent = new Intent(context, TiygaActivity.class);
	                // NEW_TASK is required when starting an activity from a receiver's context;
	                // CLEAR_TOP removes any activities above an existing TiygaActivity in its
	                // task.
	                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                context.startActivity(startActivityIntent);
	           }           
	        }
		}
	}
	
}
