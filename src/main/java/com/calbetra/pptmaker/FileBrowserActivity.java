/*
 * Lets the user walk the folder tree from a starting path and pick one folder as a project to
 * load. onCreate reads the title and start path from the launching intent. fnShowDirList then
 * fills the list from FileBrowser, and checkFolderInfo decides whether the shown folder counts as
 * a project. Taps on entries ending in "/" and on ".." change stCurDir and relist. OK returns
 * stCurDir as the result only while isAvailProject is true, and Cancel returns RESULT_CANCELED.
 */
package com.calbetra.pptmaker;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetra.util.FileBrowser;
import com.calbetra.util.Loger;
import com.calbetra.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileBrowserActivity extends ListActivity {

	private static final String tag = "FileBrowserActivity";
	
	private TextView tvTitle;
	private TextView tvCurDir;
	private String stTitle;
	private String stCurDir;
	private String stPattern;
	private ArrayList<String> alExcludeDirs;
	private ArrayAdapter<String> aa;
	private FileBrowser fb;
	private String[] aList;

	private TextView folderInfo;
	private boolean isAvailProject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.filebrowserlist);
		
			tvTitle = (TextView)findViewById(R.id.fileview_tvTitle);
			tvCurDir = (TextView)findViewById(R.id.fileview_tvPath);
			folderInfo = (TextView)findViewById(R.id.txt_folderMsg);
			
			aa = new ArrayAdapter<String>(this, R.layout.filelist_item);
			// Automatic notification is off so the per-entry adds in fnShowDirList don't each
			// refresh the list; fnShowDirList notifies once after filling it.
			aa.setNotifyOnChange(false);
			this.setListAdapter(aa);
		
			fb = new FileBrowser();
			
			aList = null;
		
			fnGetIntentData();
		
			tvTitle.setText(stTitle);
			
			
			fnShowDirList();
		}catch(Throwable e){
			e.fillInStackTrace();
		}

	}
	
	
	/**
	 * Back only logs and doesn't finish the activity, so the screen returns a result only through
	 * OK or Cancel.
	 */
	@Override
	public void onBackPressed() {
		Loger.i("onBackPressed()");
	}
	
	@Override
	public void onConfigurationChanged(Configuration config){
		Loger.i("onConfigurationChanged()");
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int pos, long id) 
	{
		super.onListItemClick(lv, v, pos, id);
		// aList is the array last shown, so pos indexes it directly; entries that neither end in
		// "/" nor equal ".." are ignored.
		String stFileName = aList[pos];
		
		if(stFileName.endsWith("/")){
			stCurDir += stFileName;
			fnShowDirList();
		}else if(stFileName.equals("..")){

			// stCurDir is kept ending in '/'; e.g. "/a/b/c/" becomes "/a/b/c" here and "/a/b/" on
			// the next line.
			stCurDir = stCurDir.substring(0, stCurDir.length()-1); //out of the last '/'
			stCurDir = stCurDir.substring(0, stCurDir.lastIndexOf('/')+1);
			
			fnShowDirList();
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	public void fnOnClickBtnOK(View view)
	{
		if(!isAvailProject){
			MyUtil.makeToast(this, getString(R.string.inavailableProject)+getString(R.string.cannotLoad), true);
		}else{
			Loger.i("fnOnClickBtnOK()"+" start");
			Intent intent = new Intent();
			// MainActivity.onActivityResult reads this extra as the project path.
			intent.putExtra("android.intent.extra.chosenFile", stCurDir);
			setResult(RESULT_OK, intent);
			
			finish();
			Loger.i("fnOnClickBtnOK()"+" end");
		}
	}
	
	
	public void fnOnClickBtnCancel(View view)
	{
		Loger.i("fnOnClickBtnCancel()");
		setResult(RESULT_CANCELED, null);
		finish();
	}
	
	
	
	
	private void fnGetIntentData() 
	{
		try{
			Intent intent = getIntent();
			Bundle  bundle = intent.getExtras();
			if(bundle != null){
				stTitle = bundle.getString("android.intent.extra.Title");
				stCurDir = bundle.getString("android.intent.extra.DirPath");
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	
	private void fnShowDirList()
	{
		tvCurDir.setText(stCurDir);
		fb.setDirectory(stCurDir);
		aList = fb.getDirsAndFiles();
		aa.clear();
		for(int i = 0; i < aList.length; i++){
			aa.add(aList[i]);
		}
		aa.notifyDataSetChanged();
		
		checkFolderInfo();
	}

	@SuppressLint("NewApi")
	private void checkFolderInfo() {
		isAvailProject = false;
		// The listing after its first entry must equal Refs.CHECK_FOLDERS_NAME element by element,
		// in the same order and count, for the folder to count as a project.
		String[] curFiles = Arrays.copyOfRange(aList, 1, aList.length);
		if(Arrays.equals(Refs.CHECK_FOLDERS_NAME,curFiles)){
			isAvailProject = true;
		}
		
		if(isAvailProject){
			String str = getString(R.string.available_project);
			
			File folder = new File(stCurDir);
			String folderName = folder.getName();
			Loger.i(getString(R.string.available_project)+folderName);
			
			str += folderName + "\n";
			
			str += getString(R.string.modiferTime)+MyUtil.getFileModifiedTime(folder);
			folderInfo.setText(str);
		}else{
			Loger.i(getString(R.string.inavailableProject)+Arrays.toString(curFiles));
			folderInfo.setText(getString(R.string.inavailableProject));
		}
	}
}
