package com.calbetra.build;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calbetra.pptmaker.R;
import com.calbetra.pptmaker.Refs;
import com.calbetra.util.AppUtil;
import com.calbetra.util.MyUtil;

/**
 * Runs Builder off the UI thread behind a progress dialog, then offers to install the gift APK,
 * or says that the build failed.
 */
public class BeanShellTask extends AsyncTask<String, String, Integer> {

	private Context context;
	private ProgressDialog dialog;
	private String apkPath;

	@Override
	protected void onPreExecute() {
		context = Refs.context;
		apkPath = Refs.projectRootDir + "bin/" + Refs.projectName + ".apk";
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(context.getString(R.string.msg_taskrunning));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		new Builder().build();
		return Refs.iScriptResultCode;
	}

	/**
	 * Builder's stages report their percentage here, from the build's thread.
	 */
	public void fnPublishProgress(String progress) {
		publishProgress(progress);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		dialog.setProgress(Integer.parseInt(values[0]));
	}

	/**
	 * A build passed all its stages only when the last result code is 0.
	 */
	@Override
	protected void onPostExecute(Integer resultCode) {
		dialog.dismiss();
		if (resultCode != 0) {
			MyUtil.makeToast(context, context.getString(R.string.pptBuildFailed), true);
			return;
		}
		MyUtil.getDialogBuilder(context, context.getString(R.string.hint), context.getString(R.string.installTip))
				.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AppUtil.installApp(context, apkPath);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
