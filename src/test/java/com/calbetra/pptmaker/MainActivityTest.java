/*
 * Checks the launcher screen. After its first start the SD root holds the backgrounds, an audio
 * folder and the jar, and the welcome screen has been started once. Each button starts its own
 * screen or intent.
 */
package com.calbetra.pptmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void leave() {
		AppTestUtil.closeAll();
	}

	/** Starts the app as the launcher does and prints what its screen shows. */
	@Test
	public void firstStartPreparesSdRootAndWelcomesOnce() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.calbetra.pptmaker");
		// Built directly rather than through AppTestUtil.start, so closeAll does not track these
		// two screens.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		MainActivity main = controller.get();
		// Printed only for reading in the test output; no assertion rests on it.
		System.out.println("Screen of MainActivity:\n" + screenText(main.findViewById(R.id.layout)));

		assertNotNull(main.findViewById(R.id.layout).getBackground());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Refs.SDCARD_Root_Dir.endsWith("pptmaker/"));
		// File::isFile counts only plain files in bg, so subfolders such as bg/icons are left out
		// of the three.
		assertEquals(3, new File(Refs.SDCARD_Root_Dir + "bg").listFiles(File::isFile).length);
		assertTrue(new File(Refs.SDCARD_Root_Dir + "audios").isDirectory());
		// More than 1,000,000 bytes, so the jar holds content rather than being empty.
		assertTrue(new File(Refs.JAR_PATH).length() > 1000000);

		MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// A second start in the same test starts no welcome screen.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/**
	 * Collects text depth first, one line per visible TextView, which includes buttons and edit
	 * fields. Visibility is checked only on the TextView itself, so visible children of a hidden
	 * group still count.
	 */
	static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void eachButtonReachesItsScreen() {
		MainActivity main = AppTestUtil.startMain();
		// Takes the welcome screen's intent, if one was started, off the queue so the reads below
		// see the buttons' intents.
		shadowOf(main).getNextStartedActivity();

		WelcomeActivity welcome = AppTestUtil.open(main, R.id.btnHelp, WelcomeActivity.class);
		welcome.findViewById(R.id.btnLayout).performClick();
		assertTrue(welcome.isFinishing());

		main.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		main.findViewById(R.id.button1).performClick();
		assertEquals("new", shadowOf(main).getNextStartedActivity().getStringExtra("projectsource"));

		main.findViewById(R.id.button2).performClick();
		// The second button starts the browser for a result, rooted at the SD root by the DirPath
		// extra.
		Intent browser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(Refs.SDCARD_Root_Dir, browser.getStringExtra("android.intent.extra.DirPath"));

		main.findViewById(R.id.button3).performClick();
		assertEquals(ProjectNavigateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
