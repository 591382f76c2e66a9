/*
 * Holds one assay sheet (检验单) record on the device: local image path, server image URLs, upload
 * state and time, hospital, sampling time, category, item counts and interpretation state. Callers
 * fill it through setters or the three-argument constructor. They then merge a server copy into it
 * with updateAssaySheet, which keeps local values wherever the server sends empty strings or
 * non-positive numbers. getUnscrambleStatus folds the two stored fields, status and unscramble,
 * into one STATUS_* value for display. The class is Serializable, so a whole record can go through
 * Java serialization.
 */
package com.zennetix.model.assaysheet;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 描述：检验单对象Model
 */
public class AssaySheet implements Serializable {
    /**
     * Source tags kept in isCut; setFromTag accepts only these four values, 0 to 3.
     */
    public static final int FROM_TAG_HAND = 0; // 手动添加
    public static final int FROM_TAG_SHARP = 1; // 锐化
    public static final int FROM_TAG_VAGUE = 2; // 模糊

    public static final int FROM_TAG_ALBUM = 3; // 从相册添加

    /**
     * Upload states for hasUpload; the constructor and setUploadStatus store any int without
     * checking it against these.
     */
    public static final int UPLOAD_FAILD = 0;
    public static final int UPLOAD_DOING = 1;
    public static final int UPLOAD_SUCCESS = 2;

    private long id;
    private long sampling_time;//采样时间

    private String hospital; // 就诊医院

    /**
     * Public and not touched by updateAssaySheet, so a merge never changes it.
     */
    public int cimgid;//报告图片id

    /**
     * 唯一码
     */
    private String codeid;
    private int sid;

    private String imgPath;
    private String imgUrl;
    private String imgUrl_small;
    private int hasUpload;

    private long uploadTime;
    private long unscrambleTime;

    private int categoryId;
    private String categoryName;
    private int index_num;
    private int anomaly_index_num;//异常指标个数

    /**
     * Starts at 0, which is FROM_TAG_HAND, until setFromTag is called.
     */
    private int isCut; //来源标记(FROM_TAG_*)

    /**
     * Values returned by getUnscrambleStatus; they are derived from status and unscramble and are
     * never stored directly.
     */
    public static final int STATUS_ANALYSISING = 0;//解读中
    public static final int STATUS_FINISH = 1;//解读完成
    public static final int STATUS_WAIT_FINISH = 2;//等待完成
    public static final int STATUS_NO_EXCEPTION = 3;//无异常

    /**
     * A status of 0 means the display state comes from unscramble; any other status makes
     * getUnscrambleStatus report STATUS_NO_EXCEPTION.
     */
    private int status;
    private int unscramble;

    public AssaySheet() {
    }

