/*
 * Runs one request's lifecycle and fans its outcome out to a single callback plus an optional
 * list. start posts a start message, may answer from the disk cache, and then enqueues the call on
 * OkHttp. The OkHttp callbacks run on a worker thread: they parse the body, store the result,
 * headers or exception in fields, and post message codes to the main-thread handler. The handler
 * then calls onSuccess, onFailure, onProgressUpdate or onComplete here. A response carrying a
 * notVerified header triggers a blocking auto-login and a re-run of the same SimpleRequest.
 */
package com.dalrirel.base.net;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.Accout;
import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.callback.Processable;
import com.dalrirel.base.net.callback.Progress;
import com.dalrirel.base.utils.ELog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestController implements Callback,Progress{
	
	private static final String TAG = "RequestController";
	
	private Call mCall;
	
	private RequestCallback mCallback;
	
	private List<RequestCallback> mCallbacks;
	
	private SimpleRequest mSimpleRequest;
	
	/**
	 * isRunning is set when the call is enqueued and cleared on completion or cancel;
	 * isCancelCalback suppresses every listener delivery without stopping the network call.
	 */
	private boolean isRunning,isCancelCalback;
	
	private boolean isComplete;
	
	private boolean isSuccess;
	
	private Exception mException;
	
	private Headers mHeaders;
	
	/**
	 * Holds either the Processable output or the raw body String; a cache hit fills it first and a
	 * later network response overwrites it.
	 */
	private Object mResult;
	
	private Object[] mExtra;
	
	private Handler mUI;
	
	private HTTP mHttp;
	
	/**
	 * Progress values written on the worker thread and read back when the main-thread message is
	 * handled.
	 */
	private long mTotal,mCurrent;
	
	private boolean mComplete;

	public RequestController(HTTP http,Call call, SimpleRequest request, Handler main) {
		mHttp = http;
		mCall = call;
		mSimpleRequest = request;
		mUI = main;
		// The single callback reference is copied here, so calling setRequestCallback on the
		// request after execute does not reach this controller.
		mCallback = mSimpleRequest.mCallback;
		mCallbacks = mSimpleRequest.mCallbacks;
		
		//TODO 调试
		Log.i("url", ""+mSimpleRequest.mUrl);
		if(mSimpleRequest.mMode == HTTP.POST){
			Log.i("postData", ""+mSimpleRequest.mPostJson);
		}
		
		
	}
	
	void start(){
		if(!isRunning){
			// Posted before the cache check, so onRequestStart is queued ahead of any
			// cache-success message.
			Message.obtain(mUI, HTTP.MSG_REQUEST_START, this).sendToTarget();
			// The network call is skipped only when cached data was loaded and ifHasCacheNotLoad
			// is set; in that case checkAndResponeCache has already queued the complete message.
			// Repeated calls do nothing while running.
			if(!checkAndResponeCache() || !mSimpleRequest.ifHasCacheNotLoad){
				mCall.enqueue(this);
				isRunning = true;
			}
		}
	}

	/**
	 * Reads the cache synchronously on the calling thread and returns true only when the whole
	 * entry was read and a cache-success message was posted.
	 */
	public boolean checkAndResponeCache(){
		if(mSimpleRequest.useCache){
			File file = HttpCache.getTargetFile(mSimpleRequest.mUrl);
			if(file.exists()){
				boolean loaded = false;
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new FileInputStream(file));
					// Processable callbacks read back their own serialized format, while any other
					// callback gets the UTF string written by HttpCache.saveCache(String, String).
					if(mCallback instanceof Processable){
						Processable processable = (Processable)mCallback;
						mResult = processable.readFromStream(ois);
						mExtra = processable.getExtra();
						Message.obtain(mUI, HTTP.MSG_CACHE_SUCCESS, this).sendToTarget();
					}else{
						mResult = ois.readUTF();
						mExtra = new Object[0];
						Message.obtain(mUI, HTTP.MSG_CACHE_SUCCESS, this).sendToTarget();
					}
					loaded = true;
				} catch (Exception e) {
					//有缓存，但是缓存读取不成功
					ELog.printException(e);
				}finally{
					if(ois != null){
						try {
							ois.close();
						} catch (IOException e) {
							ELog.printException(e);
						}
					}
					// Complete is posted here only when the cache replaces the network call;
					// otherwise onResponse or onFailure posts it.
					if(loaded && mSimpleRequest.ifHasCacheNotLoad){
						Message.obtain(mUI, HTTP.MSG_REQUEST_COMPLETE, this).sendToTarget();
					}
				}
				return loaded;
			}
		}
		return false;
	}
	
	public boolean isComplete(){
		return isComplete;
	}
	
	public boolean isSuccess(){
		return isSuccess;
	}
	
	public void cancel(){
		isRunning = false;
		mCall.cancel();
	}
	
	/**
	 * The network call keeps going, so onResponse still parses and may write the cache, but no
	 * callback or status listener is invoked.
	 */
	public void cancelCallback() {
		isRunning = false;
		isCancelCalback = true;
	}

	public boolean isCanceled(){
		return mCall.isCanceled();
	}
	
	public boolean isRunning(){
		return isRunning;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		isComplete = true;
		isRunning = false;
		isSuccess = false;
		mException = e;
		Message.obtain(mUI, HTTP.MSG_FAILURE, this).sendToTarget();
		Message.obtain(mUI, HTTP.MSG_REQUEST_COMPLETE, this).sendToTarget();
	}

	@Override
	public void onResponse(Call paramCall, Response response) throws IOException {
		try {
			ResponseBody responseBody = response.body();
			mHeaders = response.headers();
			String notVerified = mHeaders.get("notVerified");//自动登录标签
			try{
				// Boolean.valueOf is true only for the text "true" in any case; a missing header
				// gives null and therefore false.
				if(Boolean.valueOf(notVerified)){
					responseBody.close();
					// The login blocks this worker thread. On success a new controller re-sends
					// the request, and the finally block below still posts complete for this
					// controller.
					boolean autoLoginSuccess = executeAutoLoginIfCan();
					if(autoLoginSuccess){
						processRequestAgain();
						return ;
					}else{
						processAutoLoginFailure();
						return ;
					}
				}
			}catch(Exception e){
				ELog.printException(e);
			}
			
			if(!response.isSuccessful()){
				responseBody.close();
				// A non-2xx status becomes an IOException such as "HTTP 404", which the outer
				// catch turns into a failure message.
				throw new IOException("HTTP " + response.code());
			}
			if(mCallback instanceof Progress){
				// Wraps the body so that reading it through onProcess or string() reports progress
				// via onUpdate.
				responseBody = ProgressResponseBody.from(responseBody, this);
			}
			// Parsing runs on the worker thread. With useCache or savaNewModel a Processable
			// result is saved, but a String result is saved only when useCache is set.
			if(mCallback instanceof Processable){
				Processable process = (Processable) mCallback;
				mResult = process.onProcess(responseBody);
				mExtra = process.getExtra();
				process.afterProcess(mResult);
				if (mSimpleRequest.useCache) {
					HttpCache.saveCache(mSimpleRequest.mUrl, process);
				}
				if(!mSimpleRequest.useCache && mSimpleRequest.savaNewModel){
					HttpCache.saveCache(mSimpleRequest.mUrl, process);
				}
			}else{
				mResult = responseBody.string();
				if(mSimpleRequest.useCache){
					HttpCache.saveCache(mSimpleRequest.mUrl, (String)mResult);
				}
			}
			isSuccess = true;
			isComplete = true;
			Message.obtain(mUI, HTTP.MSG_NET_SUCCESS, this).sendToTarget();
		} catch (Exception e) {
			ELog.printException(e);
			mException = e;
			isComplete = true;
			isSuccess = false;
			Message.obtain(mUI, HTTP.MSG_FAILURE, this).sendToTarget();
		}finally{
			// Runs after both success and failure and after the early auto-login returns, so every
			// onResponse ends with a complete message.
			Message.obtain(mUI, HTTP.MSG_REQUEST_COMPLETE, this).sendToTarget();
		}
	}

	@Override
	public void onUpdate(long current, long total, boolean complete) {
		mCurrent = current;
		mTotal = total;
		mComplete = complete;
		Message.obtain(mUI, HTTP.MSG_PROGRESS_UPDATE, this).sendToTarget();
	}
	
	protected void onSuccess(boolean isCache){
		
		// A cache hit leaves isRunning untouched because a network response may still follow.
		if(!isCache){
			isRunning = false;
		}
		if(!isCancelCalback){
			try {
				if(mCallback!=null){
					mCallback.onSuccess(mHeaders,
							mResult,
							isCache,
							mExtra);
				}
				if(mCallbacks!=null){
					for (RequestCallback rc : mCallbacks) {
						rc.onSuccess(mHeaders,
								mResult,
								isCache,
								mExtra);
					}
				}
			} catch (Exception e) {
				mException = e;
				onFailure();
				ELog.printException(e);
			}
		}
	}
	
	protected void onProgressUpdate(){
		if(!isCancelCalback){
			if(mCallback!=null){
				((Progress)mCallback).onUpdate(mCurrent, mTotal, mComplete);
			}
			if(mCallbacks!=null){
				for (RequestCallback rc : mCallbacks) {
					// List entries get progress only when they implement Progress.
					if(rc instanceof Progress){
						((Progress)rc).onUpdate(mCurrent, mTotal, mComplete);
					}
				}
			}
		}
	}
	
	protected void onFailure() {
		isRunning = false;
		if(!isCancelCalback){
			if(mCallback!=null){
				mCallback.onFailure(mException);
			}
			if(mCallbacks!=null){
				for (RequestCallback rc : mCallbacks) {
					rc.onFailure(mException);
				}
			}
		}
	}

	protected void onStart(){
		if(!isCancelCalback && mSimpleRequest.mStatusListener!=null){
			mSimpleRequest.mStatusListener.onRequestStart();
		}
	}

	protected void onComplete(){
		// Clears isRunning even after a cache-only answer, where no call was ever enqueued.
		isRunning = false;
		if(!isCancelCalback && mSimpleRequest.mStatusListener!=null){
			mSimpleRequest.mStatusListener.onRequestComplete();
		}
	}
	
	private void processRequestAgain() {
		// Builds a fresh OkHttp call from the same SimpleRequest, so the cookie saved by
		// auto-login is picked up and the request keeps its id tag.
		mHttp.execute(mSimpleRequest);
	}

	/**
	 * Logs the user out, closes every activity, and starts the login action from the last activity
	 * recorded before closing.
	 */
	private void processAutoLoginFailure() {
		User.getInstance().logout();
		Activity act = BaseApplication.getInstance().getLastActivity();
		BaseApplication.getInstance().exitsAllActivity();
		Intent intent = new Intent("com.eqt.login");
		intent.putExtra("toast", "登入失效，请重新登入");
		act.startActivity(intent);
	}
	
	/**
	 * Tried only when the account has an offline cache. Success needs user.success in the parsed
	 * JSON and a non-blank Set-Cookie value, which is then stored for later requests.
	 */
	private boolean executeAutoLoginIfCan() {
		boolean loginSuccess = false;
		Accout account = Accout.getInstance();
		if(account.hasOfflineCache){
			Log.i(TAG, "自动登入   "+account.userName);
			Request.Builder builder = new Request.Builder();
			builder.url(URL.getLoginUrl(
					Config.HOST, 
					account.userName, 
					getVersionName()
					))
				   .method("POST", new FormBody.Builder().add("password", account.password).build());
			
			Request request = builder.build();
			try {
				Response response = mHttp.getOkHttpClient().newCall(request).execute();
				String body = response.body().string();
				String cookies = response.headers().get("Set-Cookie");
				User user = JSON.parseObject(body, User.class);
				if(user.success && cookies!=null && !"".equals(cookies.trim())){
					User.getInstance().set(user);
					CookiesManager.getInstance().save(cookies);
					loginSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return loginSuccess;
	}
	
	/**
	 * Returns an empty string when the package lookup fails, so the login URL is then built with
	 * an empty version.
	 */
	public static String getVersionName(){
		String versionName = "";
		try {
			PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(BaseApplication.getInstance().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			ELog.printException(e);
		}
		return versionName;
	}

}
