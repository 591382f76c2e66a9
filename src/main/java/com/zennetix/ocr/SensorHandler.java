/*
 * Watches accelerometer readings and calls a listener when the device moves. A change above 1.0 on
 * any axis fires onActionChanged, and a change above 1.5 also fires onMoved. onResume registers
 * with the SensorManager and onPause unregisters, so the two must be called as a pair.
 */
package com.zennetix.ocr;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class SensorHandler implements SensorListener {
	private float threshold = 1.0f;
	private float threshold2 = 1.5f;
	private SensorManager sensorManger;
	private float x, y, z;
	private OnChangedlistener onChangedlistener;

	public SensorHandler(SensorManager sensorManger) {
		this.sensorManger = sensorManger;
	}

	public void setOnChangedlistener(OnChangedlistener onChangedlistener) {
		this.onChangedlistener = onChangedlistener;
	}

	public void onResume() {
		this.sensorManger.registerListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onPause() {
		this.sensorManger.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// Orientation updates are registered as well but are ignored here.
		if (sensor != SensorManager.SENSOR_ACCELEROMETER) return;
		if (threshold < Math.abs(values[0] - x) || threshold < Math.abs(values[1] - y) || threshold < Math.abs(values[2] - z)) {
			if (onChangedlistener != null) onChangedlistener.onActionChanged();
		}
		if (threshold2 < Math.abs(values[0] - x) || threshold2 < Math.abs(values[1] - y) || threshold2 < Math.abs(values[2] - z)) {
			if (onChangedlistener != null) onChangedlistener.onMoved();
		}
		// The reading is stored after the comparisons, so each update is measured against the
		// previous one. The first update is compared with 0, so a value such as 9.8 on z fires
		// both callbacks.
		this.x = values[0];
		this.y = values[1];
		this.z = values[2];
	}

	public interface OnChangedlistener {
		public void onMoved();

		public void onActionChanged();
	}
}
