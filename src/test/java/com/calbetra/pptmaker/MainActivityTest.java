package com.calbetra.pptmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app as the launcher does and prints what its screen shows. */
	@Test
	public void firstStartPreparesSdRootAndWelcomesOnce() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.calbetra.pptmaker");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		MainActivity main = controller.get();
		System.out.println("Screen of MainActivity:\n" + screenText(main.findViewById(R.id.layout)));

		assertNotNull(main.findViewById(R.id.layout).getBackground());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Refs.SDCARD_Root_Dir.endsWith("pptmaker/"));
		assertEquals(3, new File(Refs.SDCARD_Root_Dir + "bg").listFiles(File::isFile).length);
		assertTrue(new File(Refs.SDCARD_Root_Dir + "audios").isDirectory());
		assertTrue(new File(Refs.JAR_PATH).length() > 1000000);

		MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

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
}
