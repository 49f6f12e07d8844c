package com.dalrirel.base.net;

import okhttp3.Headers;

public interface RequestCallback<T> {
	
	/**
	 * 请求成功，返回解析后的对象
	 * @param result 
	 * 解析后的数据，如果使用的是{@link Processable}接口，返回的数据是定义好的对象
	 * 如果使用的是{@link RequestCallback}接口，返回的数据是String类型
	 * 
	 * @param response 
	 * 服务器返回的原始响应{@link Headers}
	 * @param isCache
	 * 当前返回的是缓存的结果还是服务器最新返回的结果
	 */
	void onSuccess(Headers response,T result,boolean isCache,Object... extra);
	
	/**
	 * 请求出错，返回异常
	 * @param e
	 */
	void onFailure(Exception e);
}
