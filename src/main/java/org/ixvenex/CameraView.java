/*
 * Shows a camera preview and, while auto-find is on, draws an animated four-sided outline over it;
 * a shutter request becomes focus-then-capture. The constructor picks the camera2 controller with
 * a TextureView when the first camera reports LIMITED or FULL hardware, and otherwise the older
 * controller with a SurfaceView. The surface callbacks open the camera when the surface is created
 * and release it when the surface is destroyed. Each preview frame goes to a one-thread executor,
 * whose result is posted to the main thread: there the outline is animated in or faded out, and
 * state changes go to the FindBordersListener. After takePictrue, the focus callback captures a
 * JPEG, which is cropped by AssaySheetScanner or decoded whole on a new thread before
 * TakePhotoListener receives it on the main thread.
 */
package org.ixvenex;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Property;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zennetix.R;
import com.zennetix.ocr.AssaySheetScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.ixvenex.controller.CameraController;
import org.ixvenex.controller.CameraController.AutoFocusCallback;
import org.ixvenex.controller.CameraController.CameraFeatures;
import org.ixvenex.controller.CameraController.ErrorCallback;
import org.ixvenex.controller.CameraController.PictureCallback;
import org.ixvenex.controller.CameraController.Size;
import org.ixvenex.controller.CameraControllerException;
import org.ixvenex.controller.CameraControllerNewAPI;
import org.ixvenex.controller.CameraControllerOldAPI;
import org.ixvenex.controller.PreviewCallback;
import org.ixvenex.preview.CameraSurface;
import org.ixvenex.preview.MySurfaceView;
import org.ixvenex.preview.MyTextureView;

