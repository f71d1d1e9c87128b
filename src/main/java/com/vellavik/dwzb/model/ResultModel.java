/*
 * Adds a typed result payload to RespModel's fields; result is package-visible.
 */
package com.vellavik.dwzb.model;

/**
 * 返回结果的封装类
 */
public class ResultModel<T> extends RespModel {
	T result;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

}
