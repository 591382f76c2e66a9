/*
 * Lets the user pick assay sheet photos from the device and queue them for upload. onCreate starts
 * a background scan of the media store for JPEG and PNG images and groups them by parent directory
 * into imageFolders, led by an all-images entry. It then calls bindEvents, which wraps the images
 * list in the grid adapter. Picking a folder from the popup refills images in place from that
 * directory on disk, and the grid adapter reports the selection count through
 * onImageSelectChanged. Upload turns the checked images into AssaySheetInDB records for
 * AssaySheetManager and finishes with result code 2.
 */
package com.zennetix.ui.takephoto;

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
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.NetController;
import com.zennetix.model.ImageFolder;
import com.zennetix.model.ImageInfo;
import com.zennetix.model.assaysheet.AssaySheetInDB;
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

/**
 * 
 * 相册界面
 */
public class PhotoAlbumActivity extends BaseActivity implements
		ScanImageAdapter.ScanImageListener {

	private TextView tv_folderName; // 标题栏：文件夹名字
	private GridView gv_album; // 相册展示
	private TextView tv_selectPhotoCount; // 选中的相片数量
	private ProgressDialog progressDialog; // 等待对话框

	/**
	 * When filled by a scan, index 0 is the all-images entry with no directory, and each later
	 * entry holds one directory in the order of its first appearance in the query.
	 */
	private List<ImageFolder> imageFolders = new ArrayList<ImageFolder>(); // 图片文件夹列表

	/**
	 * Shared with ScanImageAdapter, so it is only cleared and refilled in place; upload reads the
	 * checked flags from these same objects.
	 */
	private List<ImageInfo> images = new ArrayList<ImageInfo>(); // 所有图片列表(无论有没有选中)
	private ScanImageAdapter scanImageAdater = null;
	/**
	 * Position in imageFolders of the folder shown in the grid; it starts at 0, the all-images
	 * entry, and the popup moves the checked flag along with it.
	 */
	private int currentSelectFolderIndex = 0; // 当前选中图片文件的下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_album);

		tv_folderName = (TextView) findViewById(R.id.tv_folderName); // 文件夹名字
		gv_album = (GridView) findViewById(R.id.gv_album); // 相册展示
		tv_selectPhotoCount = (TextView) findViewById(R.id.tv_selectPhotoCount); // 选中的相片数量

		// The scan's results arrive later on the main thread, so bindEvents has already created
		// the adapter by the time fillImagesAdapter refills the list it wraps.
		scanPhotos();
		bindEvents();
	}

	/**
	 * 返回按钮点击事件
	 * @param view
	 */
	public void btnBack_Click(View view) {
		MobclickAgent.onEvent(this, "album_cancel"); // 友盟统计：相册取消上传
		finish();

	}

	/**
	 * 
	 * <p>Discription:[事件绑定]</p>
	 */
	private void bindEvents() {
		tv_folderName.setOnClickListener(new View.OnClickListener() {// 打开图片文件列表
					public void onClick(View v) {
						showFolderPopup(); // 显示文件夹选择列表
					}
				});

		this.findViewById(R.id.btn_upload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadLaboratorySheet(); // 上传化验单
					}
				});

		scanImageAdater = new ScanImageAdapter(this, images);
		scanImageAdater.setScanImageListener(this);
		gv_album.setAdapter(scanImageAdater);

	}

	/**
	 * 利用ContentProvider在子线程中扫描手机中的图片，按所在文件夹分组
	 */
	private void scanPhotos() {
		// Without mounted external storage the scan is skipped and the grid stays empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断外部存储器是否存在
			// 提示没有SD卡
			UIUtils.toast(R.string.noSDCard);
			return;
		}

		new AsyncTask<Void, Void, List<ImageFolder>>() { // 延迟加载后台任务类

			@Override
			protected void onPreExecute() { // 加载数据准备阶段
				// The dialog is dismissed in onPostExecute.
				progressDialog = ProgressDialog.show(PhotoAlbumActivity.this,
						null, getResources().getString(R.string.loading)); // 进度等待对话框
				imageFolders.clear(); // 清空图片文件夹集合

			}

			@Override
			protected List<ImageFolder> doInBackground(Void... params) { // 选择图片文件夹
				List<ImageFolder> tempImageFolders = new ArrayList<ImageFolder>();
				String firstImage = null; // 记录扫描到的第一张图片的路径

				// The query matches only the jpeg and png MIME types and sorts by modification
				// date, so each folder's first image path comes from its earliest matching row.
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 获得图片的ContentProvider的外部路径Uri
				ContentResolver mContentResolver = PhotoAlbumActivity.this
						.getContentResolver();

				// 通过ContentResolver查询Jpeg和png类型的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				// Each directory becomes a folder only once, on its first row; later rows from the
				// same directory, and paths without a parent, are skipped.
				HashSet<String> mDirPaths = new HashSet<String>(); // 保存所有图片的文件夹名
				FilenameFilter filenameFilter = new FilenameFilter() { // 构造用于过滤文件名的filenameFilter类
					@Override
					public boolean accept(File dir, String filename) {
						// Extension matching is case-sensitive, so only names ending in lower-case
						// .jpg, .png or .jpeg are counted.
						if (filename.endsWith(".jpg")
								|| filename.endsWith(".png")
								|| filename.endsWith(".jpeg"))
							return true;
						return false;
					}
				};

				int totalImageCount = 0;
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						// 获取图片的绝对路径
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						if (firstImage == null) { // 获取第一张图片
							firstImage = path;
						}
						// 获取该图片的父路径名
						File parentFile = new File(path).getParentFile();
						if (parentFile == null) {
							continue;
						}
						String dirPath = parentFile.getAbsolutePath();
						if (mDirPaths.contains(dirPath)) { //如果改目录在HashSet中已经存在
							continue;
						} else {//否则，添加该目录到mDirPaths中，并统计该目录下的图片个数
							mDirPaths.add(dirPath); // 添加该目录到mDirPaths中
							ImageFolder imageFloder = new ImageFolder(); // 设置ImageFolder的相关属性
							imageFloder.setDir(dirPath);
							imageFloder.setFirstImagePath(path);
							
							// The count comes from listing the directory on disk, not from the
							// cursor rows, and a directory that cannot be listed counts 0; for
							// example, directories with 3 and 2 matching files give a total of 5.
							String[] picNames = parentFile.list(filenameFilter);
							int picSize = picNames == null ? 0 : picNames.length;
							totalImageCount += picSize;
							imageFloder.setCount(picSize); // 设置该图片文件夹中的照片总数
							tempImageFolders.add(imageFloder); // 将产生的ImageFolder加入到ImageFolder集合中
						}
					}
					mCursor.close();

					// 第一项为“全部图片”，统计所有文件夹的图片总数
					ImageFolder firstFoler = new ImageFolder();
					firstFoler.setCount(totalImageCount);
					firstFoler.checked = true;
					// The all-images entry goes in at index 0, starts checked and carries the
					// total count but no directory; it is only added when the query returned a
					// cursor.
					tempImageFolders.add(0, firstFoler);

				}

				return tempImageFolders;
			}

			protected void onPostExecute(List<ImageFolder> result) { // 在主线程中执行加载数据完成之后回调

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (result != null) {
					imageFolders.addAll(result);
				}

				// After a fresh scan the index is still 0, so the grid first shows all images.
				fillImagesAdapter(currentSelectFolderIndex); // 根据当前选中文件夹的下标填充相册适配器的内容
			}

		}.execute();

	}

	/**
	 * 
	 * <p>Discription:[由文件夹的路径获取该目录下的图片]</p>
	 * @param folder
	 * @return
	 */
	private List<ImageInfo> getImages(ImageFolder folder) { // 传入选择的图片文件夹
		List<ImageInfo> imageList = new ArrayList<ImageInfo>();
		// A folder without a directory, such as the all-images entry, yields an empty list.
		if (folder != null && folder.getDir() != null) {
			File imgDir = new File(folder.getDir());// 由路径获取图片文件夹

			String[] filePath = imgDir.list(new FilenameFilter() {// 获得当前文件夹的中所有图片
						public boolean accept(File dir, String filename) {
							return (filename.endsWith(".jpg")
									|| filename.endsWith(".png") || filename
									.endsWith(".jpeg"));
						}
					});

			if (filePath != null) {
				for (String name : filePath) {// 通过遍历每个图片名称创建图片对象，并存入list中
					ImageInfo img = new ImageInfo();
					// Paths are built from the folder path and the file name, so the grid shows
					// every matching file in the directory, including ones the media query did not
					// return.
					img.absolutePath = folder.getDir() + "/" +name;
					imageList.add(img);
				}
			}
		}
		return imageList;
	}
	
	
	/**
	 * 
	 * <p>Discription:[根据文件夹索引重新填充相册适配器的内容]</p>
	 * @param folderIndex
	 */
	private void fillImagesAdapter(int folderIndex) {
		// Rejects any index outside imageFolders with IllegalArgumentException.
		if (folderIndex < 0 || folderIndex >= imageFolders.size()) {
			throw new IllegalArgumentException("参数folderIndex 不合法");
		}

		// Index 0 joins the images of every folder, and the all-images entry adds nothing because
		// it has no directory; with folders of 3 and 2 images, index 0 shows 5 and index 2 shows
		// 2.
		if (folderIndex == 0) {
			images.clear();
			for (ImageFolder imageFolder : imageFolders) {
				images.addAll(getImages(imageFolder));
			}
		} else {
			images.clear();
			images.addAll(getImages(imageFolders.get(folderIndex)));
		}

	    // 更新相册适配器
		if (scanImageAdater != null) {
			// Skipped until bindEvents has created the adapter.
			scanImageAdater.notifyDataSetChanged();
		}

	}
	
	/**
	 * 
	 * <p>Discription:[相册文件夹列表弹出]</p>
	 */
	private void showFolderPopup() {
		// The activity's layout_other sets the popup height and serves as its anchor; the popup
		// has its own layout_other, which closes it when tapped.
		View layout_ohther = findViewById(R.id.layout_other);

		LayoutInflater inflater = LayoutInflater.from(this); // 用于填充view
		
		View view = inflater.inflate(R.layout.window_select_image_folder, null);
		ListView lv_folderList = (ListView) view
				.findViewById(R.id.lv_folderList);
		// 选择图片文件夹
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, layout_ohther.getHeight());
		// The folder adapter reads the same imageFolders list, so the checked flags set below mark
		// the current folder.
		lv_folderList.setAdapter(new ScanImageFolderAdapter(this, imageFolders));
		// 设置PopupWindow的相关属性
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAtLocation(layout_ohther, Gravity.TOP, 0, 0);

		lv_folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						popupWindow.dismiss();

						// Picking the current folder again only closes the popup; otherwise the
						// checked flag moves to the new folder and the grid is refilled.
						if (currentSelectFolderIndex != pos) {
							currentSelectFolderIndex = pos;
							// 更改被选中的文件夹
							for (ImageFolder folder : imageFolders) {
								folder.checked = false;
							}
							imageFolders.get(pos).checked = true;
							// 根据当前文件夹位置填充images
							fillImagesAdapter(pos);
						}

					}
				});
		view.findViewById(R.id.layout_other).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
	}

	@Override
	public void onImageSelectChanged(int selectCount) {
		// Called by the grid adapter with the number of selected images.
		tv_selectPhotoCount.setText(String.valueOf(selectCount));
	}

	/**
	 * 
	 * <p>Discription:[上传选中的化验单图片]</p>
	 */
	private void uploadLaboratorySheet() {
		// Without a network connection nothing is built or uploaded, and a toast explains why.
		if (NetController.getNetController().isNetworkConnected()) {

			List<AssaySheetInDB> assaySheetInDBs = new ArrayList<AssaySheetInDB>();

			// Only checked images in the list now shown are uploaded, because images holds just
			// the selected folder's files.
			for (ImageInfo image : images) { // 遍历所有图片列表
				if (image.checked) {
					AssaySheetInDB assaySheetInDB = new AssaySheetInDB();
					// Each record gets hasUpload 0, isCut 3 and the image's absolute path.
					assaySheetInDB.hasUpload = 0;
					assaySheetInDB.imgPath = image.absolutePath;
					assaySheetInDB.isCut = 3;
					assaySheetInDBs.add(assaySheetInDB);

				}
			}

			// With nothing checked the user is asked to pick a sheet and the activity stays open.
			if (assaySheetInDBs.size() == 0) {
				UIUtils.toast("请先选择化验单!");
				return;
			}
			// 上传化验单
			AssaySheetManager.getInstance().uploadAssaySheet(assaySheetInDBs);
			// Result code 2 is set before finish so the calling activity receives it.
			this.setResult(2);
			MobclickAgent.onEvent(PhotoAlbumActivity.this, "album_upload"); // 友盟统计：相册上传
			finish();

		} else {
			UIUtils.toast(R.string.uploadFialForNetwork);
		}
	}

}
