/*
 * Removes every value from the igaw_signature preferences file; the parser test expects a ResetSgn
 * flag to empty it.
 */
package com.igaworks.dao;

import android.content.Context;

public class IgawSignatureManager {
	private static final String PREF_NAME = "igaw_signature";

	/**
	 * Clears the stored signature.
	 */
	public static void resetSgn(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
