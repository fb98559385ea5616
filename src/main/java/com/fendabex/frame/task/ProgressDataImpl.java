/*
 * A ProgressData that keeps its value in one field; Task.getDataInstance returns a new one per
 * call.
 */
package com.fendabex.frame.task;

public class ProgressDataImpl<T> implements ProgressData<T> {
	private T data;

	@Override
	public T getData() {
		return data;
	}

	@Override
	public void setData(T data) {
		this.data = data;
	}
}
