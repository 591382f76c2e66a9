/*
 * Callback that receives the list of assay sheets after they are refreshed from the server.
 */
package com.zennetix.controller;

import com.zennetix.model.assaysheet.AssaySheet;

import java.util.List;

/**
 * 从服务器刷新化验单后的监听
 */
public interface SheetRefreshListener {

	void onRefreshSheetsFromServer(List<AssaySheet> sheets);
}
