/*
 * Wraps a native image library loaded once per class. It turns bitmaps and camera frames into
 * OpenCV Mats and calls native code to judge sharpness, find a sheet's four corners, or crop the
 * sheet out. findBorders fills the instance's rect_info, which getPolygon reads afterwards, so
 * call them in that order on the same object. Each Mat created here is released after its native
 * call.
 */
package com.zennetix.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.zennetix.framework.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public final class SheetScanner {

    /**
     * 当前手机cpu支持标志
     */
    private static boolean _currentCPUSupport = true;

    public static boolean currentCPUSupport() {
        return _currentCPUSupport;
    }

    static {

        // A failed load is caught and recorded in _currentCPUSupport. Any native method called
        // afterwards throws UnsatisfiedLinkError, so callers should check currentCPUSupport first.
        try {
            System.loadLibrary("pypOcr");  // 加载动态库
            _currentCPUSupport = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            _currentCPUSupport = false;
        }
    }
    /**
     * Four x,y pairs written by the native findBorders call and read by getPolygon.
     */
    private float rect_info[] = new float[8];

    public boolean isSharp(Bitmap bmp) {
        if (bmp != null) {
            Mat mat = new Mat();
            Utils.bitmapToMat(bmp, mat);
            // The native answer is negated, so this returns true exactly when imageIsSharp reports
            // false. A null bitmap gives false.
            boolean bol = !imageIsSharp(mat.getNativeObjAddr());
            mat.release();
            return bol;
        }
        return false;
    }

    public boolean isSharp(Bitmap bmp, float frate) {
        if (bmp != null) {
            Mat mat = new Mat();
            Utils.bitmapToMat(bmp, mat);
            System.out.println("Mat的宽:" + mat.rows() + " 高:" + mat.cols());
            // Negated in the same way, with frate passed through to the native check.
            boolean bol = !imageIsSharp2(mat.getNativeObjAddr(), frate);
            mat.release();
            return bol;
        }
        return false;
    }

    public DetectionResult findBorders(byte[] imgData, int imgWidth, int imgHeight) {
        Bitmap bmp = ImageUtils.YuvImageToBitmap(imgData, 17, imgWidth, imgHeight);

        DetectionResult dRes;

        Mat dest = new Mat();
        Utils.bitmapToMat(bmp, dest);
        boolean resultCode = findBorders(dest.getNativeObjAddr(), rect_info);
        dest.release();
        // Only two outcomes come from this method: OK or ERROR_NOTHING_DETECTED.
        if (resultCode) {
            dRes = DetectionResult.OK;
        } else {
            dRes = DetectionResult.ERROR_NOTHING_DETECTED;
        }
        return dRes;
    }

    public List<PointF> getPolygon() {
        List<PointF> polygon;
        // Zeros in the first three slots mean no corners and give an empty list, which is also the
        // result before any detection. Otherwise the four points are returned in array order.
        if (rect_info[0] == 0 && rect_info[1] == 0 && rect_info[2] == 0) {
            polygon = new ArrayList<PointF>();
        } else {
            polygon = new ArrayList<PointF>();
            polygon.add(new PointF(rect_info[0], rect_info[1]));
            polygon.add(new PointF(rect_info[2], rect_info[3]));
            polygon.add(new PointF(rect_info[4], rect_info[5]));
            polygon.add(new PointF(rect_info[6], rect_info[7]));
        }
        return polygon;
    }

    /**
     * 根据相机图片数据裁剪出检验单图片
     *
     * @param data         原始图片数据
     * @param h_clip_rate  水平裁剪比率
     * @param v_clip_rate  竖直裁剪比率
     * @param current_List 当前检验单四个点数据集
     * @return 裁剪后图片
     */

    public ClipBitmap getAssaysheet(byte[] data, float h_clip_rate, float v_clip_rate, List<PointF> current_List) {
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
        Mat src = new Mat();
        Mat dest = new Mat();
        Utils.bitmapToMat(b, src);// 将原始Bitmap转换为Mat

        int scanStatus = getImage(src.getNativeObjAddr(), dest.getNativeObjAddr());

        ClipBitmap clipBitmap = new ClipBitmap();
        src.release();
        // 0: 未裁剪，返回原图；1: 已裁剪但不清晰
        if (scanStatus == 0) {
            clipBitmap.isSharp = false;
            clipBitmap.bitmap = b;
            dest.release();
        } else {
            // Any status other than 0 or 1 counts as cropped and sharp.
            clipBitmap.isSharp = scanStatus == 1 ? false : true;
            // The output is sized from dest, with columns as width and rows as height, before
            // matToBitmap copies the pixels into it.
            clipBitmap.bitmap = Bitmap.createBitmap(dest.cols(), dest.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dest, clipBitmap.bitmap);
            dest.release();
        }
        return clipBitmap;
    }


    private native int getImage(long src_mat_nativeObjPtr, long dest_mat_nativeObjPtr);

    private native boolean imageIsSharp(long matAddr);

    private native boolean imageIsSharp2(long matAddr, float f);

    private native boolean findBorders(long image_nativeObjPtr, float[] arrayObj);

    /**
     * Result of getAssaysheet: the image to show and whether it was judged sharp.
     */
    public static class ClipBitmap {
        public Bitmap bitmap;
        public boolean isSharp;
    }
}
