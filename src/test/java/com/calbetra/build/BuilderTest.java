/*
 * Robolectric tests that run the editor's build menu from end to end and check what the build
 * produces. build and buildResult are the shared steps: pick the menu item and answer the
 * remove-ads question, then wait for the progress dialog to close and tell whether a failure toast
 * or the install offer followed. The tests cover a saved slideshow turning into a signed APK with
 * its pictures, sounds, data file and slideshow classes; an unsaved project being saved first; a
 * reopened project building, and a broken source failing with no APK; and removing ads by points
 * or by payment.
 */
package com.calbetra.build;

import static com.calbetra.pptmaker.AppTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.apksig.ApkVerifier;
import com.calbetra.pptmaker.PPTEditActivity;
import com.calbetra.pptmaker.PointsData;
import com.calbetra.pptmaker.ProjectNavigateActivity;
import com.calbetra.pptmaker.R;
import com.calbetra.pptmaker.Refs;
import com.calbetra.util.WapsAdUtilites;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

	@After
	public void leave() {
		closeAll();
	}

	/** Menu "build", then the remove-ads question's button. */
	static void build(PPTEditActivity editor, int adButton) {
		shadowOf(editor).clickMenuItem(R.id.build_gift);
		clickDialog(adButton);
	}

	/** Waits for the build task: true when it offers to install, false when it says it failed. */
	static boolean buildResult(PPTEditActivity editor) throws InterruptedException {
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The build runs in the background and the progress dialog is dismissed only in
		// onPostExecute, so its closing marks the end of the build.
		idleUntil(() -> !progress.isShowing());
		// A failed build shows the failure toast and no install dialog, so the toast is checked
		// first.
		if (editor.getString(R.string.pptBuildFailed).equals(ShadowToast.getTextOfLatestToast())) {
			return false;
		}
		assertEquals(editor.getString(R.string.installTip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		return true;
	}

	@Test
	public void savedSlideshowBuildsIntoSignedApk() throws Exception {
		PPTEditActivity editor = saveNewSlideshow();
		build(editor, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(buildResult(editor));
		File apk = new File(Refs.projectRootDir + "bin/ppt1.apk");
		// ApkVerifier checks the signature that the signing stage added.
		assertTrue(new ApkVerifier.Builder(apk).build().verify().isVerified());
		try (ZipFile zip = new ZipFile(apk)) {
			// The built archive stores the hdpi pictures under drawable-hdpi-v4.
			assertTrue(zip.getEntry("resources.arsc") != null && zip.getEntry("res/drawable-hdpi-v4/image_0.jpg") != null);
			byte[] jpeg = zip.getInputStream(zip.getEntry("res/drawable-hdpi-v4/image_1.jpg")).readAllBytes();
			// 0xFF 0xD8 is the JPEG start marker, so the picture went in as a JPEG.
			assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
			assertTrue(zip.getEntry("res/raw/audio_1.mp3") != null && zip.getEntry("assets/data.txt") != null);
			// ISO-8859-1 maps each byte to one char, so class descriptors can be searched as plain
			// text in the dex bytes.
			String dex = new String(zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes(), "ISO-8859-1");
			// The gift's package folder name is not fixed, so it is read from the first folder
			// listed under src/com/calbetra.
			String pkg = new File(Refs.projectRootDir + "src/com/calbetra").list()[0];
			assertTrue(dex.contains("Lcom/calbetra/" + pkg + "/FragmentPagerSupport;"));
			assertTrue(dex.contains("Lcom/calbetra/" + pkg + "/MediaHelper;"));
		}
		// The positive button on the install offer calls AppUtil.installApp, which starts the view
		// intent checked next.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent install = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		ProjectNavigateActivity list = open(startMain(), R.id.button3, ProjectNavigateActivity.class);
		// Row 1 of the project list holds the newly saved project.
		assertEquals("ppt1", ((ProjectNavigateActivity.ProjectItem) ((ListView) list.findViewById(R.id.listView)).getItemAtPosition(1)).name);
	}

	@Test
	public void unsavedProjectIsSavedBeforeItBuilds() throws Exception {
		PPTEditActivity editor = newProject();
		pageText(0, R.id.topText).setText("Hi");
		// Building an unsaved project goes through the save dialogs first; the build's own
		// question comes only after waitForSave.
		shadowOf(editor).clickMenuItem(R.id.build_gift);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitForSave(editor);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(buildResult(editor));
		// The built project's data carries the edited text, so the save happened before the build.
		assertTrue(read(Refs.projectRootDir + "assets/data.txt").contains("Hi"));

		pageText(0, R.id.topText).setText("Hi again");
		shadowOf(editor).clickMenuItem(R.id.save_gift);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitForSave(editor);
		// After a second save, following a build, no alert dialog is left open.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void openedProjectBuildsWithoutEditsAndACompileErrorFails() throws Exception {
		PPTEditActivity opened = exitAndReopen(saveNewSlideshow());
		// Kept so that the final check looks in this project's bin/ folder.
		String project = Refs.projectRootDir;
		build(opened, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(buildResult(opened));

		// An unclosed class makes ECJ report an error, so the build ends in failure.
		Files.write(Paths.get(Refs.Src_file_path), "class Broken {".getBytes());
		build(opened, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(buildResult(opened));
		// The failed build leaves no APK behind, even though the earlier build wrote one.
		assertFalse(new File(project + "bin/ppt1.apk").exists());
	}

	@Test
	public void removeAdsByPointsOrPay() throws Exception {
		PPTEditActivity editor = saveNewSlideshow();
		String manifest = Refs.projectRootDir + "AndroidManifest.xml";
		PointsData.storePoints(editor, 60);
		build(editor, AlertDialog.BUTTON_POSITIVE);
		// The confirmation quotes the 60 stored points.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("60"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		build(editor, AlertDialog.BUTTON_NEGATIVE);
		// Payment does not complete in the test, so the build does not start and the manifest
		// keeps its internet permission.
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(read(manifest).contains("android.permission.INTERNET"));

		WapsAdUtilites ads = ReflectionHelpers.getField(editor, "wapAd");
		// Credits 40 more points through the ad helper; idle runs the pending main-thread work so
		// that the total of 100 is stored.
		ads.getUpdatePoints("points", 40);
		idle();
		assertEquals(100, PointsData.getPoints(editor));
		build(editor, AlertDialog.BUTTON_POSITIVE);
		// Removing ads with 100 points spends all of them, and the manifest loses the internet
		// permission and the app id placeholder before the build.
		assertEquals(0, PointsData.getPoints(editor));
		String edited = read(manifest);
		assertFalse(edited.contains("android.permission.INTERNET") || edited.contains("WAPS_APP_ID_PLACEHOLDER"));
		assertTrue(buildResult(editor));
	}
}
