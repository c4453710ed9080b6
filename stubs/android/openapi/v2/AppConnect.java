/*
 * Stand-in for the ad service's SDK (AppConnect). There is no ad server here: it reports no
 * earned points, holds no config and shows no offers.
 */
package android.openapi.v2;

import android.content.Context;

public class AppConnect {

	private static AppConnect instance;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setCrashReport(boolean report) {
	}

	public String getConfig(String key) {
		return null;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("points", 0);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("points", 0);
	}

	public void showOffers(Context context) {
	}

	public void close() {
		instance = null;
	}
}
