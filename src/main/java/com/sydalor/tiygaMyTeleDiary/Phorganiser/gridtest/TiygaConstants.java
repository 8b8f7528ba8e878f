/*
 * Adds one integer constant, MIN_SUBMISSION_TIME_INTERVAL, to those inherited from
 * TiygaConstantsBase.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest;

import com.sydalor.tiygaMyTeleDiary.common.TiygaConstantsBase;

public class TiygaConstants extends TiygaConstantsBase
{
	public static final int MIN_SUBMISSION_TIME_INTERVAL = 3;
}
