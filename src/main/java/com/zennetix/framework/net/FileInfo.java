/*
 * Pairs a file with a content-type string for upload. FormRequest reads both package-private
 * fields directly and writes the type into the file part's Content-Type header. The nested
 * FileType class holds ready-made type strings.
 */
package com.zennetix.framework.net;

import java.io.File;

public final class FileInfo {
    File	file;
    String	fileType;
    
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
    
    public void setFile(File file) {
        this.file = file;
    }
    
    /**
     * Each value ends in a semicolon because FormRequest appends " charset=" straight after it,
     * giving, for example, "image/png; charset=" followed by RequestParams.charset.
     */
    public static final class FileType {
        /* 基本 */
        public static final String JSON = "application/json;";
        public static final String XML = "application/atom+xml;";
        public static final String GZIP = "application/gzip;";
        public static final String AI = "application/postscript;";
        
        public static final String ZIP = "application/zip;";
        public static final String OGG = "application/ogg;";
        public static final String PDF = "application/pdf;";
        public static final String FILE = "application/octet-stream;";
        
        /* 音频 */
        public static final String MID = "audio/mid;";
        public static final String MP3 = "audio/mp3;";
        public static final String MP4 = "audio/mp4;";
        public static final String WMA = "audio/x-ms-wma;";
        
        /* 视频 */
        public static final String AVI = "video/avi;";
        public static final String MPEG = "video/mpg;";
        public static final String WMV = "video/x-ms-wmv;";
        
        /* 图为主 */
        public static final String GIF = "image/gif;";
        public static final String JPG = "image/jpeg;";
        
        /**
         * JPG, JPEG and JPE all hold the same image/jpeg value.
         */
        public static final String JPEG = "image/jpeg;";
        public static final String JPE = "image/jpeg;";
        public static final String PNG = "image/png;";
        
    }
    
}
