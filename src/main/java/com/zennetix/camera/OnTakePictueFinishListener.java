/*
 * Callback receiving a captured bitmap and whether the capture was judged sharp.
 */
package com.zennetix.camera;

import android.graphics.Bitmap;

public interface OnTakePictueFinishListener {

	void onTakePictrueFinish(boolean isSharp, Bitmap mFinalBmp);
}
