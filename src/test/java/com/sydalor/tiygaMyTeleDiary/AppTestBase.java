package com.sydalor.tiygaMyTeleDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.sydalor.tiygaMyTeleDiary.common.listener.RequestStateObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.DiaryServer;

/**
 * Runs each test against the server stand-in, with the app's singletons made anew as on a fresh
 * start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DiaryServer server;
	private NetworkInfo mNetwork;

	@Before
	public void startServerAndResetApp() throws Exception {
		server = DiaryServer.start();
		server.reset();
		clearStatic(Settings.class, "mInstance");
		clearStatic(com.sydalor.tiygaMyTeleDiary.common.AuditLogger.class, "sInstance");
		clearStatic(com.sydalor.tiygaMyTeleDiary.common.network.WebEngine.class, "instance");
		clearStatic(com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine.class, "instance");
		clearStatic(com.sydalor.tiygaMyTeleDiary.common.network.TiygaReachability.class, "sInstance");
		clearStatic(com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.TiygaReachability.class, "sInstance");
		// installed apps targeting SDK 25 hold their permissions from the start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		mNetwork = connectivity().getActiveNetworkInfo();
	}

	/** Lets the requests that a test started finish, so that none reaches the next test's server. */
	@After
	public void finishRequests() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("requests to finish", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	protected void setNetworkConnected(boolean connected) {
		shadowOf(connectivity()).setActiveNetworkInfo(connected ? mNetwork : null);
	}

	/** Logs in through the sliders app's own request, as TiygaActivity does. */
	protected void logIn(String email, String password) throws Exception {
		final int[] result = {1};
		new TiygaRequest().startLogin(email, password, new RequestStateObserver() {
			public void requestStateChanged(int state, int code, Object data) {
				if (state == TiygaConstants.REQUEST_COMPLETE || code != TiygaConstants.RESPONSE_OK) {
					result[0] = code;
				}
			}
		});
		waitFor("login", () -> result[0] != 1);
		assertEquals("login result", 0, result[0]);
	}

	/** Waits for the app to start an activity of the given class and returns its intent. */
	protected static Intent waitForStart(final Class<? extends Activity> type) throws Exception {
		final Intent[] found = {null};
		waitFor("start of " + type.getSimpleName(), () -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected static String auditLog() throws Exception {
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "AuditLog.txt");
		return file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	protected static void storeCredentials(String email, String password) {
		Settings.getInstance().setCredentials(email, password);
	}
}
