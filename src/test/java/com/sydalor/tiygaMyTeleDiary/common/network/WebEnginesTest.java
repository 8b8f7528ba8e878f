package com.sydalor.tiygaMyTeleDiary.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Both parts' web engines hand on a reply's bytes as the server sent them. */
public class WebEnginesTest {

	/** Every byte value, and a two-byte UTF-8 letter across the engines' 1024-byte reads. */
	private static byte[] reply() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 1023; i++) {
			out.write('a');
		}
		out.write("é".getBytes("UTF-8"));
		for (int i = 0; i < 256; i++) {
			out.write(i);
		}
		return out.toByteArray();
	}

	@Test
	public void repliesArriveByteForByte() throws Exception {
		byte[] reply = reply();
		assertArrayEquals(reply, WebEngine.readStreamToByteArray(new ByteArrayInputStream(reply)));
		assertArrayEquals(reply, com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine
				.readStreamToByteArray(new ByteArrayInputStream(reply)));
		String text = new String(reply, 0, 1025);
		assertEquals(text, WebEngine.readStreamToString(new ByteArrayInputStream(reply, 0, 1025)));
		assertEquals(text, com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine
				.readStreamToString(new ByteArrayInputStream(reply, 0, 1025)));
	}

	/** Gives the start of a reply, then fails as a dropped connection does. */
	private static InputStream brokenOff() throws Exception {
		final InputStream start = new ByteArrayInputStream(reply(), 0, 1100);
		return new InputStream() {
			@Override
			public int read() throws IOException {
				int b = start.read();
				if (b == -1) {
					throw new IOException("connection reset");
				}
				return b;
			}
		};
	}

	@Test
	public void aReplyThatBreaksOffIsNoReply() throws Exception {
		assertNull(WebEngine.readStreamToByteArray(brokenOff()));
		assertNull(com.sydalor.tiygaMyTeleDiary.Phorganiser.common.network.WebEngine.readStreamToByteArray(brokenOff()));
	}
}
