/*
 * Fragment titled as an already interpreted sheet that shows the image of the AssaySheet passed in
 * as the "sheet" argument. onCreateView finds the image and progress views, then onActivityCreated
 * reads the sheet and starts the image load. A local file is used when it exists; otherwise the
 * image is fetched from the sheet's URL. The progress bar shows while Universal Image Loader works
 * and is hidden when the load completes, fails or is cancelled.
 */
package com.zennetix.ui.assaysheet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class NoExceptionFragment extends BaseFragment {

    private ImageView iv_sheet;
    private ProgressBar pb_loadSheetImage;
    private AssaySheet sheet;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_no_exception);

        iv_sheet = (ImageView) view.findViewById(R.id.iv_sheet);
        pb_loadSheetImage = (ProgressBar) view.findViewById(R.id.pb_loadSheetImage);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("已解读");
        // The arguments must hold a serialized AssaySheet under "sheet", because displaySheetImage
        // uses it without a check.
        sheet = (AssaySheet) getArguments().getSerializable("sheet");

        displaySheetImage();
    }


    private void displaySheetImage() {

        // Each terminal callback hides the progress bar, so it does not stay visible after a load
        // ends.
        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                pb_loadSheetImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                pb_loadSheetImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pb_loadSheetImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                pb_loadSheetImage.setVisibility(View.GONE);
            }
        };

        // The local path wins. It is wrapped in the file scheme the loader expects and uses the
        // shared display options, while the URL branch uses the loader's default options.
        if (FileUtils.fileExist(sheet.getImageFilePath())){
            MainApplication.getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(sheet.getImageFilePath()),
                    iv_sheet, UIUtils.getDisplayImageOptions(), imageLoadingListener);
        }else {
            MainApplication.getImageLoader().displayImage(sheet.getImageUrl(), iv_sheet, imageLoadingListener);
        }
    }
}
