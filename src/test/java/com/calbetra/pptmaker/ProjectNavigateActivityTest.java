/*
 * Checks the list of built projects that the main screen's third button opens. @Before makes
 * project folders under two date folders of the SD root, each with a bin folder and, except for d,
 * an APK named after the project, then opens the list. Rows are date-header strings followed by
 * project items. Tests act through a long press: a context item goes straight to
 * onContextItemSelected with menu info naming the row, and the assertions show item 1 installs, 2
 * marks, 3 renames, 4 deletes and 5 shares.
 */
package com.calbetra.pptmaker;

import static com.calbetra.pptmaker.AppTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetra.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProjectNavigateActivityTest {

	/**
	 * Kept so a test can open the list again from the same main screen.
	 */
	private MainActivity main;
	private ProjectNavigateActivity list;

	@After
	public void leave() {
		AppTestUtil.closeAll();
	}

	/** Built projects a, b in one date folder and c in another; d there has no APK. */
	@Before
	public void builtProjects() throws Exception {
		main = startMain();
		// Every project gets a bin folder, but d gets no APK, so d is never listed.
		for (String project : new String[] { "20240101/a", "20240101/b", "20240202/c", "20240202/d" }) {
			String name = new File(project).getName();
			new File(Refs.SDCARD_Root_Dir + project + "/bin").mkdirs();
			if (!name.equals("d")) {
				new File(Refs.SDCARD_Root_Dir + project + "/bin/" + name + ".apk").createNewFile();
			}
		}
		list = open(main, R.id.button3, ProjectNavigateActivity.class);
	}

	/**
	 * Joins header strings and project names, each followed by a space, so an empty list gives "".
	 */
	private String rows() {
		ListView rows = (ListView) list.findViewById(R.id.listView);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			text.append(row instanceof String ? row : ((ProjectNavigateActivity.ProjectItem) row).name).append(' ');
		}
		return text.toString();
	}

	/**
	 * Searches laid-out child views only. Header rows lack prjNameText and are skipped, and a name
	 * that is not found fails the test.
	 */
	private View row(String name) {
		ListView rows = (ListView) list.findViewById(R.id.listView);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.prjNameText);
			if (text != null && text.getText().toString().equals(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	/** The long press's menu item on the project's row. */
	private void longPress(final View row, int item) {
		// The position comes from the view, so the menu info names the same adapter row that a
		// real long press would.
		final int position = ((ListView) list.findViewById(R.id.listView)).getPositionForView(row);
		list.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, position);
			}
		});
		idle();
	}

	@Test
	public void listsBuiltApksByDate() {
		// The order of a and b within a date is not fixed. The five words are two date headers and
		// three projects.
		String rows = rows();
		assertTrue(rows, rows.contains("20240101 a b ") || rows.contains("20240101 b a "));
		assertTrue(rows, rows.contains("20240202 c "));
		assertEquals(5, rows.split(" ").length);

		ListView listView = (ListView) list.findViewById(R.id.listView);
		// A long press on the first row, a date header, opens no dialog, while one on a project
		// row does.
		listView.getChildAt(0).performLongClick();
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		row("c").performLongClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// With the SD root deleted, a list opened again is empty.
		FileUtil.delFolder(Refs.SDCARD_Root_Dir);
		list = open(main, R.id.button3, ProjectNavigateActivity.class);
		assertEquals("", rows());
	}

	@Test
	public void installAndShareHandOnTheApk() {
		String apk = Refs.SDCARD_Root_Dir + "20240101/a/bin/a.apk";
		longPress(row("a"), 1);
		Intent install = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
		// Item 1 starts a view of the project's APK file with the package-archive type, Android's
		// install request.
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Item 5 wraps a send of the APK in a chooser.
		longPress(row("c"), 5);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(Refs.SDCARD_Root_Dir + "20240202/c/bin/c.apk")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void markShowsAStarThatStays() {
		Drawable plain = ((ImageView) row("b").findViewById(R.id.pjtImageView)).getDrawable();
		// Item 2 marks the project. Its icon changes, the mark is kept in the MarkedFiles
		// preferences under the project name, and a newly opened list shows the star.
		longPress(row("b"), 2);
		assertNotEquals(shadowOf(plain).getCreatedFromResId(),
				shadowOf(((ImageView) row("b").findViewById(R.id.pjtImageView)).getDrawable()).getCreatedFromResId());
		assertTrue(list.getSharedPreferences("MarkedFiles", 0).getBoolean("b", false));
		list = open(main, R.id.button3, ProjectNavigateActivity.class);
		assertEquals(android.R.drawable.btn_star_big_on,
				shadowOf(((ImageView) row("b").findViewById(R.id.pjtImageView)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void renameFollowsTheRulesAndMovesFolderAndApk() {
		View renamed = row("a");
		longPress(renamed, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.editPrjName);
		// b already exists in the same date folder, and a.b breaks the name rule.
		name.setText("b");
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals(list.getString(R.string.nameAlreadyExist), ShadowToast.getTextOfLatestToast());
		name.setText("a.b");
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals(list.getString(R.string.PrjNameNotMatch), ShadowToast.getTextOfLatestToast());
		// c is accepted although 20240202/c exists, so names are checked only within the date
		// folder.
		name.setText("c");
		assertEquals(list.getString(R.string.name_is_ok), ((TextView) dialog.findViewById(R.id.editPrjNameMsg)).getText().toString());
		dialog.findViewById(R.id.sureBtn).performClick();
		assertFalse(dialog.isShowing());
		// The folder and its APK both take the new name, and the same row then installs c.apk.
		assertTrue(new File(Refs.SDCARD_Root_Dir + "20240101/c/bin/c.apk").exists());
		assertFalse(new File(Refs.SDCARD_Root_Dir + "20240101/a").exists());
		longPress(renamed, 1);
		assertEquals(Uri.fromFile(new File(Refs.SDCARD_Root_Dir + "20240101/c/bin/c.apk")), shadowOf(list).getNextStartedActivity().getData());
	}

	@Test
	public void deleteAfterConfirmRemovesTheFolder() {
		// Item 4 asks first. After OK the folder is gone, and so is the 20240202 header, since d
		// there has no APK.
		longPress(row("c"), 4);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(Refs.SDCARD_Root_Dir + "20240202/c").exists());
		assertFalse(rows().contains("20240202"));
		assertEquals(list.getString(R.string.pptDeletedSucceed), ShadowToast.getTextOfLatestToast());
	}
}
