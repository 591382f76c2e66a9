/*
 * Displays an assay sheet image in a zoomable view. It reads "imgPath" and "imgUrl" from the
 * arguments and shows the local file when one exists at that path. Otherwise it downloads the URL
 * through the shared image loader, showing a progress dialog while loading and a failure layout if
 * the download fails.
 */
package com.zennetix.ui.report;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.view.ZoomImageView;
import com.zennetix.utils.FileUtils;
import com.zennetix.utils.UIUtils;

public class AnalyzingFragment extends BaseFragment
{
	private ZoomImageView iv_report;
	private View layout_getAssaySheetFail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = createContentView(R.layout.fragment_analyzing);
		iv_report = (ZoomImageView) view.findViewById(R.id.iv_report);
		layout_getAssaySheetFail = view.findViewById(R.id.layout_getAssaySheetFail);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.analyzing);
		
		Bundle bundle = getArguments();
		String imgPath = bundle.getString("imgPath");
		String imgUrl = bundle.getString("imgUrl");
		
		System.out.println("查看化验单的时候-->imgPath="+imgPath+" imgUrl="+imgUrl);
		
		// The local file takes priority. The network is used only when no file exists at imgPath.
		if (FileUtils.fileExist(imgPath))
		{
			// The path is wrapped in the loader's file scheme so the image loader treats it as a
			// local file rather than a URL.
			MainApplication.getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), iv_report, UIUtils.getDisplayImageOptions());
		}
		else
		{
			loadImageForServer(imgUrl);
		}
	}
	
	private void loadImageForServer(String imgUrl)
	{
		MainApplication.getImageLoader().displayImage(imgUrl, iv_report, UIUtils.getDisplayImageOptions(), new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String url, View view)
			{
				showProgressDialog(null, "正在打开化验单...");
			}

			@Override
			public void onLoadingFailed(String url, View view, FailReason failReason)
			{
				hideProgressDialog();
				// The failure layout becomes visible on error and is hidden again by a successful
				// load.
				layout_getAssaySheetFail.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap)
			{
				hideProgressDialog();
				layout_getAssaySheetFail.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String url, View view)
			{
				// Cancellation only closes the progress dialog and leaves the failure layout as it
				// was.
				hideProgressDialog();
			}
		});
	}
	
}
