/*
 * Contract with two methods, one to show a RootFragment and one to close a RootFragment.
 */
package com.zennetix.framework.app;

public interface CloseFragment {
	
	abstract void show(RootFragment fragment);
	
	abstract void close(RootFragment returnTag);

}
