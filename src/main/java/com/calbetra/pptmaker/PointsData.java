/*
 * Keeps a points total as an int under "points" in the default preferences, read as 0 when never
 * stored. addPoints and subPoints read the value, change it and write it back. subPoints sets no
 * lower bound, so the total can go below zero.
 */
package com.calbetra.pptmaker;

import android.content.Context;

import com.calbetra.util.MyUtil;

public class PointsData {

	private static final String KEY = "points";

	public static void storePoints(Context context, int points) {
		MyUtil.storeToDefaultPreferences(context, KEY, points);
	}
	
	public static void addPoints(Context context, int points) {
		int oldPoints = MyUtil.getValueFromDufaultpref(context, KEY, 0);
		oldPoints += points;
		MyUtil.storeToDefaultPreferences(context, KEY, oldPoints);
	}
	
	public static int getPoints( Context context) {
		return MyUtil.getValueFromDufaultpref(context, KEY, 0);
	}
	
	public static void subPoints(Context context, int points){
		int oldPoints = MyUtil.getValueFromDufaultpref(context, KEY, 0);
		oldPoints -= points;
		MyUtil.storeToDefaultPreferences(context, KEY, oldPoints);
	}

}
