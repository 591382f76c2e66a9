/*
 * Shows an assay sheet's image above an editable list of its exception items, which are loaded
 * from AssaySheetController by sheet id. Adding, editing and deleting an item each call the
 * controller, and the shared list is changed only in the success callback, after which the adapter
 * is told to redraw. Confirm writes the list size into the sheet, submits it, then hands the sheet
 * to the SheetEditListener and opens the exceptions list fragment. The sheet comes from the
 * "sheet" argument read in onActivityCreated, so every handler relies on that having run first.
 */
package com.zennetix.ui.assaysheet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.camera.CameraActivity;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.SearchResultItem;
import com.zennetix.model.assaysheet.SheetExceptionOnEdit;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.SheetExceptionEditAdapter;
import com.zennetix.utils.FileUtils;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常化验单编辑页
 */
public class SheetEditFragmentOn extends BaseFragment implements SheetExceptionEditAdapter.OnExceptionEditListener{

	private ImageView iv_sheet;
	private ProgressBar pb_loadSheetImage;
	private View layout_noException;
	private ListView lv_exceptionList;
	
	/**
	 * This same list instance is given to the adapter in onCreateView, so changes here show in the
	 * ListView once notifyDataSetChanged is called, as each change in this class does.
	 */
	private List<SheetExceptionOnEdit> exceptionOnEditList = new ArrayList<SheetExceptionOnEdit>();
	private SheetExceptionEditAdapter exceptionEditAdapter;
	
	private AssaySheetController sheetController = AssaySheetController.getInstance();
	/**
	 * May stay null; the confirm handler checks for null before calling it.
	 */
	private SheetEditListener sheetEditListener;
	
