/*
 * Defines the string keys naming two UI state flags used by the app.
 */
package com.yd.kj.ebuy_u;

public class ObjTag {

	/**
	 * boolean是否正在登录界面中
	 */
	public final static String IsAtLoginPage = "ui.state.IsAtLoginPage";
	/**
	 * boolean 是否已经跳转到主界面 ，或者正在跳转中
	 */
	public final static String UILaunching = "ui.state.Launching";
}
