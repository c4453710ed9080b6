/*
 * Checks the folder browser that the main screen's second button starts for a result. Tests build
 * folders under the SD root, tap rows by their text, and read the title, path and message views.
 * OK returns a folder's path only when the folder holds each entry of Refs.CHECK_FOLDERS_NAME. A
 * folder that lacks one of them, or that holds an extra folder, is refused and the browser stays
 * open.
 */
package com.calbetra.pptmaker;

import static com.calbetra.pptmaker.AppTestUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

	private FileBrowserActivity browser;

	@After
	public void leave() {
		AppTestUtil.closeAll();
	}

	private FileBrowserActivity openBrowser() {
		MainActivity main = startMain();
		main.findViewById(R.id.button2).performClick();
		// picker checks that the for-result intent names FileBrowserActivity, then starts the
		// browser from that intent.
		return picker(main, FileBrowserActivity.class);
	}

	/** A folder holding what a saved project holds, and the named extra entries. */
	private static void makeProject(String path, String... extras) throws Exception {
		for (String name : Refs.CHECK_FOLDERS_NAME) {
			File entry = new File(path + name);
			entry.getParentFile().mkdirs();
			// Names ending in a slash become folders and the rest become empty files; the parent
			// is made first so that nested names work.
			if (name.endsWith("/")) {
				entry.mkdirs();
			} else {
				entry.createNewFile();
			}
		}
		for (String extra : extras) {
			new File(path + extra).mkdirs();
		}
	}

	private void tap(String row) {
		// Rows are found by their shown text, with folders carrying a trailing slash, so a test
		// names them as a user sees them.
		browser.getListView().performItemClick(null, Arrays.asList(browserRows(browser)).indexOf(row), 0);
	}

	private String shown(int id) {
		return ((TextView) browser.findViewById(id)).getText().toString();
	}

	@Test
	public void walksFoldersAndReturnsOnlyAProject() throws Exception {
		browser = openBrowser();
		assertEquals(browser.getString(R.string.select_load_Project), shown(R.id.fileview_tvTitle));
		makeProject(Refs.SDCARD_Root_Dir + "20240101/card/");
		// The rows were read when the browser opened at the SD root, so the date folder just made
		// is not listed yet.
		assertArrayEquals(new String[] { "..", "androidjar/", "audios/", "bg/" }, browserRows(browser));
		browser.findViewById(R.id.filelist_btnOK).performClick();
		assertEquals(browser.getString(R.string.inavailableProject) + browser.getString(R.string.cannotLoad),
				ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());

		// Going up and then back into pptmaker/ reads the root again, and it now lists 20240101/.
		tap("..");
		tap("pptmaker/");
		tap("20240101/");
		tap("card/");
		assertEquals(Refs.SDCARD_Root_Dir + "20240101/card/", shown(R.id.fileview_tvPath));
		assertTrue(shown(R.id.txt_folderMsg).startsWith(browser.getString(R.string.available_project) + "card\n"
				+ browser.getString(R.string.modiferTime)));
		browser.findViewById(R.id.filelist_btnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertEquals(Refs.SDCARD_Root_Dir + "20240101/card/",
				shadowOf(browser).getResultIntent().getStringExtra("android.intent.extra.chosenFile"));
	}

	@Test
	public void aFolderThatIsNoProjectIsRefused() throws Exception {
		browser = openBrowser();
		makeProject(Refs.SDCARD_Root_Dir + "20240101/extra/", "libs");
		makeProject(Refs.SDCARD_Root_Dir + "20240101/partial/");
		new File(Refs.SDCARD_Root_Dir + "20240101/partial/src").delete();
		// Entering bg/ and leaving it rereads the root, so the new date folder shows.
		tap("bg/");
		tap("..");
		tap("20240101/");
		// Each bad folder is refused both in its message and on OK; ".." then returns to the date
		// folder for the next one.
		for (String folder : new String[] { "extra/", "partial/" }) {
			tap(folder);
			assertEquals(browser.getString(R.string.inavailableProject), shown(R.id.txt_folderMsg));
			browser.findViewById(R.id.filelist_btnOK).performClick();
			assertFalse(browser.isFinishing());
			tap("..");
		}
		browser.findViewById(R.id.filelist_btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
		assertTrue(browser.isFinishing());
	}
}
