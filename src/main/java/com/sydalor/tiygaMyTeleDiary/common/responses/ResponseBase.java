/*
 * Parsed reply's session id; a null or empty mGenSym counts as invalid.
 */
package com.sydalor.tiygaMyTeleDiary.common.responses;

public class ResponseBase {
	//members
	public String mGenSym = null;
}
