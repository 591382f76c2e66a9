// pypOcr: finds a lab sheet in a camera frame, straightens it out and judges its sharpness.
// The JNI functions of com.zennetix.ocr.SheetScanner; the Mats are RGBA images.
#include <jni.h>

#include <algorithm>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

namespace {

// Below this variance of the Laplacian an image counts as blurred.
const double kSharpVariance = 60.0;

double laplacianVariance(const cv::Mat &rgba) {
    cv::Mat gray, lap;
    cv::cvtColor(rgba, gray, cv::COLOR_RGBA2GRAY);
    cv::Laplacian(gray, lap, CV_64F);
    cv::Scalar mean, stddev;
    cv::meanStdDev(lap, mean, stddev);
    return stddev[0] * stddev[0];
}

// The largest four-cornered outline that covers at least a tenth of the image, as top-left,
// bottom-left, bottom-right, top-right.
bool findSheet(const cv::Mat &rgba, std::vector<cv::Point2f> &corners) {
    cv::Mat gray, edges;
    cv::cvtColor(rgba, gray, cv::COLOR_RGBA2GRAY);
    cv::GaussianBlur(gray, gray, cv::Size(5, 5), 0);
    cv::threshold(gray, edges, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(edges, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    double best = rgba.rows * rgba.cols * 0.1;
    std::vector<cv::Point> found;
    for (const auto &contour : contours) {
        std::vector<cv::Point> poly;
        cv::approxPolyDP(contour, poly, 0.02 * cv::arcLength(contour, true), true);
        double area = std::fabs(cv::contourArea(poly));
        if (poly.size() == 4 && cv::isContourConvex(poly) && area > best) {
            best = area;
            found = poly;
        }
    }
    if (found.empty()) {
        return false;
    }
    // by x + y: top-left is the smallest, bottom-right the largest; by y - x: top-right the
    // smallest, bottom-left the largest
    auto sum = [](const cv::Point &p) { return p.x + p.y; };
    auto diff = [](const cv::Point &p) { return p.y - p.x; };
    cv::Point tl = *std::min_element(found.begin(), found.end(), [&](auto a, auto b) { return sum(a) < sum(b); });
    cv::Point br = *std::max_element(found.begin(), found.end(), [&](auto a, auto b) { return sum(a) < sum(b); });
    cv::Point tr = *std::min_element(found.begin(), found.end(), [&](auto a, auto b) { return diff(a) < diff(b); });
    cv::Point bl = *std::max_element(found.begin(), found.end(), [&](auto a, auto b) { return diff(a) < diff(b); });
    corners = {tl, bl, br, tr};
    return true;
}

}  // namespace

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_zennetix_ocr_SheetScanner_findBorders(
        JNIEnv *env, jobject, jlong matAddr, jfloatArray result) {
    const cv::Mat &frame = *reinterpret_cast<cv::Mat *>(matAddr);
    std::vector<cv::Point2f> corners;
    float values[8] = {0};
    bool found = !frame.empty() && findSheet(frame, corners);
    if (found) {
        for (int i = 0; i < 4; i++) {
            values[2 * i] = corners[i].x;
            values[2 * i + 1] = corners[i].y;
        }
    }
    env->SetFloatArrayRegion(result, 0, 8, values);
    return found ? JNI_TRUE : JNI_FALSE;
}

// true when the image is blurred
JNIEXPORT jboolean JNICALL Java_com_zennetix_ocr_SheetScanner_imageIsSharp(
        JNIEnv *, jobject, jlong matAddr) {
    const cv::Mat &image = *reinterpret_cast<cv::Mat *>(matAddr);
    return laplacianVariance(image) < kSharpVariance ? JNI_TRUE : JNI_FALSE;
}

// true when the image is blurred, against the threshold scaled by rate
JNIEXPORT jboolean JNICALL Java_com_zennetix_ocr_SheetScanner_imageIsSharp2(
        JNIEnv *, jobject, jlong matAddr, jfloat rate) {
    const cv::Mat &image = *reinterpret_cast<cv::Mat *>(matAddr);
    return laplacianVariance(image) < kSharpVariance * rate ? JNI_TRUE : JNI_FALSE;
}

// 0: no sheet found; 1: cut out but blurred; 2: cut out and sharp
JNIEXPORT jint JNICALL Java_com_zennetix_ocr_SheetScanner_getImage(
        JNIEnv *, jobject, jlong srcAddr, jlong destAddr) {
    const cv::Mat &src = *reinterpret_cast<cv::Mat *>(srcAddr);
    cv::Mat &dest = *reinterpret_cast<cv::Mat *>(destAddr);
    if (src.empty()) {
        return 0;
    }
    // look for the sheet at preview size, then cut it out of the full picture
    double scale = std::min(1.0, 640.0 / src.cols);
    cv::Mat small;
    cv::resize(src, small, cv::Size(), scale, scale, cv::INTER_AREA);
    std::vector<cv::Point2f> corners;
    if (!findSheet(small, corners)) {
        return 0;
    }
    for (auto &p : corners) {
        p *= 1.0 / scale;
    }
    float width = std::max(cv::norm(corners[3] - corners[0]), cv::norm(corners[2] - corners[1]));
    float height = std::max(cv::norm(corners[1] - corners[0]), cv::norm(corners[2] - corners[3]));
    std::vector<cv::Point2f> target = {{0, 0}, {0, height - 1}, {width - 1, height - 1}, {width - 1, 0}};
    cv::warpPerspective(src, dest, cv::getPerspectiveTransform(corners, target),
                        cv::Size(static_cast<int>(width), static_cast<int>(height)));
    return laplacianVariance(dest) < kSharpVariance ? 1 : 2;
}

}  // extern "C"
