package com.calbetra.pptmaker;

import android.content.Context;
import android.os.Environment;

import com.calbetra.build.BeanShellTask;
import com.calbetra.build.IDE;
import com.calbetra.util.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the screens, the saver and the build share: the SD card folders, the project being
 * edited and the running build.
 */
public class Refs {

	public static Context context;
	/** The app's folder on the SD card, ending with "/"; a folder per date below it holds the projects. */
	public static String SDCARD_Root_Dir;
	/** The android.jar that the gift build compiles against, copied out of R.raw.android on the first boot. */
	public static String JAR_PATH;
	/** What the folder of a saved project holds, in FileBrowser's order. */
	public static final String[] CHECK_FOLDERS_NAME = { "AndroidManifest.xml", "assets/", "bin/", "gen/", "res/", "src/" };
	public static String projectName;
	public static String projectRootDir;
	/** The gift's main source file, which the build compiles. */
	public static String Src_file_path;
	public static int iScriptResultCode;
	public static BeanShellTask bshTask;
	public static IDE ide;

	public static void onCreate() {
		SDCARD_Root_Dir = Environment.getExternalStorageDirectory().getPath() + "/pptmaker/";
		JAR_PATH = SDCARD_Root_Dir + "androidjar/android.jar";
		ide = new IDE();
	}

	/**
	 * First boot: the SD root with the build's android.jar, the app's backgrounds and icons to
	 * pick from (bg/), and the folder of recordings (audios/).
	 */
	public static void initia(Context context) {
		MyUtil.CopyAssetsFileToSd(context, "mybg", SDCARD_Root_Dir + "bg/");
		MyUtil.CopyAssetsFileToSd(context, "icons", SDCARD_Root_Dir + "bg/icons/");
		new File(SDCARD_Root_Dir + "audios").mkdirs();
		new File(JAR_PATH).getParentFile().mkdirs();
		try {
			MyUtil.copyStream(context.getResources().openRawResource(R.raw.android), new FileOutputStream(JAR_PATH));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
