/*
 * Stand-in for the billing service's SDK (PayConnect). No payment can be made here: every pay
 * is answered unpaid, with a non-zero result code.
 */
package com.wanpu.pay;

import android.content.Context;

public class PayConnect {

	private static PayConnect instance;

	public static PayConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static PayConnect getInstance(Context context) {
		if (instance == null) {
			instance = new PayConnect();
		}
		return instance;
	}

	public String getDeviceId(Context context) {
		return "";
	}

	public void pay(Context context, String orderId, String userId, float price, String goodsName,
			String goodsDescription, String notifyUrl, PayResultListener listener) {
		listener.onPayFinish(context, orderId, -1, "未支付", 0, price, goodsName);
	}

	public void closePayView(Context context) {
	}

	public void confirm(String orderId, int payType) {
	}

	public void close() {
		instance = null;
	}
}
