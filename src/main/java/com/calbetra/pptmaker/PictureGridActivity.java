/*
 * Builds a list of one-entry maps that hold picture locations, taken either as content Uris from
 * the media store or as file paths from the app's bg/ or bg/icons/ folder, and shows them in a
 * grid of icons. The category in the starting intent picks the source and also how the chosen
 * picture goes back: as the result's data Uri for PICTURE_GENERAL, and otherwise as its action
 * string.
 */
package com.calbetra.pptmaker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid of pictures to pick from: the app's backgrounds (category 0) or icons (category 1),
 * whose file path comes back as the result's action, or the phone's pictures (PICTURE_GENERAL),
 * whose content Uri comes back as the result's data.
 */
public class PictureGridActivity extends Activity {

	/**
	 * Intent extra that names the source; when it is missing the value is 0, the backgrounds.
	 */
	public static final String PICTURE_CATEGORY = "imagecategory";
	public static final int PICTURE_GENERAL = 2;
	private static final String KEY_PICTURE = "picture";

	/**
	 * Each map holds a single KEY_PICTURE entry, the shape SimpleAdapter needs, and grid positions
	 * index this list.
	 */
	private final List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_activity);
		final int category = getIntent().getIntExtra(PICTURE_CATEGORY, 0);
		if (category == PICTURE_GENERAL) {
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, null, null, null);
			while (cursor.moveToNext()) {
				// Each image's Uri is the collection Uri with its _ID appended.
				addPicture(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)).toString());
			}
			cursor.close();
		} else {
			// Category 0 reads bg/, and any other value except PICTURE_GENERAL reads bg/icons/.
			File[] files = new File(Refs.SDCARD_Root_Dir + (category == 0 ? "bg/" : "bg/icons/")).listFiles();
			for (File file : files) {
				// Subfolders are skipped, so bg/icons/ does not appear among the backgrounds.
				if (file.isFile()) {
					addPicture(file.getPath());
				}
			}
		}
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new SimpleAdapter(this, pictures, android.R.layout.activity_list_item,
				new String[] { KEY_PICTURE }, new int[] { android.R.id.icon }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String picture = pictures.get(position).get(KEY_PICTURE);
				Intent result = new Intent();
				if (category == PICTURE_GENERAL) {
					result.setData(Uri.parse(picture));
				} else {
					// A file path is not a content Uri, so it travels as the result's action
					// string.
					result.setAction(picture);
				}
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	private void addPicture(String picture) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(KEY_PICTURE, picture);
		pictures.add(map);
	}
}
