/*
 * Base for file-transfer callbacks in which every hook does nothing, so a subclass overrides only
 * the events it needs.
 */
package com.zennetix.framework.net;

public abstract class FileTransportListener {
	public void onTransportStart() {
	}

	public void onProgressUpdate(long totalLength, long transportedLength) {
	}

	public void onTransportEnd() {
	}

	public void onTransportSuccess(String successJson) {
	}

	public void onTransportFaild(int errorCode, String errorMsg) {
	}

	public void onTransportCancel() {
	}

}
