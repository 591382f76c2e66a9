/*
 * Finds the four corners of a sheet in an image through native code, then cuts out a normalised
 * image of that area. Corner detection writes eight floats into the shared rect_info array, and
 * getPolygon turns them into points. getAssaysheet scales such points to the full-size image and
 * passes them, with an OpenCV Mat, to native normalisation. Both native libraries must load before
 * any native method is called.
 */
package com.zennetix.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public final class AssaySheetScanner
{
    /**
     * Four corners as x/y pairs, overwritten by each native detection call, so getPolygon reflects
     * the most recent one.
     */
    private float[] rect_info = new float[8];

    private native int find4Borders( byte[] src, int width, int height, int left, int top, int right, int bottom, float[] rect_info );
    private native Bitmap getImage(byte[] src, int w, int h, float[] rect_info, Bitmap bmp);

    private native int FindBorders( long input, int w, int h, int chnls, int type, float[] result );
    private native int GetNormImageEx( long src_mat, float[] rect_info, long dst_mat );

    public AssaySheetScanner()
    {
        try
        {
            // If loading fails, the error is only printed, and later native calls then throw
            // UnsatisfiedLinkError.
            System.loadLibrary("opencv_java");
            System.loadLibrary("scanSheet");
        }
        catch( UnsatisfiedLinkError e )
        {
            e.printStackTrace();
        }
    }

    private int find4Borders( byte[] src, int width, int height )
    {
        return find4Borders( src, width, height, 1, 1, width - 1, height - 1, rect_info );
    }

    private DetectionResult findBorders( byte[] src, int width, int height )
    {
        // Searches the frame inset by one pixel on each side; only a native result of 15 counts as
        // success.
        int res = find4Borders( src, width, height, 1, 1, width - 1, height - 1, rect_info );
        if( res == 15 )
        {
            return DetectionResult.OK;
        }
        else
        {
            return DetectionResult.ERROR_NOTHING_DETECTED;
        }
    }

    // Empty list when the native detection left no corners in rect_info
    private List<PointF> getPolygon()
    {
        List<PointF> result;
        // Only the first corner's x and y and the second corner's x are tested; if all three are
        // zero, the list stays empty.
        if (rect_info[0] != 0.0f || rect_info[1] != 0.0f || rect_info[2] != 0.0f )
        {
            result = new ArrayList<PointF>();
            result.add( new PointF( rect_info[0], rect_info[1] ));
            result.add( new PointF( rect_info[2], rect_info[3] ));
            result.add( new PointF( rect_info[4], rect_info[5] ));
            result.add( new PointF( rect_info[6], rect_info[7] ));
        }
        else
            result = new ArrayList<PointF>();
        return result;
    }

    private ClipBitmap getAssaysheet(byte[] src, float hClipRatio, float vClipRatio, List<PointF> polygon )
    {

        Bitmap src_bitmap = BitmapFactory.decodeByteArray( src, 0, src.length );


        Mat src_mat = new Mat(), dst_mat = new Mat();
        org.opencv.android.Utils.bitmapToMat( src_bitmap, src_mat );
        // The pixels are already copied into src_mat, so the decoded bitmap can be freed here.
        src_bitmap.recycle();
        // Corner coordinates scaled to the full-size image, as x/y pairs
        float[] pts_arr = new float[8];
        int k = 0;
        for( int i = 0; i < polygon.size(); i++)
        {
            PointF pt = polygon.get(i);
            // A point (100, 50) with ratios 2 and 3 becomes (200, 150).
            pts_arr[k++] = pt.x * hClipRatio;
            pts_arr[k++] = pt.y * vClipRatio;
        }
        int res = GetNormImageEx( src_mat.getNativeObjAddr(), pts_arr, dst_mat.getNativeObjAddr() );
        src_mat.release();

        ClipBitmap clipBitmap = new ClipBitmap();
        // The image counts as sharp only when the native call returns 1.
        clipBitmap.isSharp = res == 1;
        clipBitmap.bitmap = Bitmap.createBitmap( dst_mat.cols(), dst_mat.rows(), Bitmap.Config.ARGB_8888 );
        org.opencv.android.Utils.matToBitmap( dst_mat, clipBitmap.bitmap );
        dst_mat.release();
        return clipBitmap;
    }

    public static class ClipBitmap
    {
        public boolean  isSharp;
        public Bitmap   bitmap;
    }
}
