package org.ixvenex;

import android.graphics.Bitmap;

/**
 * CameraView posts onTakePhotoSuccess to the main looper. The flag is true only for the
 * scanner-cropped image.
 */
public interface TakePhotoListener {
	/**
	 * 返回Bitmap，Bitmap已经对齐
	 * 
	 * @param bitmap
	 * @param alignedSucceed
	 */
	public void onTakePhotoSuccess(Bitmap bitmap, boolean alignedSucceed);

	/**
	 * 拍照失败的回调
	 * 
	 * @param filePath
	 */
	public void onTakePhotoFaild(String filePath);
}
