/*
 * Wraps the AppConnect ad-offer SDK and the PayConnect payment SDK with static setup and teardown,
 * an offer wall and a payment screen. It also provides point retrieval for activities that
 * subclass it. getPointsFromSeaver asks AppConnect for points, and the SDK answers through
 * getUpdatePoints or getUpdatePointsFailed on this object. A positive balance is spent back on the
 * server and posted to mHandler, which passes it to the subclass's onGetPointsFromWapsServer.
 * loadWapsAds must run before the other calls, since they fetch the SDK instances it creates.
 */
package com.calbetra.util;

import android.app.Activity;
import android.content.Context;
import android.openapi.v2.AppConnect;
import android.openapi.v2.UpdatePointsNotifier;
import android.os.Handler;
import android.os.Message;

import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;
import com.calbetra.pptmaker.R;

public abstract class WapsAdUtilites extends Activity implements
		UpdatePointsNotifier {

	public Context context;
	private int points;
	private static final String tag = "wapAdUtilis";
	/**
	 * Read by showAppOffer; only the delayed thread in loadWapsAds sets it, and only ever to true.
	 */
	private static boolean isWhiteUser = false;
	private static long lastGetTime;

	/**
	 * 初始化万普广告和支付
	 * @param c 上下文
	 */
	public static void loadWapsAds(final Context c) {
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "360", c);
		AppConnect.getInstance(c).setCrashReport(false);
		Loger.i("初始化万普广告");
		PayConnect.getInstance("YOUR_WAPS_APP_ID", "360", c);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The config is read after a 10-second wait; until then the flag stays false,
					// so the offer wall can still show.
					Thread.sleep(10000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String isWhiteUser = AppConnect.getInstance(c).getConfig(
						"IS_WHITE_USER");
				Loger.i("isWhileUser = " + isWhiteUser);
				if (isWhiteUser != null && isWhiteUser.equals("true"))
					WapsAdUtilites.isWhiteUser = true;
			}
		}).start();

	}

	public WapsAdUtilites(Context c) {
		this.context = c;
	}

	/**
	 * 清除资源
	 */
	public static void releaseAdResource(Context c) {
		AppConnect.getInstance(c).close();
		PayConnect.getInstance(c).close();
	}
	/**
	 * Delivers SDK callbacks on the looper of the thread that constructed the object. what 0
	 * carries points in arg1, and what 1 carries the error text, which is only logged.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Loger.i("get points " + msg.arg1);
				onGetPointsFromWapsServer(msg.arg1);
			} else if (msg.what == 1) {
				Loger.i("getupdataFailed");
			}
		}
	};
	@Override
	public void getUpdatePoints(String currencyName, int points) {
		Loger.i("wap get poins suuceded " + points);
		if(points>0){
			Message m = new Message();
			m.what = 0;
			m.arg1 = points;
			// The whole balance is spent at once, so each batch of points is reported to the
			// subclass once.
			AppConnect.getInstance(context).spendPoints(points, this);
			mHandler.sendMessage(m);
		}
	}

	/**
	 *  从万普服务器获取到积分后，在 mHandler 中回调此方法
	 * @param points
	 */
	public abstract void onGetPointsFromWapsServer(int points);

	@Override
	public void getUpdatePointsFailed(String error) {
		Loger.i("wap get poins failed " + error);
		Message m = mHandler.obtainMessage(1, error);
		mHandler.sendMessage(m);
	}

	/**
	 * 从万普获取积分
	 */
	public void getPointsFromSeaver() {
		AppConnect.getInstance(context).getPoints(this);
	}

	public static void showAppOffer(Context c) {

		Loger.i("显示积分墙 " + isWhiteUser);
		// Users the server config flags as white users never see the offer wall.
		if (!isWhiteUser) {
			AppConnect.getInstance(c).showOffers(c);
		}
		return;
	}

	/************** 万普支付相关 ************************/
	
	/**
	 * 显示万普支付界面
	 * @param context 上下文
	 * @param listener 支付结果的回调
	 */
	public static void showPayInterface(Context context ,
			final MyPayResultListener listener) {

		try {
			// The current time in milliseconds serves as the order id, and the price is fixed at
			// 1.0.
			String orderId = String.valueOf(System.currentTimeMillis()); //订单id
			String userId = PayConnect.getInstance(context).getDeviceId(
					context); //设备id
			float price = 1.0f; //充值价格
			PayConnect.getInstance(context).pay(
					context, 
					orderId,
					userId, 
					price,
					context.getString(R.string.deleteAd),
					context.getString(R.string.deleteAd), 
					null,
					listener);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The default listener ignores the result; callers override onPayFinish to act on payment
	 * outcomes.
	 */
	public static class MyPayResultListener implements PayResultListener {

		@Override
		public void onPayFinish(Context payViewContext,
				String orderId, int resultCode, String resultString,
				int payType, float amount, String goodsName) {
		}
	}


}
