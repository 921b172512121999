/*
 * Its static format returns an empty string for any edition id, null included.
 */
package com.zalvitro.androidreader.billing;

abstract public class EditionIdFormatter {

	public static String format(Long editionId) {
		return "";
	}

}
