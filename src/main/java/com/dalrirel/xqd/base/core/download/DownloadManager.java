/*
 * Runs file downloads over a shared HTTP client and keeps one in-progress task per URL, keyed by
 * the URL's hashCode. download registers a task and starts it. The task then forwards start,
 * progress, success and failure to its listener, and removes itself from the map when the download
 * finishes either way. Callers can swap or detach a task's listener while it runs, and check
 * whether a URL is still in flight.
 */
package com.dalrirel.xqd.base.core.download;

import android.util.SparseArray;

import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestController;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.FileDownloadCallback;
import com.dalrirel.base.net.callback.Progress;
import com.dalrirel.base.net.callback.RequestStatusListener;

import java.io.File;

import okhttp3.Headers;

public class DownloadManager {
	
	private static DownloadManager instance;
	
	private HTTP mHttp;
	
	/**
	 * Holds only running tasks: an entry exists from download until onSuccess or onFailure removes
	 * it.
	 */
	private SparseArray<DowloadTask> mTasks = new SparseArray<DowloadTask>();
	
	
	
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	
	/**
	 * Created on first use and reused by every task afterwards.
	 */
	private HTTP getHttp() {
		if (mHttp == null) {
			mHttp = new HTTP(false);
		}
		return mHttp;
	}
	
	
	/**
	 * 移除指定引用的回调
	 */
	public void removeTargetCallback(DownloadListener l) {
		int count = mTasks.size();
		for (int i=0; i<count; ++i) {
			DowloadTask task = mTasks.get(mTasks.keyAt(i));
			if (task != null && task.listener == l) {
				task.listener = null;
			}
		}
	}
	
	
	/**
	 * 更新指定地址的回调
	 */
	public boolean updateTargetDownloadTaskListener(String url, DownloadListener l) {
		// Returns false when no task for url is in the map, for example after it already finished.
		boolean res = false;
		DowloadTask task = mTasks.get(key(url));
		if (task != null) {
			task.listener = l;
			res = true;
		}
		return res;
	}
	
	
	/**
	 * 任务是否正在执行
	 */
	public boolean isDownloading(String url) {
		int key = key(url);
		return mTasks.indexOfKey(key) >= 0;
	}
	
	
	/**
	 * 开始下载执行
	 */
	public void download(String url, File save, DownloadListener l) {
		// An existing task under the same key is replaced in the map, but it keeps downloading.
		// Its later removeSelf sees a different entry and leaves the newer task registered.
		int key = key(url);
		DowloadTask task = new DowloadTask(save, url, l);
		mTasks.put(key, task);
		task.start();
	}
	
	
	private int key(String url) {
		// Two different URLs with equal hashCode share one slot, so they replace each other.
		return url.hashCode();
	}
	
	
	private class DowloadTask extends FileDownloadCallback implements Progress, RequestStatusListener {
		
		public File file;
		public SimpleRequest request;
		public String url;
		public RequestController requestController;
		
		public DownloadListener listener;

		public DowloadTask(File saveFile, String url, DownloadListener l) {
			super(saveFile);
			request = new SimpleRequest(url, this, false);
			request.setRequestStatusListener(this);
			this.url = url;
			file = saveFile;
			listener = l;
		}
		
		
		public void start() {
			requestController = getHttp().execute(request);
		}

		private void removeSelf() {
			int key = key(url);
			// The identity check stops a finished older task from removing a newer task stored
			// under the same key.
			if (mTasks.get(key) == this) {
				mTasks.remove(key);
			}
		}

		@Override
		public void onUpdate(long current, long total, boolean isComplete) {
			if (listener != null) {
				// The listener receives the total first and the bytes so far second, the reverse
				// of this method's order.
				listener.onProgressUpdate(total, current);
			}
		}

		@Override
		public void onSuccess(Headers headers, File result, boolean isCache, Object... extra) {
			// Removed before notifying, so isDownloading(url) is already false inside onComplete.
			removeSelf();
			if (listener != null) {
				listener.onComplete(url, result);
			}
		}
		
		@Override
		public void onFailure(Exception e) {
			removeSelf();
			if (listener != null) {
				listener.onFailure(e, url);
			}
		}

		@Override
		public void onRequestStart() {
			if (listener != null) {
				listener.onStart(url);
			}
		}

		@Override
		public void onRequestComplete() {
			
		}


	}
	
	
	public interface DownloadListener {
		
		void onStart(String url);
		void onProgressUpdate(long total, long current);
		void onComplete(String url, File target);
		void onFailure(Exception e, String url);
		
	}
	

}
