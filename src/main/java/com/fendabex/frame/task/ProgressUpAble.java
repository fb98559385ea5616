package com.fendabex.frame.task;

/** 耗时操作通过它发布进度 */
public interface ProgressUpAble<T> {
	/** 取一个进度对象（isNew 为 true 时新建） */
	T getDataInstance(boolean isNew);

	void progressUpdate(T data);
}
