/*
 * Stand-in for the billing service's SDK: the callback that PayConnect.pay answers through.
 * A resultCode of 0 is a payment made.
 */
package com.wanpu.pay;

import android.content.Context;

public interface PayResultListener {

	void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString,
			int payType, float amount, String goodsName);
}
