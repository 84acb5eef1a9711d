/*
 * Fetches a remote file in two steps and reports each stage to a Handler by message code.
 * checkFileLength probes the URL and posts 101 with the length. download passes the URL, save path
 * and an identity Accept-Encoding header to the library call, whose callbacks drive the
 * ProgressBar and post 102 for each whole-percent gain, 103 with the File, or 104 on error. cancel
 * uses the handle that download stores, so it must follow download.
 */
package cn.ralledor.phone.app.service;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import cn.ralledor.phone.app.util.Logger;

import com.a.a.b.b;
import com.a.a.c.a.d;
import com.a.a.c.b_2;
import com.a.a.c.c;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

	private String url;
	private int fileLength;
	private Handler handler;// 更新ui
	private ProgressBar progressBar;
	private  b_2 downloadHandle;

	public DownloadTask(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public void checkFileLength(){
		fileLength = getRemoteFileLength(url);
		Message msg = Message.obtain();
		msg.what = 101;
		msg.obj = fileLength;
		handler.sendMessage(msg);
	}

	public void download(final String apkSavePath, ProgressBar pb) {
		this.progressBar = pb;
		// Only checkFileLength sets -1; if it was never called, fileLength is still 0 and the
		// download goes ahead.
		if(fileLength == -1){
			Logger.fastLog("获取远程文件长度失败.");
			return;
		}
		final c headers = new c();
		headers.a("Accept-Encoding", "identity");
		downloadHandle = new com.a.a.a_2().a(url, apkSavePath, headers, true,true, new d<File>() {
			private int lastProgress;
			@Override
			public void a() {
				Logger.fastLog("开始下载");
				progressBar.setMax(100);
			}
			@Override
			public void a(long total, long current, boolean isUploading) {
				// Whole percent, e.g. 512 of 2048 bytes gives 25.
				int progress = (int)(current * 100 / total);
				progressBar.setProgress(progress);
				lastProgress = reportProgress(lastProgress,progress);
			}

			@Override
			public void a(b error, String msg) {
				handler.sendEmptyMessage(104);
			}
			@Override
			public void a(com.a.a.c.d<File> responseInfo) {
				File apkFile = responseInfo.a;
				Message msg = Message.obtain();
				msg.what = 103;
				msg.obj = apkFile;
				handler.sendMessage(msg);
			}
		});
	}

	public void cancel(){
		downloadHandle.a(true);
	}

	private int getRemoteFileLength(String apkSavePath) {
		URL url = null;
		HttpURLConnection conn =  null;
		try {
			url = new URL(apkSavePath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(10000);
			// Identity encoding asks the server not to compress, so the reported length matches
			// the file's bytes.
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (conn.getResponseCode() == 200) {
				int length = conn.getContentLength();
				return length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null){
				conn.disconnect();
			}
		}
		// Non-200 responses and any exception both end here as -1.
		return -1;
	}

	private int reportProgress(int prevpercent,int newpercent){
		// Posts only on a rise of at least one point: from 5, a new 5 sends nothing, while a new 7
		// sends 7 and returns it as the new baseline.
		if (newpercent - prevpercent >= 1) {
			Message msg = Message.obtain();
			msg.what = 102;
			msg.obj = newpercent;
			handler.sendMessage(msg);
			prevpercent = newpercent;
		}
		return prevpercent;
	}
}
