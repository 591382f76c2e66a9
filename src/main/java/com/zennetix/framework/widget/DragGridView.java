/*
 * GridView whose cells can be dragged once setDragEnble(true) is called. A long click snapshots
 * the cell into a bitmap and records its position. While a drag is active, onTouchEvent takes
 * every event and moves the snapshot with the finger, and dispatchDraw paints the snapshot over
 * the grid. When the finger lifts, the drag ends and the listener gets the screen coordinates and
 * the dragged position; a cancel ends the drag without notifying.
 */
package com.zennetix.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动格子的GridView：可拖动时长按一个格子开始拖动，格子的图像跟随手指，松手时报告位置
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		/** 开始拖动 */
		void onDrag(View view);

		/** 松手：屏幕坐标和被拖动格子的位置 */
		void onChange(View view, int moveX, int moveY, int mDragPosition);
	}

	private boolean dragEnable;
	private OnChanageListener onChangeListener;
	private Bitmap dragImage;
	/**
	 * INVALID_POSITION means no drag is in progress; onTouchEvent uses it to choose between normal
	 * grid handling and dragging.
	 */
	private int dragPosition = INVALID_POSITION;
	private float dragX, dragY;
	private final Paint paint = new Paint();

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 180 out of 255 makes the dragged image partly see-through.
		paint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!dragEnable) {
					// Returning false lets the long click fall through to normal handling while
					// dragging is off.
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setDragEnble(boolean enable) {
		dragEnable = enable;
	}

	public void setOnChangeListener(OnChanageListener listener) {
		onChangeListener = listener;
	}

	private void startDrag(View cell, int position) {
		// A cell that has not been laid out has no size and gets no snapshot, but the drag still
		// starts.
		if (cell.getWidth() > 0 && cell.getHeight() > 0) {
			dragImage = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(dragImage));
		}
		dragPosition = position;
		// The drag starts at the cell's top-left corner; dispatchDraw centres the image on this
		// point until the first move event.
		dragX = cell.getLeft();
		dragY = cell.getTop();
		if (onChangeListener != null) {
			// onDrag receives the grid itself, not the dragged cell.
			onChangeListener.onDrag(this);
		}
		invalidate();
	}

	/** 去掉跟随手指的图像 */
	public void removeDragImage() {
		dragImage = null;
		dragPosition = INVALID_POSITION;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragX = ev.getX();
				dragY = ev.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Saved first because removeDragImage resets dragPosition to INVALID_POSITION.
				int position = dragPosition;
				removeDragImage();
				if (onChangeListener != null) {
					// Raw coordinates are relative to the screen, unlike the view-relative ones
					// used for drawing.
					onChangeListener.onChange(this, (int) ev.getRawX(), (int) ev.getRawY(), position);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				removeDragImage();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragImage != null) {
			canvas.drawBitmap(dragImage, dragX - dragImage.getWidth() / 2f, dragY - dragImage.getHeight() / 2f, paint);
		}
	}
}
