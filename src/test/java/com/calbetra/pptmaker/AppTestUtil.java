package com.calbetra.pptmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.calbetra.util.MyUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as its user does: from the launcher, through its dialogs and screens. */
public class AppTestUtil {

	private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.put(controller.get(), controller);
		return controller.get();
	}

	/** The system ends a screen that finished. */
	public static void destroy(Activity activity) {
		assertTrue(activity.isFinishing());
		screens.remove(activity).pause().stop().destroy();
	}

	/** Ends the editors that a test left open, as leaving the app does, which resets their shared state. */
	public static void closeAll() {
		for (ActivityController<?> controller : screens.values()) {
			if (controller.get() instanceof PPTEditActivity && !controller.get().isFinishing()) {
				idle();
				controller.pause().stop().destroy();
			}
		}
		screens.clear();
	}

	public static MainActivity startMain() {
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Taps the main screen's button and starts the screen that it asked for. */
	public static <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
		from.findViewById(buttonId).performClick();
		return follow(from, screen);
	}

	/** Starts the screen that the activity started last, skipping the others. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(screen.getName()));
		return start(screen, intent);
	}

	public static void clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the work of another thread has shown its result. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static Activity asker;
	private static Intent asked;

	/** Takes the intent that the activity started for a result, which answer() answers. */
	public static Intent asked(Activity activity) {
		asker = activity;
		asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		return asked;
	}

	/** Starts the screen that the activity started for a result. */
	public static <T extends Activity> T picker(Activity activity, Class<T> screen) {
		assertEquals(screen.getName(), asked(activity).getComponent().getClassName());
		return start(screen, asked);
	}

	public static void answer(int resultCode, Intent data) {
		shadowOf(asker).receiveResult(asked, resultCode, data);
		idle();
	}

	/** Hands what the finished screen returns to the activity that asked for it. */
	public static void answer(Activity picker) {
		assertTrue(picker.isFinishing());
		answer(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A new project named ppt1, through the main screen and the name dialog. */
	public static PPTEditActivity newProject() {
		PPTEditActivity editor = open(startMain(), R.id.button1, PPTEditActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sureBtn).performClick();
		idle();
		return editor;
	}

	/** A text field of the editor's page. */
	public static EditText pageText(int page, int id) {
		return (EditText) PPTEditActivity.fragmentViews.get(page).findViewById(id);
	}

	public static void pick(Activity activity, int position) {
		PictureGridActivity grid = picker(activity, PictureGridActivity.class);
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, position, position);
		answer(grid);
	}

	/** The page's picture: a tap on it, then the phone's picture of that file. */
	public static void pagePicture(PPTEditActivity editor, int page, String file) {
		mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, new Object[] { 5 });
		PPTEditActivity.fragmentViews.get(page).findViewById(R.id.imageView).performClick();
		Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5");
		mediaStore(photo, new String[] { MediaStore.Images.Media.DATA }, new Object[] { file });
		pick(editor, 0);
	}

	/**
	 * A two-page slideshow with texts, a picture of the phone's, a background, music and an icon,
	 * saved through the menu. It waits for the saving thread.
	 */
	public static PPTEditActivity saveNewSlideshow() throws Exception {
		PPTEditActivity editor = newProject();
		String song = Refs.SDCARD_Root_Dir + "Song.MP3";
		pageText(0, R.id.topText).setText("Happy");
		pageText(0, R.id.bottomText).setText("birthday");
		pagePicture(editor, 0, Refs.SDCARD_Root_Dir + "bg/bg_green.png");

		shadowOf(editor).clickMenuItem(R.id.add_page);
		idle();
		pageText(1, R.id.topText).setText("from me");
		shadowOf(editor).clickMenuItem(R.id.changeBackGround);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		pick(editor, 0);

		Files.write(Paths.get(song), new byte[] { 1, 2, 3 });
		pickMusic(editor, song, AlertDialog.BUTTON_POSITIVE);

		shadowOf(editor).clickMenuItem(R.id.save_gift);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		pick(editor, 0);
		waitForSave(editor);
		return editor;
	}

	public static void waitForSave(Activity editor) throws InterruptedException {
		idleUntil(() -> editor.getString(R.string.saveSucceeded).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	/** Opens a saved project as its user does: folder by folder from the SD root, then OK. */
	public static PPTEditActivity reopen(String project) {
		MainActivity main = startMain();
		main.findViewById(R.id.button2).performClick();
		FileBrowserActivity browser = picker(main, FileBrowserActivity.class);
		for (String folder : new String[] { MyUtil.getCurrentDate() + "/", new File(project).getName() + "/" }) {
			browser.getListView().performItemClick(null, Arrays.asList(browserRows(browser)).indexOf(folder), 0);
		}
		browser.findViewById(R.id.filelist_btnOK).performClick();
		answer(browser);
		return follow(main, PPTEditActivity.class);
	}

	static String[] browserRows(FileBrowserActivity browser) {
		String[] rows = new String[browser.getListAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (String) browser.getListAdapter().getItem(i);
		}
		return rows;
	}

	/** Leaves the editor through its menu and opens its saved project again. */
	public static PPTEditActivity exitAndReopen(PPTEditActivity editor) {
		String project = Refs.projectRootDir;
		shadowOf(editor).clickMenuItem(R.id.exit);
		destroy(editor);
		return reopen(project);
	}

	/** A sound from the phone's audio files: the music dialog's buttons choose all pages' music or this page's sound. */
	public static void pickMusic(PPTEditActivity editor, String song, int... buttons) {
		playable(song);
		mediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA }, new Object[] { "Song", song });
		shadowOf(editor).clickMenuItem(R.id.settingMusic);
		for (int button : buttons) {
			clickDialog(button);
		}
		MusicFileSelectActivity music = picker(editor, MusicFileSelectActivity.class);
		shadowOf(music.getListView()).performItemClick(0);
		answer(music);
	}

	/** A sound file that the phone's player can play. */
	public static void playable(String path) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path))),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** The phone's media store: the rows that a query on the Uri answers. */
	public static void mediaStore(Uri uri, String[] columns, Object[]... rows) {
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			cursor.addRow(row);
		}
		MediaProvider.cursors.put(uri, cursor);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	public static class MediaProvider extends ContentProvider {
		static final Map<Uri, Cursor> cursors = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return cursors.get(uri);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
