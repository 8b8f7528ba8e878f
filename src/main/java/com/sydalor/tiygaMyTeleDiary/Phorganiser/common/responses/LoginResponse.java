/*
 * Login reply that adds nothing to ResponseBase, so it carries only the inherited mGenSym field,
 * which starts null.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses;

public class LoginResponse extends ResponseBase {

	public LoginResponse() {
		super();
	}
	
}
