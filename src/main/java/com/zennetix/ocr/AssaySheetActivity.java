/*
 * Runs a camera screen that finds an assay sheet in the preview, either automatically or when the
 * capture button is pressed. It then shows the captured sheet for review, can lay a mosaic patch
 * over part of it, and saves the result as a JPEG before handing the file path to
 * AssaySheetManager for upload. onCreate builds the scanner and its preview views, and onResume
 * resumes scanning on the preview surface. The scanner then calls onFindAssaySheet, which stores
 * the full-size bitmap and its scale factors and switches to the review view. The next and upload
 * buttons call save, which writes the file on a background thread and posts the path back to the
 * main thread for uploadAssaySheet. src_bmp, xScale, yScale, isAddMosaic and mPreviewAssaySheet
 * carry state between onFindAssaySheet, addMosaic and save, so save must follow a find.
 */
package com.zennetix.ocr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.model.assaysheet.AssaySheetInDB;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public final class AssaySheetActivity extends Activity implements FindListener,
		View.OnClickListener, SensorHandler.OnChangedlistener {
	private static final String TAG = AssaySheetActivity.class.getSimpleName();

	/**
	 * Tolerance in degrees on each side of 0, 90, 180 and 270 within which doOrientationChange
	 * accepts a reading as that axis.
	 */
	private static final int DEGREE_DELTA = 15;

	/**
	 * Vertical offset passed to Toast.setGravity, which places the error toasts 75 pixels above
	 * the screen centre.
	 */
	private static final int TOAST_OFFSET_Y = -75;

	/** Extra for the guide color option. Should be of type int in ARGB format. */
	public static final String EXTRA_GUIDE_COLOR = "zennetix.guideColor";

	/**
	 * Extra for the return scan option. When true, a JPEG byte array of the
	 * detected image is put into the data intent. Should be boolean type.
	 */
	public static final String EXTRA_RETURN_CARD_IMAGE = "zennetix.returnCardImage";

	/**
	 * Extra for the data intent. Will be a byte array containing a JPEG
	 * file of the detected image, only if returnCardImage is set to true.
	 */
	public static final String EXTRA_CAPTURED_CARD_IMAGE = "zennetix.capturedCardImage";

	/**
	 * Vibration pattern used when a sheet is detected. Only works if
	 * permissions for vibration are granted.
	 */
	private static final long[] VIBRATE_PATTERN = {
			// Stutter.
			0, 70, 10, 40 };

	private TextView tv_hasUploadCount; // 已传数量
	private View layout_uiBarPreview; // 相机预览模式uiBar
	private NBButton nbButton; // 拍照按钮

	private View layout_uiBarFindSheet; // 预览化验单示意图模式uiBar
	private ImageView btn_flash; // 是否开启闪光灯按钮
	private ImageView btn_take_mode; // 拍照模式切换按钮
	private TextView tv_take_mode; // 拍照模式切换按钮
	private LinearLayout btn_mosaic; // 马赛克按钮

	/**
	 * Guide overlay that is attached to previewFrame only while automatic capture mode is on.
	 */
	private PreviewOverlayView mPreviewOverlayView;

	private FrameLayout previewFrame;

	Preview mPreview;

	private AssaySheetScanner assaySheetScanner;

	private float previewArea;

	/**
	 * Guide rectangle in activity coordinates, rebuilt by setDeviceDegrees, whose right edge sets
	 * the scale factor in onCardDetected.
	 */
	private Rect mGuideFrame;

	/**
	 * Last accepted rotation (0, 90, 180 or 270); doOrientationChange acts only when a new reading
	 * differs from it, and it starts at 0.
	 */
	private int mLastDegrees;

	private OrientationEventListener orientationListener;

	// Indicates the current design orientation (as a frame-change adjustment)
	private int mFrameOrientation;

	private static final int ORIENTATION_PORTRAIT = 1;

	private static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;

	private static final int ORIENTATION_LANDSCAPE_RIGHT = 3;

	private static final int ORIENTATION_LANDSCAPE_LEFT = 4;

	private SensorHandler sensorHandler;

	/**
	 * Either MODE_PREVIEW (live camera) or MODE_CREATE (reviewing a found sheet); the cancel
	 * button finishes the activity in the first and returns to the live preview in the second.
	 */
	private int currentShowMode = 1;
	public static final int MODE_PREVIEW = 1;
	public static final int MODE_CREATE = 2;
	public static final int REQ_ALBUM = 1;
	/**
	 * False means manual capture with the button, true means the scanner finds and crops the sheet
	 * itself; it starts false and is flipped by btn_take_mode.
	 */
	private boolean autoTakeAssaySheet = false;
	private PreviewAssaySheet mPreviewAssaySheet;
	private View layer_guider;
	/**
	 * Loaded from ConfigureManager in onCreate, so the mosaic guide layer is shown only on the
	 * first sheet found across launches.
	 */
	private boolean isFirstTakePhoto = true;
	/**
	 * Set by addMosaic and cleared by save, it tells save whether to merge the mosaic into the
	 * image written to disk.
	 */
	private boolean isAddMosaic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_scanner_assay_sheet);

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

		// A missing camera only shows a toast, and setup still continues below.
		try {
			Util.hardwareSupported();
		} catch (CameraUnavailableException re) {
			String localizedError = "设备打开摄像头时出现意外错误。";
			Toast toast = Toast.makeText(this, localizedError, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, TOAST_OFFSET_Y);
			toast.show();
		} catch (Exception re) {
			handleGeneralExceptionError(re);
		}

		sensorHandler = new SensorHandler((SensorManager) getSystemService(SENSOR_SERVICE));
		sensorHandler.setOnChangedlistener(this);

		try {
			mGuideFrame = new Rect();
			mFrameOrientation = ORIENTATION_PORTRAIT;
			// The scanner is created in portrait mode; its preview size must exist before
			// setPreviewLayout reads mPreviewWidth and mPreviewHeight.
			assaySheetScanner = new AssaySheetScanner(this, mFrameOrientation);
			assaySheetScanner.setFindListener(this);
			assaySheetScanner.prepareScanner();

			setPreviewLayout();

			orientationListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_UI) {
				@Override
				public void onOrientationChanged(int orientation) {
				}
			};

		} catch (Exception e) {
			handleGeneralExceptionError(e);
			// Any setup failure closes the screen, because later lifecycle methods assume the
			// scanner and preview exist.
			finish();
			return;
		}
		isFirstTakePhoto = ConfigureManager.isFirstTakeAssaySheet();
		// Applies the initial manual mode to the button, the overlay and the scanner's auto-find
		// flag.
		setTakeMode();
	}

	private void handleGeneralExceptionError(Exception e) {
		// Not showing a special error message: this logic should be
		// just for unexpected failures.
		String localizedError = "设备打开摄像头时出现意外错误。";
		Toast toast = Toast.makeText(this, localizedError, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, TOAST_OFFSET_Y);
		toast.show();
	}

	public void setPreviewLayoutSize(int width, int height) {
		View view = findViewById(R.id.layout_container);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		view.setLayoutParams(params);
	}

	public PreviewOverlayView getPreviewOverlayView() {
		return mPreviewOverlayView;
	}

	private void doOrientationChange(int rawOrientation) {

		// A negative reading, or a scanner that onDestroy has already released, leaves the current
		// orientation unchanged.
		if (rawOrientation < 0 || assaySheetScanner == null) {
			return;
		}

		int orientation = rawOrientation;

		int nDegrees = -1;

		// The display rotation is added so readings are relative to the screen; for example, a raw
		// 350 with the display at 90 gives 440, wrapped to 80.
		orientation += getRotationalOffset();
		if (orientation > 360) {
			orientation -= 360;
		}

		// We allow DEGREE_DELTA of fudge for orientation sensitivity.
		// We only send an orientation change if the device is sufficiently past
		// a portrait/landscape axis.
		if (orientation >= DEGREE_DELTA && orientation <= (360 - DEGREE_DELTA)) {
			// [15, 345]
			if (orientation > 90 - DEGREE_DELTA && orientation < 90 + DEGREE_DELTA) {
				// (75, 105)
				nDegrees = 90;
				mFrameOrientation = ORIENTATION_LANDSCAPE_LEFT;
			} else if (orientation > 180 - DEGREE_DELTA && orientation < 180 + DEGREE_DELTA) {
				// (165, 195)
				nDegrees = 180;
				mFrameOrientation = ORIENTATION_PORTRAIT_UPSIDE_DOWN;
			} else if (orientation > 270 - DEGREE_DELTA && orientation < 270 + DEGREE_DELTA) {
				// (255, 285)
				nDegrees = 270;
				mFrameOrientation = ORIENTATION_LANDSCAPE_RIGHT;
			}
		} else {
			nDegrees = 0;
			mFrameOrientation = ORIENTATION_PORTRAIT;
		}

		// A reading such as 50 falls inside [15, 345] but in no band, so nDegrees stays -1 and
		// nothing changes; a reading equal to mLastDegrees is also ignored.
		if (nDegrees >= 0 && nDegrees != mLastDegrees) {
			Log.d(TAG, "onOrientationChanged(" + nDegrees
					+ ") calling setDeviceOrientation(" + mFrameOrientation + ")");
			assaySheetScanner.setDeviceOrientation(mFrameOrientation);
			setDeviceDegrees(nDegrees);
			// The overlay is turned against the device, so a 90 degree turn rotates it 270 and a
			// 270 degree turn rotates it 90.
			if (nDegrees == 90) {
				rotateCustomOverlay(270);
			} else if (nDegrees == 270) {
				rotateCustomOverlay(90);
			} else {
				rotateCustomOverlay(nDegrees);
			}
		}
	}

	/**
	 * Converts Display.getRotation() codes 0 to 3 into 0, 90, 180 or 270 degrees, and any other
	 * code into 0.
	 */
	private int getRotationalOffset() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int windowRotation = windowManager.getDefaultDisplay().getRotation();

		int rotationalOffset;
		// Value from Display.getRotation() are:
		// + ROTATION_0 : 0
		// + ROTATION_90: 1
		// + ROTATION_180: 2
		// + ROTATION_270: 3
		if (windowRotation == 0) {
			rotationalOffset = 0;
		} else if (windowRotation == 1) {
			rotationalOffset = 90;
		} else if (windowRotation == 2) {
			rotationalOffset = 180;
		} else if (windowRotation == 3) {
			rotationalOffset = 270;
		} else {
			rotationalOffset = 0;
		}

		return rotationalOffset;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (sensorHandler != null) {
			sensorHandler.onResume();
		}

		Util.logNativeMemoryStats();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (orientationListener != null) {
			orientationListener.enable();
		}

		// Scanning resumes on the preview surface here. On failure an error toast is shown and
		// nextActivity runs, which only shows another toast; on success the flash is forced off.
		if (!restartPreview()) {
			Log.e(TAG, "Could not connect to camera.");
			String errorMsg = "设备打开摄像头时出现意外错误。";
			showErrorMessage(errorMsg);
			nextActivity();
		} else {
			setFlashOn(false);
		}

		// Passes the last accepted angle back in as a raw reading. With mLastDegrees at 0 and the
		// display unrotated, the result is 0 again, so nothing is redrawn.
		doOrientationChange(mLastDegrees);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (sensorHandler != null) {
			sensorHandler.onStop();
		}

		if (orientationListener != null) {
			orientationListener.disable();
		}

		// The flash is turned off before scanning pauses, so the torch does not stay lit while the
		// activity is in the background.
		setFlashOn(false);

		if (assaySheetScanner != null) {
			assaySheetScanner.pauseScanning();
		}

	}

	@Override
	protected void onDestroy() {
		if (assaySheetScanner != null) {
			// After endScanning the field is set to null, which the null check in
			// doOrientationChange relies on.
			assaySheetScanner.endScanning();
			assaySheetScanner = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns false both when Util.hardwareSupported throws CameraUnavailableException and when it
	 * throws any other RuntimeException.
	 */
	public static boolean canReadCardWithCamera() {
		boolean result = false;
		try {
			// this also checks whether we have permissions for it
			result = Util.hardwareSupported();
		} catch (CameraUnavailableException re) {
			// do nothing
		} catch (RuntimeException e) {
			Log.w(TAG, "RuntimeException accessing Util.hardwareSupported()");
		}
		return result;
	}

	/**
	 * Resets the frame to portrait and computes the first guide frame through setDeviceDegrees(0),
	 * and logs when the scanner reports another orientation.
	 */
	void onFirstFrame(int orientation) {
		mPreview.getSurfaceView();

		mFrameOrientation = ORIENTATION_PORTRAIT;
		setDeviceDegrees(0);
		if (orientation != mFrameOrientation) {
			Log.wtf("card.io", "the orientation of the scanner doesn't match the orientation of the activity");
		}

		onEdgeUpdate(new DetectionInfo());
	}

	void onEdgeUpdate(DetectionInfo dInfo) {
		// No-op.
	}

	/**
	 * Vibrates, pauses scanning, scales the bitmap and returns it as JPEG bytes at quality 80. The
	 * bytes go into the result intent only when the caller set EXTRA_RETURN_CARD_IMAGE.
	 */
	void onCardDetected(Bitmap detectedBitmap, DetectionInfo dInfo) {
		try {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_PATTERN, -1);
		} catch (SecurityException e) {
			Log.e("card.io",
					"Could not activate vibration feedback. "
							+ "Please add <uses-permission android:name=\"android.permission.VIBRATE\" /> "
							+ "to your application's manifest.");
		} catch (Exception e) {
			Log.w("card.io", "Exception while attempting to vibrate: ", e);
		}

		// Scanning is paused before the bitmap work so no further detections arrive while it is
		// processed.
		assaySheetScanner.pauseScanning();

		Bitmap croppedBitmap = detectedBitmap;

		// Scale the bitmap relative to the guide frame width; the factor
		// depends on the orientation.
		float scaleFactor;

		if (mFrameOrientation == ORIENTATION_PORTRAIT
				|| mFrameOrientation == ORIENTATION_PORTRAIT_UPSIDE_DOWN) {
			// With a guide frame right edge of 856, portrait gives 856 / 428 × 0.95 = 1.9, while
			// landscape gives 2.3.
			scaleFactor = (((float) mGuideFrame.right) / 428f) * 0.95f;
		} else {
			scaleFactor = (((float) mGuideFrame.right) / 428f) * 1.15f;
		}

		Matrix matrix = new Matrix();
		Log.d(TAG, "Scale factor: " + scaleFactor);
		matrix.postScale(scaleFactor, scaleFactor);
		// Despite its name, croppedBitmap covers the whole detected bitmap; only the matrix scale
		// changes its size.
		croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0,
				croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix,
				false);

		ByteArrayOutputStream capturedCardBytes = new ByteArrayOutputStream();
		croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
				capturedCardBytes);

		Intent dataIntent = new Intent();
		if (null != getIntent()
				&& getIntent().getBooleanExtra(
						AssaySheetActivity.EXTRA_RETURN_CARD_IMAGE, false)) {
			dataIntent.putExtra(
					AssaySheetActivity.EXTRA_CAPTURED_CARD_IMAGE,
					capturedCardBytes.toByteArray());
		}
		// RESULT_OK is set even when no image bytes were added to the intent.
		setResult(RESULT_OK, dataIntent);
	}

	private void nextActivity() {
		Toast.makeText(this, "不要跳转了，不让跳", Toast.LENGTH_SHORT).show();
	}

	private void showErrorMessage(String msgStr) {
		Log.e("card.io", "error display: " + msgStr);
		Toast toast = Toast.makeText(this, msgStr, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Needs mPreview, which setPreviewLayout creates in onCreate; it returns whatever
	 * resumeScanning reports.
	 */
	private boolean restartPreview() {
		Log.d(TAG, "restartPreview()");

		assert (mPreview != null);

		boolean success = assaySheetScanner.resumeScanning(mPreview
				.getSurfaceHolder());
		return success;
	}

	private void setDeviceDegrees(int nDegrees) {
		View sv = mPreview.getSurfaceView();
		if (sv == null) {
			Log.wtf("card.io",
					"surface view is null.. recovering... rotation might be weird.");
		} else {
			// The scanner returns the guide frame in surface-view coordinates for the view's
			// current size; the frame's top and bottom are then offset by the view's top.
			mGuideFrame = assaySheetScanner.getGuideFrame(sv.getWidth(),
					sv.getHeight());

			// Only the vertical position is shifted by the surface view's top.
			mGuideFrame.top += sv.getTop();
			mGuideFrame.bottom += sv.getTop();

			// mLastDegrees is updated only when the surface view exists, so a null view leaves the
			// old angle in place.
			mLastDegrees = nDegrees;

		}
	}

	void toggleFlash() {
		setFlashOn(!assaySheetScanner.isFlashOn());
	}

	void setFlashOn(boolean on) {
		// The icon is updated only when a preview exists and the scanner accepted the change. The
		// state is read back from the scanner instead of trusting the requested value.
		boolean success = mPreview != null
				&& assaySheetScanner.setFlashOn(on);

		if (success) {
			if (assaySheetScanner.isFlashOn()) {
				btn_flash.setImageResource(R.drawable.btn_flash_on);
			} else {
				btn_flash.setImageResource(R.drawable.btn_flash_off);
			}
		}
	}

	void triggerAutoFocus() {
		assaySheetScanner.triggerAutoFocus(true);
	}

	private void setPreviewLayout() {
		if (previewFrame == null) {
			previewFrame = (FrameLayout) findViewById(R.id.layout_container);
		}

		// The preview view is sized from the scanner's chosen camera preview dimensions and fills
		// the container.
		mPreview = new Preview(this, null,
				assaySheetScanner.mPreviewWidth, assaySheetScanner.mPreviewHeight);
		mPreview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP));
		previewFrame.addView(mPreview);

		mPreviewOverlayView = new PreviewOverlayView(this);

		mPreviewOverlayView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		if (null != getIntent()) {
			int guideColor = getIntent()
					.getIntExtra(EXTRA_GUIDE_COLOR, 0);
			if (guideColor != 0) {
				// Forces the alpha byte to opaque; for example, 0x00FF0000 becomes 0xFFFF0000, and
				// because the two differ a warning is logged.
				int noTransparencyGuideColor = 0xFF000000 | guideColor;
				if (guideColor != noTransparencyGuideColor) {
					Log.w("card.io",
							"Removing transparency from provided guide color.");
				}
			}
		}

		if (autoTakeAssaySheet) { // 自动切图模式，显示PreviewOverlayView
			previewFrame.addView(mPreviewOverlayView);
		}

		// The hint text sits at the bottom centre of the preview, 10 dp above the edge.
		TextView textView = new TextView(this);
		textView.setText("将整张化验单平放在取景框中");
		textView.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		textView.setPadding(0, 0, 0, (int) UIUtils.dp2px(10));
		previewFrame.addView(textView, params);
	}

	/**
	 * Covers the screen with the inflated guide layout and hides the real mosaic button. A tap on
	 * layout_mosaic in the guide removes the layer and applies the mosaic, just as the button
	 * would.
	 */
	private void showGuider() {
		int[] location = new int[2];
		btn_mosaic.getLocationInWindow(location);

		// 得到btn位置 (x, y)
		int[] location2 = new int[2];
		btn_mosaic.getLocationOnScreen(location2);

		// 加载布局
		layer_guider = LayoutInflater.from(this).inflate(
				R.layout.layout_scanner_assay_sheet_guider, null);

		LinearLayout layout_mosaic = (LinearLayout) layer_guider
				.findViewById(R.id.layout_mosaic);
		layout_mosaic.setOnClickListener(this);

		// 隐藏按钮
		btn_mosaic.setVisibility(View.INVISIBLE);

		// 将引导层加入main中
		FrameLayout main = (FrameLayout) findViewById(R.id.main);
		main.addView(layer_guider);
	}

	// No-op.
	private void rotateCustomOverlay(float rotation) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_flash) { // 闪光灯按钮
			toggleFlash();
		} else if (id == R.id.btn_album) { // 相册按钮

		} else if (id == R.id.btn_upload) { // 完成按钮
			// Records an analytics event, saves and finishes with result code 2. The file is
			// written on a background thread, so it may still be in progress when the activity
			// closes.
			MobclickAgent.onEvent(this, "pz_finish");
			save();
			setResult(2);
			finish();
		} else if (id == R.id.btn_next) { // 继续按钮
			MobclickAgent.onEvent(this, "pz_continue");
			// Returns to the live preview before saving. save still reads the mosaic geometry from
			// mPreviewAssaySheet, which is removed from the frame but not cleared.
			switchPreview();
			save();
		} else if (id == R.id.btn_mosaic){
			addMosaic();
		} else if (id == R.id.btn_cancel) { // 取消按钮
			if (currentShowMode == MODE_PREVIEW) {
				finish();
			} else if (currentShowMode == MODE_CREATE) {
				switchPreview();
			}

		} else if (id == R.id.layout_mosaic) {

			// 将layout_mosaic移除并将btn显示
			FrameLayout main = (FrameLayout) findViewById(R.id.main);
			main.removeView(layer_guider);
			btn_mosaic.setVisibility(View.VISIBLE);

			addMosaic();
		} else if (id == R.id.btn_take_mode) {
			autoTakeAssaySheet = !autoTakeAssaySheet;
			setTakeMode();
		} else if (id == R.id.nb_button) {
			// In automatic mode the button does nothing, because the scanner captures on its own.
			if (!autoTakeAssaySheet) {
				assaySheetScanner.takePicture();
			}
		}
	}

	private void setTakeMode() {
		if (autoTakeAssaySheet) {
			btn_take_mode.setImageResource(R.drawable.btn_take_mode_checked);
			tv_take_mode.setText("切手动拍");
			// Automatic mode starts the button animation and attaches the guide overlay; manual
			// mode stops the animation and detaches the overlay.
			nbButton.start();
			if(mPreviewOverlayView != null){
			    previewFrame.addView(mPreviewOverlayView);
			}
		} else {
			btn_take_mode.setImageResource(R.drawable.btn_take_mode_unchecked);
			tv_take_mode.setText("切自动拍");
			nbButton.stop();
		    if(mPreviewOverlayView != null){
		        previewFrame.removeView(mPreviewOverlayView);
		    }
		}
		// The scanner's auto-find flag is kept in step with the UI mode.
		assaySheetScanner.setAutoFind(autoTakeAssaySheet);
	}

	private void addMosaic() {
		Bitmap bmp_mosiac = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mosaic);
		// Requires mPreviewAssaySheet, which exists only after a sheet has been found through
		// switchFinish.
		mPreviewAssaySheet.addMosaic(bmp_mosiac);
		isAddMosaic = true;
	}

	private void switchPreview() {
		currentShowMode = MODE_PREVIEW;
		layout_uiBarPreview.setVisibility(View.VISIBLE);
		layout_uiBarFindSheet.setVisibility(View.GONE);
		// Restarts scanning and removes the review view; the guide overlay is re-added only in
		// automatic mode.
		assaySheetScanner.startScan();
		if (mPreviewAssaySheet != null) {
			previewFrame.removeView(mPreviewAssaySheet);
		}
		if (autoTakeAssaySheet) {
			previewFrame.addView(mPreviewOverlayView);
		}
	}

	private void switchFinish() {
		currentShowMode = MODE_CREATE;
		layout_uiBarPreview.setVisibility(View.GONE);
		layout_uiBarFindSheet.setVisibility(View.VISIBLE);
		if (mPreviewAssaySheet == null) {
			// One PreviewAssaySheet is created on first use and reused afterwards, with init
			// resetting it each time it is shown.
			mPreviewAssaySheet = new PreviewAssaySheet(this);
			mPreviewAssaySheet.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
		mPreviewAssaySheet.init();
		if (autoTakeAssaySheet) {
			// The guide overlay is detached in automatic mode so the review view is the top child
			// of previewFrame.
			previewFrame.removeView(mPreviewOverlayView);
		}
		previewFrame.addView(mPreviewAssaySheet);
	}

	private  Bitmap src_bmp;
	Bitmap mergeBmp = null;
	/**
	 * Ratios from review-view coordinates to full-size bitmap coordinates, set by onFindAssaySheet
	 * and used by save to place the mosaic.
	 */
	private float xScale;
	private float yScale;
	private void save() {
		if(isAddMosaic){
		Paint paint = new Paint();
		
		// 生成一个新的bitmap
		mergeBmp = Bitmap.createBitmap(src_bmp.getWidth(), src_bmp.getHeight(),
				Bitmap.Config.RGB_565);
		// 载入到画布中
		Canvas canvas = new Canvas(mergeBmp);
		canvas.drawBitmap(src_bmp, 0, 0, paint);
		
		// Mosaic geometry is mapped from view to image coordinates; for example, a 100×40 patch at
		// (50, 200) with both scales 2 becomes 200×80 at (100, 400).
		float destMosiacWidth = mPreviewAssaySheet.getMosaicWidth() * xScale;
		float destMosaicHeight = mPreviewAssaySheet.getMosaicHeight() * yScale;
		float dest_x = mPreviewAssaySheet.getMosaicX() * xScale;
		float dest_y = mPreviewAssaySheet.getMosaicY() * yScale;
		Bitmap bmp_mosaic = Bitmap.createScaledBitmap(
				mPreviewAssaySheet.getMosaicBitmap(),
				(int)destMosiacWidth, (int)destMosaicHeight, true);
		canvas.drawBitmap(bmp_mosaic, dest_x, dest_y, paint);
		bmp_mosaic.recycle();
		// The source is recycled once merged, so the background write below uses mergedBmp and
		// must not touch srcBmp in this case.
		src_bmp.recycle();
		}

		// The fields are copied into finals so the background thread works on these values even if
		// another find replaces the fields meanwhile.
		final boolean addMosaic = isAddMosaic;
		final Bitmap srcBmp = src_bmp;
		final Bitmap mergedBmp = mergeBmp;
		final Bitmap mosaicBmp = mPreviewAssaySheet.getMosaicBitmap();
		// Reset on the UI thread before the background write starts.
		isAddMosaic = false;

		// 保存Bitmap
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Files go under zennetix/assaysheet on external storage, named IMG_ plus the
				// current millisecond time, at JPEG quality 30.
				String filePath = Environment.getExternalStorageDirectory()
						+ "/zennetix/assaysheet";
				File file = new File(filePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				// 设置文件名并保存
				String takePhotoFileName = filePath + "/IMG_"
						+ System.currentTimeMillis() + ".jpg";

				try {
					FileOutputStream takePhotoFileOut = new FileOutputStream(
							takePhotoFileName);
					
					if(addMosaic){
					mergedBmp.compress(Bitmap.CompressFormat.JPEG, 30, takePhotoFileOut);
					takePhotoFileOut.flush();
					takePhotoFileOut.close();
					mergedBmp.recycle();
					} else {
						srcBmp.compress(Bitmap.CompressFormat.JPEG, 30, takePhotoFileOut);
						takePhotoFileOut.flush();
						takePhotoFileOut.close();
						srcBmp.recycle();
					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed write returns before the mosaic bitmap is recycled and before any
					// upload message is sent.
					return;
				}
				if(mosaicBmp != null){
				    // 回收马赛克图片
				    mosaicBmp.recycle();
				}
				// 发送完成消息
				Message message = new Message();
				message.obj = takePhotoFileName;
				// The handler is bound to the main looper, so uploadAssaySheet runs on the UI
				// thread; isCut there reads autoTakeAssaySheet as it stands when the message is
				// handled.
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						uploadAssaySheet((String) msg.obj);
					}
				}.sendMessage(message);
			}
		}).start();

	}

	@Override
	public void onActionChanged() {
		// When the scanner reports status 2, it is set back to 1 and the capture button animation
		// restarts.
		if (assaySheetScanner.getCurrentStatus() == 2) {
			assaySheetScanner.updateStatus(1);
			if(nbButton != null){
				nbButton.start();
			}
		}
	}

	@Override
	public void onFindAssaySheet(Bitmap src_bmp, Bitmap preview_bmp, float xScale, float yScale) {
		// The full-size bitmap and scales are kept for save, while preview_bmp is handed to the
		// review view only in automatic mode.
		this.src_bmp = src_bmp;
		this.xScale = xScale;
		this.yScale = yScale;
		switchFinish();
		if (autoTakeAssaySheet) {
			mPreviewAssaySheet.setAssaySheet(preview_bmp);
		}
		if (isFirstTakePhoto) {
			isFirstTakePhoto = false;
			// The first-find flag is written to ConfigureManager before the guide is shown, so the
			// guide appears once even if this screen is left without saving.
			ConfigureManager.setFirstTakeAssaySheet(false);
			showGuider();
		}

		try {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_PATTERN, -1);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传化验单
	 */
	public void uploadAssaySheet(String takePhotoFileName) {
		// The sheet is queued with hasUpload set to 0, and isCut is true when it was captured in
		// automatic mode.
		AssaySheetInDB assaySheetInDB = new AssaySheetInDB();
		assaySheetInDB.hasUpload = 0;
		assaySheetInDB.imgPath = takePhotoFileName;
		assaySheetInDB.isCut = autoTakeAssaySheet;
		AssaySheetManager.getInstance().uploadAssaySheet(assaySheetInDB);
	}
}
