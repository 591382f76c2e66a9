/*
 * Shows an assay sheet image in a zoomable view, taken from a local file when one exists at the
 * given path, or otherwise downloaded from a URL. The fragment must be created with arguments that
 * carry "imgPath" and "imgUrl". Only the download path reports progress: it shows a dialog while
 * loading and reveals a failure layout if loading fails.
 */
package com.zennetix.ui.assaysheet;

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

public class AnalyzingFragment extends BaseFragment{

    private ZoomImageView iv_report;
    private View layout_getAssaySheetFail;
    
	public AnalyzingFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_analyzing);
	    iv_report = (ZoomImageView)view.findViewById(R.id.iv_report);
	    layout_getAssaySheetFail = view.findViewById(R.id.layout_getAssaySheetFail);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.analyzing);
		
		// The arguments bundle must be set before this runs. Either key may be missing, and
		// whether the local file exists decides which one is used.
		Bundle bundle = getArguments();
		String imgPath = bundle.getString("imgPath");
		String imgUrl = bundle.getString("imgUrl");
		System.out.println("查看化验单的时候-->imgPath=" + imgPath + " imgUrl=" + imgUrl);
	    // A local file is shown directly through the loader's file scheme, with no progress dialog
	    // or failure layout.
	    if(FileUtils.fileExist(imgPath)){
	        MainApplication.getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), iv_report,UIUtils.getDisplayImageOptions());
	    }else{
	        loadImageForServer(imgUrl);
	    }
	}
    private void loadImageForServer(String imgUrl) {
        // Each end state (failed, complete or cancelled) hides the dialog that onLoadingStarted
        // showed.
        MainApplication.getImageLoader().displayImage(imgUrl, iv_report,UIUtils.getDisplayImageOptions(),new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgressDialog(null, "正在打开化验单...");
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
                        hideProgressDialog();
                        // The failure layout only appears here; a later successful load hides it
                        // again.
                        layout_getAssaySheetFail.setVisibility(View.VISIBLE);
                        
                    }
                    
                    @Override
                    public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                        hideProgressDialog();
                        layout_getAssaySheetFail.setVisibility(View.GONE);
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        hideProgressDialog();
                    }
                });
    }
}
