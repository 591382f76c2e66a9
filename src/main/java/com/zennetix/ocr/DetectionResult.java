/*
 * Lists the outcomes a sheet detection pass can report, from OK through three OK-but variants and
 * a barcode result to three errors. Each constant stores its own name and a value from 0 to 7.
 */
package com.zennetix.ocr;

/**
 * 检测结果枚举
 */
public enum DetectionResult {

	OK("OK", 0),
	OK_BUT_TOO_SMALL("OK_BUT_TOO_SMALL", 1),
	OK_BUT_BAD_ANGLES("OK_BUT_BAD_ANGLES", 2),
	OK_BUT_BAD_ASPECT_RATIO("OK_BUT_BAD_ASPECT_RATIO", 3),
	OK_BARCODE("OK_BARCODE", 4),
	ERROR_NOTHING_DETECTED("ERROR_NOTHING_DETECTED", 5),
	ERROR_TOO_DARK("ERROR_TOO_DARK", 6),
	ERROR_TOO_NOISY("ERROR_TOO_NOISY", 7);

	private String typeName;// 具体类型名称
	private int typeValue; // 具体类型值
	private DetectionResult(String typeName, int typeValue) {
		this.typeName = typeName;
		this.typeValue = typeValue;
	}

}
