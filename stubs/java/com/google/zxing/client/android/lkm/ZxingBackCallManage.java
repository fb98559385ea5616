// Stand-in for the scanner app's callback registry (com.google.zxing.client.android.lkm.ZxingBackCallManage).
package com.google.zxing.client.android.lkm;

public class ZxingBackCallManage {
	private static Class<? extends ZxingBackCall> backCall;

	public static void setZxingBackCall(Class<? extends ZxingBackCall> c) {
		backCall = c;
	}

	/** a new instance of the registered class, for each decode */
	public static ZxingBackCall newZxingBackCall() {
		try {
			return backCall.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
