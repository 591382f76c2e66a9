/*
 * Callback that receives an assay sheet after its edits are submitted.
 */
package com.zennetix.ui.assaysheet;

import com.zennetix.model.assaysheet.AssaySheet;

/**
 * description：编辑化验单结果信息监听器
 */
public interface SheetEditListener {
	public void onEditSheet(AssaySheet sheet);
}
