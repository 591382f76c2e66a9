/*
 * Writes a Bitmap to a file as JPEG at quality 90 and reports the outcome as one of three status
 * codes.
 */
package com.zennetix.framework.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class BitmapUtils {

	public static final int SAVE_FAILED = 0;
	public static final int SAVE_OK = 1;
	public static final int SAVE_STORAGE_ERROR = 2;

	private BitmapUtils() {
	}

	/**
	 * 保存为JPEG：1 成功，0 压缩失败，2 文件无法写入
	 */
	public static int saveBitmapToFile(Bitmap bitmap, File file) {
		File dir = file.getParentFile();
		// A missing parent directory is created first; if that fails, nothing is written.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return SAVE_STORAGE_ERROR;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? SAVE_OK : SAVE_FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			return SAVE_STORAGE_ERROR;
		}
	}
}
