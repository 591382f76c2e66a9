/*
 * Runs a full-screen camera screen for photographing a lab sheet, either by the shutter button or
 * by the camera view's automatic sheet finding, and then shows a review screen where a mosaic can
 * cover part of the image. CameraView reports each capture to onTakePictrueFinish, which keeps the
 * full-size bitmap in src_bmp, works out the preview-to-image scale factors and shows a
 * container-sized copy. The upload and next buttons first check a daily quota for logged-in users
 * and then call save. save merges the mosaic into the full-size image if needed and writes a JPEG
 * on a background thread. The handler then passes the file path back to uploadAssaySheet on the UI
 * thread. src_bmp, xScale, yScale, isAddMosaic and autoTakeAssaySheet are shared between these
 * steps, so capture must come before save.
 */
package com.zennetix.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.Config;
import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.AssaySheetFactory;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.Task;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.model.UploadNoteInfo;
import com.zennetix.ocr.NBButton;
import com.zennetix.ocr.SensorHandler;
import com.zennetix.ocr.SheetScanner;
import com.zennetix.ui.home.PhotoAlbumActivity;
import com.zennetix.utils.FileUtils;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class CameraActivity extends Activity implements CameraView.OnTakePictueFinishListener,
		View.OnClickListener, SensorHandler.OnChangedlistener {
	/**
	 * Vibrator pattern of alternating off/on durations in milliseconds: wait 0, buzz 70, pause 10,
	 * buzz 40; it plays once because the repeat index passed is -1.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 70, 10, 40 };

	/**
	 * Values for currentShowMode: preview shows the live camera, create shows the captured sheet
	 * for review.
	 */
	public static final int MODE_PREVIEW = 1;
	public static final int MODE_CREATE = 2;
	public static final int REQ_ALBUM = 1;

	private TextView tv_hasUploadCount;
	private View layout_uiBarPreview;
	private NBButton nbButton;
	private CameraView cameraView;
	private View layout_uiBarFindSheet;
	private ImageView btn_flash;
	private ImageView btn_take_mode;
	private FrameLayout layout_container;

	private LinearLayout btn_mosaic;
	private TextView tv_take_mode;
	private ImageView iv_mosaic;
	private TextView tv_masaic;

	private SensorHandler sensorHandler;

	private float previewArea;
	/**
	 * Container size in pixels, fixed in onCreate; it is also the denominator of xScale and
	 * yScale.
	 */
	private int containerWidth;
	private int containerHeight;
	private int currentShowMode = MODE_PREVIEW;//主要是UI界面的切换,1为预览,2是生成

	/**
	 * Created lazily in switchFinish and reused for every later capture.
	 */
	private PreviewAssaySheet mPreviewAssaySheet;
	/**
	 * Container-sized copy of the capture used only for display; it is recycled before being
	 * replaced and on cancel.
	 */
	private Bitmap bmp_assaySheet;
	private TextView bottomTip;
	private boolean autoTakeAssaySheet = false;//拍照模式自动/手动
	/**
	 * Sharpness of the latest capture; in auto mode it picks fromTag 1 or 2 in uploadAssaySheet.
	 */
	private boolean assaySheetIsSharp;

	/**
	 * Full-resolution capture; save hands it to the writer thread and nulls this field so the
	 * recycle calls elsewhere cannot free it mid-write.
	 */
	private Bitmap src_bmp;
	/**
	 * Ratio of capture pixels to container pixels, used to map the mosaic from preview coordinates
	 * onto the full image; e.g. a 2720-wide capture in a 1360-wide container gives 2.0.
	 */
	private float xScale;
	private float yScale;

	private boolean isFirstTakePhoto = true;

	private AssaySheetController assaySheetController = AssaySheetController
			.getInstance();
	private String resolution;
	/**
	 * Stays null until the getUploadNoteInfo callback arrives; the upload button has a separate
	 * path for that case.
	 */
	private UploadNoteInfo uploadNoteInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			setContentView(R.layout.activity_scanner_assay_sheet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// 1F is full brightness, applied to this window only.
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);

		iv_mosaic = (ImageView) findViewById(R.id.iv_mosaic);
		tv_masaic = (TextView) findViewById(R.id.tv_masaic);
		layout_container = (FrameLayout) findViewById(R.id.layout_container);
		// Container is 4:3 and derived from display height. For example, a height of 1080 at
		// density 3 gives 1080 - 60 = 1020 high and 4/3 * 1020 = 1360 wide.
		containerHeight = getWindowManager().getDefaultDisplay().getHeight()
				- (int) UIUtils.dp2px(20);
		containerWidth = (int) (4.0f / 3 * containerHeight);
		layout_container.setLayoutParams(new LinearLayout.LayoutParams(
				containerWidth, containerHeight));

		cameraView = new CameraView(this);
		cameraView.setOnTakePictueFinishListener(this);
		// Scale factors from a 640x480 reference grid to container pixels; with the example above,
		// 1360 / 640 = 2.125 horizontally.
		cameraView.h_rate = containerWidth / 640.0f;
		cameraView.v_rate = containerHeight / 480.0f;
		layout_container.addView(cameraView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		tv_hasUploadCount = (TextView) findViewById(R.id.tv_hasUploadCount);
		layout_uiBarPreview = findViewById(R.id.layout_uiBarPreview);
		nbButton = (NBButton) findViewById(R.id.nb_button);

		layout_uiBarFindSheet = findViewById(R.id.layout_uiBarFindSheet);

		btn_flash = (ImageView) findViewById(R.id.btn_flash);
		btn_take_mode = (ImageView) findViewById(R.id.btn_take_mode);

		tv_take_mode = (TextView) findViewById(R.id.tv_take_mode);

		btn_flash.setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		btn_take_mode.setOnClickListener(this);
		btn_mosaic = (LinearLayout) findViewById(R.id.btn_mosaic);
		btn_mosaic.setOnClickListener(this);
		nbButton.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// The sensor handler calls back onActionChanged and onMoved on this activity.
		sensorHandler = new SensorHandler(
				(SensorManager) getSystemService(SENSOR_SERVICE));
		sensorHandler.setOnChangedlistener(this);

		// Hint laid over the bottom of the container; setTakeMode shows it only in auto mode.
		bottomTip = new TextView(this);
		bottomTip.setText("将整张化验单平放在取景框中");
		bottomTip.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		bottomTip.setPadding(0, 0, 0, (int) UIUtils.dp2px(10));
		layout_container.addView(bottomTip, params);

		// Both flags come from stored configuration; setTakeMode then applies the mode to the
		// button, hint and camera view.
		isFirstTakePhoto = ConfigureManager.isFirstTakeAssaySheet();
		autoTakeAssaySheet = ConfigureManager.getInstance()
				.defaultAutoTakePhoto();
		setTakeMode();

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Screen size as "widthxheight"; it is sent only with the one-time device report in
		// onResume.
		resolution = display.getWidth() + "x" + display.getHeight();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume and closed in onPause. If opening fails, a
		// permission hint is shown and the activity finishes before the sensor or note requests
		// start.
		try {
			cameraView.openCamera();
			cameraView.startPreview();
		} catch (CameraException e) {
			e.printStackTrace();
			UIUtils.toast("打开摄像头失败,请在设置中授予拍照权限!");
			finish();
			return;
		}

		// The flag is stored before the request, so the report is attempted once. If the callback
		// arrives, its boolean replaces the current take mode.
		if (!Config.isReportDeviceInfo()) {
			Config.setReportDeviceInfo(true);
			ConfigureManager.getInstance().reportDeviceInfo(this, resolution,
					cameraView.getPixelCamera(), new Task<Boolean>() {
						@Override
						public void onTaskSuccess(Boolean result) {
							autoTakeAssaySheet = result;
							setTakeMode();
						}
					});
		}

		sensorHandler.onResume();
		// Note info is refetched on each resume; the upload button reads it.
		assaySheetController
				.getUploadNoteInfo(new Task<UploadNoteInfo>() {
					@Override
					public void onTaskSuccess(UploadNoteInfo result) {
						uploadNoteInfo = result;
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraView.closeCamera();
		sensorHandler.onPause();
	}

	/**
	 * The icon shows "on" only when a turn-on succeeded; a failed turn-on or any turn-off shows
	 * "off".
	 */
	void toggleFlash() {
		boolean currentIsFlash = cameraView.isFlashOn();
		boolean result = cameraView.setFlashOn(!currentIsFlash);
		if (!currentIsFlash && result) {//需要开启闪光灯,并且成功开启
			btn_flash.setImageResource(R.drawable.btn_flash_on);
		} else {
			btn_flash.setImageResource(R.drawable.btn_flash_off);
		}
	}

	/**
	 * Lays a guide layer over R.id.main and hides the real mosaic button beneath it; tapping the
	 * layer or its mosaic area removes it in onClick.
	 */
	private void showGuider() {
		int[] locationInWindow = new int[2];
		btn_mosaic.getLocationInWindow(locationInWindow);
		int[] locationInScreen = new int[2];
		btn_mosaic.getLocationOnScreen(locationInScreen);

		layer_guider = LayoutInflater.from(this).inflate(
				R.layout.layout_scanner_assay_sheet_guider, null);

		LinearLayout layout_mosaic = (LinearLayout) layer_guider
				.findViewById(R.id.layout_mosaic);
		layout_mosaic.setOnClickListener(this);
		btn_mosaic.setVisibility(View.INVISIBLE);
		FrameLayout main = (FrameLayout) findViewById(R.id.main);
		layer_guider.setOnClickListener(this);
		main.addView(layer_guider);
	}

	/**
	 * Held so onClick can match taps on the layer itself with equals and remove it.
	 */
	private View layer_guider;//遮罩

	@Override
	public void onClick(View v) {
		// Click handlers are chosen by view id; the guide layer has no id check of its own and is
		// matched by reference.
		int vId = v.getId();
		if (vId == R.id.btn_flash) {
			toggleFlash();
		} else if (vId == R.id.btn_album) {
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			startActivityForResult(intent, REQ_ALBUM);
			MobclickAgent.onEvent(this, "pz_album");
		} else if (vId == R.id.btn_upload) {//使用完成
			// If note info has not arrived, the upload goes ahead directly. Otherwise a dialog
			// with the note content comes first, unless no note is needed or an upload already
			// happened today. On both note paths nothing happens when canUpload is false.
			if (uploadNoteInfo != null) {
				if (!uploadNoteInfo.showNote || Config.todayHasUpload()) {
					if (uploadNoteInfo.canUpload) {
						// A result of 2 means the logged-in daily quota is used up, so the
						// activity finishes with result 4. A result of 0 saves the sheet and
						// finishes with result 2.
						int result = checkEnableCapture();
						if (result == 1) {
							setResult(3);
							finish();
						} else if (result == 2) {
							setResult(4);
							finish();
						} else {
							MobclickAgent.onEvent(CameraActivity.this,
									"pz_finish");
							save();
							setResult(2);
							finish();
						}
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage(uploadNoteInfo.content);

					builder.setPositiveButton("继续上传",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (uploadNoteInfo.canUpload) {
										int result = checkEnableCapture();
										if (result == 1) {
											setResult(3);
											finish();
										} else if (result == 2) {
											setResult(4);
											finish();
										} else {
											MobclickAgent.onEvent(
													CameraActivity.this,
													"pz_finish");
											save();
											setResult(2);
											finish();
										}
									}
								}
							});
					builder.show();
				}
			} else {
				int result = checkEnableCapture();
				if (result == 1) {
					setResult(3);
					finish();
				} else if (result == 2) {
					setResult(4);
					finish();
				} else {
					MobclickAgent.onEvent(CameraActivity.this, "pz_finish");
					save();
					setResult(2);
					finish();
				}
			}

		} else if (vId == R.id.btn_next) {//继续上传
			// Same quota check as upload, but on success the activity stays open and returns to
			// preview for another shot.
			int result = checkEnableCapture();
			if (result == 1) {
				setResult(3);
				finish();
			} else if (result == 2) {
				setResult(4);
				finish();
			} else {
				MobclickAgent.onEvent(CameraActivity.this, "pz_continue");
				// 先保存,否则切换预览会清除遮挡状态
				save();
				switchPreview();
				UIUtils.toast("已上传");
			}
		} else if (vId == R.id.btn_mosaic) {
			addMosaic();
		} else if (vId == R.id.btn_cancel) {
			cancelTakePhoto();
		} else if (vId == R.id.layout_mosaic || v.equals(layer_guider)) {
			FrameLayout main = (FrameLayout) findViewById(R.id.main);
			main.removeView(layer_guider);
			btn_mosaic.setVisibility(View.VISIBLE);
		} else if (vId == R.id.btn_take_mode) {
			autoTakeAssaySheet = !autoTakeAssaySheet;
			// setTakeMode forces manual mode when the CPU check fails, so the toast explains why
			// the toggle does not stick.
			if (!SheetScanner.currentCPUSupport() && autoTakeAssaySheet) {
				UIUtils.toast("当前CPU不支持自动找边模式!");
			}
			setTakeMode();
		} else if (vId == R.id.nb_button) {
			// In auto mode the shutter press is ignored and capture is left to the camera view's
			// auto find.
			if (!autoTakeAssaySheet) {
				cameraView.takePicturePressed();
			}
		}
	}

	/**
	 * The label names the mode a tap would switch to, not the current one. Auto mode is forced off
	 * when the CPU check fails, so autoTakeAssaySheet is false after this call on such devices.
	 */
	private void setTakeMode() {
		if (autoTakeAssaySheet) {
			btn_take_mode.setImageResource(R.drawable.btn_take_mode_unchecked);
			tv_take_mode.setText("切手动拍");
			nbButton.start();
			bottomTip.setVisibility(View.VISIBLE);
		} else {
			btn_take_mode.setImageResource(R.drawable.btn_take_mode_checked);
			tv_take_mode.setText("切自动拍");
			nbButton.stop();
			bottomTip.setVisibility(View.GONE);
		}
		if (SheetScanner.currentCPUSupport()) {
			cameraView.setAutoFind(autoTakeAssaySheet);
		} else {
			autoTakeAssaySheet = false;
			cameraView.setAutoFind(autoTakeAssaySheet);
		}
	}

	private boolean isAddMosaic = false;

	/**
	 * Needs mPreviewAssaySheet to exist, so it only works after a capture has reached review mode.
	 * Each time the mosaic is added, a fresh mosaic bitmap is decoded from resources.
	 */
	private void addMosaic() {
		if (isAddMosaic) {
			isAddMosaic = false;
			iv_mosaic.setBackgroundResource(R.drawable.black_circle);
			mPreviewAssaySheet.removeMosaic();
			tv_masaic.setText("姓名遮挡");
		} else {
			isAddMosaic = true;
			mPreviewAssaySheet.addMosaic(BitmapFactory.decodeResource(
					getResources(), R.drawable.mosaic));
			iv_mosaic.setBackgroundResource(R.drawable.black_circle_with_border);
			tv_masaic.setText("取消遮挡");
		}
	}

	/**
	 * Returns to live preview: removes the review view, resets the mosaic toggle and its label,
	 * and restarts the camera preview.
	 */
	private void switchPreview() {
		currentShowMode = MODE_PREVIEW;
		layout_uiBarPreview.setVisibility(View.VISIBLE);
		layout_uiBarFindSheet.setVisibility(View.GONE);
		if (mPreviewAssaySheet != null) {
			layout_container.removeView(mPreviewAssaySheet);
		}
		cameraView.setVisibility(View.VISIBLE);
		bottomTip.setVisibility(View.GONE);
		iv_mosaic.setBackgroundResource(R.drawable.black_circle);
		isAddMosaic = false;
		tv_masaic.setText("姓名遮挡");
		cameraView.startPreview();
	}

	/**
	 * The review view is created once and reused; init runs on every entry. The camera view is
	 * hidden before the review view is added over it.
	 */
	private void switchFinish() {
		currentShowMode = MODE_CREATE;
		layout_uiBarPreview.setVisibility(View.GONE);
		layout_uiBarFindSheet.setVisibility(View.VISIBLE);
		if (mPreviewAssaySheet == null) {
			mPreviewAssaySheet = new PreviewAssaySheet(this);
			mPreviewAssaySheet.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mPreviewAssaySheet.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		bottomTip.setVisibility(View.VISIBLE);
		mPreviewAssaySheet.init();
		cameraView.setVisibility(View.GONE);
		layout_container.addView(mPreviewAssaySheet);
	}

	/**
	 * Written on the UI thread in save, then compressed and recycled on the writer thread.
	 */
	Bitmap mergeBmp = null;

	/**
	 * 保存图片或者打码后的图片
	 */
	private void save() {
		// Captured before the thread starts because save later clears isAddMosaic.
		final boolean withMosaic = isAddMosaic;
		// Copies the full capture into an RGB_565 bitmap and draws the mosaic scaled from preview
		// coordinates. For example, with xScale 2 a mosaic at x=100 and 80 wide lands at x=200 and
		// is 160 wide. The original is recycled here because only the merged copy is written.
		if (isAddMosaic) {//生成一张正确大小的图片,用以保存
			Paint paint = new Paint();
			mergeBmp = Bitmap.createBitmap(src_bmp.getWidth(),
					src_bmp.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(mergeBmp);
			canvas.drawBitmap(src_bmp, 0, 0, paint);

			float destMosiacWidth = (mPreviewAssaySheet.getMosaicWidth())
					* xScale;
			float destMosaicHeight = mPreviewAssaySheet.getMosaicHeight()
					* yScale;
			float dest_x = mPreviewAssaySheet.getMosaicX() * xScale;
			float dest_y = mPreviewAssaySheet.getMosaicY() * yScale;
			//scale mosaic bitmap
			Bitmap bmp_mosaic = Bitmap.createScaledBitmap(
					mPreviewAssaySheet.getMosaicBitmap(),
					(int) destMosiacWidth, (int) destMosaicHeight, true);

			canvas.drawBitmap(bmp_mosaic, dest_x, dest_y, paint);
			bmp_mosaic.recycle();
			src_bmp.recycle();
		}
		// The local copy belongs to the writer thread. Clearing the field keeps
		// onTakePictrueFinish, cancelTakePhoto and onDestroy from recycling it mid-write.
		final Bitmap srcBmp = src_bmp;
		src_bmp = null;
		// Taken now so the writer thread can recycle it after the file is written; it may be null,
		// hence the check there.
		final Bitmap mosaicBmp = mPreviewAssaySheet.getMosaicBitmap();
		isAddMosaic = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If the folder cannot be created, opening the stream throws, the catch returns,
				// and nothing is posted.
				String filePath = Environment.getExternalStorageDirectory()
						+ "/zennetix" + "/assaysheet";
				File file = new File(filePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				// The millisecond timestamp keeps the names of successive saves apart.
				String takePhotoFileName = filePath + "/IMG_"
						+ System.currentTimeMillis() + ".jpg";
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(
							takePhotoFileName);
					// Writes at JPEG quality 50, choosing the merged or the original bitmap from
					// the flag captured before the thread started.
					if (withMosaic) {
						mergeBmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
						fos.flush();
						fos.close();
						mergeBmp.recycle();
					} else {
						srcBmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
						fos.flush();
						fos.close();
						srcBmp.recycle();
					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					// Runs on both paths; on success the stream was already closed just above.
					FileUtils.closeQuietly(fos);
				}
				if (mosaicBmp != null) {
					mosaicBmp.recycle();
				}

				// The file name is posted only when it was written; handler runs uploadAssaySheet on
				// the UI thread it was created on.
				Message message = new Message();
				message.obj = takePhotoFileName;
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onActionChanged() {
		// Sensor callback: asks the camera view to refocus.
		cameraView.tryFocus();
	}

	@Override
	public void onMoved() {
		// Sensor callback: tells the camera view that the phone moved.
		cameraView.mobileMoved();
	}

	@Override
	public void onTakePictrueFinish(boolean isSharp, Bitmap bmp) {
		// Kept for uploadAssaySheet, which reads it after the save thread finishes.
		assaySheetIsSharp = isSharp;
		// Frees the previous capture if it is still held; after save the field is already null.
		if (src_bmp != null && !src_bmp.isRecycled()) {
			src_bmp.recycle();
		}
		src_bmp = bmp;
		// Scale factors are recomputed for each capture because the bitmap size comes from the
		// camera view.
		xScale = (float) bmp.getWidth() / containerWidth;
		yScale = (float) bmp.getHeight() / containerHeight;
		switchFinish();

		if (bmp_assaySheet != null && !bmp_assaySheet.isRecycled()) {
			bmp_assaySheet.recycle();
		}
		// Scaling here uses no filtering. This copy is for display only; the saved file comes from
		// the full-size src_bmp.
		bmp_assaySheet = Bitmap.createScaledBitmap(bmp, containerWidth,
				containerHeight, false);
		mPreviewAssaySheet.setAssaySheet(bmp_assaySheet);

		// The guide is shown on the first capture only, and the flag is stored before showing it.
		if (isFirstTakePhoto) {
			isFirstTakePhoto = false;
			ConfigureManager.setFirstTakeAssaySheet(false);
			showGuider();
		}
		// Vibration errors, such as a SecurityException without vibrate permission, are logged and
		// otherwise ignored.
		try {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_PATTERN, -1);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A blurry capture brings up a dialog. Retake goes back to preview through
		// cancelTakePhoto; continue just closes it and keeps the review screen.
		if (isSharp) {
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("化验单模糊,继续上传可能影响解读,建议重新拍摄化验单！");
			builder.setNeutralButton("重新拍摄",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelTakePhoto();
						}
					});
			builder.setPositiveButton("继续上传",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees a capture still held, which happens when the activity closes in review without
		// saving.
		if (src_bmp != null && !src_bmp.isRecycled()) {
			src_bmp.recycle();
		}
	}

	/**
	 * In preview mode this leaves the activity. In review mode it reapplies the take mode and
	 * returns to preview, freeing both the display copy and the capture.
	 */
	private void cancelTakePhoto() {
		if (bmp_assaySheet != null && !bmp_assaySheet.isRecycled()) {
			bmp_assaySheet.recycle();
		}
		if (currentShowMode == MODE_PREVIEW) {
			finish();
		} else if (currentShowMode == MODE_CREATE) {
			setTakeMode();
			switchPreview();
			if (src_bmp != null && !src_bmp.isRecycled()) {
				src_bmp.recycle();
			}
		}

	}

	/**
	 * The handler is built during field initialization on the UI thread; msg.obj carries the saved
	 * JPEG path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			uploadAssaySheet((String) msg.obj);
		}

	};

	/**
	 * Compares the calendar date of the last upload with today's date in the default time zone.
	 * Users who are not logged in always get 0 and the counters stay as they are. For a logged-in
	 * user, a new day resets the count to 1. On the same day, a count of 9 becomes 10 and returns
	 * 0, and the next attempt, at 10, returns 2 without counting.
	 */
	private int checkEnableCapture() {
		long lastUploadTime = Config.getLastUploadTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lastUploadTime);
		int lastYear = calendar.get(Calendar.YEAR);
		int lastMonth = calendar.get(Calendar.MONTH);
		int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		LogPrinter.debug("lastYear:" + lastYear + " lastMonth:" + lastMonth + " lastDay:" + lastDay + " year:" + year + " month:" + month + " day:" + day);

		if (AccountController.hasLogin()) {
			if ((lastYear != year) || (lastMonth != month)
					|| (lastDay != day)) {
				Config.setLastUploadTime(System.currentTimeMillis());
				Config.setLoginUploadCount(1);
			} else {
				int count = Config.getLoginUploadCount();
				int LIMIT = 10;
				if (count >= LIMIT) {
					return 2;
				}
				Config.setLastUploadTime(System.currentTimeMillis());
				Config.setLoginUploadCount(++count);
			}
		}
		return 0;
	}

	public void uploadAssaySheet(String takePhotoFileName) {
		// Tag 0 for manual mode, 1 for auto mode with a sharp capture, 2 for auto mode with a
		// blurry one. The mode is read when the upload runs, not when the photo was taken.
		int fromTag = 0;// 0拍照，1自动，2找边
		if (!autoTakeAssaySheet) {
			fromTag = 0;
		} else if (assaySheetIsSharp) {
			fromTag = 1;
		} else {
			fromTag = 2;
		}
		AssaySheetFactory.CreateAssaySheetResult result = AssaySheetFactory.createAssaySheet(
				takePhotoFileName, fromTag);
		// Result code 1 means the sheet was built and is queued for upload; any other code shows
		// its name as a toast.
		if (result.getResultCode() == 1) {
			assaySheetController.uploadSheet(result.getAssaySheet());
		} else {
			UIUtils.toast(result.getResultName());
		}
	}

}
