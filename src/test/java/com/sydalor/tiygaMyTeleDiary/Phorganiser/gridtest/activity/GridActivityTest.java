/*
 * Drives GridActivity end to end against the DiaryServer from AppTestBase. openGrid starts through
 * SplashActivity and builds the grid from the intent the splash started. The helpers walk the view
 * tree for text and for the DiaryPaneGrid, read the view's private GridModel by reflection, and
 * send a touch to a chosen column. waitForEvent polls the model until an event has the server's id
 * and is no longer unconfirmed, so assertions after it see the state after the server replied. The
 * tests cover login, loading, adding and editing events, the EULA, error dialogs, pane scrolling
 * and the About screen.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.tiygaMyTeleDiary.AppTestBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridEvent;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view.DiaryPaneGrid;
import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.DiaryServer;

public class GridActivityTest extends AppTestBase {

	private static final String ALICE = "alice@diary-service.example";

	private static String today() {
		// dd-MM-yyyy is the date form passed to server.addActivity for today's entries.
		return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
	}

	private static String time(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}

	/** Opens the grid as its launcher does. */
	private GridActivity openGrid() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must already be finishing once it is set up.
		assertTrue(splash.isFinishing());
		return Robolectric.buildActivity(GridActivity.class, waitForStart(GridActivity.class)).setup().get();
	}

	private GridActivity openGridLoggedIn() throws Exception {
		// Stored credentials and an accepted EULA version let the grid log in without the login
		// dialog or the EULA screen.
		storeCredentials(ALICE, "secret");
		Settings.getInstance().setEulaAcceptVersion(1);
		GridActivity grid = openGrid();
		waitForColumns(grid);
		return grid;
	}

	private static void waitForColumns(final GridActivity grid) throws Exception {
		// The QUESTION header is taken as the sign that the categories have loaded; the EULA test
		// checks that it is absent before agreement.
		waitFor("category columns", () -> findText(grid.getWindow().getDecorView(), "QUESTION") != null);
	}

	private static TextView findText(View view, String text) {
		// Depth-first, returning the first exact text match in child order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static DiaryPaneGrid findGrid(View view) {
		if (view instanceof DiaryPaneGrid) {
			return (DiaryPaneGrid) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DiaryPaneGrid found = findGrid(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField looks only at the given class, so private fields of a superclass such
		// as AbsListView need that class passed in.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static GridModel model(GridActivity grid) throws Exception {
		return (GridModel) field(grid.mDiaryView, grid.mDiaryView.getClass(), "mGridModel");
	}

	/** The width of a drawn column: a sub-cell and its divider. */
	private static int columnWidth(GridActivity grid) throws Exception {
		// The divider is rounded up to whole pixels; a 40 px sub-cell with a 1.5 px divider gives
		// 42.
		return model(grid).config().subcellWidthPx()
				+ (int) Math.ceil(grid.getResources().getDimension(R.dimen.grid_divider_width));
	}

	/** Touches the given column of the second visible row, as a finger does, and returns its row. */
	private static int touchSecondRow(GridActivity grid, int column) throws Exception {
		// Advances the main looper's clock by 100 ms, so pending delayed work runs before
		// positions are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = findGrid(grid.getWindow().getDecorView());
		View row = list.getChildAt(1);
		// 5 px inside the column's left edge and the row's top; for column 2 with 42 px columns, x
		// is 89.
		float x = column * columnWidth(grid) + 5;
		float y = row.getTop() + 5;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Child 1 is the second visible row, so its global row is the first visible position plus
		// one.
		return list.getFirstVisiblePosition() + 1;
	}

	private GridEvent waitForEvent(final GridActivity grid, final int column, final int row) throws Exception {
		final GridEvent[] event = {null};
		waitFor("event in the grid", () -> {
			event[0] = model(grid).getEventByGlobalIndex(column, row, 0);
			// An id and a cleared unconfirmed flag mean the server's reply has reached the model.
			return event[0] != null && event[0].getId() != null && !event[0].getIsUnconfirmed();
		});
		return event[0];
	}

	@Test
	public void storedCredentialsShowCategoriesAsColumnsAndTheDaysEvents() throws Exception {
		String id = server.addActivity(ALICE, today(), "09:00", "09:30", "101", "Headache");
		String walk = server.addActivity(ALICE, today(), "10:10", "10:40", "102", "Walk");
		GridActivity grid = openGridLoggedIn();
		// Stored credentials lead to exactly one login call.
		assertEquals(1, Collections.frequency(server.soapCalls, "login"));

		for (String category : new String[] {"MORNING", "EVENING", "TEXT"}) {
			assertNotNull(category, findText(grid.getWindow().getDecorView(), category));
		}
		Calendar nine = Calendar.getInstance();
		nine.set(Calendar.HOUR_OF_DAY, 9);
		nine.set(Calendar.MINUTE, 0);
		GridEvent event = waitForEvent(grid, 0, model(grid).getIndexFromDate(nine.getTime()));
		assertEquals(id, event.getId());
		assertEquals("Headache", event.getNote());
		assertEquals("101", event.getCatId());
		// Column 1 is empty at 09:00, so the entry with subcategory 101 sits in column 0 only.
		assertNull(model(grid).getEventByGlobalIndex(1, model(grid).getIndexFromDate(nine.getTime()), 0));
		// an entry from 10:10 to 10:40 fills the quarter hours it touches, 10:30 to 10:45 too
		nine.set(Calendar.HOUR_OF_DAY, 10);
		assertEquals(walk, waitForEvent(grid, 1, model(grid).getIndexFromDate(nine.getTime())).getId());
		assertEquals(walk, model(grid).getEventByGlobalIndex(1, model(grid).getIndexFromDate(nine.getTime()), 2).getId());
	}

	@Test
	public void anUnreadableEntryIsLeftOutAndTheRestShown() throws Exception {
		// The first entry's start is not in HH:mm form; the test expects the other entry still to
		// appear in column 2.
		server.addActivity(ALICE, today(), "9h", "09:30", "101", "Unreadable");
		String id = server.addActivity(ALICE, today(), "11:00", "11:30", "103", "Tired");
		GridActivity grid = openGridLoggedIn();
		Calendar eleven = Calendar.getInstance();
		eleven.set(Calendar.HOUR_OF_DAY, 11);
		eleven.set(Calendar.MINUTE, 0);
		assertEquals(id, waitForEvent(grid, 2, model(grid).getIndexFromDate(eleven.getTime())).getId());
	}

	@Test
	public void typedCredentialsLogIn() throws Exception {
		Settings.getInstance().setEulaAcceptVersion(1);
		GridActivity grid = openGrid();
		// Without stored credentials, the newest dialog is the login dialog.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.dialog_username)).setText(ALICE);
		((EditText) login.findViewById(R.id.dialog_password)).setText("secret");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitForColumns(grid);
		assertEquals(ALICE, Settings.getInstance().email());
	}

	@Test
	public void touchingAnEmptyCellAddsAnEventWithTheServersId() throws Exception {
		GridActivity grid = openGridLoggedIn();
		// Column 2 is expected to create an entry with subcategory 103, starting at the time of
		// the touched row's first sub-cell.
		int row = touchSecondRow(grid, 2);

		GridEvent event = waitForEvent(grid, 2, row);
		List<DiaryServer.Activity> entries = server.activities(ALICE);
		assertEquals(1, entries.size());
		assertEquals(entries.get(0).id, event.getId());
		assertEquals("103", entries.get(0).subcategoryId);
		assertEquals(time(model(grid).getDateForGlobalIndexAndInterval(row, 0)), entries.get(0).start);
	}

	@Test
	public void aTouchAfterScrollingSidewaysTakesTheColumnUnderTheFinger() throws Exception {
		GridActivity grid = openGridLoggedIn();
		ListView list = findGrid(grid.getWindow().getDecorView());
		((View) list.getParent()).scrollTo(2 * columnWidth(grid), 0);
		int row = touchSecondRow(grid, 3);

		waitForEvent(grid, 3, row);
		assertEquals("201", server.activities(ALICE).get(0).subcategoryId);
	}

	@Test
	public void aNoteEditedInTheNotesScreenReplacesTheEvent() throws Exception {
		GridActivity grid = openGridLoggedIn();
		int row = touchSecondRow(grid, 0);
		String firstId = waitForEvent(grid, 0, row).getId();
		// A second touch on the cell that now holds an event opens NotesActivity instead of adding
		// another.
		touchSecondRow(grid, 0);

		Intent edit = waitForStart(NotesActivity.class);
		NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, edit).setup().get();
		((EditText) notes.findViewById(R.id.notes_text)).setText("Took a walk");
		notes.findViewById(R.id.notes_save).performClick();
		waitFor("note saved", notes::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
		// The two activities are built separately, so the notes result is handed to the grid here.
		shadowOf(grid).receiveResult(edit, Activity.RESULT_OK, shadowOf(notes).getResultIntent());

		List<DiaryServer.Activity> entries = server.activities(ALICE);
		assertEquals(1, entries.size());
		// Still one entry, but under a new id: saving the note replaced the server entry rather
		// than changing it in place.
		assertFalse(firstId.equals(entries.get(0).id));
		assertEquals("Took a walk", entries.get(0).note);
		waitFor("new note in the grid", () -> "Took a walk".equals(waitForEvent(grid, 0, row).getNote()));
	}

	@Test
	public void cancelInTheNotesScreenChangesNothing() throws Exception {
		GridActivity grid = openGridLoggedIn();
		int row = touchSecondRow(grid, 0);
		waitForEvent(grid, 0, row);
		touchSecondRow(grid, 0);
		NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, waitForStart(NotesActivity.class))
				.setup().get();
		notes.findViewById(R.id.notes_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(notes).getResultCode());
		// Cancel sent nothing, so the server entry keeps an empty note.
		assertEquals("", server.activities(ALICE).get(0).note);
	}

	@Test
	public void theEulaComesBeforeTheGridAndItsOkCarriesOn() throws Exception {
		storeCredentials(ALICE, "secret");
		GridActivity grid = openGrid();
		Intent eulaIntent = waitForStart(EulaActivity.class);
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, eulaIntent).setup().get();
		// No category columns are shown while the EULA is open.
		assertNull(findText(grid.getWindow().getDecorView(), "QUESTION"));

		eula.findViewById(R.id.eula_button_agree).performClick();
		assertTrue(Settings.getInstance().isEulaAccepted());
		shadowOf(grid).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), null);
		waitForColumns(grid);
	}

	@Test
	public void leavingTheEulaClosesTheGrid() throws Exception {
		storeCredentials(ALICE, "secret");
		GridActivity grid = openGrid();
		Intent eulaIntent = waitForStart(EulaActivity.class);
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, eulaIntent).setup().get();
		eula.findViewById(R.id.eula_button_exit).performClick();
		shadowOf(grid).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), null);
		// Exit's result makes the grid finish.
		assertTrue(grid.isFinishing());
	}

	private static AlertDialog waitForErrorDialog(GridActivity grid) throws Exception {
		final String title = grid.getString(R.string.error_title);
		waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aFailedUploadShowsTheErrorWhoseOkRetries() throws Exception {
		GridActivity grid = openGridLoggedIn();
		String session = Settings.getInstance().sessionId();
		// A different session id makes the upload fail; the real one is put back before OK, so the
		// retry succeeds.
		Settings.getInstance().setSessionId("1");
		int row = touchSecondRow(grid, 2);

		AlertDialog error = waitForErrorDialog(grid);
		// Nothing reached the server while the session id was replaced.
		assertTrue(server.activities(ALICE).isEmpty());
		Settings.getInstance().setSessionId(session);
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String id = waitForEvent(grid, 2, row).getId();
		assertEquals(server.activities(ALICE).get(0).id, id);
	}

	@Test
	public void cancelOnAFailedUploadTakesTheEventAway() throws Exception {
		GridActivity grid = openGridLoggedIn();
		Settings.getInstance().setSessionId("1");
		int row = touchSecondRow(grid, 2);
		// The event is in the model at once, before any server reply.
		assertNotNull(model(grid).getEventByGlobalIndex(2, row, 0));

		waitForErrorDialog(grid).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("event taken away", () -> model(grid).getEventByGlobalIndex(2, row, 0) == null);
		assertTrue(server.activities(ALICE).isEmpty());
	}

	@Test
	public void badCredentialsShowTheErrorWhoseOkAsksAgain() throws Exception {
		storeCredentials(ALICE, "wrong");
		Settings.getInstance().setEulaAcceptVersion(1);
		GridActivity grid = openGrid();
		AlertDialog error = waitForErrorDialog(grid);
		// The failed login is not retried on its own.
		assertEquals(1, Collections.frequency(server.soapCalls, "login"));
		assertEquals(grid.getString(R.string.error_bad_username_password),
				shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor("login dialog", () -> "Login".equals(String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// OK reopens the login dialog with the stored email filled in.
		assertEquals(ALICE, ((EditText) login.findViewById(R.id.dialog_username)).getText().toString());
		((EditText) login.findViewById(R.id.dialog_password)).setText("secret");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForColumns(grid);
	}

	@Test
	public void withoutNetworkTheGridSaysSoAndItsOkTriesAgain() throws Exception {
		storeCredentials(ALICE, "secret");
		Settings.getInstance().setEulaAcceptVersion(1);
		// The network is off before the grid opens, so the first attempt hits the no-network
		// error.
		setNetworkConnected(false);
		GridActivity grid = openGrid();

		AlertDialog error = waitForErrorDialog(grid);
		assertEquals(grid.getString(R.string.error_no_network), shadowOf(error).getMessage().toString());
		setNetworkConnected(true);
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForColumns(grid);
	}

	@Test
	public void onlyOnePaneDrivesTheOthersScrolling() throws Exception {
		GridActivity grid = openGridLoggedIn();
		Object time = field(grid.mDiaryView, grid.mDiaryView.getClass(), "mPaneTime");
		Object main = field(grid.mDiaryView, grid.mDiaryView.getClass(), "mPaneMain");
		// Exactly one pane holds a scroll listener at a time: the main pane when touch may scroll
		// the grid, the time pane otherwise.
		grid.mDiaryView.setAllowScrollGridOnTouch(true);
		assertNull(field(time, android.widget.AbsListView.class, "mOnScrollListener"));
		assertNotNull(field(main, android.widget.AbsListView.class, "mOnScrollListener"));
		grid.mDiaryView.setAllowScrollGridOnTouch(false);
		assertNull(field(main, android.widget.AbsListView.class, "mOnScrollListener"));
		assertNotNull(field(time, android.widget.AbsListView.class, "mOnScrollListener"));
	}

	@Test
	public void aboutOpensFromTheMenuAndReturnsToTheSplash() throws Exception {
		GridActivity grid = openGridLoggedIn();
		shadowOf(grid).clickMenuItem(R.id.menu_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForStart(AboutActivity.class))
				.setup().get();
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) about.findViewById(R.id.about_web_view)).getLastLoadedUrl());
		about.findViewById(R.id.about_button_agree).performClick();

		Intent splash = waitForStart(SplashActivity.class);
		// The About agree button returns to the splash with FLAG_ACTIVITY_CLEAR_TOP set and closes
		// the About screen.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(about.isFinishing());
	}
}
