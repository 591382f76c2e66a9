package com.zennetix.controller;

/**
 * Implementers get each newly added sheet by its integer id alone.
 */
public interface UnscrambleLaboratorySheetListner {

	/**
	 * 添加新的待劈现化验单
	 * @param sheetID 化验单的id
	 */
	public void unscrambledNewLaboratorySheet(int sheetID);
	
}