    /**
     * All other fields keep their defaults, so a new sheet has status 0 and unscramble 0 and reads
     * as STATUS_ANALYSISING.
     */
    public AssaySheet(String filePath, int uploadStatus, long uploadTime) {
        this.imgPath = filePath;
        this.hasUpload = uploadStatus;
        this.uploadTime = uploadTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setImageFilePath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImageFilePath() {
        return imgPath;
    }


    public void setUploadStatus(int hasUpload) {
        this.hasUpload = hasUpload;
    }

    public int getUploadStatus() {
        return hasUpload;
    }

    public void setImageUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public void setThumbImageUrl(String url) {
        this.imgUrl_small = url;
    }

    public String getThumbImageUrl() {
        return imgUrl_small;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setHospitalName(String name) {
        hospital = name;
    }

    public String getHospitalName() {
        return hospital;
    }

    public void setCodeId(String codeid) {
        this.codeid = codeid;
    }

    public String getCodeId() {
        return codeid;
    }

    /**
     * Equals the private field name sid; FIELD_NAME_SAMPLING_TIME and FIELD_NAME_HOSPITAL likewise
     * equal their field names.
     */
    public static final String FIELD_NAME_SID = "sid";

    public void setAssaySheetId(int sid) {
        this.sid = sid;
    }

    public int getAssaySheetId() {
        return sid;
    }

    public static final String FIELD_NAME_SAMPLING_TIME = "sampling_time";

    public void setSamplingTime(long samplingTime) {
        this.sampling_time = samplingTime;
    }

    public long getSamplingTime() {
        return sampling_time;
    }

    public static final String FIELD_NAME_HOSPITAL = "hospital";

    /**
     * Public; updateAssaySheet replaces it only with a non-empty server value, while yf_solution
     * below is always replaced, even by null.
     */
    public String overview;
    /************* 上传结果相关字段 start **************/
    public String yf_solution;//建议 json

    /************* 上传结果相关字段 end *****************/
    /**
     * 设置解读结果
     *
     * @param status
     */
    public void setStatusValue(int status) {
        this.status = status;
    }

    /**
     * 获取解读结果
     *
     * @return int
     */
    public int getStatus() {
        return status;
    }

    public int getUnscrambleStatus() {
        // Worked cases: status 0 with unscramble 1 gives STATUS_FINISH, status 0 with unscramble 7
        // gives STATUS_NO_EXCEPTION, and status 1 gives STATUS_NO_EXCEPTION whatever unscramble
        // holds.
        if (status == 0) {
            if (unscramble == 0)
                return STATUS_ANALYSISING;
            if (unscramble == 1)
                return STATUS_FINISH;
            if (unscramble == 2)
                return STATUS_WAIT_FINISH;
        }
        return STATUS_NO_EXCEPTION;

    }

    /**
     * 设置解读中的状态
     *
     * @param unscramble
     */
    public void setUnscramble(int unscramble) {
        this.unscramble = unscramble;
    }

    /**
     * 获取解读中的状态
     *
     * @return int
     */
    public int getUnscramble() {
        return unscramble;
    }

    public void setAnalyseTime(long analyseTime) {
        this.unscrambleTime = analyseTime;
    }

    public long getAnalyseTime() {
        return unscrambleTime;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setAssayItemCount(int index_num) {
        this.index_num = index_num;
    }

    public int getAssayItemCount() {
        return index_num;
    }

    public void setExceptionItemCount(int count) {
        this.anomaly_index_num = count;
    }

    public int getExceptionItemCount() {
        return anomaly_index_num;
    }


    public void setFromTag(int isCut) {
        // For example, 4 throws IllegalArgumentException and leaves the earlier tag in place.
        if (isCut == FROM_TAG_HAND || isCut == FROM_TAG_SHARP || isCut == FROM_TAG_VAGUE || isCut == FROM_TAG_ALBUM)
            this.isCut = isCut;
        else
            throw new IllegalArgumentException("参数tag只能取值FROM_TAG_HAND或者FROM_TAG_SHARP或者FROM_TAG_VAGUE或者FROM_TAG_ALBUM");
    }

    public int getFromTag() {
        return isCut;
    }

    /**
     * 用服务器返回的AssaySheet信息更新本地的AssaySheet
     *
     * @param serAssaySheet
     */
    public void updateAssaySheet(AssaySheet serAssaySheet) {
        // Reads the other instance's private fields directly, and a null argument fails on this
        // first access. Strings are copied only when non-empty, and ids, times and counts only
        // when above 0, so blank server data never erases local data.
        if (!TextUtils.isEmpty(serAssaySheet.codeid))
            codeid = serAssaySheet.codeid;
        if (serAssaySheet.sid > 0)
            sid = serAssaySheet.sid;
        // A server unscramble of 2 (waiting) or any other value is ignored, so the local value
        // stays.
        if (serAssaySheet.unscramble == 0 || serAssaySheet.unscramble == 1)
            unscramble = serAssaySheet.unscramble;
        // status, hasUpload, categoryId and yf_solution are copied unconditionally, even when they
        // are 0 or null. id, imgUrl_small, unscrambleTime, isCut and cimgid are never copied.
        status = serAssaySheet.status;
        if (!TextUtils.isEmpty(serAssaySheet.imgUrl))
            imgUrl = serAssaySheet.imgUrl;
        hasUpload = serAssaySheet.hasUpload;
        if (!TextUtils.isEmpty(serAssaySheet.hospital))
            hospital = serAssaySheet.hospital;
        if (!TextUtils.isEmpty(serAssaySheet.imgPath))
            imgPath = serAssaySheet.imgPath;
        if (!TextUtils.isEmpty(serAssaySheet.overview))
            overview = serAssaySheet.overview;
        if (serAssaySheet.uploadTime > 0)
            uploadTime = serAssaySheet.uploadTime;
        if (serAssaySheet.sampling_time > 0)
            sampling_time = serAssaySheet.sampling_time;
        categoryId = serAssaySheet.categoryId;
        if (!TextUtils.isEmpty(serAssaySheet.categoryName))
            categoryName = serAssaySheet.categoryName;
        if (serAssaySheet.index_num > 0)
            index_num = serAssaySheet.index_num;
        if (serAssaySheet.anomaly_index_num > 0)
            anomaly_index_num = serAssaySheet.anomaly_index_num;
        yf_solution = serAssaySheet.yf_solution;
    }

}
