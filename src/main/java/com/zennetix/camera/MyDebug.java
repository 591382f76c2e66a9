/*
 * Holds a constant debug-logging switch, set to false.
 */
package com.zennetix.camera;

public class MyDebug {
	public static final boolean LOG = false;
}
