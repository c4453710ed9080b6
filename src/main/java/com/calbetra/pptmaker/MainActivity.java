/*
 * Home screen: picks a random background from the "mybg" assets, prepares Refs, runs first-boot
 * setup once and loads ads, which onDestroy releases. Buttons open a new project in the editor,
 * the project list, the help screen, a share, or FileBrowserActivity. A folder picked in
 * FileBrowserActivity comes back through onActivityResult and is opened in PPTEditActivity.
 */
package com.calbetra.pptmaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbetra.util.BaseHandler;
import com.calbetra.util.Loger;
import com.calbetra.util.MyUtil;
import com.calbetra.util.WapsAdUtilites;

import java.io.IOException;

public class MainActivity extends Activity {
	
	static final private String tag = "MainActivity";
	private static final int REQUEST_CODE_PICK_LOAD_PROJECT = 3;

	private Handler handler = new BaseHandler();

	public Handler getHandler() {
		return handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
		String[] imageNames;
		try {
			imageNames = getAssets().list("mybg");
			// Math.random() is in [0,1), so the cast gives an index from 0 to length-1; with 5
			// images, 0.93 gives index 4.
			String name = imageNames[ (int)(imageNames.length*Math.random())];
			layout.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("mybg/"+name), name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Refs.context = this;
		Refs.onCreate();
		
		
		checkIfFirstBoot();
		
		WapsAdUtilites.loadWapsAds(this);
	}

	private void checkIfFirstBoot() {
		// The flag defaults to true, so a fresh install runs Refs.initia and shows the welcome
		// screen; storing false afterwards keeps this from running again.
		if(MyUtil.getBooleanFromDufaultpref(this, "isFirst", true)){
			Refs.initia(this);
			MyUtil.storeBooleanToDefaultPreferences(this, "isFirst", false);
			Loger.i("first boot initia called");
			
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void onButtonClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button1:
			intent = new Intent(this, PPTEditActivity.class);
			// The same extra carries either "new" here or a chosen folder path from
			// onActivityResult.
			intent.putExtra("projectsource", "new");
			startActivity(intent);
			break;
		case R.id.button3:
			openProjectNavigateActivity();
			break;
		case R.id.button2:
			openFileBrowserActivity();
			break;
		case R.id.btnHelp:
			intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			break;
		case R.id.btnShare:
			MyUtil.shareToWeiXin(this);
			break;

		default:
			break;
		}
	}
	
	private void openProjectNavigateActivity() {
		Intent intent = new Intent(this, ProjectNavigateActivity.class);
		startActivity(intent);
	}

	private void openFileBrowserActivity(){
		String fileSrc = Refs.SDCARD_Root_Dir;
		Intent intent = new Intent(this, FileBrowserActivity.class);
		intent.putExtra("android.intent.extra.Title", getString(R.string.select_load_Project));
		intent.putExtra("android.intent.extra.DirPath", fileSrc);
		
		startActivityForResult(intent, REQUEST_CODE_PICK_LOAD_PROJECT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a confirmed pick from the request started in openFileBrowserActivity opens the
		// editor; a cancel arrives as RESULT_CANCELED and does nothing.
		if (requestCode == REQUEST_CODE_PICK_LOAD_PROJECT && resultCode == Activity.RESULT_OK)
		{
			String prjPath = data.getStringExtra("android.intent.extra.chosenFile");   
			Loger.i("project path = "+prjPath);
			
			Intent intent = new Intent(this, PPTEditActivity.class);
			intent.putExtra("projectsource", prjPath);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the ad resources loaded in onCreate.
		WapsAdUtilites.releaseAdResource(this);
	}
	
}
