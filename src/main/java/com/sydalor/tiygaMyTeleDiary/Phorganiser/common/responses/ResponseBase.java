/*
 * Base reply type with one public field, mGenSym, which the constructor sets to null until a
 * caller assigns it.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses;

public class ResponseBase {
	public String mGenSym;
	
	public ResponseBase() {
		mGenSym = null;
	}
}
