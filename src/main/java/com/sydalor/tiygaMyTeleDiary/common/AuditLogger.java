/*
 * append stamps each message with the time, the shared app name and an optional tag, and adds it
 * to the file, opening and closing the file on every write. An upload reads the whole file and
 * posts it as plain text. Only after a 200 reply does it remove that many bytes from the front, so
 * lines written while the request was out stay for the next upload. append, dropSent and logToSend
 * are synchronized on the single instance, and readLog is called only from the last two.
 */
package com.sydalor.tiygaMyTeleDiary.common;

import android.content.Context;

import com.sydalor.tiygaMyTeleDiary.RuntimeConfiguration;
import com.sydalor.tiygaMyTeleDiary.common.network.WebEngine;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.obvetia.RavLog;

/**
 * Singleton writing the audit log: one line per entry, time-stamped, in a private file of the
 * app. Both parts of the app write to it, and uploadLogFileIfReady sends what has not been sent
 * yet through the caller's WebEngine.
 */
public class AuditLogger {

	private static final String TAG = "AuditLogger";
	private static final String LOG_FILE = "AuditLog.txt";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static AuditLogger sInstance = null;
	private static String sAppName = "";

	private Context mContext;

	private AuditLogger(Context context) {
		mContext = context;
	}

	public static synchronized AuditLogger getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept, so the singleton never holds on to an Activity.
			sInstance = new AuditLogger(context.getApplicationContext());
		}
		return sInstance;
	}

	public static AuditLogger getInstance() {
		return getInstance(TiygaApplication.getContext());
	}

	public static void setAppName(String appName) {
		sAppName = appName;
	}

	public void writeToLogFileWithTimeStamp(String message) {
		append("", message);
	}

	public void writeSliderEventToLogFileWithTimeStamp(String message) {
		append("[Sliders] ", message);
	}

	public void writeDiaryEventToLogFileWithTimeStamp(String message) {
		append("[Diary] ", message);
	}

	private synchronized void append(String part, String message) {
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// The fields are stamp, app name, then tag and message, separated by single spaces and
		// ending in a newline.
		String line = stamp + " " + sAppName + " " + part + message + "\n";
		try {
			FileOutputStream out = mContext.openFileOutput(LOG_FILE, Context.MODE_PRIVATE | Context.MODE_APPEND);
			out.write(line.getBytes(UTF8));
			out.close();
		} catch (IOException e) {
			RavLog.logW(TAG, "Cannot write the audit log: " + e.getMessage());
		}
	}

	private byte[] readLog() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			InputStream in = mContext.openFileInput(LOG_FILE);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
		} catch (FileNotFoundException e) {
			// nothing logged yet
		} catch (IOException e) {
			RavLog.logW(TAG, "Cannot read the audit log: " + e.getMessage());
		}
		return bytes.toByteArray();
	}

	/** Drops the first sentLength bytes, which the server has taken; later lines stay. */
	private synchronized void dropSent(int sentLength) {
		byte[] log = readLog();
		// With 1500 bytes on file and 1000 sent, keep is 500, and bytes 1000 to 1499 are written
		// back; if the file is now shorter than what was sent, keep is 0 and the file is emptied.
		int keep = Math.max(0, log.length - sentLength);
		try {
			FileOutputStream out = mContext.openFileOutput(LOG_FILE, Context.MODE_PRIVATE);
			out.write(log, log.length - keep, keep);
			out.close();
		} catch (IOException e) {
			RavLog.logW(TAG, "Cannot clear the audit log: " + e.getMessage());
		}
	}

	/** Sends the sliders part's log through its WebEngine; the listener gets the result. */
	public void uploadLogFileIfReady(final WebEngine.WebRequestListener listener) {
		final byte[] log = logToSend();
		// An empty log sends nothing, and the listener is never called.
		if (log == null) {
			return;
		}
		WebEngine.getInstance().MakeRequest(RuntimeConfiguration.getUrlSendLog(), WebEngine.POST, null,
				"text/plain", new String(log, UTF8), new WebEngine.WebRequestListener() {
					@Override
					public void requestCompleted(int requestId, int status, byte[] data) {
						// The sent bytes are dropped before the caller's listener runs.
						uploadCompleted(log.length, status);
						listener.requestCompleted(requestId, status, data);
					}
				});
	}

	/** Sends the grid part's log through its WebEngine; the listener gets the result. */
	public void uploadLogFileIfReady(
			final com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine.WebRequestListener listener) {
		final byte[] log = logToSend();
		if (log == null) {
			return;
		}
		com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine.getInstance().MakeRequest(
				RuntimeConfiguration.getUrlSendLog(),
				com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine.POST, null, "text/plain",
				new String(log, UTF8),
				new com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine.WebRequestListener() {
					@Override
					public void requestCompleted(int requestId, int status, byte[] data) {
						uploadCompleted(log.length, status);
						listener.requestCompleted(requestId, status, data);
					}
				});
	}

	private synchronized byte[] logToSend() {
		byte[] log = readLog();
		// null rather than an empty array tells both upload methods to skip the request.
		return log.length > 0 ? log : null;
	}

	private void uploadCompleted(int sentLength, int status) {
		// Any status but 200 keeps the whole file for a later upload.
		if (status == 200) {
			dropSent(sentLength);
		}
	}
}
