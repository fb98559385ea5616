/*
 * One mutable progress value of type T that a task hands to its progress callback.
 */
package com.fendabex.frame.task;

/** 任务进度数据 */
public interface ProgressData<T> {
	T getData();

	void setData(T data);
}