/**
 * 加载camera的view，用于纸质检验单的拍摄
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraView extends ViewGroup implements SurfaceHolder.Callback,
		TextureView.SurfaceTextureListener, PreviewCallback, AutoFocusCallback {
	/**
	 * Used as the preview size when the XML attributes omit it; openCamera looks for a camera size
	 * with exactly these dimensions.
	 */
	public static final int DEFAULT_PREVIEW_HEIGHT = 480;
	public static final int DEFAULT_PREVIEW_WIDTH = 640;
	private static String TAG = CameraView.class.getName();
	private CameraSurface cameraSurface;// 显示扫描的view
	private CameraController cameraController;
	/**
	 * Bounds of the preview child inside this view, set by onLayout; calculatorPoints adds left
	 * and top as offsets when mapping preview coordinates to the screen.
	 */
	private int cameraSurfaceLeft = 0, cameraSurfaceTop = 0,
			cameraSurfaceRight = 0, cameraSurfaceBottom = 0;
	private TakePhotoListener takePhotoListener;
	private boolean useNewAPI = false;

	private int previewWidth;
	private int previewHeight;
	/**
	 * Requested picture size; the default of 0 matches no camera size, so openCamera then falls
	 * back to the widest size.
	 */
	private int pictrueWidth;
	private int pictrueHegiht;
	private int pictrueQuality;

	private Paint paint;
	private int promptLineColor;
	private float promptLineStrokeWidth;

	private AssaySheetScanner assaySheetScanner = new AssaySheetScanner();

	/**
	 * At most one analysis task runs and one waits. When the one-slot queue is full,
	 * DiscardOldestPolicy drops the waiting frame in favour of the newest, so slow analysis skips
	 * frames instead of piling them up. With zero core threads and zero keep-alive, the worker
	 * ends as soon as it is idle.
	 */
	private final Executor executor = new ThreadPoolExecutor(0, 1,
			0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingDeque<Runnable>(1),// 有界队列 长度为1
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Carries results from worker threads back to the main thread, where drawing and the photo
	 * listener calls happen.
	 */
	private Handler mainUIHandler = new Handler(Looper.getMainLooper());

	private FindBordersListener findBordersListener;
	/**
	 * Starts null, so the first updateFindState call always notifies the listener.
	 */
	private AutoFindState currentAutoFindState;

	private boolean focusAfterCapture = false;// 是否拍照之前必须onAutoFocus
	/**
	 * Guards tryFocus: while it is FOCUS_DOING, no second autoFocus is issued. onAutoFocus sets it
	 * to FOCUS_FINISH, and onResume and onPause reset it to FOCUS_IDLE.
	 */
	private int focusState;// 自动对焦状态
	private static final int FOCUS_IDLE = 1;// 等待对焦
	private static final int FOCUS_DOING = 2;// 正在对焦
	private static final int FOCUS_FINISH = 3;// 对焦完成

	private boolean autoFind = true;

	/**
	 * cameraSurface和预览图片的比率
	 */
	private float surfaceAndPreviewWidthRate = 1.0f;
	private float surfaceAndPreviewHeightRate = 1.0f;
	/**
	 * 预览图片和拍摄的图片比率
	 */
	private float pictrueAndPreviewWidthRate = 1.0f;
	private float pictrueAndPreviewHeightRate = 1.0f;
	/**
	 * 识别出rect的四个顶点
	 */
	private List<PointF> polygonPints = new ArrayList<>();
	/**
	 * Sixteen floats make four line segments of four coordinates each, the layout Canvas.drawLines
	 * expects; points is what is drawn, and targetPoints is where the running animation ends.
	 */
	private float[] points = new float[16];
	private float[] targetPoints = new float[16];

	/**
	 * Reads sizes, quality and line style from XML attributes, then chooses the camera API and
	 * adds the matching preview child.
	 */
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CameraView);
		previewWidth = ta.getInteger(R.styleable.CameraView_preview_width,
				DEFAULT_PREVIEW_WIDTH);
		previewHeight = ta.getInteger(R.styleable.CameraView_preview_height,
				DEFAULT_PREVIEW_HEIGHT);
		pictrueWidth = ta
				.getInteger(R.styleable.CameraView_pictrue_width, 0);
		pictrueHegiht = ta
				.getInteger(R.styleable.CameraView_pictrue_height, 0);
		pictrueQuality = ta.getInteger(R.styleable.CameraView_pictrue_quality,
				100);
		promptLineColor = ta
				.getColor(R.styleable.CameraView_promptLineColor,
						Color.GREEN);
		promptLineStrokeWidth = ta.getDimension(
				R.styleable.CameraView_promptLineStrokeWidth, 5.0F);
		ta.recycle();

		useNewAPI = false;
		// Only the first camera id is checked. LIMITED or FULL hardware support selects the
		// camera2 path, while LEGACY or a CameraAccessException leaves useNewAPI false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CameraManager manager = (CameraManager) context
					.getSystemService(Context.CAMERA_SERVICE);

			try {
				String cameraIdS = manager.getCameraIdList()[0];
				CameraCharacteristics characteristics = manager
						.getCameraCharacteristics(cameraIdS);
				int support = characteristics
						.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
				useNewAPI = (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED || support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
		if (useNewAPI) {
			cameraSurface = new MyTextureView(context, this);
		} else {
			cameraSurface = new MySurfaceView(context, this);
		}
		// The preview child reports its surface events back to this object, so the camera is
		// opened only once a surface exists.
		addView(cameraSurface.getView());

		// Paint for the outline; its alpha is animated later to fade the lines out.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(promptLineColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(promptLineStrokeWidth);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Fits the preview into the view, keeping its aspect ratio and centring it. Example with
		// preview 640x480 and a 1080x1920 view: 480*1080=518400 is not greater than
		// 640*1920=1228800, so h=480*1080/640=810, top=(1920-810)/2=555 and bottom=1365. With a
		// 1080x600 view the first branch holds: w=640*600/480=800, left=140 and right=940.
		if (changed) {
			assert cameraSurface != null;
			// 当大小发生变化时，对cameraSurface尺寸重新计算
			int width = r - l;// 此时为android系统默认的竖屏尺寸
			int height = b - t;
			if (previewHeight * width > previewWidth * height) {// 相机宽高和屏幕宽高比例不同
				// 将相机宽度拉伸至与屏幕高度相同，超出部分用黑色表示
				int w = previewWidth * height / previewHeight;
				cameraSurfaceLeft = (width - w) / 2;
				cameraSurfaceTop = 0;
				cameraSurfaceRight = (width + w) / 2;
				cameraSurfaceBottom = height;
			} else {
				int h = previewHeight * width / previewWidth;
				cameraSurfaceLeft = 0;
				cameraSurfaceTop = (height - h) / 2;
				cameraSurfaceRight = width;
				cameraSurfaceBottom = (height + h) / 2;
			}
			// After the child is placed, the two rates map preview pixels to screen pixels; in the
			// tall example both are 1080/640 = 810/480 = 1.6875.
			cameraSurface.getView().layout(cameraSurfaceLeft,
					cameraSurfaceTop, cameraSurfaceRight, cameraSurfaceBottom);
			// 计算出surface和preview之间的宽高比例
			surfaceAndPreviewWidthRate = (float) (cameraSurfaceRight - cameraSurfaceLeft)
					/ previewWidth;
			surfaceAndPreviewHeightRate = (float) (cameraSurfaceBottom - cameraSurfaceTop)
					/ previewHeight;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {//要把画面一些信息绘制到canvas上，给用户提示
		// Children are drawn first, so the outline lands on top of the camera image; nothing is
		// drawn while auto-find is off or no outline is stored.
		super.dispatchDraw(canvas);
		if(!autoFind || polygonPints.isEmpty()) return;
		canvas.drawLines(points, paint);
	}

	public void setFindBordersListener(FindBordersListener findBordersListener) {
		this.findBordersListener = findBordersListener;
	}

	public boolean getFlashOpened() {
		return false;
	}

	public void setFlashOpened(boolean flashOpened) {

	}

	public void setPreviewSize(int width, int height) {

	}

	public void setPictrueSize(int width, int height) {

	}

	/**
	 * Restarts the preview only if a controller exists and is not already previewing; the camera
	 * itself is opened from the surface callbacks, not here.
	 */
	public void onResume() {
		LLog.debug(TAG, "onResume-->执行了");
		if (cameraController != null) {
			focusState = FOCUS_IDLE;
			if (!cameraController.getIsPreview()) {
				try {
					cameraController.startPreview();
				} catch (CameraControllerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the preview but keeps the camera open; it is released only when the surface is
	 * destroyed.
	 */
	public void onPause() {
		LLog.debug(TAG, "onPause-->执行了");
		if (cameraController != null) {
			focusState = FOCUS_IDLE;
			if (cameraController.getIsPreview()) {
				cameraController.stopPreview();
			}
		}

	}

	public boolean getAutoFind() {
		return this.autoFind;
	}

	public void setAutoFind(boolean autoFind) {
		this.autoFind = autoFind;
	}

	public void setTakePhotoListener(TakePhotoListener takePhotoListener) {
		this.takePhotoListener = takePhotoListener;
	}

	/**
	 * Does nothing unless the preview is running. The picture is not taken here: tryFocus starts
	 * autofocus, and onAutoFocus captures once focusAfterCapture is set.
	 */
	public void takePictrue() {// 当点击拍照按钮后，触发这个方法
		if (cameraController == null) return;
		if (cameraController.getIsPreview()) {
			if (!focusAfterCapture) {
				focusAfterCapture = true;
			}
			tryFocus();
		}
	}

	
	/**
	 * Builds the controller that matches the constructor's API choice, then picks preview and
	 * picture sizes and records how much larger the picture is than the preview. If construction
	 * throws, the exception is printed and, when the field is still null, the setup below is
	 * skipped.
	 */
	private void openCamera() {// 初始化cameraController并设置基本参数
		int cameraId = 0;// 后置摄像头
		if (useNewAPI) {
			try {
				cameraController = new CameraControllerNewAPI(getContext(),
						cameraId, new ErrorCallback() {
							@Override
							public void onError() {

							}
						});
			} catch (CameraControllerException e) {
				e.printStackTrace();
			}
		} else {
			try {
				cameraController = new CameraControllerOldAPI(cameraId);
			} catch (CameraControllerException e) {
				e.printStackTrace();
			}
		}

		if (cameraController != null) {
			cameraSurface.setPreviewDisplay(cameraController);
			cameraController.setJpegQuality(pictrueQuality);

			CameraFeatures cameraFeatures = cameraController.getCameraFeatures();

			if (cameraFeatures.preview_sizes != null) {
				Size size;
				Size previewSize = null;
				Size pictrueSize = null;

				// Uses the exact preview size requested, otherwise the first size the camera
				// lists.
				for (Iterator<Size> iterator = cameraFeatures.preview_sizes.iterator(); iterator.hasNext();) {
					size = iterator.next();
					if (size.width == previewWidth
							&& size.height == previewHeight) {
						previewSize = size;
						break;
					}
				}
				if (previewSize == null) {
					previewSize = cameraFeatures.preview_sizes.get(0);
				}
				cameraController.setPreviewSize(previewSize.width,
						previewSize.height);

				for (Iterator<Size> iterator = cameraFeatures.picture_sizes
						.iterator(); iterator.hasNext();) {
					size = iterator.next();
					if (size.width == pictrueWidth
							&& size.height == pictrueHegiht) {
						pictrueSize = size;
						break;
					}
				}
				// Without an exact match, the list is sorted in place by width, widest first, and
				// the widest size is used.
				if (pictrueSize == null) {
					Collections.sort(cameraFeatures.picture_sizes,
							new Comparator<Size>() {
								@Override
								public int compare(Size lhs, Size rhs) {
									return lhs.width > rhs.width ? -1 : (lhs.width < rhs.width ? 1 : 0);
								}
							});
					pictrueSize = cameraFeatures.picture_sizes.get(0);
				}
				// The two ratios are later passed to the scanner with the outline; for a 4000x3000
				// picture over a 640x480 preview, both are 6.25.
				cameraController.setPictureSize(pictrueSize.width,
						pictrueSize.height);

				// 图片比预览图片大多少倍
				pictrueAndPreviewWidthRate = (float) pictrueSize.width
						/ previewSize.width;
				pictrueAndPreviewHeightRate = (float) pictrueSize.height
						/ previewSize.height;
			}
			// 设置角度
			cameraController.setDisplayOrientation(90);
			cameraController.setFocusMode(1);
			cameraController.setPreviewCallback(this);// 获得图片调用this.onPreviewFrame()
		}
	}

	/**
	 * Guards against starting twice; a CameraControllerException is printed and otherwise ignored.
	 */
	public void startPreview() {
		try {
			if (cameraController != null && !cameraController.getIsPreview()) {
				cameraController.startPreview();
			}
		} catch (CameraControllerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops a running preview before releasing the camera.
	 */
	private void closeCamera() {
		if (cameraController != null) {
			if (cameraController.getIsPreview()) {
				cameraController.stopPreview();
			}
			cameraController.release();
		}
	}

	/**
	 * Drops the request while a focus is pending, so repeated shutter taps issue a single
	 * autofocus; the result arrives in onAutoFocus. The controller must be non-null, which
	 * takePictrue checks before calling.
	 */
	private void tryFocus() {
		if (focusState == FOCUS_DOING) {
			return;
		}
		focusState = FOCUS_DOING;
		LLog.debug(TAG, "对焦了啊--->");
		cameraController
				.setFocusMode(1);
		cameraController.autoFocus(this);
	}

	/**
	 * Shared by both surface kinds: the camera is opened and starts previewing as soon as a
	 * drawing surface exists.
	 */
	private void onSurfaceCreated() {
		LLog.debug("onSurfaceCreate执行了啊---->");
		openCamera();
		startPreview();
	}

	private void onSurfaceDestroyed() {
		LLog.debug(TAG, "onSurfaceDestroyed--->");
		closeCamera();
	}
	
	//实现SurfaceHolder.Callback的surfaceCreated方法
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {// MySurfaceView
		onSurfaceCreated();
		cameraSurface.getView().setWillNotDraw(false);// 不设置此项onDraw则不会被执行
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (cameraController != null) {
			// 取消自动对焦操作
			this.cameraController.cancelAutoFocus();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		onSurfaceDestroyed();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
										  int width, int height) {// MyTextureView
		onSurfaceCreated();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
											int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		onSurfaceDestroyed();
		// Returning true lets TextureView release the SurfaceTexture, since the camera has just
		// been closed and renders nothing more to it.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onPreviewFrame(final byte[] data,
							   final CameraFeatures cameraFeatures) {//预览监听
		// Frame analysis runs on the executor, so updateFindState and the listener run on that
		// worker thread; drawing updates are posted to the main thread.
		if (autoFind) {
			executor.execute(new Runnable() { //线程池
				@Override
				public void run() {
					// 获得点阵
					List<PointF> polygonPoints = null;

					// A null or empty outline counts as not found: the drawn outline fades and the
					// state becomes Finding. When an outline exists, the scanner's state decides
					// the outcome: only FindOK draws it, while NeedNear, NeedAway and Finding fade
					// it.
					if (polygonPoints != null && !polygonPoints.isEmpty()) {
						AutoFindState state = assaySheetScanner.onState();// 识别一次后判断试纸的大小是否合适

						switch (state) {
							case FindOK:
								postDetectionOK(polygonPoints);
								break;
							case NeedAway:
							case NeedNear:
								postDetectionFailed();
								break;
							case Finding:// 这个应该是说没检测到
								postDetectionFailed();
								break;
						}
						updateFindState(state);
					} else {
						postDetectionFailed();
						updateFindState(AutoFindState.Finding);
					}


				}
			});
		}
	}

	private void postDetectionOK(final List<PointF> polygonPointFs) {
		mainUIHandler.post(new Runnable() {
			@Override
			public void run() {
				onDetectionOK(polygonPointFs);
			}
		});
	}

	private void postDetectionFailed() {
		mainUIHandler.post(new Runnable() {
			@Override
			public void run() {
				onDetectionFailed();
			}
		});
	}

	/**
	 * Maps the four preview-space corners into this view and writes them as four segments (corner
	 * 0 to 1, 1 to 2, 2 to 3 and 3 back to 0), so each inner corner appears twice. Example: a
	 * corner at (100, 50) in the tall layout becomes (0+100*1.6875, 555+50*1.6875) = (168.75,
	 * 639.375). A list of any other size leaves the array untouched.
	 */
	private void calculatorPoints(List<PointF> polygonPoints, float[] points) {
		if (polygonPoints.size() == 4) {
			points[0] = (cameraSurfaceLeft + polygonPoints.get(0).x
					* surfaceAndPreviewWidthRate);
			points[1] = (cameraSurfaceTop + polygonPoints.get(0).y
					* surfaceAndPreviewHeightRate);
 
			// [1]-[2]
			points[2] = (cameraSurfaceLeft + polygonPoints.get(1).x
					* surfaceAndPreviewWidthRate);
			points[3] = (cameraSurfaceTop + polygonPoints.get(1).y
					* surfaceAndPreviewHeightRate);
 
			// [2]-[3]
			points[4] = (cameraSurfaceLeft + polygonPoints.get(1).x
					* surfaceAndPreviewWidthRate);
			points[5] = (cameraSurfaceTop + polygonPoints.get(1).y
					* surfaceAndPreviewHeightRate);

			points[6] = (cameraSurfaceLeft + polygonPoints.get(2).x
					* surfaceAndPreviewWidthRate);
			points[7] = (cameraSurfaceTop + polygonPoints.get(2).y
					* surfaceAndPreviewHeightRate);
 
			// [3]-[4]
			points[8] = (cameraSurfaceLeft + polygonPoints.get(2).x
					* surfaceAndPreviewWidthRate);
			points[9] = (cameraSurfaceTop + polygonPoints.get(2).y
					* surfaceAndPreviewHeightRate);

			points[10] = (cameraSurfaceLeft + polygonPoints.get(3).x
					* surfaceAndPreviewWidthRate);
			points[11] = (cameraSurfaceTop + polygonPoints.get(3).y
					* surfaceAndPreviewHeightRate);
 
			// [4]-[1]
			points[12] = (cameraSurfaceLeft + polygonPoints.get(3).x
					* surfaceAndPreviewWidthRate);
			points[13] = (cameraSurfaceTop + polygonPoints.get(3).y
					* surfaceAndPreviewHeightRate);
 
			points[14] = (cameraSurfaceLeft + polygonPoints.get(0).x
					* surfaceAndPreviewWidthRate);
			points[15] = (cameraSurfaceTop + polygonPoints.get(0).y
					* surfaceAndPreviewHeightRate);

		}
	}

	private ValueAnimator valueAnimator;
	private ObjectAnimator objectAnimator;
	/**
	 * Animates Paint's alpha through its getAlpha/setAlpha pair, so the fade needs no custom
	 * setter.
	 */
	private static final Property<Paint, Integer> property = Property.of(Paint.class,
			int.class, "alpha");

	/**
	 * Cancels any running animation first, so two animations never write points or alpha at once.
	 * An empty list fades the current lines out over 250 ms, invalidating each frame; otherwise
	 * alpha returns to full and the lines slide from their present place to the new corners.
	 */
	private void startAnimator(List<PointF> polygonPointsFinal) {
		if (valueAnimator != null) {
			valueAnimator.cancel();
			valueAnimator = null;
		}
		if (objectAnimator != null) {
			objectAnimator.cancel();
			objectAnimator = null;
		}
		if (polygonPointsFinal.isEmpty()) {
			objectAnimator = ObjectAnimator.ofInt(paint, property, 0);
			objectAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							//通知重新绘制, 事件被传递进ViewGroup.dispatchDraw()方法 !!!
							CameraView.this.invalidate();
						}
					});
			objectAnimator.setDuration(250);
			objectAnimator.start();
		} else {
			paint.setAlpha(255);
			calculatorPoints(polygonPointsFinal, targetPoints);
			// The evaluator writes each interpolated frame straight into points and invalidates;
			// its return value is unused. The start array is a clone because points is overwritten
			// each frame and would otherwise drag the start along with it.
			valueAnimator = ValueAnimator.ofObject(new TypeEvaluator() {
				@Override
				public Object evaluate(float fraction, Object startValue,
						Object endValue) {
					float[] start = (float[]) startValue;
					float[] end = (float[]) endValue;
					for (int i = 0; i < points.length; i++) {
						points[i] = start[i] + (end[i] - start[i]) * fraction;
					}

					CameraView.this.invalidate();
					return null;
				}
			}, points.clone(), targetPoints);
			valueAnimator.start();
		}
	}

	/**
	 * Fades the outline but leaves polygonPints as it was, so dispatchDraw keeps drawing the lines
	 * while their alpha drops.
	 */
	private void onDetectionFailed() {
		List<PointF> polygonPointFs = Collections.emptyList();
		startAnimator(polygonPointFs);
	}

	/**
	 * Runs on the main thread and is ignored if auto-find was switched off after the frame was
	 * queued; it stores the outline for drawing and cropping before animating to it.
	 */
	private void onDetectionOK(List<PointF> polygonPointFs) {
		if(autoFind) {
			this.polygonPints = polygonPointFs;
			if (!polygonPints.isEmpty()) {
				startAnimator(polygonPointFs);
			} else {
				calculatorPoints(polygonPointFs, points);
				invalidate();
			}
		}
	}

	/**
	 * Notifies only on a change, so a run of equal states from successive frames produces one
	 * callback.
	 */
	private void updateFindState(AutoFindState state) {
		if (currentAutoFindState != state) {
			currentAutoFindState = state;
			if (findBordersListener != null) {
				findBordersListener.onFindChanged(currentAutoFindState);
			}
		}
	}

	private void fromPrepareToCapture() {
		this.focusAfterCapture = true;
		tryFocus();
	}

	/**
	 * Marks focus as done and, if a capture was requested, takes the picture whether or not focus
	 * succeeded. The JPEG is processed on a new thread so the callback returns at once.
	 */
	@Override
	public void onAutoFocus(boolean success) {
		LLog.debug("对焦结果-->" + success);
		focusState = FOCUS_FINISH;
		if (focusAfterCapture) {
			cameraController.takePicture(null, new PictureCallback() { //当调用takePicture()后的回调
				@Override
				public void onPictureTaken(final byte[] data) {

					// With auto-find on, the photo, the picture-to-preview ratios and the stored
					// outline go to the scanner, and the result is reported as aligned; otherwise
					// the whole JPEG is decoded and reported as unaligned.
					if (autoFind) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								final Bitmap clipBitmap = assaySheetScanner.getAssaysheet(data, pictrueAndPreviewWidthRate,
										pictrueAndPreviewHeightRate, polygonPints);
								if (takePhotoListener != null) {
									mainUIHandler.post(new Runnable() {
										@Override
										public void run() {
											takePhotoListener.onTakePhotoSuccess(clipBitmap, true);
										}
									});
								}
							}
						}).start();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (takePhotoListener != null) {
									final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
											data.length);
									mainUIHandler.post(new Runnable() {
										@Override
										public void run() {
											takePhotoListener.onTakePhotoSuccess(bitmap, false);
										}
									});
								}
							}
						}).start();
					}

				}
			}, new ErrorCallback() {
				@Override
				public void onError() {
					// Unlike the success path, this is not posted to the main thread, so the
					// listener runs on whatever thread the controller calls back on.
					if (takePhotoListener != null) {
						takePhotoListener.onTakePhotoFaild("");
					}
					LLog.debug("拍照错误--->");
				}
			});
		}
	}
}
