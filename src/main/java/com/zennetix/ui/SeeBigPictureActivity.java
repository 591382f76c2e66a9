/*
 * Shows one image full screen on a black background, scaled to fit whole, and closes on any tap.
 * The image comes from the launching intent: a local path under "imgPath" is used when it names an
 * existing file, otherwise the "imgUrl" string goes to the shared image loader unchanged.
 */
package com.zennetix.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zennetix.MainApplication;
import com.zennetix.utils.UIUtils;

import java.io.File;

/**
 * 查看化验单大图：有本地文件时显示本地文件，否则显示网络原图；点击关闭
 */
public class SeeBigPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built in code rather than from a layout, so the whole screen is the tap
		// target.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
		Bundle extras = getIntent().getExtras();
		// Missing extras leave both values null instead of throwing.
		String path = extras == null ? null : extras.getString("imgPath");
		String url = extras == null ? null : extras.getString("imgUrl");
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			url = ImageDownloader.Scheme.FILE.wrap(path);
		}
		MainApplication.getImageLoader().displayImage(url, imageView, UIUtils.getDisplayImageOptions());
	}
}
