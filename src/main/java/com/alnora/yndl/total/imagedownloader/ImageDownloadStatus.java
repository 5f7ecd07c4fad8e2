package com.alnora.yndl.total.imagedownloader;

import java.io.File;

/**
 * 图片下载结果：status 10001 为图片已在本地（file 为图片文件），1000 为没有得到图片
 */
public class ImageDownloadStatus {
	private int status = 1000;
	private File file;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
