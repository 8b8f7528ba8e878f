package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid;

import java.util.Date;

public class AventuraUtils {

	/**
	 * Checks whether the first Date object is earlier than the second Date object.
	 *  
	 * @param d1			The first Date object for comparison.
	 * @param d2			The second Date object for comparison.
	 * @return				True if the first Date object is before the second Date object.
	 */
	public static boolean isBefore(Date d1, Date d2) {
	    // Compares millisecond values, so equal times give false, and a null argument throws.
	    return d1.getTime() < d2.getTime();
	}

}
