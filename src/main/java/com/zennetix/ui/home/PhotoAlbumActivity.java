/*
 * Lets the user pick JPEG and PNG images from device storage and upload them as assay sheets.
 * scanPhotos queries the media store off the main thread and groups the hits by parent directory
 * into imageFolders, with a summary entry at index 0. fillImagesAdapter then rebuilds the images
 * list for the selected folder, which the grid adapter displays; the adapter reports selection
 * counts back through onImageSelectChanged. showFolderPopup switches folders, which rebuilds
 * images from disk. Upload walks the images now shown and sends each checked one through
 * AssaySheetFactory and AssaySheetController, then finishes with a result code.
 */
package com.zennetix.ui.home;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.AssaySheetFactory;
import com.zennetix.framework.net.NetworkManager;
import com.zennetix.model.ImageFolder;
import com.zennetix.model.ImageInfo;
import com.zennetix.ui.BaseActivity;
import com.zennetix.ui.adapter.ScanImageAdapter;
import com.zennetix.ui.adapter.ScanImageFolderAdapter;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhotoAlbumActivity extends BaseActivity implements ScanImageAdapter.ScanImageListener {

    private TextView tv_folderName;
    private GridView gv_album;
    private TextView tv_selectPhotoCount;
    private ProgressDialog progressDialog;

    /**
     * Index 0 is the summary entry added after the scan; each later entry is one directory, in the
     * order that directory's first image appeared in the query.
     */
    private List<ImageFolder> imageFolders = new ArrayList<>(); // 图片目录汇总列表
    /**
     * Shared by reference with the grid adapter and rebuilt in place whenever a folder is chosen.
     */
    private List<ImageInfo> images = new ArrayList<>(); // 显示的图片列表

    private ScanImageAdapter scanImageAdater = null; // "选择图片"界面的Adapter
    /**
     * Index into imageFolders; the folder at this index is the one with checked set to true, both
     * after the scan and after each popup choice.
     */
    private int currentSelectFolderIndex = 0; // 用户当前选择的图片目录是哪一个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        tv_folderName = (TextView) findViewById(R.id.tv_folderName);
        gv_album = (GridView) findViewById(R.id.gv_album);
        tv_selectPhotoCount = (TextView) findViewById(R.id.tv_selectPhotoCount);

        // Returns before the scan finishes. Results are applied in onPostExecute, which runs on
        // the main thread after onCreate returns, so after the adapter below is set.
        scanPhotos();

        findViewById(R.id.tv_folderName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPopup();
            }
        });

        findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLaboratorySheet();
            }
        });

        scanImageAdater = new ScanImageAdapter(this, images);
        scanImageAdater.setScanImageListener(this);
        gv_album.setAdapter(scanImageAdater);
    }

    /**
     * 返回“相册”界面
     *
     * @param view
     */
    public void btnBack_Click(View view) {
        MobclickAgent.onEvent(this, "album_cancel");
        finish();
    }

    /**
     * 扫描图片
     */
    private void scanPhotos() {
        //1、判断设置是否有SD卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            UIUtils.toast(R.string.noSDCard);
            return;
        }

        //2、打开进度对话框
        new AsyncTask<Void, Void, List<ImageFolder>>() {
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(PhotoAlbumActivity.this, null, getResources().getString(R.string.loading));
                // Only the main thread touches imageFolders; the background step builds its own
                // list, which onPostExecute appends here.
                imageFolders.clear();
            }

            @Override
            protected List<ImageFolder> doInBackground(Void... params) {
                List<ImageFolder> result = new ArrayList<>();

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PhotoAlbumActivity.this.getContentResolver();

                // Asks only for JPEG or PNG rows, ordered by DATE_MODIFIED with no DESC, so oldest
                // first; that order decides which directory is met first.
                Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                // Directories that already have a folder entry, so a directory holding many images
                // yields one entry.
                HashSet<String> mDirPaths = new HashSet<>();

                FilenameFilter filenameFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // The extension check is case-sensitive; e.g. a file named IMG.JPG is not
                        // counted.
                        return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
                    }
                };

                String firstImage = null;
                // A null cursor gives an empty list with no summary entry, so onPostExecute fills
                // nothing.
                if (mCursor == null) {
                    result = new ArrayList<>();
                } else {
                    int totalImageCount = 0; // 扫描结果图片总数
                    while (mCursor.moveToNext()) { // 遍历所有的图片
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (firstImage == null) // 记录第一张图片
                            firstImage = path;
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null)
                            continue;
                        String dirPath = parentFile.getAbsolutePath();
                        if (mDirPaths.contains(dirPath)) // 这个目录已经扫描到了
                            continue;
                        else {
                            mDirPaths.add(dirPath);
                            ImageFolder imageFloder = new ImageFolder();

                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);

                            // Counts by listing the directory with the extension filter rather
                            // than by counting cursor rows. If the listing returns null, the
                            // directory stays in mDirPaths but gets no entry.
                            String[] files = parentFile.list(filenameFilter);
                            if(files == null)
                                continue;
                            int picSize = files.length;
                            // Running sum of all directory counts, which becomes the summary
                            // entry's count; e.g. folders of 3 and 5 files give 8.
                            totalImageCount += picSize;
                            imageFloder.setCount(picSize);
                            result.add(imageFloder);
                        }
                    }

                    mCursor.close();
                    // 扫描完成后对结果进行处理

                    // 添加"全部图片"汇总目录
                    ImageFolder firstFoler = new ImageFolder();
                    firstFoler.setCount(totalImageCount);
                    firstFoler.checked = true;
                    result.add(0, firstFoler);
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<ImageFolder> folderList) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (folderList != null) {
                    imageFolders.addAll(folderList);
                }
                // The grid is filled only when at least one entry exists, so fillImagesAdapter's
                // range check cannot throw for index 0 on an empty list.
                if (!imageFolders.isEmpty())
                    fillImagesAdapter(currentSelectFolderIndex);
            }
        }.execute();
    }

    /**
     * 获取指定目录中的所有图片
     *
     * @param folder 指定目录
     * @return 目录中的图片列表
     */
    private List<ImageInfo> getImages(ImageFolder folder) {
        List<ImageInfo> result = new ArrayList<>();

        // A null folder or directory gives an empty list; a summary entry without a directory adds
        // nothing through this check.
        if (folder ==  null || folder.getDir() == null)
            return result;

        File imgDir = new File(folder.getDir());

        // Lists the directory again, so the result reflects the files on disk now, not at scan
        // time.
        String[] filePath = imgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
            }
        });

        if (filePath == null)
            return result;

        for (String path : filePath) {
            ImageInfo imageInfo = new ImageInfo();
            // Each call builds new ImageInfo objects, so checked flags set on the previous images
            // list are not carried over.
            imageInfo.absolutePath = folder.getDir() + "/" + path;
            result.add(imageInfo);
        }
        return result;
    }

    /**
     * 选择图片目录列表，并显示此目录中的所有图片
     */
    private void fillImagesAdapter(int folderIndex) {
        // The valid range is 0 to imageFolders.size() - 1.
        if(folderIndex < 0 || folderIndex >= imageFolders.size())
            throw new IllegalArgumentException("参数folderIndex 不合法");

        if(folderIndex == 0){ // 显示所有相片
            images.clear();
            // Index 0 joins every folder's images in folder order; e.g. folders with 3 and 5
            // images give 8 grid entries.
            for (ImageFolder folder : imageFolders) {
                images.addAll(getImages(folder));
            }
        }else{ // 显示单个文件夹的图片
            images.clear();
            images.addAll(getImages(imageFolders.get(folderIndex)));
        }
        // The adapter is null only before onCreate assigns it.
        if (scanImageAdater != null)
            scanImageAdater.notifyDataSetChanged();
    }

    /**
     * 弹出文件批列表
     */
    private void showFolderPopup() {
        View layout_ohther = findViewById(R.id.layout_other);

        View view = LayoutInflater.from(this).inflate(R.layout.window_select_image_folder, null);
        final ListView lv_folderList = (ListView) view.findViewById(R.id.lv_folderList);
        // The popup height matches the activity's layout_other view, measured when the popup
        // opens.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, layout_ohther.getHeight());

        ScanImageFolderAdapter imageFolderAdapter = new ScanImageFolderAdapter(PhotoAlbumActivity.this, imageFolders);
        lv_folderList.setAdapter(imageFolderAdapter);

        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(layout_ohther, Gravity.TOP, 0, 0);

        lv_folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();

                // Choosing the folder already selected just closes the popup; otherwise the
                // checked flag moves to the new folder and images are rebuilt.
                if (currentSelectFolderIndex != position) {
                    currentSelectFolderIndex = position;
                    for (ImageFolder folder : imageFolders) {
                        folder.checked = false;
                    }
                    imageFolders.get(position).checked = true;
                    fillImagesAdapter(position);
                }
            }
        });

        // The inflated popup has its own layout_other view, separate from the activity's one used
        // above; tapping it closes the popup.
        view.findViewById(R.id.layout_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onImageSelectChanged(int selectCount) {
        // Receives the current number of selected images from the grid adapter.
        tv_selectPhotoCount.setText(String.valueOf(selectCount));
    }

    /**
     * 上传化验单
     */
    private void uploadLaboratorySheet() {
        // Without a connection nothing is created or uploaded, and the activity stays open.
        if (!NetworkManager.getInstance().networkIsConnected()) {
            UIUtils.toast(R.string.uploadFialForNetwork);
            return;
        }

        AssaySheetController assaySheetController = AssaySheetController.getInstance();
        int selectCount = 0;
        // Only images in the current folder view are read; selections live in the ImageInfo
        // objects of images.
        for (ImageInfo imageInfo : images) {
            if (imageInfo.checked) {
                ++selectCount;
                AssaySheetFactory.CreateAssaySheetResult result = AssaySheetFactory.createAssaySheet(imageInfo.absolutePath, 3);
                // Only result code 1 leads to an upload; any other code shows the result's name as
                // a toast, and the loop moves on to the next image.
                if (result.getResultCode() == 1) {
                    assaySheetController.uploadSheet(result.getAssaySheet());
                } else {
                    UIUtils.toast(result.getResultName());
                }
            }
        }
        // selectCount counts checked images whether or not a sheet was created, so any checked
        // image leads to setResult(2) and finish.
        if (selectCount == 0) {
            UIUtils.toast("请先选择化验单!");
        } else {
            setResult(2);
            MobclickAgent.onEvent(this, "album_upload"); // 友盟统计
            finish();
        }
    }
}
