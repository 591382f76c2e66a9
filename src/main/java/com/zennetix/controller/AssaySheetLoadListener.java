/*
 * Callbacks for loading the assay sheet list: start and finish bracket a load whose outcome is
 * success with the list, failure or cancellation, plus a separate refreshed-list callback.
 */
package com.zennetix.controller;

import com.zennetix.model.assaysheet.AssaySheetInListView;

import java.util.List;

public interface AssaySheetLoadListener {
	/**
	 * 加载化验单列表成功
	 * @param assays
	 */
	public void onLoadAssaySheetSuccess(List<AssaySheetInListView> assays);
	
	/**
	 * 加载化验单列表失败
	 */
	public void onLoadAssaySheetFail();
	
	/**
	 * 加载化验单列表开始
	 */
	public void onLoadAssaySheetStart();
	
	/**
	 * 加载化验单列表结束
	 */
	public void onLoadAssaySheetFinish();
	
	/**
	 * 刷新化验单列表
	 * @param assays
	 */
	public void onRefreshAssaySheet(List<AssaySheetInListView> assays);
	
	/**
	 * 加载化验单取消时的回调
	 */
	public void onLoadCancel();

}
