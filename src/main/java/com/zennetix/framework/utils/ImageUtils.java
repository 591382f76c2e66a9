/*
 * Converts an NV21 camera preview frame into an ARGB Bitmap pixel by pixel, using integer
 * YUV-to-RGB arithmetic; any other format yields null.
 */
package com.zennetix.framework.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

/**
 * 图片格式转换
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * 预览帧转成Bitmap，支持NV21(17)；其他格式返回null
	 */
	public static Bitmap YuvImageToBitmap(byte[] data, int format, int width, int height) {
		if (format != ImageFormat.NV21) {
			return null;
		}
		int[] argb = new int[width * height];
		int frameSize = width * height;
		for (int y = 0; y < height; y++) {
			// data must hold width*height luma bytes followed by interleaved V,U pairs, with one
			// chroma row for every two luma rows. For example, width 4, height 2 and y 1 give
			// uvRow 8, and x 3 reads V at 10 and U at 11.
			int uvRow = frameSize + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				int luma = Math.max((data[y * width + x] & 0xff) - 16, 0);
				int v = (data[uvRow + (x & ~1)] & 0xff) - 128;
				int u = (data[uvRow + (x & ~1) + 1] & 0xff) - 128;
				// Coefficients are scaled by 256, and adding 128 rounds. Luma 16 with neutral
				// chroma gives 0 (black), and luma 235 gives (298*219+128)>>8 = 255 (white); clamp
				// keeps all other results within 0..255.
				int r = clamp((298 * luma + 409 * v + 128) >> 8);
				int g = clamp((298 * luma - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((298 * luma + 516 * u + 128) >> 8);
				argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}
}
