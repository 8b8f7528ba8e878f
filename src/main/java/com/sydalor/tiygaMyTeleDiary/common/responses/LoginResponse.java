/*
 * Login response that adds nothing, so the session id stays in the inherited mGenSym.
 */
package com.sydalor.tiygaMyTeleDiary.common.responses;

public class LoginResponse extends ResponseBase {
	public LoginResponse() {
		super();
	}
}
