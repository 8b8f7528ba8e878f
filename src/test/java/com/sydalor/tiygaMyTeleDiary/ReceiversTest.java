/*
 * Drives the app's two broadcast receivers, directly or through broadcasts, and checks what each
 * one visibly does. An unlock or boot broadcast starts TiygaActivity in a new task. An intent with
 * no action, or an unlock after the lock-unlock setting is cleared, starts nothing. Enabling the
 * device admin appends exactly one timestamped audit line.
 */
package com.sydalor.tiygaMyTeleDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydalor.tiygaMyTeleDiary.activity.TiygaActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class ReceiversTest extends AppTestBase {

	@Test
	public void unlockAndBootBringTheAppUp() throws Exception {
		for (String action : new String[] {Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED}) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
			Intent started = waitForStart(TiygaActivity.class);
			// A receiver has no activity task of its own, so the start must carry
			// FLAG_ACTIVITY_NEW_TASK; the mask test passes whatever other flags are set.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void withoutLockUnlockSupportOrWithoutActionNothingStarts() throws Exception {
		new TiygaBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		// The support flag is a private field of the Settings singleton, so reflection clears it;
		// the single null check below covers both calls, since neither may start an activity.
		Field support = Settings.class.getDeclaredField("mSupportsLockUnlock");
		support.setAccessible(true);
		support.set(Settings.getInstance(), false);
		new TiygaBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void enablingTheDeviceAdminWritesTheAuditEntry() throws Exception {
		new TiygaAdminReceiver().onEnabled(RuntimeEnvironment.getApplication(),
				new Intent("android.app.action.DEVICE_ADMIN_ENABLED"));
		// The log is split on newlines. The last line must match a yyyy-MM-dd HH:mm:ss stamp, then
		// anything, then the tag and message, and a length of 1 means the enable wrote the only
		// entry.
		String[] lines = auditLog().split("\n");
		assertTrue(lines[lines.length - 1].matches(
				"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*\\[Sliders\\] Admin for forceLock enabled"));
		assertEquals(1, lines.length);
	}
}