	/**
	 * Null until onActivityCreated reads it from the arguments.
	 */
	private AssaySheet sheet;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_sheet_edit);
		iv_sheet = (ImageView) view.findViewById(R.id.iv_sheet);
		
		pb_loadSheetImage = (ProgressBar)view.findViewById(R.id.pb_loadSheetImage);
		layout_noException = view.findViewById(R.id.layout_noException);
		lv_exceptionList = (ListView) view.findViewById(R.id.lv_exceptionList);
		
		
		// listView footerView
		View footerView = LayoutInflater.from(getAttachActivity()).inflate(R.layout.layout_add_sheet_exception, null);
		footerView.setOnClickListener(btnHandAddClick);
		lv_exceptionList.addFooterView(footerView);
		
		view.findViewById(R.id.btnConfirm).setOnClickListener(btnConfirmClick);
		view.findViewById(R.id.btnRecapturePicture).setOnClickListener(btnRecapturePictureClick);
		view.findViewById(R.id.btn_addException).setOnClickListener(btnHandAddClick);
		exceptionEditAdapter = new SheetExceptionEditAdapter(getAttachActivity(), exceptionOnEditList);
		exceptionEditAdapter.setOnExceptionEditListener(this);
		lv_exceptionList.setAdapter(exceptionEditAdapter);
		
		// 图片预览
		iv_sheet.setOnClickListener(sheetImageClick);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("已解读");
		// Must be set before displaySheetImage and loadData, since both read the sheet's id, file
		// path or URL.
		sheet = (AssaySheet)getArguments().getSerializable("sheet");
		displaySheetImage();
		loadData();
	}
	
	public void setSheetEditListener(SheetEditListener listener) {
		this.sheetEditListener = listener;
	}

	
	private void loadData() {
		sheetController.loadSheetExceptions(sheet.getAssaySheetId(), new Task<List<SheetExceptionOnEdit>>() {
			@Override
			public void onTaskSuccess(List<SheetExceptionOnEdit> sheetExceptionOnEdits) {
				// Results are appended, not swapped in, so the list holds whatever it held before
				// plus the loaded items.
				exceptionOnEditList.addAll(sheetExceptionOnEdits);
				exceptionEditAdapter.notifyDataSetChanged();
				// An empty result hides the list, and its footer add row with it, and shows the
				// no-exception layout instead.
				setDataView(sheetExceptionOnEdits.size() > 0);
			}
			
			@Override
			public void onTaskFaild(int errorCode, String reason) {
				if(errorCode == 0x03) return; // 错误码 3 不提示
				UIUtils.toast(reason);
			}
		});
	}

	private View.OnClickListener sheetImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SheetImageFragment imgfragment = new SheetImageFragment();
			Bundle bundle = new Bundle();
			// Passed under the same "sheet" key, so the preview fragment reads it the same way
			// this one does.
			bundle.putSerializable("sheet", sheet);
			imgfragment.setArguments(bundle);
			controller.pushFragment(imgfragment);
		}
	};
	
	/**
	 * Exactly one of the two views is visible after each call.
	 */
	private void setDataView(boolean hasException) {
		if(hasException){
			layout_noException.setVisibility(View.GONE);
			lv_exceptionList.setVisibility(View.VISIBLE);
		}else{
			layout_noException.setVisibility(View.VISIBLE);
			lv_exceptionList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 保存错误修改后的解读单数据
	 */
	private View.OnClickListener btnConfirmClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The count is taken before submitting, so the sheet sent to submitException and later
			// to the listener carries it. For example, two loaded items plus one added gives 3.
			sheet.setExceptionItemCount(exceptionOnEditList.size());	// 本地更新异常指标数
			// 提交
			sheetController.submitException(sheet, new Task<String>() {
				@Override
				public void onTaskSuccess(String msg) {
					UIUtils.toast(msg);
					// The sheet is marked with 1 locally only after the server reports success; on
					// failure it keeps its old value.
					sheet.setUnscramble(1);
					if(sheetEditListener != null){
						sheetEditListener.onEditSheet(sheet);
					}
					
					// 跳转
					Bundle bundle = new Bundle();
					// The next fragment gets the updated sheet, with its new count and flag, under
					// the same "sheet" key.
					bundle.putSerializable("sheet", sheet);
					AssaysheetExceptionsListFragment exceptionfragment = 
							new AssaysheetExceptionsListFragment();
					exceptionfragment.setArguments(bundle);
					finish();
					controller.pushFragment(exceptionfragment);
				}
				
				@Override
				public void onTaskFaild(int errorCode, String reason) {
					UIUtils.toast(reason);
				}
			});
		}
	};
	
	private View.OnClickListener btnRecapturePictureClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getAttachActivity(), CameraActivity.class);
			startActivityForResult(intent, 0x01);
			// Logs a Umeng analytics event for the recapture tap.
			MobclickAgent.onEvent(getAttachActivity(), "phyd_phyd");
			finish();
		}
	};
	
	private View.OnClickListener btnHandAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/**
			 * 手动添加异常指标：
			 * 提交后调用 addExceptionItem，成功后更新本地列表
			 */
			final int sheetId = sheet.getAssaySheetId();
			// The dialog collects the chosen item and a status, and nothing is added until the
			// server accepts it.
			EditSheetExceptionDialog dialog = new EditSheetExceptionDialog(getAttachActivity());
			dialog.showDialog(sheetId, new EditSheetExceptionDialog.SubmitExceptionListener() {
				@Override
				public void onSubmit(final SearchResultItem exceptionItem, final int status) {
					// Gets the same singleton the field already holds.
					AssaySheetController sheetController = AssaySheetController.getInstance();
					sheetController.addExceptionItem(sheetId, exceptionItem.cate_id, status, 
							new Task<Integer>() {
						@Override
						public void onTaskSuccess(Integer result) {
							UIUtils.toast("添加成功!");
							// Switches to the list even if it was empty before, because one item
							// is about to be added.
							setDataView(true);
							
							SheetExceptionOnEdit insertItem = new SheetExceptionOnEdit();
							insertItem.status = status;
							insertItem.name = exceptionItem.name;
							insertItem.ca_id = exceptionItem.cate_id;
							// The Integer returned by addExceptionItem becomes the item's ssid,
							// which edit and delete later send back to identify it.
							insertItem.ssid = result;
							exceptionOnEditList.add(insertItem);
							if(exceptionEditAdapter != null){
								exceptionEditAdapter.notifyDataSetChanged();
							}
						}
						
						@Override
						public void onTaskFaild(int errorCode, String reason) {
							UIUtils.toast(reason);
						}
					});
				}});
		}
	};
	

	/**
	 * 修改错误项
	 */
	@Override
	public void onEditException(SheetExceptionOnEdit item, final int position) {
		final int sheetId = sheet.getAssaySheetId();
		EditSheetExceptionDialog dialog = new EditSheetExceptionDialog(getAttachActivity());
		// Pre-fills the dialog with the item's current name and status.
		dialog.setDefaultData(item.name, item.status);
		dialog.showDialog(sheetId, new EditSheetExceptionDialog.SubmitExceptionListener() {
			@Override
			public void onSubmit(final SearchResultItem exceptionItem, final int status) {
				// 修改本地数据
				final SheetExceptionOnEdit oldItem = exceptionOnEditList.get(position);
				AssaySheetController sheetController = AssaySheetController.getInstance();
				// Only the chosen name and the status are sent, so the local ca_id is left
				// unchanged.
				sheetController.editExceptionItem(sheetId, oldItem.ssid, exceptionItem.name, status, 
						new Task<String>() {
					@Override
					public void onTaskSuccess(String msg) {
						UIUtils.toast("修改成功!");
						// Local fields change only after the server confirms, so a failed edit
						// leaves the row as it was.
						oldItem.name = exceptionItem.name;
						oldItem.status = status;
						exceptionEditAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onTaskFaild(int errorCode, String reason) {
						UIUtils.toast(reason);
					}
				});
			}});
	}

	@Override
	public void onDeleteException(final SheetExceptionOnEdit item, final int position) {
		// Out-of-range positions are ignored. The removal on success looks up the tapped item
		// itself, since earlier removals may have shifted its index.
		if(position < 0 || position >= exceptionOnEditList.size()) return;
		// 提交化验单编号和化验单结果编号，删除成功后再更新本地的 List
		sheetController.deleteExceptionItem(sheet.getAssaySheetId(), item.ssid, new Task<String>() {
			@Override
			public void onTaskSuccess(String msg) {
				UIUtils.toast("删除成功!");
				exceptionOnEditList.remove(item);
				exceptionEditAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}
		});
	}
	
	/**
	 * Prefers the local image file and falls back to the sheet's URL; the listener shows the
	 * progress bar on start and hides it on failure, completion or cancel.
	 */
	private void displaySheetImage() {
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
		
		if(FileUtils.fileExist(sheet.getImageFilePath())){
			// The local path is wrapped in the file scheme so the image loader reads it from disk.
			MainApplication.getImageLoader().displayImage(
					ImageDownloader.Scheme.FILE.wrap(sheet.getImageFilePath()), iv_sheet, 
					UIUtils.getDisplayImageOptions(), imageLoadingListener);
		}else{
			// The URL branch passes no display options, unlike the local-file branch.
			MainApplication.getImageLoader().displayImage(sheet.getImageUrl(), iv_sheet, imageLoadingListener);
		}
	}
}
