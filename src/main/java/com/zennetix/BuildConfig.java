package com.zennetix;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
