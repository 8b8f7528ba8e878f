/*
 * Tests SlidersActivity after login against the stub server. It covers submitting slider values
 * and free text, the weekly reminder alarm and its notification, and the follow-up questions with
 * their answer uploads, retry and cancel. It also covers the retry after a failed upload, the
 * feedback dialog and the about screen. open() logs in, stores a short session email and builds
 * the activity. The helpers collect the SeekBars, wait for the thank-you toast and find a showing
 * CustomDialog by its text, while uploads are read back from the stub under the account address.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalor.tiygaMyTeleDiary.AppTestBase;
import com.sydalor.tiygaMyTeleDiary.CustomDialog;
import com.sydalor.tiygaMyTeleDiary.DeveloperFeedbackDialog;
import com.sydalor.tiygaMyTeleDiary.QuestionLogger;
import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.Settings;
import com.sydalor.tiygaMyTeleDiary.data.Category;
import com.sydalor.tiygaMyTeleDiary.notification.AvNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.DiaryServer;

public class SlidersActivityTest extends AppTestBase {

	/**
	 * Account address under which the stub files this user's uploads; open() stores only the part
	 * before the domain in the session.
	 */
	private static final String ALICE = "alice@diary-service.example";

	private SlidersActivity open() throws Exception {
		logIn("alice", "secret");
		// The session email lacks the domain, yet uploads are expected under ALICE, so the full
		// address is rebuilt before uploading.
		RuntimeEnvironment.getApplication().getSharedPreferences("userSession", Context.MODE_PRIVATE).edit()
				.putString("email", "alice").commit();
		return Robolectric.buildActivity(SlidersActivity.class).setup().get();
	}

	private static List<SeekBar> sliders(SlidersActivity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.sliders_container);
		List<SeekBar> sliders = new ArrayList<SeekBar>();
		// Only SeekBar children are kept, in view order, so index 0 is the first subcategory's
		// slider; labels and other views in the container are skipped.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof SeekBar) {
				sliders.add((SeekBar) container.getChildAt(i));
			}
		}
		return sliders;
	}

	/** Sets the first slider and submits, then waits for the thank-you message. */
	private void submitOneValue(SlidersActivity activity) throws Exception {
		sliders(activity).get(0).setProgress(4);
		activity.findViewById(R.id.sliders_submit).performClick();
		waitForThanks();
	}

	private static void waitForThanks() throws Exception {
		final String thanks = RuntimeEnvironment.getApplication().getString(R.string.sliders_thank_you);
		// Reads only the latest toast, so a thank-you left from earlier in the same test also
		// satisfies the wait unless another toast came in between.
		waitFor("thank-you message", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static CustomDialog waitForCustomDialog(final String message) throws Exception {
		final CustomDialog[] found = {null};
		waitFor("dialog " + message, () -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			// Matching on the dialog_text contents tells two questions in a row apart; once found,
			// the dialog is kept for the remaining polls.
			if (latest instanceof CustomDialog && latest.isShowing() && message.equals(
					((TextView) latest.findViewById(R.id.dialog_text)).getText().toString())) {
				found[0] = (CustomDialog) latest;
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void submitUploadsEachSetSliderAndTheFreeText() throws Exception {
		SlidersActivity activity = open();
		Category category = Settings.getInstance().getSliderCategory();
		assertEquals(category.description(), ((TextView) activity.findViewById(R.id.sliders_category)).getText());
		List<SeekBar> sliders = sliders(activity);
		// The slider category has three subcategories, and the first slider runs from 0 to 10.
		assertEquals(3, sliders.size());
		assertEquals(10, sliders.get(0).getMax());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sliders_free_text).getVisibility());

		// Slider 1 is left untouched, and the upload holds three entries: the two set sliders in
		// slider order, then the free text last.
		sliders.get(0).setProgress(7);
		sliders.get(2).setProgress(3);
		((EditText) activity.findViewById(R.id.sliders_free_text)).setText("Slept well");
		activity.findViewById(R.id.sliders_submit).performClick();
		waitForThanks();

		List<DiaryServer.Activity> entries = server.activities(ALICE);
		assertEquals(3, entries.size());
		assertEquals(category.getSubcat(0).id(), entries.get(0).subcategoryId);
		assertEquals("7", entries.get(0).note);
		assertEquals(category.getSubcat(2).id(), entries.get(1).subcategoryId);
		assertEquals("3", entries.get(1).note);
		// Free text is filed under subcategory 401 rather than under any slider's id.
		assertEquals("401", entries.get(2).subcategoryId);
		assertEquals("Slept well", entries.get(2).note);
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
		// Start and end are HH:mm strings, and adding a day before the modulo keeps the gap right
		// across midnight. For example, a start of 23:58 and an end of 00:01 give -1437 minutes,
		// and (-1437 + 1440) % 1440 = 3.
		long minutes = (hhmm.parse(entries.get(0).end).getTime() - hhmm.parse(entries.get(0).start).getTime()) / 60000;
		assertEquals(3, (minutes + 24 * 60) % (24 * 60));
		// The first slider's value is remembered as the last pain value for the next time the
		// screen opens.
		assertEquals(7, Settings.getInstance().lastPainValue());
	}

	@Test
	public void firstSliderStartsAtTheLastPainValue() throws Exception {
		logIn("alice", "secret");
		Settings.getInstance().setLastPainValue(6);
		SlidersActivity activity = Robolectric.buildActivity(SlidersActivity.class).setup().get();
		// The remembered value of 6 becomes the first slider's starting progress.
		assertEquals(6, sliders(activity).get(0).getProgress());
	}

	@Test
	public void anUploadQueuesTheReminderWhoseAlarmShowsANotificationOpeningTheApp() throws Exception {
		SlidersActivity activity = open();
		submitOneValue(activity);

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The reminder repeats every seven days: 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
		assertEquals(7L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent by hand delivers what the alarm would, and exactly one
		// reminder notification must follow.
		alarm.operation.send();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(
				Context.NOTIFICATION_SERVICE);
		waitFor("reminder", () -> shadowOf(notifications).getAllNotifications().size() == 1);

		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
		// The reminder's content intent targets TiygaActivity, not the sliders screen.
		assertEquals(TiygaActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void aQueuedNotificationWithoutIconOrClickTargetIsShownWithTheAppIcon() throws Exception {
		// An icon of -1 and null click targets are passed; the notification must still appear
		// under id 42, using the app icon.
		AvNotification.queueNotification(System.currentTimeMillis(), "Ticker", "Title", "Body", -1, null, null, 42);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", () -> shadowOf(notifications).getNotification(42) != null);
		assertEquals(R.drawable.appicon, shadowOf(notifications).getNotification(42).icon);
	}

	@Test
	public void questionsAreAskedAfterAnUploadAndAnswersRemembered() throws Exception {
		SlidersActivity activity = open();
		submitOneValue(activity);

		// Yes answers the first question, which brings up the second; Later defers that one, so
		// only a single answer is expected at the server.
		waitForCustomDialog("Have you felt dizzy today?").findViewById(R.id.dialog_yes).performClick();
		waitForCustomDialog("Did you take all your medicines?").findViewById(R.id.dialog_later).performClick();
		waitFor("answer", () -> server.answers.size() == 1);
		assertEquals("301", server.answers.get(0).get("QuestionID"));
		assertEquals("Yes", server.answers.get(0).get("Answer"));
		assertEquals("Have you felt dizzy today?", server.answers.get(0).get("Qusetion"));
		// Each answer is also written to the diary as the question and the answer joined by a
		// colon, after the slider entry.
		waitFor("answer in the diary", () -> server.activities(ALICE).size() == 2);
		assertEquals("Have you felt dizzy today?: Yes", server.activities(ALICE).get(1).note);

		// A fresh logger with no observer reads the stored answers: 301 shows as answered and 302
		// does not.
		QuestionLogger logger = new QuestionLogger(null);
		assertTrue(logger.hasQuestionBeenAnswered("301"));
		assertFalse(logger.hasQuestionBeenAnswered("302"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedAnswerUploadIsRetried() throws Exception {
		SlidersActivity activity = open();
		submitOneValue(activity);
		CustomDialog question = waitForCustomDialog("Have you felt dizzy today?");
		// The network goes off between showing the question and answering it, so the answer upload
		// fails and the failure dialog appears with nothing sent.
		setNetworkConnected(false);
		question.findViewById(R.id.dialog_no).performClick();

		CustomDialog failed = waitForCustomDialog(activity.getString(R.string.question_upload_failed));
		assertTrue(server.answers.isEmpty());
		setNetworkConnected(true);
		// Yes on the failure dialog uploads the same No answer again, after which the next
		// question follows.
		failed.findViewById(R.id.dialog_yes).performClick();
		waitFor("answer", () -> server.answers.size() == 1);
		assertEquals("No", server.answers.get(0).get("Answer"));
		waitForCustomDialog("Did you take all your medicines?");
	}

	@Test
	public void aFailedUploadShowsTheErrorWhoseRetrySubmitsAgain() throws Exception {
		SlidersActivity activity = open();
		// Offline, submitting shows the network-disabled alert; its positive button resubmits the
		// value 2 once the network is back.
		setNetworkConnected(false);
		sliders(activity).get(0).setProgress(2);
		activity.findViewById(R.id.sliders_submit).performClick();

		waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.error_network_disabled),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		setNetworkConnected(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitForThanks();
		assertEquals("2", server.activities(ALICE).get(0).note);
	}

	@Test
	public void anUploadCancelledWhileUnderWayIsForgotten() throws Exception {
		logIn("alice", "secret");
		final List<String> completed = new ArrayList<String>();
		QuestionLogger logger = new QuestionLogger(new QuestionLogger.QuestionLoggerObserver() {
			public void questionLogComplete(int resultCode, String guid) {
				completed.add(guid);
			}
		});
		// The upload is cancelled right after it starts. The request still reaches the server, but
		// the logger must neither call its observer nor record 301 as answered.
		logger.uploadQuestionResponse(ALICE, "Have you felt dizzy today?", "301", true);
		logger.cancelResponseUpload("301");
		waitFor("answer", () -> server.answers.size() == 1);
		finishRequests();
		// The main looper is idled after finishRequests so that main-thread callbacks get their
		// chance to run before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(completed.isEmpty());
		assertFalse(logger.hasQuestionBeenAnswered("301"));
	}

	private DeveloperFeedbackDialog openFeedback(SlidersActivity activity) {
		// The menu item opens the feedback dialog, which is then taken as the latest dialog shown.
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		return (DeveloperFeedbackDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void feedbackIsSentToThePortal() throws Exception {
		SlidersActivity activity = open();
		DeveloperFeedbackDialog feedback = openFeedback(activity);
		((EditText) feedback.findViewById(R.id.etComments)).setText("The sliders are easy to use");
		feedback.findViewById(R.id.tvSubmit).performClick();

		final String sent = activity.getString(R.string.successfully_submitted);
		waitFor("feedback toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// Each feedback entry holds the account address first, then the comment.
		assertEquals(ALICE, server.feedback.get(0)[0]);
		assertEquals("The sliders are easy to use", server.feedback.get(0)[1]);
		assertFalse(feedback.isShowing());
	}

	@Test
	public void feedbackWhoseReplyBreaksOffShowsNoSuccess() throws Exception {
		SlidersActivity activity = open();
		// Breaking off the feedback reply means the comment still arrives, yet no success toast
		// may follow.
		server.cutPath = "/activity/save_patinet_feedback";
		DeveloperFeedbackDialog feedback = openFeedback(activity);
		((EditText) feedback.findViewById(R.id.etComments)).setText("Hello");
		feedback.findViewById(R.id.tvSubmit).performClick();

		waitFor("feedback sent", () -> server.feedback.size() == 1);
		// the reply's callback comes in this time
		for (int i = 0; i < 50; i++) {
			// Fifty rounds of a 10 ms sleep plus a looper idle, about half a second, give the
			// broken reply's callback time to post a toast before the null check.
			Thread.sleep(10);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackOfflineOrEmptySendsNothing() throws Exception {
		SlidersActivity activity = open();
		DeveloperFeedbackDialog empty = openFeedback(activity);
		// An empty comment sends nothing and shows no toast.
		empty.findViewById(R.id.tvSubmit).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		DeveloperFeedbackDialog offline = openFeedback(activity);
		((EditText) offline.findViewById(R.id.etComments)).setText("Hello");
		setNetworkConnected(false);
		offline.findViewById(R.id.tvSubmit).performClick();
		// Offline, the internet warning toast shows at once; the sleep and idle then give any
		// stray request time to arrive before checking that the stub received none.
		assertEquals(activity.getString(R.string.please_make_sure_that_internet_), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(server.feedback.isEmpty());
	}

	@Test
	public void aboutOpensFromTheMenuAndCloses() throws Exception {
		SlidersActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		Intent about = waitForStart(AboutActivity.class);

		// The captured start intent builds the about screen, which loads its bundled asset and
		// finishes when its button is pressed.
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("file:///android_asset/about_tiyga.html",
				shadowOf((WebView) screen.findViewById(R.id.about_web_view)).getLastLoadedUrl());
		screen.findViewById(R.id.about_button_agree).performClick();
		assertTrue(screen.isFinishing());
	}
}
