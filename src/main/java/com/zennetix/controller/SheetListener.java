/*
 * Callbacks for an assay sheet being uploaded and for a sheet's state changing.
 */
package com.zennetix.controller;

import com.zennetix.model.assaysheet.AssaySheet;

/**
 * 化验单上传和状态变化的监听
 */
public interface SheetListener {

	void onUploadSheet(AssaySheet sheet);

	void onSheetUpdate(AssaySheet sheet);
}
