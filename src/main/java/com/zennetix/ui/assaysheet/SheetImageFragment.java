/*
 * Shows an assay sheet's image full screen, using the sheet passed under the "sheet" argument. A
 * local image file is shown directly if it exists; otherwise the image is downloaded from the
 * sheet's URL. Only the download path drives the progress bar and the failure layout.
 */
package com.zennetix.ui.assaysheet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
 * 化验单图片预览
 */
public class SheetImageFragment extends BaseFragment {

	private ImageView iv_sheet;
	private View layout_loadFaild;
	private ProgressBar pb_progress;
	
	private AssaySheet assaySheet;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_sheet_image);
		iv_sheet = (ImageView) view.findViewById(R.id.iv_sheet);
		layout_loadFaild = view.findViewById(R.id.layout_loadFaild);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("化验单");
		// The argument must be present, or the reads below throw on null.
		assaySheet = (AssaySheet)this.getArguments().getSerializable("sheet");
		String imgPath = assaySheet.getImageFilePath();
		String imgUrl = assaySheet.getImageUrl();
		// The local-file branch attaches no listener, so the progress bar and failure layout stay
		// as the layout first set them.
		if(FileUtils.fileExist(imgPath)){
			MainApplication.getImageLoader().displayImage(
					ImageDownloader.Scheme.FILE.wrap(imgPath), iv_sheet,
					UIUtils.getDisplayImageOptions());
		} else {
			loadImageForServer(imgUrl);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Loading shows the progress bar, failure also shows the failure layout, completion hides
	 * both, and cancelling hides only the progress bar.
	 */
	private void loadImageForServer(String imgUrl) {
		MainApplication.getImageLoader().displayImage(imgUrl, iv_sheet, UIUtils.getDisplayImageOptions(),
				new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pb_progress.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						layout_loadFaild.setVisibility(View.VISIBLE);
						pb_progress.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						layout_loadFaild.setVisibility(View.GONE);
						pb_progress.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						pb_progress.setVisibility(View.GONE);
					}
			});
	}
	
}
