/*
 * Row contract used by BaseHoldAdapter; isonPause is true while the host is paused.
 */
package com.fendabex.comlib.ui;

/** 列表行视图：绑定一条数据 */
public interface IHoldView<T> {
	Object binData(T data, int position, boolean isonPause);
}
