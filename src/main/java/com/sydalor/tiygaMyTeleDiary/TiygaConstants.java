/*
 * Adds app-specific constants to TiygaConstantsBase. TiygaRequest.verifyEmail uses the slider
 * prefixes and the email domain to build login addresses.
 */
package com.sydalor.tiygaMyTeleDiary;

import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;

public class TiygaConstants extends TiygaConstantsBase {

	public static final int MIN_SUBMISSION_TIME_INTERVAL = 3;

	public static final String SLIDER_EMAIL_PREFIX     = "slider_";
	public static final String SLIDERS_EMAIL_PREFIX    = "sliders_";
	public static final String TIYGA_EMAIL_DOMAIN      = "@diary-service.example";
	/**
	 * Same text as the QUESTION category name that Settings matches.
	 */
	public static final String QUESTION_CAT_NAME       = "QUESTION";
	
	public static final int HEALTH_REMINDER_ID     = 1001;
		
}
