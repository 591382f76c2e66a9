/*
 * Shows an assay sheet bitmap and lets the user drag a smaller mosaic bitmap over it. addMosaic
 * centres the mosaic and makes it visible, touch events move it, and onDraw paints the sheet at
 * the origin with the mosaic on top. The getters expose the mosaic's position and size so callers
 * can tell which part of the sheet it covers.
 */
package com.zennetix.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class PreviewAssaySheet extends View
{
  private static final int BUTTON_TOUCH_TOLERANCE = 20;
  private static final float CORNER_RADIUS_SIZE = 0.06666667F;
  private Bitmap bmp_assaySheet;
  private Bitmap bmp_mosaic;
  private boolean moveMosaic = false;
  private boolean showMosaic = false;
  private int mosaicHeight;
  private int mosaicWidth;
  private int mosaicX;
  private int mosaicY;
  private Paint paint = new Paint();

  public PreviewAssaySheet(Context context)
  {
    super(context);
  }

  @Override
  public boolean onTouchEvent(MotionEvent mv){
	  try
	    {
	      float x = mv.getX();
	      float y = mv.getY();
	      // Masking with 0xFF drops the pointer index bits, so multi-touch events still match the
	      // plain action constants.
	      switch (mv.getAction() & 0xFF)
	      {
	      
	      case MotionEvent.ACTION_DOWN:
	    		  Util.rectGivenCenter(new Point((int)mv.getX(), (int)mv.getY()), BUTTON_TOUCH_TOLERANCE, BUTTON_TOUCH_TOLERANCE);
	    	      if ((x > mosaicX) && (x < mosaicX + mosaicWidth) && (y > mosaicY) && (y < mosaicY + mosaicHeight)){
	    	        System.out.println("按下了马赛克---->");
	    	        moveMosaic = true;
	    	        invalidate();
	    	      }
	      	  break;
	      case MotionEvent.ACTION_MOVE:
	      {
	    	  	  System.out.println("手在移动---->");
	    		  // The finger position becomes the mosaic's top-left corner, and a move is
	    		  // ignored when that would push any part of it past the right or bottom edge;
	    		  // with a 100-wide mosaic in a 400-wide view, x must lie strictly between 0 and
	    		  // 300.
	    		  if ((moveMosaic) && (x > 0.0F) && (x < getWidth() - mosaicWidth) && (y > 0.0F) && (y < getHeight() - mosaicHeight)){
	    			System.out.println("马赛克移动了--->");
	    		    mosaicX = ((int)x);
	    		    mosaicY = ((int)y);
	    		    invalidate();
	    	      }
	    		  break;
	      }
	      case MotionEvent.ACTION_UP:
	    	  	// Dragging ends only if the release point is inside the mosaic; because a move
	    	  	// puts the corner at the finger and the left and top tests are inclusive, a
	    	  	// release right after a drag usually qualifies.
	    	  	if ((x >= mosaicX) && (x < mosaicX + mosaicWidth) && (y >= mosaicY) && (y < mosaicY + mosaicHeight)){
	    		  moveMosaic = false;
	    		}
	    		break;
	      default:
		        break;
	      }
	    }
	    catch (NullPointerException e)
	    {
	      e.printStackTrace();
	    }
	    return true;  

  }
  
  public int getMosaicX()
  {
    return this.mosaicX;
  }

  public int getMosaicY()
  {
    return this.mosaicY;
  }

  public int getMosaicWidth()
  {
    return this.mosaicWidth;
  }

  public int getMosaicHeight()
  {
    return this.mosaicHeight;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    if (this.bmp_assaySheet != null)
    {// 把该图片画到画板上
      canvas.drawBitmap(this.bmp_assaySheet, 0.0F, 0.0F, this.paint);

    }
    if ((this.showMosaic) && (this.bmp_mosaic != null))
    {
      canvas.drawBitmap(this.bmp_mosaic, this.mosaicX, this.mosaicY, this.paint);

    }
  }

  public void init()
  {
    // There is no invalidate here, so the mosaic stays on screen until the next redraw.
    this.showMosaic = false;
  }

  public void addMosaic(Bitmap bmp_mosaic)
  {
	   this.bmp_mosaic = bmp_mosaic;   
	    this.mosaicWidth = bmp_mosaic.getWidth();
	    this.mosaicHeight = bmp_mosaic.getHeight();
	    // Centres the mosaic using the current view size, e.g. a 100x50 mosaic in a 400x300 view
	    // starts at (150,125).
	    this.mosaicX = ((getWidth() - this.mosaicWidth) / 2);
	    this.mosaicY = ((getHeight() - this.mosaicHeight) / 2);
	    this.showMosaic = true;
	    invalidate();
  }

  public Bitmap getMosaicBitmap()
  {
    return this.bmp_mosaic;
  }

  public void setAssaySheet(Bitmap bmp_assaySheet)
  {
    if (this.bmp_assaySheet != null)
    {
      // The previous sheet is recycled, so callers must not draw or read it after passing in a new
      // one.
      this.bmp_assaySheet.recycle();
    }
    this.bmp_assaySheet = bmp_assaySheet;//把图片确定好
    invalidate();
  }
}
