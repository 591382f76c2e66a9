/*
 * Shows a fixed 640x480 camera preview in a letterboxed SurfaceView and, when auto-find is on,
 * sends each preview frame through a SheetScanner on a single background worker to find a sheet's
 * four corners. Results come back on the main thread, where they animate a green outline and a
 * centered tip. A large enough outline switches to CAPTURING, aims focus and metering at the
 * outline and starts autofocus. The focus callback then takes a JPEG, and in auto mode the scanner
 * crops it using the picture-to-preview scale before the listener gets the bitmap. The camera
 * opens when the surface is created and is released only through closeCamera.
 */
package com.zennetix.camera;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Property;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zennetix.ocr.DetectionResult;
import com.zennetix.ocr.SheetScanner;
import com.zennetix.utils.DeviceUtils;
import com.zennetix.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CameraView extends ViewGroup implements SurfaceHolder.Callback,
        PreviewCallback, AutoFocusCallback {

	/**
	 * States of the auto-find flow; the current one picks the tip text, and while it is CAPTURING,
	 * onPreviewFrame's posted detection results are ignored.
	 */
	enum AutoFindState {
		// 正在自动查找
		FINDING,
		// 未发现化验单
		NOT_FOND,
		// 化验单太远
		AWAY_FAR,
		// 拍照中,不可移动手机
		CAPTURING
	}

	private SurfaceView mSurfaceView;

	private Camera camera;

	/**
	 * connectToCamera retries opening every 50 ms for at most 5000 ms.
	 */
	private static final int CAMERA_CONNECT_TIMEOUT = 5000;
	private static final int CAMERA_CONNECT_RETRY_INTERVAL = 50;

	/**
	 * Preview frames are always requested at this size, and detection, the outline and the
	 * focus-area math all work in these 640x480 coordinates.
	 */
	public final static int mPreviewWidth = 640;
	public final static int mPreviewHeight = 480;

	/**
	 * One buffer that is handed back to the camera after each frame; its size is set in
	 * surfaceCreated.
	 */
	private byte[] mPreviewBuffer;

	private Paint paint;

	private Paint tipPaint;

	private float tipPading;

	private float tipRectRound;

	private String tipText;

	private AutoFindState currentAutoFindState;

	private float tipTextWidth;

	private float tipTextHeight;

	private int picWidth;
	private int picHeight;

	private boolean autoFind;

	private ObjectAnimator objectAnimator;

	/**
	 * Endpoints for canvas.drawLines: four segments of two x,y pairs, 16 floats in all. points is
	 * what gets drawn and is changed in place by the animator; targetPoints is where the animation
	 * ends.
	 */
	private float[] points = new float[16];
	private float[] targetPoints = new float[16];

	/**
	 * Last detected corners in preview coordinates; used for the outline, the focus areas and the
	 * final crop.
	 */
	private List<PointF> polygonPints = new ArrayList<>();

	private boolean isDrawPolyon = true;

	/**
	 * Lets ObjectAnimator drive the Paint's alpha through its setAlpha/getAlpha pair to fade the
	 * outline.
	 */
	private static final Property<Paint, Integer> property = Property.of(
			Paint.class, int.class, "alpha");

	private RectF tip_rectF = new RectF();

	private OnTakePictueFinishListener takePictrueLister;

	private Camera.Size maxPictrueSize;

	private boolean cameraIsOpen = false;

	/**
	 * Scale from preview to view coordinates for the outline; stays 1 unless set from outside.
	 */
	public float h_rate = 1;
	public float v_rate = 1;

	/**
	 * Scale from preview to picture coordinates; set in openCamera and passed to the crop.
	 */
	private float h_clip_rate = 1;
	private float v_clip_rate = 1;

	/**
	 * When set, the next finished autofocus takes a picture; onAutoFocus, setAutoFind and
	 * mobileMoved clear it.
	 */
	private boolean focusFinishTakePhoto = false;

	private SheetScanner assaySheetScanner;

	private ValueAnimator valueAnimator;

	/**
	 * tryFocus does nothing while this is false; startPreview sets it true one second later.
	 */
	private boolean isPreview = false;

	/**
	 * Sorts by height, largest first; width is ignored, and sizes of equal height keep their list
	 * order because Collections.sort is stable.
	 */
	private Comparator<Camera.Size> sizeSort = new Comparator<Camera.Size>() {

		@Override
		public int compare(Size lhs, Size rhs) {
			return lhs.height > rhs.height ? -1 : (lhs.height < rhs.height ? 1 : 0);
		}
	};

	private ShutterCallback shutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	public void setOnTakePictueFinishListener(
			OnTakePictueFinishListener takePictrueLister) {
		this.takePictrueLister = takePictrueLister;
	}

	enum FocusState {
		// 聚焦完成
		FOCUS_DONE,
		// 聚焦中
		FOCUS_DOING,
		// 聚焦成功
		FOCUS_SUCCEED,
	}

	private FocusState focusState;

	/**
	 * At most one worker thread and one queued task; a new task arriving while one waits replaces
	 * it, so detection skips stale frames instead of building a backlog. Picture crops run on this
	 * same executor.
	 */
	private final Executor executor = new ThreadPoolExecutor(0, 1, 0L,
			TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	public CameraView(Context context) {
		super(context);
		mSurfaceView = new SurfaceView(context);

		mSurfaceView.getHolder().addCallback(this);

		addView(mSurfaceView);

		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(UIUtils.dp2px(3));
		tipRectRound = UIUtils.dp2px(5);
		paint.setAntiAlias(true);

		tipPaint = new Paint();
		tipPaint.setAntiAlias(true);
		tipPaint.setTextSize(UIUtils.dp2px(18));

		tipPading = UIUtils.dp2px(5);

		updateTip(getTipText(currentAutoFindState));

		// 大于1GB
		if (DeviceUtils.getTotalMemory() / 1024 / 1024 > 1024) {
			maxPictrueHeight = 2800;
		} else {
			maxPictrueHeight = 2000;
		}

		assaySheetScanner = new SheetScanner();

		// Any touch resets focus and metering to a fixed central area and starts a focus run;
		// returning false lets the event go on.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setDefaultFocusArea();
				tryFocus();
				return false;
			}
		});
	}

	public SurfaceView getSurfaceView() {
		assert mSurfaceView != null;
		return mSurfaceView;
	}

	SurfaceHolder getSurfaceHolder() {
		assert getSurfaceView() != null;
		assert getSurfaceView().getHolder() != null;
		return getSurfaceView().getHolder();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed && getChildCount() > 0) {
			assert mSurfaceView != null;
			int width = r - l;
			int height = b - t;

			// Fits the 4:3 surface inside the view and centers it. Example: a 1280x720 view gives
			// 614400 > 460800, so the child is 720*640/480 = 960 wide and laid out from 160 to
			// 1120.
			if (width * mPreviewHeight > height * mPreviewWidth) {
				int scaledChildWidth = height * mPreviewWidth / mPreviewHeight;
				mSurfaceView.layout((width - scaledChildWidth) / 2, 0,
						(width + scaledChildWidth) / 2, height);
			} else {
				int scaledChildHeight = width * mPreviewHeight / mPreviewWidth;
				mSurfaceView.layout(0, (height - scaledChildHeight) / 2, width,
						(height + scaledChildHeight) / 2);
			}
		}
	}

	/**
	 * Turns torch mode on or off; returns false when there is no camera or setting the parameters
	 * throws.
	 */
	public boolean setFlashOn(boolean t) {
		Camera mCamera = this.camera;
		try {
			if (mCamera != null) {
				Parameters mParameters = this.camera.getParameters();
				mParameters.setFlashMode(t ? Parameters.FLASH_MODE_TORCH
						: Parameters.FLASH_MODE_OFF);
				this.camera.setParameters(mParameters);
				return true;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True only when the current flash mode equals torch; a null anywhere along the way gives
	 * false.
	 */
	public boolean isFlashOn() {
		if (camera != null) {
			Parameters params = camera.getParameters();
			if (params == null
					|| params.getFlashMode() == null
					|| Parameters.FLASH_MODE_TORCH == null
					|| Parameters.FLASH_MODE_OFF == null) {
				return false;
			}
			return params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH);
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param t
	 *            自动查找
	 */
	public void setAutoFind(boolean t) {
		autoFind = t;
		// Drops any pending capture, so a focus run already in flight no longer takes a picture.
		focusFinishTakePhoto = false;
		// Turning auto-find on restarts the search: any outline fades out and the frame callback
		// is registered again with the buffer. With no camera, the exception is only printed.
		if (autoFind) {
			currentAutoFindState = AutoFindState.FINDING;
			if (!polygonPints.isEmpty()) {
				startAnimator(new ArrayList<PointF>());
			}
			try {
				camera.setPreviewCallbackWithBuffer(this);
				camera.addCallbackBuffer(mPreviewBuffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		invalidate();
	}

	/**
	 * 开始预览,同时自动对焦
	 */
	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
		updateAutoFindState(AutoFindState.FINDING);
		updateTip(getTipText(currentAutoFindState));
		if (polygonPints.size() > 0) {
			// The empty list both hides the outline when drawing and starts its fade.
			polygonPints = Collections.emptyList();
			startAnimator(polygonPints);
		}

		// Focus starts one second later, when tryFocus stops ignoring calls.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				isPreview = true;
				tryFocus();
			}
		}, 1000);
	}

	/**
	 * 
	 * 暂停预览
	 */
	public void pausePreview() {
		// Only blocks new focus runs; the camera keeps previewing and delivering frames.
		isPreview = false;
	}

	/**
	 * 
	 * 手动拍照
	 */
	public void takePicturePressed() {
		// Manual mode only: onAutoFocus takes the picture at the end of a focus run. If a run is
		// already in progress, setting the flag is enough. Before any focus has run, focusState is
		// null, so nothing starts until the next run.
		if (!autoFind) {
			focusFinishTakePhoto = true;
			if (focusState == FocusState.FOCUS_DONE
					|| focusState == FocusState.FOCUS_SUCCEED) {
				camera.autoFocus(this);
			}
		}
	};

	/**
	 * Draws after the children so the outline and tip appear above the preview; both show only in
	 * auto-find mode.
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (autoFind) {
			if (isDrawPolyon && !polygonPints.isEmpty()) {
				canvas.drawLines(points, paint);
			}
			if (tipText != null) {
				// The tip box is green at 153 of 255 alpha, with white text on top.
				tipPaint.setColor(Color.argb(153, 43, 156, 0));
				canvas.drawRoundRect(tip_rectF, tipRectRound, tipRectRound,
						tipPaint);
				tipPaint.setColor(Color.WHITE);
				// The baseline sits one and a half paddings above the bottom of the box.
				canvas.drawText(tipText, tip_rectF.left + tipPading, tip_rectF.bottom
						- tipPading - tipPading / 2F,
						tipPaint);
			}
		}
	}

	private String getTipText(AutoFindState autoFindState) {
		if (autoFindState == AutoFindState.FINDING) {
			return "正在查找化验单...";
		} else if (autoFindState == AutoFindState.AWAY_FAR) {
			return "请靠近一点";
		} else if (autoFindState == AutoFindState.NOT_FOND) {
			return "未发现化验单";
		} else if (autoFindState == AutoFindState.CAPTURING) {
			return "拍照中，请不要移动";
		}
		return "";
	}

	/**
	 * Sizes the tip box to the text plus padding on every side and centers it using the view size
	 * at call time; only later calls move it again.
	 */
	private void updateTip(String result) {
		tipText = result;
		Paint.FontMetrics fm = tipPaint.getFontMetrics();
		tipTextWidth = tipPaint.measureText(tipText);
		// Height is the font's ascent-to-descent span, rounded up, plus two pixels.
		tipTextHeight = (float) Math.ceil(fm.descent - fm.ascent) + 2;

		// 算出tip位置
		float rect_width = tipTextWidth + tipPading * 2;
		float rect_height = tipTextHeight + tipPading * 2;

		tip_rectF.left = (int) ((getWidth() - rect_width) / 2f
				+ 0f);

		tip_rectF.top = (int) ((getHeight() - rect_height) / 2f
				+ 0f);

		tip_rectF.right = (int) (tip_rectF.left + rect_width);
		tip_rectF.bottom = (int) (tip_rectF.top + rect_height);
		invalidate();
	}

	/**
	 * Reports the largest supported picture size, not the one in use, as WxH.
	 */
	public String getPixelCamera() {
		return maxPictrueSize == null ? "unknown" : maxPictrueSize.width + "x"
				+ maxPictrueSize.height;
	}

	/**
	 * Any failure result resets the state to FINDING and fades the outline; the result value
	 * itself is not looked at.
	 */
	public void onDetectionFailed(DetectionResult paramDetectionResult) {
		updateAutoFindState(AutoFindState.FINDING);
		updateTip(getTipText(currentAutoFindState));
		List<PointF> emptyPolygon = Collections.emptyList();
		startAnimator(emptyPolygon);
	}

	private int maxPictrueHeight = 1800;

	/**
	 * Turns four corners into the closed segments 0-1, 1-2, 2-3, 3-0, scaled to view coordinates;
	 * any other count leaves results unchanged.
	 */
	private void calculatorPoints(List<PointF> source, float[] results) {
		if (source.size() == 4) {

			results[0] = source.get(0).x * h_rate;
			results[1] = source.get(0).y * v_rate;

			results[2] = source.get(1).x * h_rate;
			results[3] = source.get(1).y * v_rate;

			results[4] = source.get(1).x * h_rate;
			results[5] = source.get(1).y * v_rate;

			results[6] = source.get(2).x * h_rate;
			results[7] = source.get(2).y * v_rate;

			results[8] = source.get(2).x * h_rate;
			results[9] = source.get(2).y * v_rate;

			results[10] = source.get(3).x * h_rate;
			results[11] = source.get(3).y * v_rate;

			results[12] = source.get(3).x * h_rate;
			results[13] = source.get(3).y * v_rate;

			results[14] = source.get(0).x * h_rate;
			results[15] = source.get(0).y * v_rate;
		}
	}

	/**
	 * Runs on the main thread from onPreviewFrame. Stores the polygon, animates the outline toward
	 * it, and measures an axis-aligned box from pairs of corners.
	 */
	public void onDetectionOK(List<PointF> polygon) {

		if (autoFind) {
			polygonPints = polygon;
			if (!polygonPints.isEmpty()) {
				startAnimator(polygon);
				float polygon_left;
				if (polygon.get(0).x > polygon.get(1).x) {
					polygon_left = polygon.get(1).x;
				} else {
					polygon_left = polygon.get(0).x;
				}

				float polygon_top;
				if (polygon.get(0).y > polygon.get(3).y) {
					polygon_top = polygon.get(3).y;
				} else {
					polygon_top = polygon.get(0).y;
				}

				float polygon_right;
				if (polygon.get(2).x > polygon.get(3).x) {
					polygon_right = polygon.get(2).x;
				} else {
					polygon_right = polygon.get(3).x;
				}

				float polygon_bottom;
				if (polygon.get(1).y > polygon.get(2).y) {
					polygon_bottom = polygon.get(1).y;
				} else {
					polygon_bottom = polygon.get(2).y;
				}

				float widthBox = Math.abs(polygon_right - polygon_left);
				float heightBox = Math.abs(polygon_bottom - polygon_top);

				// The box must cover at least 512x384 preview pixels, 80% of each side of 640x480.
				// For example, a 600x400 box starts capture, while 600x300 asks the user to come
				// closer.
				if (widthBox < 512 || heightBox < 384) {
					updateAutoFindState(AutoFindState.AWAY_FAR);
					updateTip(getTipText(currentAutoFindState));
				} else {
					updateAutoFindState(AutoFindState.CAPTURING);
					updateTip(getTipText(currentAutoFindState));
					// Posted so the capture focus starts after this callback returns; because of
					// the flag, that focus run then takes the picture.
					post(new Runnable() {

						@Override
						public void run() {
							focusFinishTakePhoto = true;
							setFocusArea();
							tryFocus();
						}
					});
				}

			} else {
				// With an empty list, calculatorPoints leaves points as they are, so this only
				// redraws.
				calculatorPoints(polygon, points);
				invalidate();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Opens the camera once per open/close cycle; if opening fails, the surface stays without
		// a preview.
		if (!cameraIsOpen) {
			try {
				openCamera();
			} catch (CameraException e) {
				e.printStackTrace();
				return;
			}
		}

		Camera camera = this.camera;

		// For NV21, getBitsPerPixel gives 12, which integer division turns into 1, so the buffer
		// is 640*480*1*3 = 921600 bytes.
		int bytesPerPixel = ImageFormat.getBitsPerPixel(camera.getParameters()
				.getPreviewFormat()) / 8;
		int bufferSize = mPreviewWidth * mPreviewHeight * bytesPerPixel * 3;

		mPreviewBuffer = new byte[bufferSize];

		// Frames are only delivered into queued buffers; onPreviewFrame queues this one again
		// after each frame.
		camera.setPreviewCallbackWithBuffer(this);
		camera.addCallbackBuffer(mPreviewBuffer);

		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 关闭相机
	 */
	public void closeCamera() {
		// Stops and releases the camera so a later open can succeed; setting it to null makes
		// later null checks skip their work.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		cameraIsOpen = false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void openCamera() throws CameraException {

		camera = connectToCamera(
				CAMERA_CONNECT_RETRY_INTERVAL,
				CAMERA_CONNECT_TIMEOUT);

		if (camera == null) {
			throw new CameraException("启动摄像头失败!");
		}

		cameraIsOpen = true;

		// Orientation 0 leaves the displayed preview unrotated.
		camera.setDisplayOrientation(0);

		Camera.Parameters parameters = camera.getParameters();

		parameters.setPictureFormat(ImageFormat.JPEG);

		// NV21 is the format the frame buffer size in surfaceCreated is computed for.
		parameters.setPreviewFormat(ImageFormat.NV21);
		// 支持自动对焦时使用自动对焦
		if (parameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		}

		List<Size> surpportPicSize = parameters
				.getSupportedPictureSizes();
		Collections.sort(surpportPicSize, sizeSort);

		List<Size> surpportPreviewSize = parameters
				.getSupportedPreviewSizes();
		Collections.sort(surpportPreviewSize, sizeSort);

		// The largest picture size, kept only for getPixelCamera.
		maxPictrueSize = surpportPicSize.get(0);

		Camera.Size pictrueSize = null;

		// Picks the tallest size within the memory cap whose width/height is within 0.05 of 4:3.
		// Example with a 2000 cap: 3264x2448 is too tall, while 2592x1944 gives 1.3333 and is
		// chosen.
		for (Camera.Size size : surpportPicSize) {
			if (size.height <= maxPictrueHeight
					&& Math.abs((float) size.width / (float) size.height
							- WIDTH_AND_HEIGHT_RATE) < WIDTH_AND_HEIGHT_DEVIATION) {
				pictrueSize = size;
				break;
			}
		}

		// With no match, falls back to the largest size whatever its ratio.
		if (pictrueSize == null) {
			pictrueSize = surpportPicSize.get(0);
		}
		picWidth = pictrueSize.width;
		picHeight = pictrueSize.height;
		parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
		parameters.setPictureSize(picWidth, picHeight);

		// Maps preview coordinates to picture coordinates; for 2592x1944, both rates are 4.05.
		h_clip_rate = picWidth / (float) mPreviewWidth;
		v_clip_rate = picHeight / (float) mPreviewHeight;

		camera.setParameters(parameters);
	}

	private final static float WIDTH_AND_HEIGHT_RATE = 4f / 3f;

	private final static float WIDTH_AND_HEIGHT_DEVIATION = 0.05f;

	/**
	 * 设置默认的对焦区域
	 */
	private void setDefaultFocusArea() {
		List<Camera.Area> areas = new ArrayList<Camera.Area>();

		try {
			Parameters params = camera.getParameters();
			int max_focus_areas = params.getMaxNumFocusAreas();
			// A square covering the central 80% of each side of the camera's -1000..1000 area
			// space, at the highest weight of 1000.
			Camera.Area camera_area = new Camera.Area(new Rect(-800, -800, 800,
					800), 1000);
			areas.add(camera_area);
			if (max_focus_areas > 0) {
				params.setFocusAreas(areas);
			}
			// Metering uses the same central area.
			if (params.getMaxNumMeteringAreas() > 0) {
				if (areas == null)
					areas = calculateAreas();
				params.setMeteringAreas(areas);
			}
			camera.setParameters(params);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aims focus and metering at the detected outline; with no outline, calculateAreas returns an
	 * empty list.
	 */
	private void setFocusArea() {
		List<Camera.Area> areas = null;
		try {
			Parameters params = camera.getParameters();
			int max_focus_areas = params.getMaxNumFocusAreas();
			if (max_focus_areas > 0) {
				areas = calculateAreas();
				params.setFocusAreas(areas);
			}
			if (params.getMaxNumMeteringAreas() > 0) {
				if (areas == null)
					areas = calculateAreas();
				params.setMeteringAreas(areas);
			}
			camera.setParameters(params);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据轮廓计算对焦区域,把预览图片上的点(640X480)转换到相机对焦区域的坐标
	 * 
	 * @return areas
	 */
	private List<Camera.Area> calculateAreas() {
		List<Camera.Area> areas = new ArrayList<Camera.Area>();
		float max_focus_left = 0;
		float max_focus_top = 0;
		float max_focus_right = 0;
		float max_focus_bottom = 0;
		if (!polygonPints.isEmpty()) {
			PointF leftTopPoint = polygonPints.get(0);
			PointF rightTopPoint = polygonPints.get(1);
			PointF rightBottomPoint = polygonPints.get(2);
			PointF leftBottomPoint = polygonPints.get(3);

			// Builds one rectangle from pairs of corners in polygonPints, in 640x480 preview
			// coordinates.
			max_focus_left = leftTopPoint.x > rightTopPoint.x ? leftTopPoint.x
					: rightTopPoint.x;
			max_focus_top = leftTopPoint.y < leftBottomPoint.y ? leftTopPoint.y
					: leftBottomPoint.y;
			max_focus_right = rightBottomPoint.x < leftBottomPoint.x ? rightBottomPoint.x
					: leftBottomPoint.x;
			max_focus_bottom = rightTopPoint.y < rightBottomPoint.y ? rightTopPoint.y
					: rightBottomPoint.y;

			float middle_width = 320;
			float middle_height = 240;

			// Moves the origin to the preview center (320,240), then scales by 1000/640 across and
			// 1000/480 down. Example: x 480 becomes 160 and then 250; y 360 becomes 120 and then
			// 250.
			max_focus_left = -(middle_width - max_focus_left);
			max_focus_top = -(middle_height - max_focus_top);
			max_focus_right -= middle_width;
			max_focus_bottom -= middle_height;

			float surfaceViewWidth = 1000;
			float surfaceViewHeight = 1000;

			float to_height_H = surfaceViewHeight / (float) mPreviewHeight;
			float to_width_W = surfaceViewWidth / (float) mPreviewWidth;

			Rect focus_rect = new Rect((int) (max_focus_left * to_width_W),
					(int) (max_focus_top * to_height_H),
					(int) (max_focus_right * to_width_W),
					(int) (max_focus_bottom * to_height_H));

			Camera.Area camera_area = new Camera.Area(focus_rect, 1000);

			areas.add(camera_area);

		}
		return areas;
	}

	/**
	 * Calls Camera.open(0) until it succeeds or the timeout passes. A RuntimeException, which
	 * Camera.open throws when it cannot connect, leads to another try after the sleep; any other
	 * exception stops at once. Null means no camera was obtained.
	 */
	private Camera connectToCamera(int checkIntervalMs, int timeoutMs) {
		long timeStart = System.currentTimeMillis();
		do {
			try {
				Camera camera = Camera.open(0);
				return camera;
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				break;
			}
			try {
				// An interrupt only cuts this wait short; the loop goes on.
				Thread.sleep(checkIntervalMs);
			} catch (InterruptedException ie) {
			}
		} while (System.currentTimeMillis() - timeStart < timeoutMs);

		return null;
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		if (autoFind) {
			// Copied because the buffer goes back to the camera at the end of this method and the
			// next frame will overwrite it.
			final byte[] frame = data.clone();
			// Goes through the one-slot executor, so frames that arrive during detection replace
			// the queued one.
			executor.execute(new Runnable() {

				@Override
				public void run() {
					final DetectionResult result = assaySheetScanner.findBorders(frame,
							mPreviewWidth, mPreviewHeight);
					final List<PointF> list = assaySheetScanner.getPolygon();
					// Results are applied on the main thread, where the view state and animators
					// are changed.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// Checked at delivery time, so detections that finish after capture
							// began are dropped.
							if (currentAutoFindState != AutoFindState.CAPTURING) {
								if (result == DetectionResult.OK) {
									onDetectionOK(list);
								} else {
									onDetectionFailed(result);
								}
							}
						}
					});
				}
			});
		}
		// 回收图片
		camera.addCallbackBuffer(data);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startAnimator(List<PointF> polygon) {

		// Cancels any running fade or move so only one animator writes paint or points at a time.
		if (valueAnimator != null) {
			valueAnimator.cancel();
			valueAnimator = null;
		}

		if (objectAnimator != null) {
			objectAnimator.cancel();
			objectAnimator = null;
		}

		if (polygon.isEmpty()) {
			// Empty polygon: fades the outline alpha from its current value to 0 over 250 ms,
			// redrawing at each step.
			objectAnimator = ObjectAnimator.ofInt(paint, property, 0);
			objectAnimator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					invalidate();
				}
			});
			objectAnimator.setDuration(250);
			objectAnimator.start();
		} else {

			// Restores full alpha before moving, since an earlier fade may have left it at 0.
			paint.setAlpha(255);

			calculatorPoints(polygon, targetPoints);

			// Interpolates each of the 16 floats from a snapshot of the current outline to the
			// target; at fraction 0.5, a start of 100 and an end of 200 give 150. The evaluator
			// writes into points directly and returns null.
			valueAnimator = ValueAnimator.ofObject(
					new TypeEvaluator<Object>() {

						@Override
						public Object evaluate(float fraction, Object startValue,
								Object endValue) {
							float[] startFloat = (float[]) startValue;
							float[] endFloat = (float[]) endValue;
							for (int i = 0; i < points.length; i++) {
								points[i] = startFloat[i] + fraction
										* (endFloat[i] - startFloat[i]);
							}
							invalidate();
							return null;
						}
					}, points.clone(), targetPoints);
			valueAnimator.start();
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Marks focus as finished whatever success says, so tryFocus and takePicturePressed can
		// start a run again.
		updateFocusState(FocusState.FOCUS_SUCCEED);
		if (focusFinishTakePhoto) {
			focusFinishTakePhoto = false;
			// Auto mode takes the picture only if the state is still CAPTURING; if mobileMoved has
			// reset it, no picture is taken and isPreview stays false.
			if (autoFind) {
				pausePreview();
				if (currentAutoFindState == AutoFindState.CAPTURING) {
					camera.takePicture(null, null,
							new PictureCallback() {

								@Override
								public void onPictureTaken(final byte[] data,
										Camera camera) {
									executor.execute(new Runnable() {
										@Override
										public void run() {
											// Crops the sheet from the JPEG on the worker, scaling
											// the preview-space polygon by the clip rates; the
											// listener gets the sharpness flag and bitmap on the
											// main thread.
											final SheetScanner.ClipBitmap clipBitmap = assaySheetScanner
													.getAssaysheet(
															data,
															h_clip_rate,
															v_clip_rate,
															polygonPints);
											new Handler(Looper
													.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (takePictrueLister != null) {
														takePictrueLister.onTakePictrueFinish(clipBitmap.isSharp, clipBitmap.bitmap);
													}
												}
											});
										}
									});
								}
							});
				}
			} else {
				pausePreview();
				camera.takePicture(null, null,
						new PictureCallback() {

							@Override
							public void onPictureTaken(byte[] data, Camera camera) {
								// Manual path: the whole JPEG is decoded and reported with true.
								camera.stopPreview();
								final Bitmap clip_result = BitmapFactory
										.decodeByteArray(data, 0,
												data.length);
								new Handler(
										Looper.getMainLooper())
										.post(new Runnable() {

											@Override
											public void run() {
												if (takePictrueLister != null) {
													takePictrueLister
															.onTakePictrueFinish(

																	true,
																	clip_result);
												}

											}
										});
							}
						});
			}
		}
	}

	/**
	 * focus
	 */
	public void tryFocus() {
		// Skips when the preview is not marked running or a focus run is in progress, so this
		// method never starts a second run while one is active.
		if (!isPreview || focusState == FocusState.FOCUS_DOING) {
			return;
		}
		try {
			if (camera != null) {
				updateFocusState(FocusState.FOCUS_DOING);
				camera.autoFocus(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels a pending auto capture; a focus run in flight still finishes, but with the flag
	 * cleared it takes no picture.
	 */
	public void mobileMoved() {
		if (autoFind && currentAutoFindState == AutoFindState.CAPTURING) {
			focusFinishTakePhoto = false;
			updateAutoFindState(AutoFindState.FINDING);
		}
	}

	private void updateFocusState(FocusState newFocusState) {
		focusState = newFocusState;
	}

	private void updateAutoFindState(AutoFindState newState) {
		currentAutoFindState = newState;
	}

	/**
	 * Called on the main thread with a flag (the sharpness result in auto mode, always true in
	 * manual mode) and the bitmap.
	 */
	public interface OnTakePictueFinishListener {
		public void onTakePictrueFinish(boolean result, Bitmap clipBitmap);
	}

}
