package com.zennetix.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * 图片格式转换
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * 预览帧（如NV21）转成Bitmap
	 */
	public static Bitmap YuvImageToBitmap(byte[] data, int format, int width, int height) {
		YuvImage image = new YuvImage(data, format, width, height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, out)) {
			return null;
		}
		byte[] jpeg = out.toByteArray();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}
}
