/*
 * Immutable pair of a numeric push type and the PushHandle class that PushManage instantiates for
 * messages of that type.
 */
package com.mj.hx.yl.push;

/** 推送类型与其处理类 */
public class PushType {
	private final int type;
	private final Class<? extends PushHandle> handleClass;

	public PushType(int type, Class<? extends PushHandle> handleClass) {
		this.type = type;
		this.handleClass = handleClass;
	}

	public int getType() {
		return type;
	}

	public Class<? extends PushHandle> getHandleClass() {
		return handleClass;
	}
}
