/*
 * Queries the media store for each external audio file's title and path and lists the titles;
 * tapping a row returns that row's path in the "path" extra and closes the screen.
 */
package com.calbetra.pptmaker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's audio files; the chosen one's path comes back in the "path" extra.
 */
public class MusicFileSelectActivity extends ListActivity {

	/**
	 * Filled in the same order as titles, so a list position also indexes the matching path.
	 */
	private final List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.select_music_file);
		List<String> titles = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA }, null, null, null);
		// Column 0 is TITLE and column 1 is DATA, following the order of the projection.
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(0));
			paths.add(cursor.getString(1));
		}
		cursor.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
		finish();
	}
}
