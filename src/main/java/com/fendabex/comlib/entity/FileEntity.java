/*
 * A local file chosen for upload, together with its server id, its label and an upload state code
 * that the is... methods read.
 */
package com.fendabex.comlib.entity;

import java.io.Serializable;

/** 选中的本地文件（图片、语音）及其上传状态 */
public class FileEntity implements Serializable {
	/** 本地路径 */
	public String imageUrl;
	/** 上传成功后服务器的 id */
	public String imageId;
	public FileLabelEntity labelEntity;
	/** 上传进度：-2 未上传，0-100 上传中，-1 失败，101 成功 */
	public int uping = -2;

	public boolean isUping() {
		// Both 0 and 100 count as uploading. 101 is success and -1 is failure.
		return uping >= 0 && uping <= 100;
	}

	public int getUping() {
		return uping;
	}

	public boolean isUpFail() {
		return uping == -1;
	}

	public boolean isUpSuccess() {
		return uping == 101;
	}
}
