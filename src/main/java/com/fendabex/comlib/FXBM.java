/*
 * Holds two static methods whose bodies are empty, so a call to either returns at once and changes
 * nothing.
 */
package com.fendabex.comlib;

/** 标记调用，无作用 */
public class FXBM {
	public static void D() {
	}

	public static void WWC() {
	}
}
