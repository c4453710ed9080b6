package com.calbetra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.calbetra.pptmaker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUtil {

	public static void makeToast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dialog builder with the title and the message, each where it is not null.
	 */
	public static AlertDialog.Builder getDialogBuilder(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (msg != null) {
			builder.setMessage(msg);
		}
		return builder;
	}

	public static void showSDCardCannotAccessDilog(Context context, DialogInterface.OnClickListener listener) {
		getDialogBuilder(context, context.getString(R.string.title_canotAccessSd),
				context.getString(R.string.body_canontAccessSD)).setCancelable(false)
				.setPositiveButton(R.string.sure, listener).show();
	}

	public static boolean getBooleanFromDufaultpref(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void storeBooleanToDefaultPreferences(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getValueFromDufaultpref(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void storeToDefaultPreferences(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * A missing value reads as false.
	 */
	public static boolean getBooleanFromSharedPreferences(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void storeBooleanToSharedPreferences(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/**
	 * The name of today's project folder, such as "20140521".
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Digits only, since it is appended to a package name.
	 */
	public static String getCurrentTimeString() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	public static String getFileModifiedTime(File file) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
	}

	/**
	 * Copies the asset folder's files and folders into sdDir, which ends with "/". A name may
	 * hold a path (Robolectric lists all files below the folder), so each file makes its folder.
	 */
	public static void CopyAssetsFileToSd(Context context, String assetDir, String sdDir) {
		try {
			for (String name : context.getAssets().list(assetDir)) {
				String path = assetDir + "/" + name;
				if (context.getAssets().list(path).length > 0) {
					CopyAssetsFileToSd(context, path, sdDir + name + "/");
				} else {
					File out = new File(sdDir + name);
					out.getParentFile().mkdirs();
					copyStream(context.getAssets().open(path), new FileOutputStream(out));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is copied onto the file itself, as when a project is saved over itself.
	 */
	public static void copyFileInSd(Context context, String srcPath, String outPath) {
		if (new File(srcPath).equals(new File(outPath))) {
			return;
		}
		try {
			copyStream(new FileInputStream(srcPath), new FileOutputStream(outPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream to its end, then closes both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.close();
		in.close();
	}

	/**
	 * Replaces every occurrence of oldStr in the UTF-8 text file.
	 */
	public static void repalceStrInFile(String path, String oldStr, String newStr) {
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			copyStream(new FileInputStream(path), text);
			OutputStream out = new FileOutputStream(path);
			out.write(text.toString("UTF-8").replace(oldStr, newStr).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void shareToWeiXin(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}

	/**
	 * Offers the file to the apps that take a shared file.
	 */
	public static void startShareFileChooser(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/vnd.android.package-archive");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}
}
