package com.igaworks.adpopcorn.cores;

/**
 * One static value for the whole process; the parser sets it from IsTest even when Result is
 * false.
 */
public class AdpopcornConfig {
	/**
	 * Set from the IsTest flag of the campaign list.
	 */
	public static boolean isTestMode = false;
}
