/*
 * Drives the slideshow editor on a new project named ppt1, made in @Before through the main
 * screen's first button and the name dialog. Tests act on the page views that
 * PPTEditActivity.fragmentViews keeps by page number. They check PPTEditActivity.dataMap, which
 * holds each page's values by page number and the project-wide background, music and icon under
 * key -1. Menus are clicked through the shadow, dialogs are answered by button, and pickers are
 * started from the recorded for-result intent and answered with their result.
 */
package com.calbetra.pptmaker;

import static com.calbetra.pptmaker.AppTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.calbetra.util.MediaHelper;
import com.calbetra.util.MyUtil;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PPTEditActivityTest {

	private PPTEditActivity editor;

	/**
	 * Same steps as AppTestUtil.newProject, plus a check that the name dialog proposes ppt1.
	 */
	@Before
	public void newProject() {
		editor = open(startMain(), R.id.button1, PPTEditActivity.class);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ppt1", ((EditText) nameDialog.findViewById(R.id.editPrjName)).getText().toString());
		nameDialog.findViewById(R.id.sureBtn).performClick();
		idle();
	}

	@After
	public void leave() {
		closeAll();
	}

	private View page(int num) {
		return PPTEditActivity.fragmentViews.get(num);
	}

	@Test
	public void pageTextsAndAddRemovePages() {
		((EditText) page(0).findViewById(R.id.topText)).setText("top");
		((EditText) page(0).findViewById(R.id.bottomText)).setText("bottom");
		// Typing updates dataMap at once under the page number, with no save needed.
		assertEquals("top", PPTEditActivity.dataMap.get(0).get(PPTEditActivity.KEY_TOPTEXT));
		assertEquals("bottom", PPTEditActivity.dataMap.get(0).get(PPTEditActivity.KEY_BOTTOMTEXT));

		shadowOf(editor).clickMenuItem(R.id.add_page);
		idle();
		// The new page is added and shown, so the pager moves to index 1.
		assertEquals(2, editor.mPager.getAdapter().getCount());
		assertEquals(1, editor.mPager.getCurrentItem());
		((EditText) page(1).findViewById(R.id.topText)).setText("second");

		// After the confirmation the current page 1 is removed along with its dataMap entry, and
		// page 0 keeps its text.
		shadowOf(editor).clickMenuItem(R.id.sub_page);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, editor.mPager.getAdapter().getCount());
		assertNull(PPTEditActivity.dataMap.get(1));
		assertEquals("top", ((TextView) page(0).findViewById(R.id.topText)).getText().toString());

		shadowOf(editor).clickMenuItem(R.id.sub_page);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(editor.getString(R.string.at_least_one_page), ShadowToast.getTextOfLatestToast());
		assertEquals(1, editor.mPager.getAdapter().getCount());

		// Back on an unsaved project asks first instead of finishing.
		editor.onBackPressed();
		AlertDialog notSaved = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notSaved.isShowing());
		assertEquals(editor.getString(R.string.project_no_save_if), shadowOf(notSaved).getMessage());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void pagePictureFromThePhone() {
		String photo = Refs.SDCARD_Root_Dir + "bg/bg_green.png";
		// The image query answers one row with _ID 7, so grid item 0 returns
		// EXTERNAL_CONTENT_URI/7.
		mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, new Object[] { 7 });
		page(0).findViewById(R.id.imageView).performClick();
		PictureGridActivity grid = picker(editor, PictureGridActivity.class);
		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		gridView.performItemClick(null, 0, 0);
		Uri chosen = shadowOf(grid).getResultIntent().getData();
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), chosen);
		// The DATA row for that URI must exist before answer(), because the editor takes the file
		// path from it when the result arrives.
		mediaStore(chosen, new String[] { MediaStore.Images.Media.DATA }, new Object[] { photo });
		answer(grid);
		assertEquals(photo, PPTEditActivity.dataMap.get(0).get(PPTEditActivity.KEY_IMAGE));
		assertEquals(240, ((ImageView) page(0).findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void backgroundOfThisPageAndOfAllPages() {
		// Two positive answers lead to the app's background grid and set this page's background.
		// Two neutral answers, further down, lead to the phone's pictures and set all pages'
		// background.
		shadowOf(editor).clickMenuItem(R.id.changeBackGround);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		PictureGridActivity grid = picker(editor, PictureGridActivity.class);
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		String purple = Refs.SDCARD_Root_Dir + "bg/bg_purple.png";
		// Grid position 2 is bg_purple.png, and the grid returns its path in the result intent's
		// action, not in its data.
		assertEquals(purple, shadowOf(grid).getResultIntent().getAction());
		answer(grid);
		assertEquals(purple, PPTEditActivity.dataMap.get(0).get(PPTEditActivity.KEY_BACKGROUND));
		assertNotNull(page(0).findViewById(R.id.scrollView).getBackground());

		shadowOf(editor).clickMenuItem(R.id.add_page);
		idle();
		shadowOf(editor).clickMenuItem(R.id.changeBackGround);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		// The phone's picker lies outside the app, so it is answered directly with a URI whose
		// DATA row names the file.
		assertEquals(Intent.ACTION_PICK, asked(editor).getAction());
		Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3");
		String green = Refs.SDCARD_Root_Dir + "bg/bg_green.png";
		mediaStore(photo, new String[] { MediaStore.Images.Media.DATA }, new Object[] { green });
		answer(Activity.RESULT_OK, new Intent().setData(photo));
		// Key -1 holds the project-wide value, and the new page 1 shows it.
		assertEquals(green, PPTEditActivity.dataMap.get(-1).get(PPTEditActivity.GLOBAL_BACKGROUND));
		assertNotNull(page(1).findViewById(R.id.scrollView).getBackground());
		// Page 0, set earlier, still shows a background after moving back and running the posted
		// work.
		editor.mPager.setCurrentItem(0);
		idle();
		assertNotNull(page(0).findViewById(R.id.scrollView).getBackground());
	}

	@Test
	public void changeIcon() {
		shadowOf(editor).clickMenuItem(R.id.changeIcon);
		PictureGridActivity grid = picker(editor, PictureGridActivity.class);
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		// Grid position 1 is icons/icon_yellow.png, which is stored under iconpath of key -1.
		answer(grid);
		assertEquals(Refs.SDCARD_Root_Dir + "bg/icons/icon_yellow.png", PPTEditActivity.dataMap.get(-1).get("iconpath"));
	}

	@Test
	public void backgroundMusicPlaysUntilStopped() {
		String song = Refs.SDCARD_Root_Dir + "song.mp3";
		// The positive answer makes the song every page's music; playable, called in pickMusic,
		// lets the shadow media player open it.
		pickMusic(editor, song, AlertDialog.BUTTON_POSITIVE);
		assertEquals(song, PPTEditActivity.dataMap.get(-1).get(PPTEditActivity.GLOBAL_MUSIC));

		// onMenuOpened is called with a fresh RoboMenu. While music plays it adds item 1234,
		// titled stopMusic. Once that item has stopped the music, the next opening leaves the item
		// out.
		Menu menu = new RoboMenu(editor);
		editor.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem stop = menu.findItem(1234);
		assertEquals(editor.getString(R.string.stopMusic), stop.getTitle());
		((RoboMenuItem) stop).click();
		editor.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNull(menu.findItem(1234));
	}

	@Test
	public void recordThisPageSoundThenPlayIt() {
		shadowOf(editor).clickMenuItem(R.id.settingMusic);
		// Two neutral answers lead to recording this page's sound instead of choosing a file.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		AlertDialog recorder = ShadowAlertDialog.getLatestAlertDialog();
		// The recorder dialog's own view holds its buttons, and the first child switches between
		// recording and stopping.
		ViewGroup buttons = (ViewGroup) shadowOf(recorder).getView();
		Button record = (Button) buttons.getChildAt(0);
		record.performClick();
		assertEquals(editor.getString(R.string.stopRecord), record.getText());
		record.performClick();
		// The negative button closes the recorder, and the recording is stored under audios/ of
		// the SD root as this page's sound.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(editor.getString(R.string.recordAudioSucceed), ShadowToast.getTextOfLatestToast());
		String audio = PPTEditActivity.dataMap.get(0).get(PPTEditActivity.KEY_AUDIO);
		assertTrue(audio.startsWith(Refs.SDCARD_Root_Dir + "audios/"));

		View voice = page(0).findViewById(R.id.voiceButton);
		assertEquals(View.VISIBLE, voice.getVisibility());
		// playable registers the recording with the shadow player. The voice button then starts
		// the static player, read here by reflection, and a second tap stops it.
		playable(audio);
		voice.performClick();
		MediaHelper player = ReflectionHelpers.getStaticField(PPTEditActivity.class, "cpMediahelper");
		assertTrue(player.isPlaying());
		voice.performClick();
		assertFalse(player.isPlaying());
	}

	@Test
	public void renameFollowsTheNameRules() {
		shadowOf(editor).clickMenuItem(R.id.changePrjNameMenu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.editPrjName);
		TextView message = (TextView) dialog.findViewById(R.id.editPrjNameMsg);
		// The message view follows each change of the text, and OK refuses a name with a space
		// too.
		name.setText("bad name");
		assertEquals(editor.getString(R.string.PrjNameNotMatch), message.getText().toString());
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals(editor.getString(R.string.PrjNameNotMatch), ShadowToast.getTextOfLatestToast());

		// A folder of that name inside today's date folder makes the name taken, and OK leaves the
		// project named ppt1.
		new File(Refs.SDCARD_Root_Dir + MyUtil.getCurrentDate() + "/taken").mkdirs();
		name.setText("taken");
		assertEquals(editor.getString(R.string.nameAlreadyExist), message.getText().toString());
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals("ppt1", Refs.projectName);

		// Non-ASCII letters with an underscore and a digit pass, and the project root moves to
		// date/name/.
		name.setText("贺卡_1");
		assertEquals(editor.getString(R.string.name_is_ok), message.getText().toString());
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals("贺卡_1", Refs.projectName);
		assertTrue(Refs.projectRootDir.endsWith("/" + MyUtil.getCurrentDate() + "/贺卡_1/"));
		assertFalse(dialog.isShowing());
	}
}
