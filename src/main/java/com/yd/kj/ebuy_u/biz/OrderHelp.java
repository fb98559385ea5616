/*
 * Maps numeric order status codes to display text, icons and checks on what a user may do next;
 * codes 0 to 7 index the two arrays directly, and 701 is matched separately.
 */
package com.yd.kj.ebuy_u.biz;

import com.yd.kj.ebuy_u.R;

/** @Description 订单帮助类 */
public class OrderHelp {
	public static final String[] statusStr = new String[] { "交易已取消", "等待药店接单", "等待付款", "等待药店发货", "卖家已发货", "交易成功", "",
			"等待用户到店取货" };
	/** 0: 交易已取消； 1: 等待药店接单 2: 等待付款 3: 等待药店发货 4: 卖家已发货 5: 交易成功 7: 等待用户到店取货 */
	private static final int[] statusIcon = new int[] { R.drawable.ic_order_state_cancel,
			R.drawable.ic_order_state_watipost, R.drawable.ic_order_state_watipay, R.drawable.ic_order_state_watipost,
			R.drawable.ic_order_state_posting, R.drawable.ic_order_state_success, R.drawable.ic_order_state_watipost,
			R.drawable.ic_order_state_watipost, };

	public static int getNotStatus() {
		return 1;
	}

	public static String getStatusStr(int status) {
		String s = "";
		// Codes inside the array index it directly; among out-of-range codes only 701 gets text,
		// and any other code yields an empty string.
		if (status >= 0 && status < statusStr.length)
			s = statusStr[status];
		else
			switch (status) {
			case 701:
				s = "用户确认收货";
				break;
			}

		return s;
	}

	/**
	 * Indexes the icon array directly, so the status must be 0 to 7.
	 */
	public static int getStatusIcon(int status) {
		return statusIcon[status];
	}

	/** 0: 交易已取消 ; */
	public static boolean isCancel(int status) {
		return status == 0;
	}

	/**等待商家接单; */
	public  static boolean isWaitStoreAccept(int status) {
		return status == 1;
	}
	/** 4: 卖家已发货; */
	public  static boolean isPost(int status) {
		return status == 4;
	}

	/** 确认用户收货 */
	public static boolean userCanConfirm(int status) {
		return isPost(status) || status == 7;
	}

	/** 用户可以取消 */
	public static boolean userCanCancel(int status) {
		// Cancelling is allowed while waiting for the store to accept (1) or while waiting for
		// in-store pickup (7).
		return isWaitStoreAccept(status) || status == 7;
	}

	/**是否为到店取货状态*/
	public static boolean isPickupInStore(int status) {
		// Checks the decimal text, so both 7 and 701 count as in-store pickup.
		return String.valueOf(status).startsWith("7");
	}
	
	/**等待到店取货*/
	public static boolean isWaitPickupInStore(int status) {
		return status == 7;
	}
	
	/** 5: 交易成功; */
	public  static boolean isCmplete(int status) {
		return status == 5;
	}

}
