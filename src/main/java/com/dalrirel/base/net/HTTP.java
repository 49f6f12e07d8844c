/*
 * Sends HTTP requests on a single shared OkHttp client and delivers their results on the Android
 * main thread. The request overloads build a SimpleRequest, and execute turns it into an OkHttp
 * call wrapped in a RequestController, which starts it. The controller posts messages carrying
 * itself to the main-looper handler, and the handler routes each message code to the matching
 * controller method. That method then invokes the user callbacks.
 */
package com.dalrirel.base.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrirel.base.net.callback.RequestStatusListener;

import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HTTP {
	
	/**
	 * Message codes shared with RequestController, which stores them in Message.what and always
	 * puts itself in Message.obj; UICallbackHandler relies on that pairing when it casts obj.
	 */
	public static final int MSG_CACHE_SUCCESS = 0;
	
	public static final int MSG_NET_SUCCESS = 1;
	
	public static final int MSG_FAILURE = 2;
	
	public static final int MSG_PROGRESS_UPDATE = 3;
	
	public static final int MSG_REQUEST_COMPLETE = 4;
	
	public static final int MSG_REQUEST_START = 5;
	
	public static final String GET = "GET";

	public static final String POST = "POST";
	
	/**
	 * Every request from this instance goes through this one client, and RequestController also
	 * borrows it for the synchronous auto-login call.
	 */
	private final OkHttpClient mClient = new OkHttpClient();

	private Handler mHandler;
	
	/**
	 * Applied only by the request overloads below; execute(SimpleRequest) keeps whatever cache
	 * flag the request already carries.
	 */
	public boolean defaultUseCache = false;
	
	public HTTP(){
		mHandler = new UICallbackHandler(Looper.getMainLooper());
	}
	
	public HTTP(boolean useCache){
		this();
		defaultUseCache = useCache;
	}
	
	public OkHttpClient getOkHttpClient(){
		return mClient;
	}
	
	public RequestController request(String url, RequestCallback callback){
		return execute(new SimpleRequest(url, GET).setRequestCallback(callback).setUseCache(defaultUseCache));
	}
	
	public RequestController request(String url, RequestCallback callback, RequestStatusListener l){
		return execute(new SimpleRequest(url, GET).setRequestCallback(callback).setRequestStatusListener(l).setUseCache(defaultUseCache));
	}
	
	/**
	 * For GET the map is appended to the URL as a query string, and for POST it becomes a form
	 * body; the SimpleRequest constructor handles only these two modes.
	 */
	public RequestController request(String url, String mode, Map<String, String> parmas, RequestCallback callback) {
		return execute(new SimpleRequest(url, mode, parmas).setRequestCallback(callback).setUseCache(defaultUseCache));
	}
	
	/**
	 * setPostJson forces the method to POST after setRequestMode has run, so a GET passed as mode
	 * is still sent as a POST with a JSON body.
	 */
	public RequestController request(String url, String mode, String postParmas, RequestCallback callback) {
		SimpleRequest simpleRequest = new SimpleRequest();
		simpleRequest.setUrl(url);
		simpleRequest.setUseCache(defaultUseCache);
		simpleRequest.setRequestMode(mode);
		simpleRequest.setPostBodyType(SimpleRequest.PostType.json);
		simpleRequest.setPostJson(postParmas);
		simpleRequest.setRequestCallback(callback);
		return execute(simpleRequest);
	}

	/**
	 * Cookies are read while the Request is built here, so a cookie saved later does not reach
	 * this call; start may answer from cache and decides whether the call is enqueued.
	 */
	public RequestController execute(SimpleRequest simpleRequest) {
		Request request = simpleRequest.toRequest();
		Call call = mClient.newCall(request);
		RequestController rc = new RequestController(this,call,simpleRequest,mHandler);
		rc.start();
		return rc;
	}
	
	public class UICallbackHandler extends Handler{

		public UICallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			RequestController rc = (RequestController) msg.obj;
			switch (msg.what) {
			// The cache and network success codes both go to onSuccess, differing only in the
			// isCache flag passed to the callbacks.
			case MSG_CACHE_SUCCESS:
				rc.onSuccess(true);
				break;
			case MSG_NET_SUCCESS:
				rc.onSuccess(false);
				break;
			case MSG_FAILURE:
				rc.onFailure();
				break;
			case MSG_PROGRESS_UPDATE:
				rc.onProgressUpdate();
				break;
			case MSG_REQUEST_COMPLETE:
				rc.onComplete();
				break;
			case MSG_REQUEST_START:
				rc.onStart();
				break;
			default:
				break;
			}
		}
		
	}

}
