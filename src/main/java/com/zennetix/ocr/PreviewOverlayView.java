/*
 * Draws an overlay made of a closed four-sided outline from eight corner coordinates and a
 * centred, rounded box holding an instruction string. A background thread calls postInvalidate
 * about every 100 ms, so corner changes from setBorderPoints appear without their own invalidate
 * call. The thread starts in the constructor, stops when the view is detached and starts again
 * when it is attached after that.
 */
package com.zennetix.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class PreviewOverlayView extends View implements Runnable {
	private Context context;
	private Paint mInstructionPaint;
	private Paint mBorderPaint;
	
	private float instructionRectRound;
	private float borderStrokeWidth;
	private int instructionPadding;
	private int borderWidth;
	
	/**
	 * Despite the name this is the redraw period in milliseconds, about ten redraws per second.
	 */
	public static final int FPS = 100; // 刷新频率，单位毫秒
	private Thread refreshThread = null;
	private volatile boolean running = false; // 刷新线程停止标记量
	
	private String scanInstructions;
	private float[] borderPoints;

	public PreviewOverlayView(Context context) {
		super(context);
		this.context = context;
		this.borderStrokeWidth = dp2px(3);
	    this.instructionRectRound = dp2px(5);//圆角的半径
	    this.instructionPadding = (int)dp2px(10);
	    this.borderWidth = (int)dp2px(8);
	    
	    //定义绿线
	    this.mBorderPaint = new Paint();//矩形框
	    this.mBorderPaint.setColor(-16711936);//矩形框颜色
	    this.mBorderPaint.setStrokeWidth(this.borderStrokeWidth);//矩形框线条宽度
	    this.mBorderPaint.setAntiAlias(true);//抗锯齿
	    
	    this.mInstructionPaint = new Paint();//提示字
	    this.mInstructionPaint.setTextSize(dp2px(20));//定义字的大小
	    this.mInstructionPaint.setColor(-16711936);//颜色
	    this.mInstructionPaint.setAntiAlias(true);//抗锯齿
	    
	    // Because running is already true here, the first onAttachedToWindow does not start a
	    // second thread.
	    refreshThread = new Thread(this); 
		running = true;
		refreshThread.start();
	}
	private float dp2px(int dp) {
		// Converts density-independent units to pixels with the device's display metrics, e.g. 10
		// dp is 20 px at density 2.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

    @Override
    @SuppressLint("DrawAllocation") 
	protected void onDraw(Canvas canvas) {
    	// The array is read as four (x,y) corners in order; lines join corners 0-1, 0-3, 2-3 and
    	// 1-2, closing the shape, and an array of any other length draws nothing.
    	if(borderPoints != null&&borderPoints.length==8){
    		canvas.drawLine(borderPoints[0], borderPoints[1], borderPoints[2], borderPoints[3],mBorderPaint);
    	    canvas.drawLine(borderPoints[0], borderPoints[1], borderPoints[6], borderPoints[7],mBorderPaint);
    	    canvas.drawLine(borderPoints[4], borderPoints[5], borderPoints[6], borderPoints[7],mBorderPaint);
    	    canvas.drawLine(borderPoints[2], borderPoints[3], borderPoints[4], borderPoints[5],mBorderPaint);   
    	}
    	if (this.scanInstructions != null) {
      	  Paint.FontMetrics fm = this.mInstructionPaint.getFontMetrics();
          float textWidth = this.mInstructionPaint.measureText(this.scanInstructions);
          // Height is the font's ascent-to-descent span rounded up plus two pixels; the box then
          // adds borderWidth on every side and is centred in the view.
          float textHeight = (float)(Math.ceil(fm.descent - fm.ascent)+2.0);
          
          RectF rect = new RectF();
          float rect_width = textWidth+this.borderWidth*2;
          float rect_height = textHeight+this.borderWidth*2;
          
          float offset_x = 0;
          float offset_y = 0;
          rect.left = ((int)(offset_x+(this.getWidth() - rect_width) / 2));//居中
          rect.top = ((int)(offset_y+(this.getHeight() - rect_height) / 2));
          rect.right = ((int)(rect.left + rect_width));
          rect.bottom = ((int)(rect.top + rect_height));
          
          // The same paint is recoloured for the box and then for the text, so the colour set in
          // the constructor is overwritten on each draw.
          this.mInstructionPaint.setColor(Color.argb(153, 43, 156, 0));
          //绘制圆角矩形
          canvas.drawRoundRect(rect,this.instructionRectRound, this.instructionRectRound, this.mInstructionPaint);
        
          //绘制扫描提示
          this.mInstructionPaint.setColor(Color.WHITE);
          // The baseline sits one and a half borderWidths above the box bottom (integer division
          // halves borderWidth), e.g. 24 px above it when borderWidth is 16.
          canvas.drawText(this.scanInstructions, rect.left + this.borderWidth, rect.bottom - this.borderWidth-this.borderWidth/2, this.mInstructionPaint);
        }
	}  
    
    public void setBorderPoints(float [] data){
		// Stores the array itself with no invalidate; the refresh thread redraws it within one
		// period.
		borderPoints= data;
	}
    
    public void setInstructions(String instructions){
		this.scanInstructions = instructions;  
		this.invalidate(); //设置好instruction后重绘
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!running) {
			running = true;
			refreshThread = new Thread(this);
			refreshThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag and interrupting wakes the sleeping thread, which then returns from
		// run.
		running = false;
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void run() {
		while (running && !Thread.currentThread().isInterrupted())
		{ // 是否结束刷新
 			try {
 				long current_time = System.currentTimeMillis();

 				// postInvalidate is used because this runs off the UI thread; the sleep subtracts
 				// the time already spent so each pass takes about FPS ms.
 				this.postInvalidate();//刷新View，调用onDraw()：
 				
 				long sleep_time = FPS - (System.currentTimeMillis() - current_time);
				if (sleep_time > 0) {
					Thread.sleep(sleep_time);
				}
 			} catch (InterruptedException e) {
 				return;
 			}
		}
	}
}
