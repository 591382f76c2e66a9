/*
 * An ImageView that shows an assay sheet image with one movable bitmap overlay painted on top of
 * it. addMosaic installs the overlay, places it near the top-left corner and works out drag limits
 * from the view's size at that moment. Touch events then move the overlay's top-left corner so
 * that the finger stays at its centre, and onDraw paints it there. The getters expose the covered
 * rectangle in view pixels, and removeMosaic recycles the bitmap.
 */
package com.zennetix.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zennetix.utils.UIUtils;

public class PreviewAssaySheet extends ImageView {

	/**
	 * Top-left corner of the overlay in view pixels; this is where onDraw places the bitmap.
	 */
	private int mosaicX;

	private int mosaicY;

	private int mosaicWidth;

	private int mosaicHeight;

	/**
	 * A down press in the accepted zone sets this, and a release inside the overlay clears it;
	 * moves are ignored while it is false.
	 */
	private boolean moveMosaic = false;

	private Bitmap bmp_mosaic;

	private boolean showMosaic = false;

	/**
	 * Limits for the touch point, the overlay's centre, set only in addMosaic from the view size
	 * at that call, so a later resize leaves them unchanged.
	 */
	private int mosaicMoveLeft;

	private int mosaicMoveTop;

	private int mosaicMoveRight;

	private int mosaicMoveBottom;

	private Paint paint;

	public PreviewAssaySheet(Context context) {
		super(context);
		paint = new Paint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			float x = event.getX();
			float y = event.getY();
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The press is accepted only when it falls in the view minus a strip the overlay's
				// width on the right and its height along the bottom.
				if (x > 0 && x < (this.getWidth() - mosaicWidth) && y > 0
						&& y < (this.getHeight() - mosaicHeight)) {
					// A press away from the overlay makes it jump so it is centred on the finger;
					// a press on it keeps its place.
					if (!(x > mosaicX && x < mosaicX + mosaicWidth && y > mosaicY && y < mosaicY
							+ mosaicHeight)) {// 判断当前x,y是否悬浮于马赛克上面
						mosaicX = (int) x - mosaicWidth / 2;
						mosaicY = (int) y - mosaicHeight / 2;
					}
					moveMosaic = true;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (moveMosaic && x > mosaicMoveLeft && x < mosaicMoveRight && y > mosaicMoveTop
						&& y < mosaicMoveBottom) {
					// For a 100x60 overlay and a touch at (300,200), mosaicX becomes 250 and
					// mosaicY becomes 170.
					mosaicX = (int) x - mosaicWidth / 2;
					mosaicY = (int) y - mosaicHeight / 2;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release outside the overlay leaves moveMosaic set.
				if (x > mosaicX && x < mosaicX + mosaicWidth && y > mosaicY && y < mosaicY
						+ mosaicHeight) {
					moveMosaic = false;
				}
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	/**
	 * 获取马赛克x轴坐标
	 * 
	 * @return
	 */
	public int getMosaicX() {
		return mosaicX;
	}

	/**
	 * 获取马赛克y轴坐标
	 * 
	 * @return
	 */
	public int getMosaicY() {
		return mosaicY;
	}

	/**
	 * 获取马赛克宽
	 * 
	 * @return
	 */
	public int getMosaicWidth() {
		return mosaicWidth;
	}

	/**
	 * 获取马赛克高
	 * 
	 * @return
	 */
	public int getMosaicHeight() {
		return mosaicHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// showMosaic stays true after removeMosaic, so the null check is what stops the drawing,
		// and the isRecycled check avoids drawing a recycled bitmap.
		if (showMosaic && bmp_mosaic != null && !bmp_mosaic.isRecycled()) {
			canvas.drawBitmap(bmp_mosaic, mosaicX, mosaicY, paint);
		}
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		// Hides the overlay but keeps its bitmap and position.
		showMosaic = false;
	}

	/**
	 * 添加马赛克
	 */
	public void addMosaic(Bitmap bmp_mosaic) {
		// The previous overlay is recycled, so a bitmap passed in earlier must not be used again.
		if (this.bmp_mosaic != null) {
			this.bmp_mosaic.recycle();
		}

		this.bmp_mosaic = bmp_mosaic;

		mosaicWidth = bmp_mosaic.getWidth();

		mosaicHeight = bmp_mosaic.getHeight();

		// The overlay always starts 10dp from the left and 20dp from the top, converted to pixels.
		mosaicX = (int) UIUtils.dp2px(10);
		mosaicY = (int) UIUtils.dp2px(20);

		mosaicMoveLeft =  mosaicWidth / 2;
		mosaicMoveTop = mosaicHeight / 2;

		mosaicMoveRight = this.getWidth() - mosaicWidth / 2;
		mosaicMoveBottom = this.getHeight() - mosaicHeight / 2;

		showMosaic = true;

		invalidate();
	}

	/**
	 * 删除马赛克
	 */
	public synchronized void removeMosaic() {
		if (bmp_mosaic != null) {
			bmp_mosaic.recycle();
		}
		bmp_mosaic = null;
		invalidate();
	}

	
	/**
	 * Returns the live overlay bitmap, or null after removeMosaic.
	 */
	public Bitmap getMosaicBitmap() {
		return bmp_mosaic;
	}
	/**
	 * 导入化验单图片
	 * @param bmp_assaySheet
	 */
	public void setAssaySheet(Bitmap bmp_assaySheet) {
		this.setImageBitmap(bmp_assaySheet);
	}

}
