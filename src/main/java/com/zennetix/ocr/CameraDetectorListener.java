package com.zennetix.ocr;

import android.graphics.PointF;

import java.util.List;

public interface CameraDetectorListener {
	//Called when there is something to show
	public void onDetectionWithError(DetectionResult res, List<PointF> polygon);
	//Called when there is a good document
	public void onDetectionOK(List<PointF> polygon);
		
	/**
	 * Receives only the result, with no polygon.
	 */
	public void onDetectionFailed(DetectionResult res);
	
	/**
	 * Receives the decoded barcode text.
	 */
	public void onBarcodeDetectionOK(String barCode);
}
