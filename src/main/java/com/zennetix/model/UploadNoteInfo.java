package com.zennetix.model;

/**
 * <p>标题: 上传须知信息对象</p>
 */

public class UploadNoteInfo {
	/** 是否显示拍摄提示 */
	public boolean showNote;
	/** 是否可以上传 */
	public boolean canUpload;
	/** 提示信息内容 */
	public String content;
}
