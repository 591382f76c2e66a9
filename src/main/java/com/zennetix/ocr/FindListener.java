/*
 * Callback interface that passes two bitmaps and x and y scale factors to a listener.
 */
package com.zennetix.ocr;

import android.graphics.Bitmap;

public interface FindListener
{
  public abstract void onFindAssaySheet(Bitmap assaySheetBitmap, Bitmap previewBitmap, float scaleX, float scaleY);
}
