/*
 * Downloads one URL at a time per instance with OkHttp into a given directory and file name,
 * posting progress, success and failure to a listener on the UIHandler's thread. Starting a
 * download cancels the instance's previous call, and every posted callback checks that its call is
 * still the current one and that a listener is set, so stale results are dropped. A static list
 * shared by all instances records URLs in flight for isUnderDownloading.
 */
package com.android.bc.util;

import com.android.bc.global.UIHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件的异步任务 
 *  
 */
public class DownloadFileTask {

	private static final String TTAG = "DownloadFileTask";
	private OkHttpClient okHttpClient;
	private Call call;
	/**
	 * Read on the UI thread when posted callbacks run; cancelTask clears it, which silences any
	 * callback still queued.
	 */
	OnDownloadListener listener;
	/**
	 * Static and shared by every instance: a URL is added when its download starts and removed on
	 * success or failure. The same URL started twice appears twice, and each finished download
	 * removes one copy.
	 */
	private static List<String> mDownloadingUrlList = new ArrayList<>();
	private String mFilePath = "";

	public DownloadFileTask() {
		okHttpClient = new OkHttpClient();
	}

	/**
	 * get and save
	 * @param url 下载地址
	 * @param saveDir 保存目录
	 * @param fileName 保存的文件名
	 * @param newListener 监听器
	 */
	public void download(final String url, final String saveDir,final String fileName,
			OnDownloadListener newListener) {
		// Cancels and silences the previous call first, so an instance has at most one active
		// download.
		cancelTask();

		this.listener = newListener;
		mFilePath = "";
		Request request = new Request.Builder().url(url).build();

		//创建/Call
		call = okHttpClient.newCall(request);

		// Added before enqueue so isUnderDownloading reports true as soon as download returns.
		mDownloadingUrlList.add(url);

		//加入队列 异步操作
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call,IOException e) {
				if (mDownloadingUrlList.contains(url)) {
					mDownloadingUrlList.remove(url);
				}
				onFailed(call);
			}

			@Override
			public void onResponse(Call call,Response response) throws IOException {
				//储存下载文件的目录
				String savePath = isExistDir(saveDir);
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len;
				FileOutputStream fos = null;
				try {
					if (!response.isSuccessful()) {
						// A non-2xx status becomes an exception so it reaches the catch below and
						// is reported as a failure.
						throw new IOException("HTTP " + response.code());
					}
					is = response.body().byteStream();
					final long total = response.body().contentLength();
					File file = new File(savePath,fileName);
					if (file.exists()) {
						file.delete();
					}
					fos = new FileOutputStream(file);
					long sum = 0;
					// The path is set before any bytes are read. A later failure reports this
					// partial file, and an earlier one reports "".
					mFilePath = file.getAbsolutePath();
					// Each chunk of up to 2048 bytes is written and a percentage posted; with
					// total 4096, reading 1024 bytes gives 1024 / 4096 * 100 = 25.
					while ((len = is.read(buf)) != -1) {
						fos.write(buf,0,len);
						sum+=len;
						//计算下载百分比
						final int progress = (int) (sum * 1.0f / total * 100);
						// The listener is read when the post runs, and only for the task's latest
						// call, so cancelTask or a new download suppresses callbacks still pending.
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								if (listener != null && call == DownloadFileTask.this.call) {
									listener.onDownloading(progress);
								}
							}
						});
					}
					fos.flush();

					// The URL leaves the shared list before success is posted, so
					// isUnderDownloading already returns false when the listener runs.
					if (mDownloadingUrlList.contains(url)) {
						mDownloadingUrlList.remove(url);
					}
					final String path = file.getAbsolutePath();
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							if (listener != null && call == DownloadFileTask.this.call) {
								listener.onDownloadSuccess(path);
							}
						}
					});
				} catch (Exception e) {
					if (mDownloadingUrlList.contains(url)) {
						mDownloadingUrlList.remove(url);
					}
					e.printStackTrace();
					onFailed(call);
				} finally {
					// Both streams are closed whether the copy succeeded or failed; errors while
					// closing are ignored.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}

	/**
	 * Posts a failure that passes mFilePath as it is when the post runs, and only when failedCall
	 * is still the current call.
	 */
	private void onFailed(final Call failedCall) {
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && failedCall == call) {
					listener.onDownloadFailed(mFilePath);
				}
			}
		});
	}

    /**
     * Creates saveDir with mkdirs, which also returns false when the directory already exists, and
     * returns the directory's absolute path.
     */
    private String isExistDir(String saveDir) throws IOException {
		// 下载位置
		File downloadFile = new File(saveDir);
		if (!downloadFile.mkdirs()) {
			downloadFile.createNewFile();
		}
		String savePath = downloadFile.getAbsolutePath();
		return savePath;
	}

	/**
	 * Clears the listener before cancelling; a cancelled call ends in one of the failure paths,
	 * which remove its URL from the shared list, while the null listener keeps the failure
	 * unreported.
	 */
	public void cancelTask() {
		listener = null;
		if (call != null && call.isExecuted()) {
			call.cancel();
		}
	}

	/**
	 * Checks the static list, so it answers for downloads started by any instance.
	 */
	public static boolean isUnderDownloading(String downloadLink) {
		return mDownloadingUrlList != null && mDownloadingUrlList.contains(downloadLink);
	}

	/**
	 * Called on the UIHandler's thread; onDownloadFailed receives the partial file's path or an
	 * empty string.
	 */
	public interface OnDownloadListener {
		/**
		 * 下载成功
		 */
		void onDownloadSuccess(String filePath);

		/**
		 * 下载中
		 */
		void onDownloading(int progress);

		/**
		 * 下载失败
		 */
		void onDownloadFailed(String filePath);
	}
}
