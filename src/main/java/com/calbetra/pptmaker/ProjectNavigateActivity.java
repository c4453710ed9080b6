/*
 * Lists built projects grouped by the folders under Refs.SDCARD_Root_Dir, and offers install,
 * mark, rename, delete and share on each one through a long-press menu. MyAdapter scans the disk
 * into a map from folder name to projects. It then flattens that map into one list in which each
 * folder's header row comes before its projects. The menu handlers get the chosen ProjectItem from
 * the adapter and the row view from the ListView. Marks persist in the "MarkedFiles" preferences,
 * keyed by project name, and a delete rescans the disk and resets the adapter.
 */
package com.calbetra.pptmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetra.util.AppUtil;
import com.calbetra.util.FileUtil;
import com.calbetra.util.Loger;
import com.calbetra.util.MyUtil;
import com.calbetra.util.ProjectSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ProjectNavigateActivity extends Activity {
	
	public static final String tag = "projectNavigateActivity";
	private ListView listView;
	private MyAdapter adapter;
	private AlertDialog editAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projectnavigate_activity);
		
		listView = (ListView)findViewById(R.id.listView);
		
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		
		Loger.i("oncreate finished");
		
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}
	
	/**
	 * Item ids for the long-press menu; onContextItemSelected switches on them.
	 */
	private static final int CONTEXT_MUNE_INSTALL = 1;
	private static final int CONTEXT_MUNE_MARK = 2;
	private static final int CONTEXT_MUNE_RENAME = 3;
	private static final int CONTEXT_MUNE_DELETE = 4;
	private static final int CONTEXT_MUNE_SHARE = 5;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		// a date's header row is no project and gets no menu
		if (!(listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position) instanceof ProjectItem)) {
			return;
		}
		menu.setHeaderTitle(R.string.operationToPPt);
		menu.add(0, CONTEXT_MUNE_INSTALL, 0, R.string.install);
		menu.add(0, CONTEXT_MUNE_MARK, 0, R.string.markImp);
		menu.add(0, CONTEXT_MUNE_RENAME, 0, R.string.rename);
		menu.add(0, CONTEXT_MUNE_DELETE, 0, R.string.delete);
		menu.add(0, CONTEXT_MUNE_SHARE, 0, R.string.share);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Loger.i("context item seleted ID="+menuInfo.id);
		// child views are indexed from the first visible row, not from the adapter start
		View listChildView = listView.getChildAt(menuInfo.position - listView.getFirstVisiblePosition());
		
		final ProjectItem prjItem = getPrjItem(menuInfo);
		 
		switch (item.getItemId()) {
		case CONTEXT_MUNE_INSTALL:
			Loger.i("contxt  1 called");
			
			AppUtil.installApp(this, prjItem.path);
			return true;
		case CONTEXT_MUNE_MARK:
			// The stored flag is inverted, shown and written back, so the stored value and the
			// star icon stay in step.
			boolean isMarked = MyUtil.getBooleanFromSharedPreferences(this, PrefsFile_MARKED_Prj, prjItem.name);
			
			if(isMarked)
				isMarked = false;
			else
				isMarked = true;
			
			prjItem.isMarked = isMarked;
			// listChildView is the row on screen, so the icon changes at once without relisting.
			ImageView image = (ImageView)listChildView.findViewById(R.id.pjtImageView);
			if(isMarked){
				image.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
			}else{
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			}
			
			MyUtil.storeBooleanToSharedPreferences(this, PrefsFile_MARKED_Prj, prjItem.name, isMarked);
			return true;
		case CONTEXT_MUNE_RENAME:
			
			AlertDialog.Builder buidler = MyUtil.getDialogBuilder(this, getString(R.string.editPPtName), null);
			View editNameView = View.inflate(this, R.layout.edit_prj_name_dialog, null);
			
			final EditText editview = (EditText)editNameView.findViewById(R.id.editPrjName);
			Button sureBtn = (Button)editNameView.findViewById(R.id.sureBtn);
			Button canleBtn = (Button)editNameView.findViewById(R.id.cancleBtn);
			
			editview.setText(prjItem.name);
			// The watcher gives live feedback while the user types; the OK button checks the same
			// two rules again before renaming.
			setEditViewWatcher(editview, prjItem);
			onSureBtnCliked(editview, sureBtn, listChildView);
			onCancleBtnClicked(canleBtn);
			
			buidler.setView(editNameView);
			// editAlertDialog is kept so the OK and Cancel buttons inside the custom view can
			// close it.
			editAlertDialog = buidler.show();
			
			return true;
		case CONTEXT_MUNE_DELETE:
			showCertainDeleteDialog(prjItem);
			return true;
		case CONTEXT_MUNE_SHARE:
			MyUtil.startShareFileChooser(this, prjItem.path);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}



	private void showCertainDeleteDialog(final ProjectItem item) {
		// The project is deleted only after the user confirms with the positive button.
		AlertDialog.Builder builder = MyUtil.getDialogBuilder(this, getString(R.string.hint), "PPT  "+item.name+"\n"+getString(R.string.certainDeletePpt));
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePPTPrj(item);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		
		builder.show();
	}

	private void onCancleBtnClicked(Button canleBtn) {
		canleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editAlertDialog != null)
					editAlertDialog.cancel();
			}
		});
	}

	public void setEditViewWatcher(final EditText editview, final ProjectItem item) {
		editview.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String txt = s.toString();
				// A name must first pass PPTEditActivity's pattern check; only then is it checked
				// against the names already used in the same folder.
				boolean isMatch = PPTEditActivity.isPrjNameMatch(txt);
				if(isMatch){
					// editPrjNameMsg must sit in the same parent layout as the EditText, because
					// it is looked up from there.
					TextView view = (TextView)((View)editview.getParent()).findViewById(R.id.editPrjNameMsg);
									
					if(ProjectSaver.IsNameExist(txt,getPrjItemDateString(item))){
						view.setTextColor(Color.RED);
						view.setText(R.string.nameAlreadyExist);
					}else{
						view.setTextColor(Color.WHITE);
						view.setText(R.string.name_is_ok);
					}
					
					
				}else{
					TextView view = (TextView)((View)editview.getParent()).findViewById(R.id.editPrjNameMsg);
					view.setTextColor(Color.RED);
					view.setText(R.string.PrjNameNotMatch);
				}
			
			}
		});
	}
	
	/**
	 * Returns the eight characters right after the first "pptmaker/" in the APK path; e.g.
	 * ".../pptmaker/ABCDEFGH/p/bin/p.apk" gives "ABCDEFGH", the folder that groups the project.
	 */
	protected String getPrjItemDateString(ProjectItem item) {
		String path = item.path;
		int appDirIndex = path.indexOf("pptmaker/");
		int dateDirIndex = appDirIndex +"pptmaker/".length();
		return path.substring(dateDirIndex, dateDirIndex+8);
	}
	
	private void onSureBtnCliked(final EditText editview, Button sureBtn,
			final View listChildView) {
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String prjName = editview.getText().toString();
				boolean isMatch = PPTEditActivity.isPrjNameMatch(prjName);
				if(isMatch){
					// The ProjectItem comes from the row's tag set in getView, so this listener
					// needs only the row view.
					if(!ProjectSaver.IsNameExist(prjName, getPrjItemDateString((ProjectItem)listChildView.getTag())))
					{
						String newName = editview.getText().toString();
						((TextView)listChildView.findViewById(R.id.prjNameText)).setText(newName);
						
						ProjectSaver.changePrjDirNameAPkFileName((ProjectItem)listChildView.getTag(), newName);
						
						MyUtil.makeToast(ProjectNavigateActivity.this, getString(R.string.modify_name_succeed)+newName, true);
						if(editAlertDialog != null)
							editAlertDialog.cancel();
					}else{
						MyUtil.makeToast(ProjectNavigateActivity.this, getString(R.string.nameAlreadyExist),true);
					}
					
				}else{
					MyUtil.makeToast(ProjectNavigateActivity.this, getString(R.string.PrjNameNotMatch),true);
				}
				
			}
		});
	}

	private ProjectItem getPrjItem(AdapterView.AdapterContextMenuInfo menuInfo) {
		// getItemId returns the position, so menuInfo.id indexes the flattened row list.
		return (ProjectItem)listView.getItemAtPosition((int)menuInfo.id);
	}
	
	private void deletePPTPrj(ProjectItem item) {
		// item.path is the APK; the project's folder is two levels above it
		FileUtil.delFolder(new File(item.path).getParentFile().getParent());
		// Rescans the disk and drops the flattened list; setAdapter then makes the ListView
		// rebuild its rows from the new data.
		adapter.onDataChanged();
		listView.invalidate();
		listView.setAdapter(adapter);
		MyUtil.makeToast(this, getString(R.string.pptDeletedSucceed), false);
	}
	
	private static final String PrefsFile_MARKED_Prj = "MarkedFiles";

	/**
	 * Data for one row: the display name, the absolute path of its APK under bin, and whether it
	 * is marked.
	 */
	public static class ProjectItem{
		public String name;
		boolean isMarked;
		public String path;

		public ProjectItem(String name, String path, boolean isMarked){
			this.isMarked = isMarked;
			this.name = name;
			this.path = path;
		}
	}
	
	public class MyAdapter extends BaseAdapter{

		private Context context;
		
		/**
		 * Maps a folder name to its projects; the LinkedHashMap's insertion order decides the
		 * order of the header rows.
		 */
		private LinkedHashMap<String, List<ProjectItem>> dataMap;
		
		/**
		 * divideBorder holds the positions of header rows and prjWithdividerList holds all rows;
		 * getViewTypeByPosition builds both lazily and onDataChanged clears them.
		 */
		private ArrayList<Integer> divideBorder;
		private ArrayList<Object> prjWithdividerList;
		
		public MyAdapter(Context context) {
			super();
			this.context = context;
			navigateProjects();
		}

		/**
		 * Clearing divideBorder makes getViewTypeByPosition rebuild the flattened rows from the
		 * fresh scan.
		 */
		public void onDataChanged() {
			prjWithdividerList = null;
			divideBorder = null;
			dataMap = null;
			navigateProjects();
		}

		private void navigateProjects() {
			File file = new File(Refs.SDCARD_Root_Dir);
			dataMap = new LinkedHashMap<String, List<ProjectItem>>();
			File[] rootfiles = file.listFiles();
			// no root folder (yet), or one that can't be read: nothing is listed
			if(rootfiles == null)
				return;
			for(File dateDir : rootfiles){
				if(!dateDir.isFile()){
					String dateName = dateDir.getName();
					// Folders with these three names are never treated as project groups.
					if(!dateName.equals("androidjar") && !dateName.equals("bg") && !dateName.equals("audios")){
						File[] prjDirs = dateDir.listFiles();
						if(prjDirs.length == 0)
							continue;
						List<ProjectItem> prjList = new ArrayList<ProjectItem>();
						
						for(File prjDir : prjDirs){//工程文件夹
							if(!prjDir.isFile()){
								String prjName = prjDir.getName();
								
								// A folder counts as a project only when
								// <root><group>/<name>/bin/<name>.apk exists.
								File apkfile = new File(Refs.SDCARD_Root_Dir + dateName +"/"+prjName+ "/bin/", prjName+".apk");
								if(apkfile.exists())
								{
									boolean isMarked = MyUtil.getBooleanFromSharedPreferences(context, PrefsFile_MARKED_Prj, prjName);
									
									prjList.add(new ProjectItem(prjName, apkfile.getAbsolutePath(), isMarked));
									Loger.i("add a prjItem");
								}
							}
						}
						// A group folder with no built project gets no entry, so no empty header
						// appears.
						if(prjList.size() != 0){
							dataMap.put(dateName, prjList);
						}
					}
				}
			}
			
		}
		
		@Override
		public int getCount() {
			// One header per folder plus one row per project; e.g. folders with 2 and 1 projects
			// give 2 headers plus 3 rows, which is 5.
			int count = dataMap.keySet().size();
			for(List<ProjectItem> prjList : dataMap.values()){
				count += prjList.size();
			}
			
			Loger.i("count = "+count);
			return count;
		}

		@Override
		public Object getItem(int position) {
			Loger.i("getItem called");
			// Reads the flattened list, which only getViewTypeByPosition builds, so that method
			// must have run since the last onDataChanged.
			return prjWithdividerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View contentView;
			// rows are always built fresh so a recycled view never shows another item's data
			int type = getViewTypeByPosition(position);
			if(type == DIVIDE_BORDER){
				TextView view = new TextView(context);
				contentView = view;
				String dateName = (String)prjWithdividerList.get(position);
				view.setText(dateName);
				view.setFocusable(false);
			}else{
				ProjectItem item = (ProjectItem)prjWithdividerList.get(position);
				contentView = LayoutInflater.from(context).inflate(R.layout.prj_item_view, null);
				TextView prjText = (TextView)contentView.findViewById(R.id.prjNameText);
				prjText.setText(item.name);
				
				// Unmarked rows keep the layout's own icon; the star replaces it only for marked
				// ones.
				if(item.isMarked)
				{
					ImageView image = (ImageView)contentView.findViewById(R.id.pjtImageView);
					image.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
				}
				// The tag lets the rename OK handler recover this row's ProjectItem.
				contentView.setTag(item);
			}
			return contentView;
			
		}

		private static final int DATA_ITEM = 1;
		private static final int DIVIDE_BORDER = 0;
		@Override
		public int getItemViewType(int position) {
		
			return getViewTypeByPosition(position);
		}
		/**
		 * Builds the flattened rows on first use. For folders d1 with [a, b] and d2 with [c],
		 * count places headers at 0 and 3, and the list becomes d1, a, b, d2, c. Any position held
		 * in divideBorder is a header.
		 */
		private int getViewTypeByPosition(int position) {
			if(divideBorder == null){
				divideBorder = new ArrayList<Integer>();
				prjWithdividerList = new ArrayList<Object>();
				int count = 0;
				for(String prjName : dataMap.keySet())
				{
					divideBorder.add(count); 
					prjWithdividerList.add(prjName);
					List<ProjectItem> prjList = dataMap.get(prjName);
					count += prjList.size();
					for(ProjectItem item : prjList){
						prjWithdividerList.add(item);
					}
					// This extra step counts the header row itself, so the next header lands after
					// this folder's projects.
					count++;
				}
			}
			
			return (divideBorder.contains(position) ? DIVIDE_BORDER : DATA_ITEM);
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, matching DIVIDE_BORDER 0 and DATA_ITEM 1; getItemViewType must
			// return values below this count.
			return 2;
		}
		
	}
	
	
	
	
}
