/*
 * Checks an image path and, if it passes, builds an AssaySheet ready for upload, returning the
 * outcome in a CreateAssaySheetResult. The checks run in order: empty path, then a path that is
 * not a regular file, then a file larger than FILE_MAX_SIZE. Only the success branch sets the
 * sheet, so getAssaySheet returns null for the two error codes.
 */
package com.zennetix.controller;

import android.text.TextUtils;

import com.zennetix.model.assaysheet.AssaySheet;

import java.io.File;

/**
 * 验纸单工厂类.用于创建验纸单对象
 */
public final class AssaySheetFactory {
	/** 图片文件最大值 */
	public static final int FILE_MAX_SIZE = 1024 * 1024;
	
	private AssaySheetFactory() {
	}

	/**
	 * 检测文件是否合法,如果合法则创建AssaySheet对象
	 * @param imageFileFullName 图片绝对路径
	 * @param fromCode 本次添加的来源.
	 * @return CreateAssaySheetResult 创建验纸单的结果
	 */
	public static CreateAssaySheetResult createAssaySheet(String imageFileFullName, int fromCode) {
		CreateAssaySheetResult result = new CreateAssaySheetResult();
		if(TextUtils.isEmpty(imageFileFullName)) {
			result.resultCode = CreateAssaySheetResult.RESULT_FILE_PATH_ERROR;
		} else {
			File file = new File(imageFileFullName);
			if (!file.isFile()) {
				result.resultCode = CreateAssaySheetResult.RESULT_FILE_PATH_ERROR;
			} else if (file.length() > FILE_MAX_SIZE) {
				result.resultCode = CreateAssaySheetResult.RESULT_FILE_TOO_LARGE;
			} else {
				AssaySheet assaySheet = new AssaySheet();
				assaySheet.setImageFilePath(imageFileFullName);
				assaySheet.setUploadStatus(1);
				// The fromCode is stored unchecked, and the upload time is the current time in
				// milliseconds.
				assaySheet.setFromTag(fromCode);
				assaySheet.setUploadTime(System.currentTimeMillis());
				result.resultCode = CreateAssaySheetResult.RESULT_OK;
				result.assaySheet = assaySheet;
			}
		}
		return result;
	}

	/**
	 * 创建验纸单的返回值
	 */
	public static class CreateAssaySheetResult {
		/** 验纸单创建成功 */
		public static final int RESULT_OK = 1;
		/** 文件路径错误 */
		public static final int RESULT_FILE_PATH_ERROR = 2;
		/** 文件过大(文件大小不能大于FILE_MAX_SIZE) */
		public static final int RESULT_FILE_TOO_LARGE = 3;
		
		/**
		 * Starts at RESULT_OK, and createAssaySheet always overwrites it.
		 */
		private int resultCode = RESULT_OK;
		private AssaySheet assaySheet;
		
		public int getResultCode() {
			return resultCode;
		}
		
		public AssaySheet getAssaySheet() {
			return assaySheet;
		}
		
		/**
		 * Any code other than 2 or 3 is named as success.
		 */
		public String getResultName(){
			if (resultCode == 2){
				return "文件路径错误!";
			}else if(resultCode == 3){
				return "文件太大!";
			}else{
				return "成功!";
			}
		}
	}
}
