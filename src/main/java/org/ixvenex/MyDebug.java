/*
 * Holds one compile-time boolean switch named LOG, set to false.
 */
package org.ixvenex;

public class MyDebug {
	public final static boolean LOG = false;
}
