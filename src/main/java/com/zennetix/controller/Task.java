/*
 * Callbacks for an asynchronous operation; only success must be implemented, and the other
 * callbacks do nothing unless overridden.
 */
package com.zennetix.controller;

/**
 * 异步任务的回调，回调都在主线程中执行
 */
public abstract class Task<T> {

	public void onTaskStart() {
	}

	public abstract void onTaskSuccess(T result);

	public void onTaskFaild(int errorCode, String errorMsg) {
	}

	public void onTaskFinish() {
	}
}
