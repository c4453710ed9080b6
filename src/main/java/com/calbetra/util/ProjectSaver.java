/*
 * Saves the editor's page data into an Android project directory on external storage, rewriting
 * that data to point at the files it writes. The data is a map with one entry per page number,
 * plus key -1 for project-wide entries such as "iconpath", "globalBG" and "globalMusic".
 * saveProject runs doSaveProject on a background thread while a progress dialog shows. It then
 * cancels the dialog, shows a toast and sends MSG_SAVE_COMPLATED to the handler on the UI thread.
 * doSaveProject builds or refreshes the project tree, copies the icon, pictures and sounds under
 * numbered names, writes the map as JSON into assets, and then renames the package directory. The
 * static helpers choose the project name and the shared projectPath, and rename saved projects.
 */
package com.calbetra.util;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.gson.stream.JsonWriter;
import com.calbetra.pptmaker.PPTEditActivity;
import com.calbetra.pptmaker.ProjectNavigateActivity;
import com.calbetra.pptmaker.R;
import com.calbetra.pptmaker.Refs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class ProjectSaver {

	/**
	 * Shared by every instance and ends with "/", because child names are appended to it directly;
	 * onPrjNameChanged sets it for a new project, and doSaveProject sets it from projectProperty
	 * when overriding.
	 */
	private static String projectPath;
	private String assets;
	private PPTEditActivity activity;
	private String imageDir;
	/**
	 * The same map object as PPTEditActivity.dataMap, so the save rewrites the editor's path
	 * values in place.
	 */
	private HashMap<Integer, Map<String, String>> dataMap;
	/**
	 * Index the next getImageName call uses; it is reset to 0 at the start of each image pass.
	 */
	private int nameCount;
	private Handler handler;
	/**
	 * Source of the most recently written picture, so an immediately repeated source reuses that
	 * picture's name instead of writing it again.
	 */
	private String lastImagePath;
	private static final String tag = "projectSave";

	public ProjectSaver(final PPTEditActivity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;
		dataMap = PPTEditActivity.dataMap;
	}

	/**
	 * 开启一个对话框
	 */
	public void saveProject() {
		final ProgressDialog dialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.savingProject));
		// File work runs off the UI thread, so the dialog, the toast and the handler message are
		// sent back through runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				doSaveProject();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialog.cancel();
						MyUtil.makeToast(activity, activity.getString(R.string.saveSucceeded),true);
						handler.sendEmptyMessage(PPTEditActivity.MSG_SAVE_COMPLATED);
					}
				});
			}
		}).start();

	}

	/**
	 * 保存数据到源数据中，从现有项目中复制模板项目
	 * 
	 */
	private void doSaveProject() {
		// For a new project, mkdir needs the date directory to exist already; genoratePrjName
		// creates it.
		if (!activity.isOverride) {
			File project = new File(projectPath);
			project.mkdir();
			createEmptyDirInProject();
			saveFilesInDirectory();
		} else {
			// projectProperty must end with "/" because "assets", "gen" and "bin" are appended
			// directly; assets is set here because createEmptyDirInProject does not run on this
			// path.
			projectPath = PPTEditActivity.projectProperty;
			Refs.projectRootDir = projectPath;
			assets = projectPath + "assets";
			clearGenDir();
			clearBinDir();
			// bin is emptied first so it holds only the moved files, and it is emptied again after
			// the pictures and sounds have been copied out of it.
			moveSavedMediaAside();
		}

		// Must run before saveIcon and the picture pass, since both write into imageDir.
		resetProjectChildDirPath();
		saveIcon();
		// Both passes replace map paths with bare file names before saveDataInAssetDir writes the
		// map, so the JSON records the new names.
		saveImageFileInDrawableDir();
		saveAudioFileInRawDir();
		clearBinDir();
		saveDataInAssetDir();

		
		
		changeProjectPakageName();

	}

	/**
	 * The pictures and sounds that an earlier save wrote into this project are moved into bin and
	 * read from there, since this save may write another one under the same name before it is read.
	 */
	private void moveSavedMediaAside() {
		for (Map<String, String> map : dataMap.values()) {
			for (String key : new String[] { "image", "background", "globalBG", "audio", "globalMusic" }) {
				String path = map.get(key);
				// Only absolute paths inside this project match; bare names don't start with
				// projectPath and are resolved later against projectProperty.
				if (path != null && path.startsWith(projectPath)) {
					// For example, projectPath + "res/drawable-hdpi/image_0.jpg" becomes
					// projectPath + "bin/image_0.jpg".
					String aside = projectPath + "bin/" + new File(path).getName();
					new File(path).renameTo(new File(aside));
					map.put(key, aside);
				}
			}
		}
	}

	/**
	 * Empties the project's bin directory through FileUtil.delAllFile.
	 */
	private void clearBinDir() {
		Loger.i("clearBinDir called");
		String gen = projectPath + "bin";
		FileUtil.delAllFile(gen);
	}
	/**
	 * Empties the project's gen directory through FileUtil.delAllFile.
	 */
	private void clearGenDir() {
		Loger.i("clearGenDir called");
		String gen = projectPath + "gen";
		FileUtil.delAllFile(gen);
	}

	/**
	 * 改变项目包名字（在包名后追加当前时间）
	 */
	private void changeProjectPakageName() {
		String time = MyUtil.getCurrentTimeString();
		// Expects exactly one package directory under src/com/calbetra/. With time string T,
		// directory "abc" becomes "abcT", and "abc" becomes "abcT" in both Java files and the
		// manifest.
		String lastDirName = new File(projectPath + "src/com/calbetra/").list()[0];
		// 重命名包名
		String dir = projectPath + "src/com/calbetra/" + lastDirName;
		new File(dir).renameTo(new File(dir + time));

		// These paths use the new directory name, so the rename above must come first.
		String javaSrcFile = dir + time + "/FragmentPagerSupport.java";
		String javaSrcFile1 = dir + time + "/MediaHelper.java";
		
		// Records where the renamed FragmentPagerSupport.java now lives.
		Refs.Src_file_path = javaSrcFile;

		String ManifestFile = projectPath + "AndroidManifest.xml";

		MyUtil.repalceStrInFile(javaSrcFile, lastDirName, lastDirName + time);
		MyUtil.repalceStrInFile(javaSrcFile1, lastDirName, lastDirName + time);
		MyUtil.repalceStrInFile(ManifestFile, lastDirName, lastDirName + time);
	}

	/**
	 * 保存图标到项目中
	 */
	private void saveIcon() {
		// The map must hold entry -1; without it, get(-1) returns null and the chained get fails.
		String iconPath = PPTEditActivity.getDataMap().get(-1).get("iconpath");
		if (iconPath != null) {
			// The icon is copied unchanged over the template's ic_launcher.png.
			String out = imageDir + "ic_launcher.png";
			Loger.i("save Icon called from " + iconPath + " ,to  " + out);
			MyUtil.copyFileInSd(activity, iconPath, out);
		}

	}

	

	private void resetProjectChildDirPath() {
		imageDir = projectPath + "res/drawable-hdpi/";
	}

	/**
	 * 保存音频文件到项目中 -1 代表全局背景和全局音乐 重命名文件
	 */
	private void saveAudioFileInRawDir() {

		String rawDir = projectPath + "res/raw/";

		// A single counter covers both page audio and global music, so numbers follow the
		// HashMap's key order. For example, two pages with audio plus global music give audio_1,
		// audio_2 and audio_3 in that order.
		int count = 1;
		for (Integer num : dataMap.keySet()) {
			if (num != -1) {
				String audioPath = dataMap.get(num).get("audio");
				if (audioPath != null) {
					// A name without "/" was written by an earlier save, into the project's res/raw.
					if (!audioPath.contains("/")) {
						audioPath = PPTEditActivity.projectProperty + "res/raw/" + audioPath;
					}

					// The extension is taken from the last "." and lowercased, so "/x/Song.MP3"
					// becomes "audio_1.mp3"; a path with no "." makes substring(-1) throw.
					String audioName = ("audio_" + count)
							+ audioPath.substring(audioPath.lastIndexOf("."))
									.toLowerCase();
					String outPath = rawDir + audioName;
					MyUtil.copyFileInSd(activity, audioPath, outPath);
					Loger.i("page voice path " + audioPath + " save to "
							+ outPath);
					// The bare name stored here is what the "/" check above resolves on the next
					// save.
					dataMap.get(num).put("audio", audioName);
					count++;
				}
			} else {
				// Global music lives only under key -1 and is numbered from the same counter as
				// page audio.
				String glmscPah = dataMap.get(-1).get("globalMusic");
				if (glmscPah != null) {
					if (!glmscPah.contains("/")) {
						glmscPah = PPTEditActivity.projectProperty + "res/raw/" + glmscPah;
					}

					String audioName = ("audio_" + count)
							+ glmscPah.substring(glmscPah.lastIndexOf("."))
									.toLowerCase();
					String outPath = rawDir + audioName;
					MyUtil.copyFileInSd(activity, glmscPah, outPath);
					Loger.i("global music path " + glmscPah + " save to "
							+ outPath);
					dataMap.get(-1).put("globalMusic", audioName);
					count++;
				}
			}
		}
	}

	/**
	 * 保存图片到项目中
	 */
	private void saveImageFileInDrawableDir() {
		Loger.i("saveImage called dir = " + imageDir);
		nameCount = 0;
		Map<Integer, Map<String, String>> map = PPTEditActivity.dataMap;
		// Page pictures are numbered before any background, so they take the low indexes.
		for (Integer num : map.keySet()) {
			if (num != -1) {
				Map<String, String> singlePageMap = map.get(num);
				String imageName = doSavaeImageByPath(singlePageMap.get("image"));
				if (imageName != null) {
					singlePageMap.put("image", imageName);
				} else {
					// Removes the entry when it was absent or could not be saved; removing an
					// absent key does nothing.
					singlePageMap.remove("image");
				}
			}

		}

		for (Integer num : map.keySet()) {
			Map<String, String> singleMap = map.get(num);
			String path;
			if (num == -1) {
				path = singleMap.get("globalBG");
			} else {
				path = singleMap.get("background");
			}
			if (path != null) {
				String imageName = doSavaeImageByPath(path);
				// A picture that could not be saved leaves no entry.
				if (imageName == null) {
					singleMap.remove(num == -1 ? "globalBG" : "background");
				} else if (num == -1) {
					singleMap.put("globalBG", imageName);
				} else {
					singleMap.put("background", imageName);
				}
			}
		}
	}

	/**
	 * 解析路径并调用保存方法
	 * 
	 * @param path
	 */
	private String doSavaeImageByPath(String path) {
		// Returns the bare file name written into imageDir, or null when the path is null or the
		// picture could not be read or opened for writing.
		String imageName;
		if (path == null) {
			imageName = null;
		} else {
			String srcPath = path;
			// A bare name came from an earlier save and is resolved against the project's
			// drawable-hdpi directory.
			if (!srcPath.contains("/")) {
				srcPath = PPTEditActivity.projectProperty
						+ "res/drawable-hdpi/" + srcPath;
			}
			Loger.i("srcPath = " + srcPath);
			// Every picture is re-encoded as JPEG at quality 100, whatever its source format.
			String suffixName = ".jpg";
			// Only a repeat of the previous call is detected. After image_0, nameCount is 1; the
			// same path drops it to 0, yields image_0 and restores it to 1. A sequence A, B, A
			// writes A twice, as image_0 and image_2.
			if (srcPath.equals(lastImagePath)) {
				nameCount--;
				imageName = getImageName(suffixName);
				nameCount++;
			} else {
				lastImagePath = srcPath;
				imageName = getImageName(suffixName);
				nameCount++;
				Loger.i("imageName = " + imageName);
				String outPath = imageDir + imageName;


				Bitmap bitmap = MediaUtil.getBitmap(srcPath);

				try {
					// A picture that can't be read, like one that can't be written, gets no name.
					if (bitmap == null) {
						throw new FileNotFoundException(srcPath);
					}
					FileOutputStream out = new FileOutputStream(
							new File(outPath));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					// Frees the bitmap's pixel memory before the next picture is decoded.
					bitmap.recycle();
					System.gc();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Clearing lastImagePath makes a retry of the same path try again rather than
					// reuse a name that was never written; the incremented index stays skipped.
					lastImagePath = null;
					imageName = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imageName;
	}

	/**
	 * 返回递增的名字
	 * 
	 * @param suffixName
	 */
	private String getImageName(String suffixName) {
		// For example, nameCount 3 with ".jpg" gives "image_3.jpg".
		return ("image_" + nameCount) + suffixName;
	}

	/**
	 * 保存json数据
	 */
	private void saveDataInAssetDir() {
		// An empty or null map writes nothing, so any earlier data.txt is kept.
		if (PPTEditActivity.dataMap != null
				&& PPTEditActivity.dataMap.keySet().size() != 0) {

			try {
				// assets has no trailing slash, so the separator is added here; the file is
				// overwritten.
				File file = new File(assets + "/data.txt");
				FileOutputStream out = new FileOutputStream(file);
				writeJsonStream(out, PPTEditActivity.dataMap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Loger.i("data is saved in assets");
		} else {
			Loger.i("gift no content");
		}

	}

	/**
	 * 保存JSON文件
	 * 
	 * @param out
	 * @param messages
	 * @throws IOException
	 */
	public void writeJsonStream(OutputStream out,
			HashMap<Integer, Map<String, String>> messages) throws IOException {
		// The format is a flat array that alternates a page number with that page's object, for
		// example [0, {"image":"image_0.jpg"}, -1, {"globalMusic":"audio_1.mp3"}]; readers must
		// consume the items in pairs.
		JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
		writer.setIndent("  ");
		writer.beginArray();
		for (Integer num : messages.keySet()) {
			Loger.i("jason writer write new page  ------------------  " + num);
			writer.value(num);
			Map<String, String> singleMap = messages.get(num);
			writer.beginObject();
			Loger.i("bengin new Object");
			for (String key : singleMap.keySet()) {
				String value = singleMap.get(key);
				Loger.i("wirete key = " + key + ", value = " + value);
				// A null value is written as JSON null.
				writer.name(key).value(value);

			}
			writer.endObject();
			Loger.i("bengin new Object");
		}
		writer.endArray();

		// Closing the JsonWriter also closes the underlying stream passed in.
		writer.close();
	}

	/**
	 * 保存项目配置文件到项目中
	 */
	private void saveFilesInDirectory() {
		// Copies the template project bundled in the app's "projectfiles" assets into the new
		// project root.
		MyUtil.CopyAssetsFileToSd(activity, "projectfiles", projectPath);
		// Works because onPrjNameChanged set Refs.projectRootDir to the same path as projectPath.
		changePPTTitle(Refs.projectName);
	}

	/**
	 * 创建项目的基层目录
	 */
	private void createEmptyDirInProject() {
		// mkdirs also creates missing parents, such as res for res/raw, and leaves directories
		// that already exist unchanged.
		assets = projectPath + "assets";
		String bin = projectPath + "bin";
		String gen = projectPath + "gen";
		String raw = projectPath + "res/raw";
		String[] directorys = { assets, bin, gen, raw };
		for (int i = 0; i < directorys.length; i++) {
			File file = new File(directorys[i]);
			file.mkdirs();
		}
		Loger.i("emptydirs created");
	}

	private static void checkDateDirectoryExist() {
		File file = new File(Refs.SDCARD_Root_Dir + MyUtil.getCurrentDate());
		Loger.i("file.exists() = " + file.exists());
		if (!file.exists()) {
			file.mkdirs();
		}
		Loger.i("date directory created");
	}

	/**
	 * Names the project "ppt" plus one more than the number of entries in today's date directory.
	 * For example, two entries give "ppt3". Files are counted as well as directories.
	 */
	private static void createProjectName() throws NullPointerException {

		File file = new File(Refs.SDCARD_Root_Dir + MyUtil.getCurrentDate());
		String[] files = file.list();
		if (files != null) {
			Loger.i(files.length);
			String projectName = "ppt" + (files.length + 1);
			Refs.projectName = projectName;
			onPrjNameChanged(projectName);
		} else {
			// list returns null when the date directory is missing or unreadable, so
			// genoratePrjName ensures the directory exists first.
			throw new NullPointerException();
		}
	}

	public static void onPrjNameChanged(String projectName) {
		Refs.projectName = projectName;
		// For example, root R, date D and name "ppt3" give R + D + "/ppt3/".
		projectPath = Refs.SDCARD_Root_Dir + MyUtil.getCurrentDate() + "/"
				+ projectName + "/";
		Refs.projectRootDir = getProjectRootDir();
	}

	private static void changePPTTitle(String projectName) {
		String strsFilePath = Refs.projectRootDir + "res/values/strings.xml";
		// Replaces the template placeholder "XXX" in strings.xml with the project name.
		MyUtil.repalceStrInFile(strsFilePath, "XXX", Refs.projectName);

	}

	private static String getProjectRootDir() {
		String str = Refs.SDCARD_Root_Dir + MyUtil.getCurrentDate() + "/"
				+ Refs.projectName + "/";
		Loger.i("prjctRootDir = " + str);
		Refs.projectRootDir = str;
		return str;
	}

	public static void genoratePrjName() {
		checkDateDirectoryExist();
		createProjectName();
	}

	/**
	 * True if anything, file or directory, exists at that path.
	 */
	public static boolean IsNameExist(String prjName, String dateDir) {
		String path = Refs.SDCARD_Root_Dir + dateDir + "/" + prjName;
		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重命名项目文件名，重命名项目APK文件名字
	 * @param item
	 * @param newName
	 */
	public static void changePrjDirNameAPkFileName(
			ProjectNavigateActivity.ProjectItem item, String newName) {

		// 重命名APK文件名字
		File apkFile = new File(item.path);
		// item.path must be <project>/bin/<name>.apk. For /r/d/p/bin/p.apk with newName q, the APK
		// becomes /r/d/p/bin/q.apk.
		String newPath = apkFile.getParent() + "/" + newName + ".apk";
		apkFile.renameTo(new File(newPath));
		// 重命名项目名字,项目根目录为APK文件父级目录的父级目录
		File prjDir = new File(apkFile.getParentFile().getParentFile()
				.getParent() + "/" + newName);
		// The project directory, two levels above the APK, is renamed next, so /r/d/p becomes
		// /r/d/q. The path is rebuilt below because apkFile still names the old location.
		apkFile.getParentFile()
				.getParentFile()
				.renameTo(prjDir);
		item.path = prjDir + "/bin/" + newName + ".apk";// 更新项目条目信息
		item.name = newName;
	}

	public static String getNameByProjectRootDir(String projectProperty) {
		
		File file = new File(projectProperty);
		
		// java.io.File drops a trailing separator, so "/x/d/ppt1/" yields "ppt1".
		return file.getName();
	}


}
