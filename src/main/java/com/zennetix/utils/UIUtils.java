/*
 * Static UI helpers: toasts posted to the main thread, dp to px conversion, one shared set of
 * image loader options, and coloring part of a text.
 */
package com.zennetix.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennetix.MainApplication;

/**
 * 界面相关的工具方法
 */
public class UIUtils {

	private static DisplayImageOptions displayImageOptions;

	private UIUtils() {
	}

	/**
	 * 在主线程显示提示
	 */
	public static void toast(final String message) {
		// Posting to the main looper lets background threads call this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainApplication.getApplicaitonContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 提示字符串资源；不是资源id的数字（例如网络错误码）按数字显示
	 */
	public static void toast(int resIdOrCode) {
		String text;
		try {
			// A number that is not a string resource id throws NotFoundException and is shown as
			// digits, e.g. 404 shows as 404.
			text = MainApplication.getApplicaitonContext().getString(resIdOrCode);
		} catch (Resources.NotFoundException e) {
			text = String.valueOf(resIdOrCode);
		}
		toast(text);
	}

	public static float dp2px(float dp) {
		// e.g. 8 dp on a density 2 screen gives 16 px.
		return dp * MainApplication.getApplicaitonContext().getResources().getDisplayMetrics().density;
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		// Built on first use and then shared by every caller.
		if (displayImageOptions == null) {
			displayImageOptions = createDisplayImageOptions();
		}
		return displayImageOptions;
	}

	public static DisplayImageOptions createDisplayImageOptions() {
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory at the cost of
		// the alpha channel.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 给文字的[start, end)部分着色
	 */
	public static CharSequence addTextColor(String text, int start, int end, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Exclusive at both ends, so text later inserted at either edge is not colored; start and
		// end must lie within text.
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}
