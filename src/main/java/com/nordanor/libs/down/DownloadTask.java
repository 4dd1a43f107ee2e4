/*
 * AsyncTask that fetches a URL into a file under the app's external files directory, or under its
 * internal files directory when no external one is available. The saved path is handed to the
 * listener on the main thread.
 */
package com.nordanor.libs.down;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.nordanor.libs.net.HttpWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载文件：参数 1 为网络地址，参数 2 为保存的文件名；下载成功后通知监听者
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "DownloadTask";
	private Context mContext;
	private DownloadListener mListener;

	public DownloadTask(Context context) {
		mContext = context;
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		File dir = mContext.getExternalFilesDir(null);
		File file = new File(dir != null ? dir : mContext.getFilesDir(), params[1]);
		try {
			// params[0] goes through HttpWork.address before use. Connecting times out after 10
			// seconds and reading after 30.
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpWork.address(params[0])).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status of 300 or more, redirects included, counts as failure and returns null
			// before any file is created.
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "download failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// A null path means failure. The listener is only called on success.
		if (path != null && mListener != null) {
			mListener.onDownSucess(path);
		}
	}
}
