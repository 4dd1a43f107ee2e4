/*
 * Callback that receives the saved file's absolute path once a download has finished.
 */
package com.nordanor.libs.down;

/**
 * 下载完成回调
 */
public interface DownloadListener {
	void onDownSucess(String filepath);
}
