package com.sydalor.tiygaMyTeleDiary.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydalor.tiygaMyTeleDiary.AppTestBase;
import com.sydalor.tiygaMyTeleDiary.common.network.WebEngine;

import org.junit.Test;

public class AuditLoggerTest extends AppTestBase {

	private final int[] mStatus = {0};

	private final WebEngine.WebRequestListener mListener = new WebEngine.WebRequestListener() {
		public void requestCompleted(int requestId, int status, byte[] data) {
			mStatus[0] = status;
		}
	};

	@Test
	public void entriesAreTimeStampedLinesOfTheirPart() throws Exception {
		AuditLogger.setAppName("Diary");
		AuditLogger.getInstance().writeToLogFileWithTimeStamp("plain");
		AuditLogger.getInstance().writeSliderEventToLogFileWithTimeStamp("slider");
		AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("grid");

		String[] lines = auditLog().split("\n");
		assertEquals(3, lines.length);
		String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Diary ";
		assertTrue(lines[0].matches(stamp + "plain"));
		assertTrue(lines[1].matches(stamp + "\\[Sliders\\] slider"));
		assertTrue(lines[2].matches(stamp + "\\[Diary\\] grid"));
	}

	@Test
	public void uploadSendsTheLogOnceAndDropsWhatTheServerTook() throws Exception {
		AuditLogger.getInstance().writeToLogFileWithTimeStamp("first entry");
		AuditLogger.getInstance().uploadLogFileIfReady(mListener);
		waitFor("upload", () -> mStatus[0] != 0);

		assertEquals(200, mStatus[0]);
		assertEquals(1, server.auditLogs.size());
		assertTrue(server.auditLogs.get(0).endsWith("first entry\n"));
		assertEquals("", auditLog());
		mStatus[0] = 0;
		AuditLogger.getInstance().uploadLogFileIfReady(mListener);
		Thread.sleep(200);
		waitFor("nothing more", () -> true);
		assertEquals(1, server.auditLogs.size());
		assertEquals(0, mStatus[0]);
	}

	@Test
	public void failedUploadKeepsTheLog() throws Exception {
		AuditLogger.getInstance().writeToLogFileWithTimeStamp("kept entry");
		setNetworkConnected(false);
		AuditLogger.getInstance().uploadLogFileIfReady(mListener);
		waitFor("upload", () -> mStatus[0] != 0);

		assertEquals(-2, mStatus[0]);
		assertTrue(server.auditLogs.isEmpty());
		assertTrue(auditLog().endsWith("kept entry\n"));
	}

	@Test
	public void theGridSendsTheLogThroughItsOwnEngine() throws Exception {
		AuditLogger.getInstance().writeDiaryEventToLogFileWithTimeStamp("grid entry");
		AuditLogger.getInstance().uploadLogFileIfReady(
				new com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine.WebRequestListener() {
					public void requestCompleted(int requestId, int status, byte[] data) {
						mStatus[0] = status;
					}
				});
		waitFor("upload", () -> mStatus[0] != 0);

		assertEquals(200, mStatus[0]);
		assertTrue(server.auditLogs.get(0).endsWith("[Diary] grid entry\n"));
		assertEquals("", auditLog());
	}
}
