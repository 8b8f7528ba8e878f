/*
 * Exercises TiygaActivity's login flow against the stub server from the test base. It covers
 * stored and typed credentials, wrong passwords, a broken portal reply, a non-list category reply,
 * the lock-out on the fifth attempt, a missing network, and push registration. The helpers find a
 * showing dialog by its title through Robolectric's shadows, fill in and submit the login dialog,
 * and look for a visible progress dialog. Outcomes are polled with waitFor rather than asserted at
 * once, since they appear only after the stub server answers.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.tiygaMyTeleDiary.AppTestBase;
import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class LoginTest extends AppTestBase {

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static AlertDialog dialogWithTitle(String title) throws Exception {
		// A one-element array lets the lambda hand back the dialog it found; once set it stays
		// set, so later polls keep succeeding.
		final AlertDialog[] dialog = {null};
		waitFor("dialog " + title, () -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Only a showing dialog with a matching title counts; String.valueOf turns a null
			// title into "null", which never equals a real title string.
			if (latest != null && latest.isShowing()
					&& title.equals(String.valueOf(org.robolectric.Shadows.shadowOf(latest).getTitle()))) {
				dialog[0] = latest;
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}

	private static void typeCredentials(String email, String password) throws Exception {
		// Waiting for the login dialog first means its fields exist when text is typed into them;
		// the positive button then submits them.
		AlertDialog login = dialogWithTitle(string(R.string.dialog_title_login));
		((EditText) login.findViewById(R.id.dialog_username)).setText(email);
		((EditText) login.findViewById(R.id.dialog_password)).setText(password);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static boolean progressShowing() {
		// Scans every dialog shown so far, so a ProgressDialog counts only while it is still
		// showing and a dismissed one does not.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static void rememberLoginAndEula() {
		// An accepted EULA version of 1 and isLoginIN set to false let a start with stored
		// credentials go on to the sliders instead of the EULA.
		Settings.getInstance().setEulaAcceptVersion(1);
		RuntimeEnvironment.getApplication().getSharedPreferences("userSession", Context.MODE_PRIVATE).edit()
				.putBoolean("isLoginIN", false).commit();
	}

	@Test
	public void storedCredentialsLogInAndOpenTheSliders() throws Exception {
		storeCredentials("slider_alice@diary-service.example", "secret");
		rememberLoginAndEula();
		Robolectric.buildActivity(TiygaActivity.class).setup();

		waitForStart(SlidersActivity.class);
		// The stub's MORNING category arrives parsed; the description of its first subcategory
		// joins that subcategory's fields with commas.
		assertEquals("Pain,0,10", Settings.getInstance().getCategory("MORNING").getSubcat(0).description());
		// the audit log goes up once the categories have arrived
		waitFor("audit log upload", () -> !server.auditLogs.isEmpty());
		assertTrue(server.auditLogs.get(0).contains("Login successful"));
	}

	@Test
	public void startingTheAppStartsCrashReporting() throws Exception {
		Robolectric.buildActivity(TiygaActivity.class).setup();
		// Only the class-name prefix of the default uncaught-exception handler is checked, so
		// building the activity must have installed the crash reporter's handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.crashlytics"));
	}

	@Test
	public void typedCredentialsAreCheckedWithThePortalThenOpenTheEula() throws Exception {
		Robolectric.buildActivity(TiygaActivity.class).setup();
		typeCredentials("alice", "secret");

		waitForStart(EulaActivity.class);
		assertEquals("slider_alice@diary-service.example", Settings.getInstance().email());
		// subList(0, 1) checks only that login was the first SOAP call, whatever calls followed
		// it.
		assertEquals(Collections.singletonList("login"), server.soapCalls.subList(0, 1));
		// the password and the account's lock-out count go over https only
		assertFalse(server.plainHttpPaths.contains("/cgi-bin/ws/service.cgi"));
		assertFalse(server.plainHttpPaths.contains("/portal/activity/patient_login_status"));
		// The progress dialog must be gone by the time the EULA opens.
		assertFalse(progressShowing());
	}

	@Test
	public void badCredentialsShowTheirDialogAndThenTheLoginAgain() throws Exception {
		Robolectric.buildActivity(TiygaActivity.class).setup();
		typeCredentials("alice", "wrong");

		// The error text is read from the platform's android.R.id.message view inside the alert.
		AlertDialog bad = dialogWithTitle(string(R.string.error_title));
		assertEquals(string(R.string.error_bad_username_password),
				((TextView) bad.findViewById(android.R.id.message)).getText().toString());
		assertFalse(progressShowing());
		// Dismissing the error brings the login dialog back, and a correct second try still
		// reaches the EULA with no progress dialog left showing.
		bad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		typeCredentials("alice", "secret");
		waitForStart(EulaActivity.class);
		assertFalse(progressShowing());
	}

	@Test
	public void aPortalReplyThatBreaksOffFailsTheAttemptAndAsksAgain() throws Exception {
		// cutPath makes the stub break off its reply on that path; the failure must stop the flow
		// before the SOAP login is ever called.
		server.cutPath = "/portal/activity/patient_login_status";
		Robolectric.buildActivity(TiygaActivity.class).setup();
		typeCredentials("alice", "secret");

		waitFor("failure toast", () -> "Request Failure".equals(ShadowToast.getTextOfLatestToast()));
		dialogWithTitle(string(R.string.dialog_title_login));
		assertFalse(server.soapCalls.contains("login"));
	}

	@Test
	public void categoriesThatAreNotAListShowTheBadResponseError() throws Exception {
		storeCredentials("slider_alice@diary-service.example", "secret");
		rememberLoginAndEula();
		// replyInstead swaps the stub's retr_cats reply for plain text, which is not a list, so
		// the category step ends in the unexpected-response error.
		server.replyInstead.put("retr_cats", "Service unavailable");
		Robolectric.buildActivity(TiygaActivity.class).setup();

		AlertDialog error = dialogWithTitle(string(R.string.error_title));
		assertEquals(string(R.string.error_unexpected_response),
				((TextView) error.findViewById(android.R.id.message)).getText().toString());
		assertFalse(progressShowing());
	}

	@Test
	public void fifthAttemptInARowIsLockedOutWithoutLoggingIn() throws Exception {
		Robolectric.buildActivity(TiygaActivity.class).setup();
		// Four wrong passwords in a row; each error dialog is dismissed so that the login dialog
		// returns for the next try.
		for (int attempt = 1; attempt <= 4; attempt++) {
			typeCredentials("alice", "wrong" + attempt);
			dialogWithTitle(string(R.string.error_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The fifth try uses the right password but is refused: the lock toast and error dialog
		// appear, the SOAP login count stays at the four earlier calls, and no credentials are
		// saved.
		typeCredentials("alice", "secret");

		waitFor("locked toast", () -> "Account is locked please consult your login provider."
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(dialogWithTitle(string(R.string.error_title)));
		assertEquals(4, Collections.frequency(server.soapCalls, "login"));
		assertFalse(Settings.getInstance().hasCredentials());
	}

	@Test
	public void noNetworkShowsItsDialogWhoseRetryLogsIn() throws Exception {
		storeCredentials("slider_alice@diary-service.example", "secret");
		rememberLoginAndEula();
		// With the network off, the start stops at the connect error, whose message is formatted
		// with the app name.
		setNetworkConnected(false);
		Robolectric.buildActivity(TiygaActivity.class).setup();

		AlertDialog noNetwork = dialogWithTitle(string(R.string.error_title));
		String expected = RuntimeEnvironment.getApplication().getString(R.string.error_connect_wifi,
				string(R.string.app_name));
		assertEquals(expected, ((TextView) noNetwork.findViewById(android.R.id.message)).getText().toString());
		setNetworkConnected(true);
		// The positive button retries once the network is back, and the login then completes
		// through to the sliders.
		noNetwork.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStart(SlidersActivity.class);
	}

	@Test
	public void loginRegistersThisDeviceForPushMessages() throws Exception {
		storeCredentials("slider_bob@diary-service.example", "tea4two");
		rememberLoginAndEula();
		// The session email holds only a short name, while the registration is expected under the
		// full account address, so the domain is added before registering.
		RuntimeEnvironment.getApplication().getSharedPreferences("userSession", Context.MODE_PRIVATE).edit()
				.putString("email", "bob").commit();
		Robolectric.buildActivity(TiygaActivity.class).setup();

		waitFor("push registration", () -> server.pushRegistrations.containsKey("bob@diary-service.example"));
		// The registration id saved in UserDetails must equal the one the server received; the
		// length check only rules out an empty or very short id.
		String regId = RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", Context.MODE_PRIVATE)
				.getString(TiygaActivity.REG_ID, null);
		assertEquals(regId, server.pushRegistrations.get("bob@diary-service.example"));
		assertTrue(regId.length() > 10);
	}
}
