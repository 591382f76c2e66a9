/*
 * Checked exception for camera failures; onResume catches it from openCamera and startPreview.
 */
package com.zennetix.camera;

public class CameraException extends Exception {

	public CameraException(String detailMessage) {
		super(detailMessage);
	}
}
