/*
 * Shows an assay sheet's image under a looping loading animation while it is being read. The sheet
 * arrives in the "sheet" argument. Its image comes from the local file when that exists, otherwise
 * from its URL through the shared image loader. Tapping the image pushes SheetImageFragment with
 * the same sheet. The animation starts when the view is created and stops in onDestroyView.
 */
package com.zennetix.ui.assaysheet;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.FileUtils;
import com.zennetix.utils.UIUtils;

/**
 * 解读中图片的页面
 */

public class SheetAnalysisingFragment extends BaseFragment {
	private ImageView iv_loading, iv_sheet;
	private AssaySheet assaySheet;
	private AnimationDrawable animationDrawable;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
View view = createContentView(R.layout.fragment_analyzing);
iv_sheet = (ImageView) view.findViewById(R.id.iv_sheet);
iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
// The click handler reads assaySheet only at tap time, by which point onActivityCreated has set it
// from the arguments.
iv_sheet.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		SheetImageFragment fragment = new SheetImageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("sheet", assaySheet);
		fragment.setArguments(bundle);
		controller.pushFragment(fragment);
	}
});
//加载动画
animationDrawable = ((AnimationDrawable) iv_loading.getDrawable());
if (animationDrawable!=null)
	animationDrawable.start();
return view;
}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
//		加载图片 有本地文件获取本地文件 没有本地文件获取网络图片
		setTitle("解读中");
		// The arguments must hold a "sheet" entry, or the path and URL lookups below fail.
		assaySheet = (AssaySheet) getArguments().getSerializable("sheet");
		String imgPath = assaySheet.getImageFilePath();
		String imgUrl = assaySheet.getImageUrl();
		System.out.println("查看化验单的时候-->imgPath=" + imgPath + " imgUrl=" + imgUrl);

		if (FileUtils.fileExist(imgPath)) {
			// The path is wrapped in the loader's file scheme, so the image loader reads the local
			// file instead of treating the path as a URL.
			MainApplication.getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath),
					iv_sheet, UIUtils.getDisplayImageOptions());
		} else {
			loadImageForServer(imgUrl);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		iv_loading.clearAnimation();
		// Stopping the animation here ends the loop once the view is torn down, matching the start
		// in onCreateView.
		if (animationDrawable!=null)
			animationDrawable.stop();
	}

	private void loadImageForServer(String imgUrl) {
		// All listener callbacks are empty, so load progress and failures only affect what the
		// loader itself puts into iv_sheet.
		MainApplication.getImageLoader().displayImage(imgUrl, iv_sheet,
				UIUtils.getDisplayImageOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}
}
