/*
 * Tests saving and reopening slideshow projects with Robolectric, driving PPTEditActivity through
 * menu items and dialog buttons via AppTestUtil helpers. Each test builds a project, saves it, and
 * then checks both the files written under Refs.projectRootDir and the editor state (pager,
 * PPTEditActivity.dataMap, fragmentViews) after reopening. The static fields read here are shared
 * by all tests, so leave() calls closeAll after each test.
 */
package com.calbetra.pptmaker;

import static com.calbetra.pptmaker.AppTestUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calbetra.util.FileBrowser;
import com.calbetra.util.MediaHelper;
import com.calbetra.util.MyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProjectSaverTest {

	@After
	public void leave() {
		closeAll();
	}

	@Test
	public void savedSlideshowOpensAgainWithItsContent() throws Exception {
		PPTEditActivity editor = saveNewSlideshow();
		String project = Refs.projectRootDir;
		assertTrue(project.endsWith("/" + MyUtil.getCurrentDate() + "/ppt1/"));
		FileBrowser listing = new FileBrowser();
		listing.setDirectory(project);
		// Entries 1 through 6 of the listing, six in all, must match Refs.CHECK_FOLDERS_NAME in
		// order; the first entry is skipped.
		assertArrayEquals(Refs.CHECK_FOLDERS_NAME, Arrays.copyOfRange(listing.getDirsAndFiles(), 1, 7));
		assertTrue(read(project + "res/values/strings.xml").contains(">ppt1<"));
		assertTrue(new File(project + "res/drawable-hdpi/image_0.jpg").length() > 0);
		assertTrue(new File(project + "res/drawable-hdpi/image_1.jpg").length() > 0);
		assertArrayEquals(Files.readAllBytes(Paths.get(Refs.SDCARD_Root_Dir + "bg/icons/icon_red.png")),
				Files.readAllBytes(Paths.get(project + "res/drawable-hdpi/ic_launcher.png")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(project + "res/raw/audio_1.mp3")));
		String pkg = new File(project + "src/com/calbetra").list()[0];
		// A first save names the source package "giftppt" plus six digits, and the manifest and
		// the Refs.Src_file_path source must both use that same name.
		assertTrue(pkg.matches("giftppt\\d{6}"));
		assertTrue(read(project + "AndroidManifest.xml").contains("package=\"com.calbetra." + pkg + "\""));
		assertTrue(read(Refs.Src_file_path).contains("package com.calbetra." + pkg + ";"));

		PPTEditActivity opened = exitAndReopen(editor);
		// The two pages saved above must come back as two pager pages, with their texts, picture
		// path and global music restored.
		assertEquals(2, opened.mPager.getAdapter().getCount());
		assertEquals("Happy", pageText(0, R.id.topText).getText().toString());
		assertEquals("birthday", pageText(0, R.id.bottomText).getText().toString());
		assertNotNull(PPTEditActivity.fragmentViews.get(0).findViewById(R.id.imageView));
		assertEquals(project + "res/drawable-hdpi/image_0.jpg", PPTEditActivity.dataMap.get(0).get(PPTEditActivity.KEY_IMAGE));
		// Key -1 in dataMap holds the project-wide entries such as GLOBAL_MUSIC, while keys 0 and
		// up are pages.
		assertEquals(project + "res/raw/audio_1.mp3", PPTEditActivity.dataMap.get(-1).get(PPTEditActivity.GLOBAL_MUSIC));
		// Page 1's text and background are only checked after the pager is moved to it.
		opened.mPager.setCurrentItem(1);
		idle();
		assertEquals("from me", pageText(1, R.id.topText).getText().toString());
		assertNotNull(PPTEditActivity.fragmentViews.get(1).findViewById(R.id.scrollView).getBackground());
	}

	@Test
	public void openedSlideshowSavesOverItselfOrAsNew() throws Exception {
		PPTEditActivity opened = exitAndReopen(saveNewSlideshow());
		String project = Refs.projectRootDir;
		int background = colour(PPTEditActivity.dataMap.get(1).get(PPTEditActivity.KEY_BACKGROUND));
		pageText(0, R.id.topText).setText("Happy new year");
		String voice = Refs.SDCARD_Root_Dir + "voice.amr";
		Files.write(Paths.get(voice), new byte[] { 4, 5 });
		pickMusic(opened, voice, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE);
		shadowOf(opened).clickMenuItem(R.id.add_page);
		idle();
		pagePicture(opened, 2, Refs.SDCARD_Root_Dir + "bg/icons/icon_red.png");
		shadowOf(opened).clickMenuItem(R.id.save_gift);
		// Positive then negative here saves over the opened project, as the single folder asserted
		// below shows; neutral in the second half makes a copy instead.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitForSave(opened);
		// Saving over must not add a second project folder beside the first.
		assertEquals(1, new File(project).getParentFile().list().length);
		assertTrue(read(project + "assets/data.txt").contains("Happy new year"));
		// Page 1's background must keep its centre colour after resaving, while page 2's new
		// picture must differ from it.
		assertEquals(background, colour(PPTEditActivity.dataMap.get(1).get(PPTEditActivity.KEY_BACKGROUND)));
		assertNotEquals(background, colour(PPTEditActivity.dataMap.get(2).get(PPTEditActivity.KEY_IMAGE)));
		// The picked voice file (bytes 4, 5) went to page 0's audio, so the global music keeps its
		// original bytes 1, 2, 3.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(PPTEditActivity.dataMap.get(-1).get(PPTEditActivity.GLOBAL_MUSIC))));
		// The bin folder must be left empty after the save.
		assertEquals(0, new File(project + "bin").list().length);
		opened.mPager.setCurrentItem(0);
		idle();
		String sound = PPTEditActivity.dataMap.get(0).get(PPTEditActivity.KEY_AUDIO);
		assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(Paths.get(sound)));
		playable(sound);
		PPTEditActivity.fragmentViews.get(0).findViewById(R.id.voiceButton).performClick();
		// cpMediahelper is a static field of PPTEditActivity read through reflection, to confirm
		// that the voice button started playback.
		assertTrue(((MediaHelper) ReflectionHelpers.getStaticField(PPTEditActivity.class, "cpMediahelper")).isPlaying());
		String pkg = new File(project + "src/com/calbetra").list()[0];
		// After saving over, the package name becomes "giftppt" plus twelve digits.
		assertTrue(pkg.matches("giftppt\\d{12}"));
		assertTrue(read(project + "AndroidManifest.xml").contains("package=\"com.calbetra." + pkg + "\""));
		// The saved data must not contain the absolute project path.
		assertFalse(read(project + "assets/data.txt").contains(project));

		pageText(0, R.id.topText).setText("Copy");
		shadowOf(opened).clickMenuItem(R.id.save_gift);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitForSave(opened);
		String copy = Refs.projectRootDir;
		assertNotEquals(project, copy);
		assertTrue(read(copy + "assets/data.txt").contains("Copy"));
		assertTrue(read(project + "assets/data.txt").contains("Happy new year"));
		// A save as new must move the global music into the copy's folder with the same bytes, and
		// leave the first project's text untouched.
		assertTrue(PPTEditActivity.dataMap.get(-1).get(PPTEditActivity.GLOBAL_MUSIC).startsWith(copy));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(PPTEditActivity.dataMap.get(-1).get(PPTEditActivity.GLOBAL_MUSIC))));
		assertEquals(background, colour(PPTEditActivity.dataMap.get(1).get(PPTEditActivity.KEY_BACKGROUND)));
	}

	@Test
	public void blankPageIsSavedAndAnUnseenLastPageRemoved() throws Exception {
		PPTEditActivity editor = newProject();
		pageText(0, R.id.topText).setText("one");
		shadowOf(editor).clickMenuItem(R.id.add_page);
		shadowOf(editor).clickMenuItem(R.id.add_page);
		idle();
		pageText(2, R.id.topText).setText("three");
		shadowOf(editor).clickMenuItem(R.id.save_gift);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitForSave(editor);

		PPTEditActivity opened = exitAndReopen(editor);
		assertEquals(3, opened.mPager.getAdapter().getCount());
		shadowOf(opened).clickMenuItem(R.id.sub_page);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, opened.mPager.getAdapter().getCount());
		assertEquals("one", pageText(0, R.id.topText).getText().toString());
	}

	/** The colour in the middle of a saved picture. */
	private static int colour(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
