/*
 * Reads assets/data.txt into a map of global settings and a list of page maps, then shows one page
 * at a time as a scrolling column of top text, picture and bottom text. onCreate parses the JSON
 * array of number and object pairs into a TreeMap, takes entry -1 as the global settings, and
 * fills pages 0 to totalPages-1 with an empty map for each number that is missing. Two players are
 * kept: music loops the global track, and voice plays each page's sound once and is replaced on
 * every page turn. A tap on the column moves current on and rebuilds the view, and onDestroy
 * releases both players.
 */
package com.calbetra.giftppt;

import android.app.Activity;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the slideshow of assets/data.txt ([-1, {global}, 0, {page}, ...]) a page at a time; a tap
 * turns to the next page. Pictures are in res/drawable-hdpi and sounds in res/raw, under the file
 * names that data.txt gives.
 */
public class FragmentPagerSupport extends Activity implements View.OnClickListener {

	/**
	 * Settings for every page, such as totalPages, globalBG and globalMusic; it stays empty if
	 * data.txt has no -1 entry.
	 */
	private Map<String, String> global = new HashMap<String, String>();
	/**
	 * One map per page index, so pages.get(i) is page i; a blank page is an empty map, and every
	 * lookup on it returns null.
	 */
	private List<Map<String, String>> pages = new ArrayList<Map<String, String>>();
	/**
	 * Index into pages; it starts at 0 and wraps back to 0 after the last page.
	 */
	private int current;
	private MediaHelper music;
	private MediaHelper voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keyed by the number before each object, so a repeated number keeps only the later
		// object.
		TreeMap<Integer, Map<String, String>> data = new TreeMap<Integer, Map<String, String>>();
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(getAssets().open("data.txt"), "UTF-8"));
			reader.beginArray();
			while (reader.hasNext()) {
				int num = reader.nextInt();
				Map<String, String> map = new HashMap<String, String>();
				reader.beginObject();
				while (reader.hasNext()) {
					// Each value is read with nextString, so a number comes back in its string
					// form, which is why totalPages is parsed later.
					map.put(reader.nextName(), reader.nextString());
				}
				reader.endObject();
				data.put(Integer.valueOf(num), map);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (data.containsKey(Integer.valueOf(-1))) {
			global = data.remove(Integer.valueOf(-1));
		}
		// totalPages counts the blank pages too, which data.txt leaves out.
		for (int i = 0; i < Integer.parseInt(global.get("totalPages")); i++) {
			// With totalPages "3" and data holding only 0 and 2, pages becomes [page 0, {}, page
			// 2].
			pages.add(data.containsKey(Integer.valueOf(i)) ? data.get(Integer.valueOf(i)) : new HashMap<String, String>());
		}
		music = new MediaHelper(this);
		voice = new MediaHelper(this);
		music.play(getResId(global.get("globalMusic"), "raw"), true);
		showPage();
	}

	public void onClick(View v) {
		// Wraps after the last page: with 3 pages, current goes 0, 1, 2, 0.
		current = (current + 1) % pages.size();
		showPage();
	}

	private void showPage() {
		// With no pages there is nothing to show, and pages.get would fail.
		if (pages.isEmpty()) {
			return;
		}
		Map<String, String> page = pages.get(current);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setFillViewport(true);
		// A globalBG setting overrides every page's own background.
		String background = global.containsKey("globalBG") ? global.get("globalBG") : page.get("background");
		scrollView.setBackgroundResource(getResId(background, "drawable"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);
		TextView topText = new TextView(this);
		topText.setText(page.get("topText"));
		topText.setTextSize(24);
		layout.addView(topText);
		ImageView imageView = new ImageView(this);
		imageView.setAdjustViewBounds(true);
		// A missing image gives resource id 0, and the view then shows no picture.
		imageView.setImageResource(getResId(page.get("image"), "drawable"));
		layout.addView(imageView);
		TextView bottomText = new TextView(this);
		bottomText.setText(page.get("bottomText"));
		bottomText.setTextSize(24);
		layout.addView(bottomText);
		scrollView.addView(layout);
		// Replacing the content view drops the previous page's views, together with their
		// listener.
		setContentView(scrollView);
		// play stops the previous page's sound first, so voices never overlap; a page without
		// audio only silences the last one.
		voice.play(getResId(page.get("audio"), "raw"), false);
	}

	/** The resource of a file name such as "image_0.jpg", or 0 for none. */
	private int getResId(String fileName, String type) {
		if (fileName == null) {
			return 0;
		}
		// Drops the extension, so "image_0.jpg" becomes "image_0", the name the resource is looked
		// up by; getIdentifier returns 0 when there is no such resource.
		String name = fileName.substring(0, fileName.lastIndexOf('.'));
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both players so that no sound goes on after the screen is gone.
		music.stop();
		voice.stop();
	}
}
