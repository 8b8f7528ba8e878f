package com.sydalor.tiygaMyTeleDiary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydalor.tiygaMyTeleDiary.common.TiygaApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.DiaryServer;

/**
 * Runs each test against the server stand-in, with the app's singletons made anew as on a fresh
 * start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DiaryServer server;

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

	protected static TiygaApplication app() {
		return (TiygaApplication) TiygaApplication.getContext();
	}
}
