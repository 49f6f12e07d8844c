/*
 * Holds everything needed to describe one request: URL, method, body kind and content, cache
 * flags, cookie use, and callbacks. toRequest converts it into an OkHttp Request with a Cookie
 * header and a random id tag. Each body setter switches the method to POST and selects its body
 * kind, so the last one called decides what is sent. HTTP and RequestController read its
 * package-private fields directly.
 */
package com.dalrirel.base.net;

import android.net.Uri;

import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.net.callback.RequestStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SimpleRequest {
	
	public static final String PARAM_SEPARATOR = "&";
	
	public static final String KEY_VALUE_SEPARATOR = "=";
	
    /**
     * File and byte bodies share the same octet-stream media type.
     */
    public static final transient MediaType POST_TYPE_FILE = MediaType.parse("application/octet-stream;charset=utf-8");
    
    public static final transient MediaType POST_TYPE_BYTES = POST_TYPE_FILE;
	   
    public static final transient MediaType POST_TYPE_STRING = MediaType.parse("text/plain;charset=utf-8");
	   
    public static final transient MediaType POST_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
	   
    public static final transient MediaType POST_TYPE_KEY_VALUE = null;
    
    /**
     * Generated once per object and used as the OkHttp tag, so a request re-sent after auto-login
     * keeps the same id.
     */
    String id = UUID.randomUUID().toString();
    
    String mUrl;
    String mMode = HTTP.GET;
    FormBody.Builder mFormBodyBuilder;
    /**
     * Defaults to key-value, so a POST with no body setter called sends an empty form body.
     */
    PostType mPostType = PostType.keyvalue;
    String mPostFile;
    byte[] mPostBytes;
    String mPostString;
    String mPostJson;
    
    /**
     * useCache controls both reading and writing; ifHasCacheNotLoad matters only when useCache is
     * set and the cache read succeeds.
     */
    boolean useCache = false;
    //如果已经存在缓存，是否在只加载缓存，不加载网络
    boolean ifHasCacheNotLoad = false;
    
    boolean isUserCookies = true;
    
    /**
     * Makes RequestController write the cache for Processable results even when useCache is false,
     * so a later useCache request can read them.
     */
    boolean savaNewModel;
    
    RequestCallback mCallback;
    List<RequestCallback> mCallbacks;
    RequestStatusListener mStatusListener;
    
    public SimpleRequest(){
    	
    }

	/**
	 * Modes other than GET and POST set nothing, leaving the URL null and the default GET mode; a
	 * null map throws in the GET branch.
	 */
	public SimpleRequest(String url, String mode, Map<String, String> parmas){
		if(HTTP.POST.equals(mode)){
			setUrl(url);
			setRequestMode(mode);
			mapToPostFormEncodingBuilder(parmas, getFormBodyBuilder());
			setPostBodyType(PostType.keyvalue);
		}else if(HTTP.GET.equals(mode)){
			if(!parmas.isEmpty()){
				url = url +"?"+ mapToGetParmas(parmas);
			}
			setUrl(url);
			setRequestMode(mode);
		}
	}
	
	public SimpleRequest(String url) {
		setUrl(url);
		setRequestMode(HTTP.GET);
	}
	
	public SimpleRequest(String url, RequestCallback callback) {
		setUrl(url);
		setRequestMode(HTTP.GET);
		setRequestCallback(callback);
	}
	
	public SimpleRequest(String url, RequestCallback callback,boolean useCache) {
		setUrl(url);
		setRequestMode(HTTP.GET);
		setRequestCallback(callback);
		setUseCache(useCache);
	}
	
	public SimpleRequest(String url, RequestCallback callback,boolean useCache,boolean saveNewModel) {
		setUrl(url);
		setRequestMode(HTTP.GET);
		setRequestCallback(callback);
		setUseCache(useCache);
		this.savaNewModel = saveNewModel;
	}

	public SimpleRequest(String url, String mode) {
		setUrl(url);
		setRequestMode(mode);
	}
	
	/**
	 * postDate is sent as a JSON body, because setPostJson also sets the method to POST.
	 */
	public SimpleRequest(String url,String postDate,RequestCallback callback,RequestStatusListener listener) {
		setUrl(url);
		setRequestMode(HTTP.POST);
		setPostJson(postDate);
		setRequestCallback(callback);
		setRequestStatusListener(listener);
	}

	/**
	 * Created lazily and then reused, so form fields added across several calls accumulate into
	 * one body.
	 */
	private FormBody.Builder getFormBodyBuilder(){
		if(mFormBodyBuilder==null)
			mFormBodyBuilder = new FormBody.Builder();
		return mFormBodyBuilder;
	}
	
	public Request toRequest(){
		Request.Builder builder = new Request.Builder();
		// Only POST gets a body from makeRequestBody, which matters because OkHttp rejects a GET
		// request that carries one.
		builder.url(mUrl)
			   .method(mMode, makeRequestBody())
			   .tag(id);
		if(isUserCookies){
			String cookies = CookiesManager.getInstance().get();
			// Reads the stored cookie while the Request is built; a null value adds no header.
			if(cookies!=null){
				builder.addHeader("Cookie", cookies);
			}
		}
		Request request = builder.build();
		return request;
	}
	
	public void setUserCookies(boolean use){
		isUserCookies = use;
	}
	
	private RequestBody makeRequestBody() {
		RequestBody body = null;
		if(HTTP.POST.equals(mMode)){
			switch (mPostType) {
			case keyvalue:
				body = getFormBodyBuilder().build();
				break;
			case file:
				// The file is opened when the body is written during the call, not here, so the
				// path must still exist at send time.
				body = RequestBody.create(POST_TYPE_FILE, new File(mPostFile));
				break;
			case bytes:
				body = RequestBody.create(POST_TYPE_BYTES, mPostBytes);
				break;
			case string:
				body = RequestBody.create(POST_TYPE_STRING, mPostString);
				break;
			case json:
				body = RequestBody.create(POST_TYPE_JSON, mPostJson);
				break;
			default:
				break;
			}
		}
		return body;
	}
	
	public SimpleRequest setIfHasCacheNotLoad(boolean useCache){
		this.ifHasCacheNotLoad = useCache;
		return this;
	}
	
	public SimpleRequest setUseCache(boolean useCache){
		this.useCache = useCache;
		return this;
	}

	public SimpleRequest setRequestCallback(RequestCallback callback){
		mCallback = callback;
		return this;
	}
	
	/**
	 * Appends without checking for duplicates, so a callback added twice is invoked twice.
	 */
	public SimpleRequest addRequestCallback(RequestCallback callback){
		if(mCallbacks==null){
			mCallbacks = new ArrayList<RequestCallback>();
		}
		mCallbacks.add(callback);
		return this;
	}
	
	public SimpleRequest setRequestStatusListener(RequestStatusListener l){
		mStatusListener = l;
		return this;
	}

	public SimpleRequest setUrl(String url){
		mUrl = url;
		return this;
	}
	public SimpleRequest setRequestMode(String mode){
		mMode = mode;
		return this;
	}

	/**
	 * Changes only the body kind, not the method; the JSON overload in HTTP relies on setPostJson
	 * to set POST.
	 */
	public SimpleRequest setPostBodyType(PostType type){
		mPostType = type;
		return this;
	}
	/**
	 * Like the other body setters, this switches to POST and to its own body kind; earlier content
	 * stays stored but is ignored, so setPostJson followed by this call sends a form body.
	 */
	public SimpleRequest addPostKeyValue(String key,String value){
		mPostType = PostType.keyvalue;
		getFormBodyBuilder().add(key, value);
		mMode = HTTP.POST;
		return this;
	}
	public SimpleRequest setPostFile(String filePath){
		mPostType = PostType.file;
		mPostFile = filePath;
		mMode = HTTP.POST;
		return this;
	}

	public SimpleRequest setPostString(String txt){
		mPostType = PostType.string;
		mPostString = txt;
		mMode = HTTP.POST;
		return this;
	}
	public SimpleRequest setPostBytes(byte[] bytes){
		mPostType = PostType.bytes;
		mPostBytes = bytes;
		mMode = HTTP.POST;
		return this;
	}
	
	public SimpleRequest setPostJson(String json){
		mPostType = PostType.json;
		mPostJson = json;
		mMode=HTTP.POST;
		return this;
	}
	
	public static void mapToPostFormEncodingBuilder(Map<String,String> map,FormBody.Builder builder){
		// Fields are added in the map's iteration order.
		for (String key : map.keySet()) {
			builder.add(key, map.get(key));
		}
	}
	
	/**
	 * Only values are encoded with Uri.encode, and keys are used as is; the trailing separator is
	 * removed, so {a: "1", b: "x y"} gives "a=1&b=x%20y" in map order.
	 */
	public static String mapToGetParmas(Map<String,String> map){
		StringBuilder sb = new StringBuilder();
		for (String key : map.keySet()) {
			sb.append(key).append("=").append(Uri.encode(map.get(key))).append("&");
		}
		if(sb.length()>0)
			sb.setLength(sb.length()-1);
		return sb.toString();
	}
	
	/**
	 * Selects the branch taken in makeRequestBody.
	 */
	public static enum PostType
	{
		file, 
		bytes, 
		string, 
		json, 
		keyvalue;
	
		private PostType()
		{
		}
	}

}
