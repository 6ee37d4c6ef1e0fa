package com.zendabex.student.network;

public interface OnRequestListener<T> {
	/**
	 * 请求成功
	 * @param result
	 */
	void onSuccess(T result);
	/**
	 * 请求失败
	 */
	void onFail(ErrorResult errorResult);
}
