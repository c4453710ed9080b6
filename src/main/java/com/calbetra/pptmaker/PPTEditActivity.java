/*
 * Edits a multi-page slide project in a ViewPager, saves it and can then build it. All page
 * content lives in the static dataMap: key -1 holds global settings (background, music, icon, page
 * count) and keys 0 to NUM_PAGES-1 hold each page's texts, image, background and audio. Each
 * ArrayListFragment reads its map when its view is created and writes edits back through
 * getCurrentFragmentData. Picker results arrive in onActivityResult by request code and update
 * both the map and the cached page view in fragmentViews. Saving runs through saveProject, an
 * optional icon prompt, doSaveProject and ProjectSaver, whose completion message reloads the saved
 * data and can start the build dialogs.
 */
package com.calbetra.pptmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.wanpu.pay.PayConnect;
import com.calbetra.build.BeanShellTask;
import com.calbetra.util.AudioRecordHelper;
import com.calbetra.util.Loger;
import com.calbetra.util.MediaHelper;
import com.calbetra.util.MediaUtil;
import com.calbetra.util.MyUtil;
import com.calbetra.util.ProjectSaver;
import com.calbetra.util.WapsAdUtilites;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Most state is static so that the static fragment class and its helpers can reach the project
 * data without a reference to the activity; onDestroy resets it for the next session.
 */
public class PPTEditActivity extends FragmentActivity {
	public static final String GLOBAL_MUSIC = "globalMusic";
	public static final String GLOBAL_TOTAL_PAGES = "totalPages";
	protected static final int PICK_MUSIC_FILE = 15;// 选中音频常量 
	protected static final int PICK_CURRENT_PAGE_MUSIC_FILE = 16;//当前页面音频选择常量
	/**
	 * The _FROM_MYBG codes open PictureGridActivity, which returns the chosen path as the result
	 * Intent's action; PICK_CURRENT_BG and PICK_ALL_BG open the gallery, whose content Uri is
	 * resolved by getImagePath.
	 */
	protected static final int PICK_ALL_BG_FROM_MYBG = 20;
	protected static final int PICK_CURRENT_BG_FROM_MYBG = 21;
	public static final int PICK_CURRENT_BG = 13;
    /**
     * Keys inside each page map; the GLOBAL_ keys and "iconpath" go in the -1 map. readData turns
     * image and background values into paths under res/drawable-hdpi and audio values into paths
     * under res/raw of the project folder.
     */
    public static final String KEY_BOTTOMTEXT = "bottomText";
	public static final String KEY_TOPTEXT = "topText";
	public static final String KEY_AUDIO = "audio";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_BACKGROUND = "background";
	protected static final int PICK_IMAGEVIEW_IMAGE = 12;
	protected static final int PICK_ALL_BG = 14;
	public static final String GLOBAL_BACKGROUND = "globalBG";
	private static final String tag = "giftCreateAcitvity";
	/**
	 * addPage only warns past this count; the page is still added.
	 */
	private static final int MAX_PAGE = 20;
	/**
	 * The what value ProjectSaver sends to handler once a save has finished.
	 */
	public static final int MSG_SAVE_COMPLATED = 1;
	private AlertDialog editAlertDialog;
	public boolean isComplateSave;
	/**
	 * When true, new page maps and newly created page views take the -1 map's GLOBAL_BACKGROUND
	 * instead of their own. It is set by onAllBGChanged, or by readData when the loaded project
	 * has a global background, and cleared in onDestroy.
	 */
	private static boolean isSetAllPageBG;
	/**
	 * The page count the adapter reports. addPage and subPage change it, readData loads it from
	 * GLOBAL_TOTAL_PAGES, and onDestroy puts it back to 1.
	 */
	static int NUM_PAGES = 1;
	/**
	 * 保存页面的数据，key:-1 为全局数据.key：0 到index，表示页面数据。 value:数据存储的Json映射
	 */
	public static HashMap<Integer, Map<String, String>> dataMap = new HashMap<Integer, Map<String, String>>();
	public static String projectProperty;// 新项目，或者，要打开的项目文件夹路径
	private boolean isOldProject;// 是不是老的项目
	static boolean isProjectEdited;// 项目是不是被修改
	/**
	 * Root view of each page that is alive, keyed by page index. It is filled in onCreateView and
	 * emptied in onDestroyView, so looking up a page the pager has dropped gives null.
	 */
	protected final static Map<Integer, View> fragmentViews = new HashMap<Integer, View>();
	/**
	 * Last picture decoded for a page's ImageView, shared by all fragments and cleared in
	 * onDestroy.
	 */
	public static Bitmap bitmap;
	/**
	 * Set by doSaveProject. It lets a build skip the save prompt while nothing is edited, and it
	 * stops back from showing the unsaved-project message.
	 */
	private boolean isProjectSaved;
	ViewPager mPager;
	MyAdapter mAdapter;
    protected AudioRecordHelper auHelper;
	/**
	 * Plays the global background music picked in the music picker; it is stopped before each save
	 * and in onDestroy.
	 */
	private MediaHelper mediaHelper;
	/**
	 * Plays a page's voice clip when that page's voice button is tapped; being static, one player
	 * is shared by the buttons of every page.
	 */
	private static MediaHelper cpMediahelper;
	/**
	 * True once an icon has been picked; until then every saveProject call asks whether to pick
	 * one.
	 */
	private boolean isIconChanged;
	/**
	 * Set while a save waits for the icon picker; the result for request 30 checks it and then
	 * runs the save.
	 */
	private boolean isDoSaveProject;
	/**
	 * Exposed through isOverride(). showIfOverrideDialog and the save-before-build path set it
	 * just before saving: true writes over the open project, false saves as a new one.
	 */
	public boolean isOverride;
	/**
	 * Set when the user chose to save before building; the save-completed message clears it and
	 * calls doBuild.
	 */
	public boolean isDoBuildAfter;
   
	/**
	 * Created while the activity object is built, so it is tied to the UI thread's looper and the
	 * build dialogs can be shown from the save-completed message.
	 */
	private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what==MSG_SAVE_COMPLATED) {
					Loger.i("save copleted msg received");
					// From now on the saved folder is the project, which later saves overwrite.
					projectProperty=Refs.projectRootDir;
					isOldProject=true;
					// The saver left bare file names in dataMap; they are read back as paths in
					// the saved folder, and the pages shown stay as they are.
					int pages=NUM_PAGES;
					readData();
					NUM_PAGES=pages;
					if (isDoBuildAfter) {
						isDoBuildAfter=false;
						doBuild();
					}
				}
			}

			
		};
	/**
	 * Each points amount reported by the ad helper is added to the locally kept total, and a toast
	 * shows both the amount and the new total.
	 */
	private WapsAdUtilites wapAd= new WapsAdUtilites(this){
		@Override
			public void onGetPointsFromWapsServer(int points) {
			PointsData.addPoints(PPTEditActivity.this,points);
			MyUtil.makeToast(PPTEditActivity.this, context.getString(R.string.pointAdd)+points+context.getString(R.string.point)+context.getString(R.string.current)+PointsData.getPoints(PPTEditActivity.this)+context.getString(R.string.point),true);
		}
		};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editmenu, menu);
		return true;
	}
	public boolean isOverride() {
		return isOverride;
	}
	public void setOverride(boolean isOverride) {
		this.isOverride = isOverride;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit:// exit
              finish();
			break;
		case R.id.apps:
			WapsAdUtilites.showAppOffer(this);
			break;
		case R.id.add_page:
			addPage();
			// Adding a page counts as an edit, so a following save is not refused.
			isProjectEdited = true;
			break;
		case R.id.sub_page:
			showSubLastPageDialog();
			break;
		case R.id.save_gift:
			if (!isProjectEdited) {
				MyUtil.makeToast(this, getString(R.string.project_not_modify_do_need_save),true);
				break;
			}
			if (isOldProject) {
				showIfOverrideDialog();
			}else {
				saveProject();
			}
			break;
		case R.id.build_gift:
			if (isProjectSaved || isOldProject) {
				if(!isProjectEdited){
					doBuild();	
				}else {
					showIfSaveBeforeBuildDialog();
				}
			}else {
				showIfSaveBeforeBuildDialog();
			}
			break;
		case R.id.changeBackGround:
			showChangeBGTypeDialog();
			break;
		case R.id.changeIcon:
			onChangeIconCalled();
			break;
		case R.id.settingMusic:
			showMusicTypeDialog();
		   break;
		case R.id.changePrjNameMenu:
			showEditProjectNameDialog();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Opens the picture grid in category 1 under request code 30. A picked icon comes back as the
	 * result Intent's action and goes to onIconChaned; any other result lets a waiting save go on.
	 */
	private void onChangeIconCalled() {
		Intent it=new Intent(this,PictureGridActivity.class);
		it.putExtra("imagecategory", 1);
		startActivityForResult(it, 30);
	}

	/**
	 * Every build passes the ad-removal question first. The build itself starts in justDoBuild,
	 * which is reached from cancel, from spending points, or from a successful payment.
	 */
	private void doBuild() {
		showIfDeleteAdDialog();
	}

	/**
	 * Runs the build as a BeanShellTask and keeps it in Refs.bshTask so other code can reach the
	 * running task.
	 */
	private void justDoBuild() {
		System.gc();
		BeanShellTask bsTask=new BeanShellTask();
		Refs.bshTask=bsTask;
		bsTask.execute("");
	}

	private void showIfDeleteAdDialog() {
		// Three choices: remove the ad with points, remove it by paying, or build with the ad
		// kept.
		AlertDialog.Builder builder = MyUtil.getDialogBuilder(this, getString(R.string.title_delAd), getString(R.string.body_delAd));
		builder.setPositiveButton(R.string.deleteAdFree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCanDeleteAD();
			}
		});
		builder.setNegativeButton(R.string.payOneYuan, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WapsAdUtilites.showPayInterface(PPTEditActivity.this, new WapsAdUtilites.MyPayResultListener() {
					@Override
					public void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString, int priceType,float productPrice, String productName) {
							// A result code of 0 is taken as paid: the payment view is closed, the
							// ad removed and the build started, then the order is confirmed. Any
							// other code only shows the returned message and no build starts.
							if (resultCode==0) {
								Toast.makeText(PPTEditActivity.this, resultString+"："+productPrice+"元", Toast.LENGTH_LONG).show();
								//关闭支付成功界面
								PayConnect.getInstance(PPTEditActivity.this).closePayView(payViewContext);
								onDelteAd();
								//确认支付结果
								PayConnect.getInstance(PPTEditActivity.this).confirm(orderId, priceType);
							}else {
									Toast.makeText(PPTEditActivity.this, resultString, Toast.LENGTH_LONG).show();
							   }
					}
	  });
			}
		});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				justDoBuild();
			}
		});
		builder.show();
	}
	 /**
	  * Removing the ad costs 100 points. With fewer, for example 60, the user sees the shortfall
	  * and is offered the app wall, and no build starts.
	  */
	 protected void isCanDeleteAD() { 
		 int points = PointsData.getPoints(this);
		 if (points<100) {
			showNeedPointsDialog(points);
		}else {
			deleteADByPoints();
		}
	}
    /**
     * The 100 points are taken before the ad is removed, then the remaining total is shown.
     */
    private void deleteADByPoints() {
    	PointsData.subPoints(this,100);
    	onDelteAd();
		MyUtil.makeToast(PPTEditActivity.this, getString(R.string.curentPoints)+PointsData.getPoints(this)+getString(R.string.point), true);
	}
	/**
	 * Edits the AndroidManifest.xml of the saved project under Refs.projectRootDir, so the project
	 * must already be saved there. It removes the internet permission line and the app id text,
	 * then starts the build.
	 */
	private void onDelteAd() {
		//删除网络权限
		MyUtil.repalceStrInFile(Refs.projectRootDir+"AndroidManifest.xml", "<uses-permission android:name=\"android.permission.INTERNET\" />", "");
		//删除WapsKey
		MyUtil.repalceStrInFile(Refs.projectRootDir+"AndroidManifest.xml", "WAPS_APP_ID_PLACEHOLDER", "");
	    MyUtil.makeToast(this, getString(R.string.adDeleteSucceed),true);
	    justDoBuild();
	}
	private void showNeedPointsDialog(int points) {
			AlertDialog.Builder builder = MyUtil.getDialogBuilder(this, getString(R.string.hint), getString(R.string.deleteAdNeed)+100+getString(R.string.point1)+getString(R.string.currentPoints)+points+getString(R.string.point)+getString(R.string.dowloadAppGetPoints));
			builder.setPositiveButton(R.string.getPoints, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WapsAdUtilites.showAppOffer(PPTEditActivity.this);
				}
			});
			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
	}
	/**
	 * Confirming saves with isDoBuildAfter set, so the build waits for the save-completed message.
	 * An opened project is overwritten rather than saved as a new one.
	 */
	private void showIfSaveBeforeBuildDialog() {
		AlertDialog.Builder builder = MyUtil.getDialogBuilder(this, getString(R.string.hint), getString(R.string.ifSaveBeforeBuild));
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSaveAndBuildInDiffThread();
			}
			private void doSaveAndBuildInDiffThread() {
				isDoBuildAfter=true;
				if (isOldProject) {
					isOverride=true;
				}
				 saveProject();
			}
		});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	/**
	 * Global music goes to the music picker under PICK_MUSIC_FILE; page music offers either a
	 * device file or a recording.
	 */
	private void showMusicTypeDialog() {
		AlertDialog.Builder builder=MyUtil.getDialogBuilder(this, null, null);
		builder.setPositiveButton(R.string.globalBGMusic, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(PPTEditActivity.this, MusicFileSelectActivity.class), PICK_MUSIC_FILE);
			}
		});
		builder.setNeutralButton(R.string.currentPageMusic, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showIfRecordVioceDialog();
			}
		});
		builder.show();
	}
	protected void showIfRecordVioceDialog() {
		AlertDialog.Builder builder=MyUtil.getDialogBuilder(this, null, null);
		builder.setPositiveButton(R.string.insertMusicFileInDevice, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(PPTEditActivity.this, MusicFileSelectActivity.class), PICK_CURRENT_PAGE_MUSIC_FILE);
			}
		});
		builder.setNeutralButton(R.string.recordVoiceFile, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                 showAudioRecorderDialog();
			}
		});
		builder.show();
	}
	/**显示录音器Dialog*/
	protected void showAudioRecorderDialog() {
		// Not cancelable, so the dialog closes only through its button and the recording result is
		// always checked.
		AlertDialog.Builder builder=MyUtil.getDialogBuilder(this, null, null).setCancelable(false);
		// A new helper for each dialog, kept in auHelper so onPause can pause a recording in
		// progress.
		auHelper = new AudioRecordHelper();
		builder.setView(auHelper.getLayout(this));
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String auPath = auHelper.getAudioFilePath();
				// Only a path from a successful recording is stored on the current page; otherwise
				// a failure toast is shown and onRecord(false) is called on the helper.
				if (auPath != null && auHelper.isRecordSucceed()) {
					MyUtil.makeToast(PPTEditActivity.this, getString(R.string.recordAudioSucceed), true);
					Loger.i(R.string.recordAudioPath+auPath);
					updateCurrentPageVocieData(auPath);
					
				}else {
					MyUtil.makeToast(PPTEditActivity.this, getString(R.string.recordAudioFail), true);
					auHelper.onRecord(false);
				}
			}
		});
		builder.show();
	}
	/**
	 * Current page or all pages; each choice then offers the built-in pictures or the gallery,
	 * under four distinct request codes handled in onActivityResult.
	 */
	private void showChangeBGTypeDialog() {
		AlertDialog.Builder builder = MyUtil.getDialogBuilder(this, null, null);
		builder.setPositiveButton(getString(R.string.currentBG), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showCurrentBGSourchDialog();
			}
		});
		builder.setNeutralButton(R.string.allBG, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showBGSourchDialog();
			}
		});
		builder.show();
	}
	protected void showCurrentBGSourchDialog() {
			AlertDialog.Builder builder=MyUtil.getDialogBuilder(this, null, null);
			builder.setPositiveButton(R.string.beautyBG, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent it=new  Intent(PPTEditActivity.this,PictureGridActivity.class);
					it.putExtra("imagecategory", 0);
					startActivityForResult(it, PICK_CURRENT_BG_FROM_MYBG);
				}
			});
			builder.setNeutralButton(R.string.pictureFromSd, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MediaUtil.startImageLibActivityForResult(PPTEditActivity.this, PICK_CURRENT_BG);
				}
			});
			builder.show();
	}
	protected void showBGSourchDialog() {
			AlertDialog.Builder builder=MyUtil.getDialogBuilder(this, null, null);
			builder.setPositiveButton(R.string.beautyBG, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent it=new  Intent(PPTEditActivity.this,PictureGridActivity.class);
					it.putExtra("imagecategory", 0);
					startActivityForResult(it, PICK_ALL_BG_FROM_MYBG);
				}
			});
			builder.setNeutralButton(R.string.pictureFromSd, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MediaUtil.startImageLibActivityForResult(PPTEditActivity.this, PICK_ALL_BG);
				}
			});
			builder.show();
	}  
	/**
	 * 显示是否将要覆盖工程文件对话框
	 */
	private void showIfOverrideDialog() {
		AlertDialog.Builder builder=MyUtil.getDialogBuilder(this, getString(R.string.hint), getString(R.string.ifOverrideOrSaveAsNew));
		builder.setPositiveButton(R.string.override, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isOverride=true;
				saveProject();
			}
		});
		builder.setNeutralButton(R.string.saveAs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new project named like a new one, in today's folder.
				isOverride=false;
				ProjectSaver.genoratePrjName();
				saveProject();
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
	/**
	 * Until an icon has been picked, every save first offers to change it. Choosing yes defers the
	 * save until the icon picker returns.
	 */
	private void saveProject() {
		if (isIconChanged) {
			doSaveProject();
		}else {
			showIfChangeIconDialog();
		}
	}
	private void showIfChangeIconDialog() {
		 AlertDialog.Builder builder=MyUtil.getDialogBuilder(this,getString(R.string.tiltle_ifchangeIcon), getString(R.string.body_ifChangeIcon));
		 builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Lets the save go on once the icon picker (request 30) returns, through
				// onIconChaned when an icon was picked.
				isDoSaveProject=true;
				onChangeIconCalled();
			}
		});
		 builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel saves with the current icon. The prompt comes back on the next save,
				// because isIconChanged stays false.
				doSaveProject();
			}
		});
		 builder.show();
	}
	/**
	 * Stops the global music, records the page count and hands the data to ProjectSaver together
	 * with handler, which later receives MSG_SAVE_COMPLATED. The flags are reset as soon as the
	 * call returns, so a build waiting on isDoBuildAfter starts only from that message.
	 */
	private  void doSaveProject() {
		if (mediaHelper!=null) {
			mediaHelper.stop();
		}
		// Must run before the saver so that GLOBAL_TOTAL_PAGES holds the current count.
		caculateTotalPage();
		new ProjectSaver(this,handler).saveProject();
		isProjectSaved = true;
		isProjectEdited = false;
		isDoSaveProject=false;
	}
	/**计算总共，有多少页。*/
	private void caculateTotalPage() {
		if (dataMap==null) {
			return;
		}
		// Empty maps are gathered first and removed after the loop, because removing from dataMap
		// while iterating its keySet would throw ConcurrentModificationException. A page that was
		// shown but never edited leaves such an empty map, unless a global background was seeded
		// into it.
		List<Integer> deleteList=new ArrayList<Integer>();
		for (Integer num : dataMap.keySet()) {
			Map<String, String> map = dataMap.get(num);
			if (map.keySet().size()==0) {
				deleteList.add(num);
			}
		}
		if (deleteList.size()!=0) {
			for (Integer num : deleteList) {
				dataMap.remove(num);
			}
		}
		// Every page of the pager counts, a blank one whose map was just dropped too.
		getSingleDataMap(-1).put(GLOBAL_TOTAL_PAGES, NUM_PAGES+"");
	}
	
	/**
	 * Always removes the last page, whichever page is currently shown.
	 */
	private void showSubLastPageDialog() {
		AlertDialog.Builder builder = MyUtil.getDialogBuilder(this, null, getString(R.string.if_delete_last_page));
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				subPage();
				isProjectEdited=true;
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();

	}
	/**添加页面*/
	private void addPage() {
		// The count goes up and the pager is told before setCurrentItem, so the adapter already
		// reports the new page. Index NUM_PAGES-1 is that new last page.
		NUM_PAGES++;
		if (mPager!=null) {
			mAdapter.notifyDataSetChanged();
			int current = mPager.getCurrentItem();
			Loger.i("current page is "+current);
			mPager.setCurrentItem(NUM_PAGES-1);
			MyUtil.makeToast(this, getString(R.string.page_added) + NUM_PAGES+getString(R.string.page),true);
		}
		// Past MAX_PAGE only a warning is shown; the page stays.
		if (NUM_PAGES>MAX_PAGE) {
			MyUtil.makeToast(this, getString(R.string.too_much_pages),true);
		}
	}

	/**
	 * One slide page. mNum is its index, used as its key in dataMap and fragmentViews and shown to
	 * the user as a 1-based number.
	 */
	public static class ArrayListFragment extends Fragment {
		int mNum;
		private ImageView imageView;
		public View getItemFromMap(int position){
			return fragmentViews.get(position);
		}
		/**
		 * The index travels in the arguments so that it survives the framework recreating the
		 * fragment.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			fragmentViews.remove(Integer.valueOf(mNum));
			Loger.i("num "+mNum+" page onDestroyView");
			imageView.setImageBitmap(null);
			imageView=null;
			System.gc();
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			Loger.i("fragment crreate View called num  is " + mNum);
			View v = inflater.inflate(R.layout.fragment_pager_list, container,false);
			View tv = v.findViewById(R.id.text);
			((TextView) tv).setText(getString(R.string.slideNum) + (mNum + 1));
			imageView = (ImageView) v.findViewById(R.id.imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(getContext(),PictureGridActivity.class);
					it.putExtra(PictureGridActivity.PICTURE_CATEGORY,PictureGridActivity.PICTURE_GENERAL);
					// Started from the fragment, so the result comes back to this fragment's
					// onActivityResult.
					startActivityForResult(it, PICK_IMAGEVIEW_IMAGE);
				}
			});
			EditText buttomEdit = (EditText) v.findViewById(R.id.bottomText);
			EditText topEdit = (EditText) v.findViewById(R.id.topText);
			// Creates the page's map if it is missing, so every page that has been shown has an
			// entry in dataMap.
			Map<String, String> map = getCurrentFragmentData(mNum);
			// A global background takes precedence over the page's own one.
			if (isSetAllPageBG) {
				PPTEditActivity.setBackGround(dataMap.get(-1).get(PPTEditActivity.GLOBAL_BACKGROUND), v);
			}else if (map.get(KEY_BACKGROUND)!=null) {
				PPTEditActivity.setBackGround(map.get(KEY_BACKGROUND), v);
			}
			if (map.get(KEY_IMAGE) != null) {
			  setImageViewBitmap(map.get(KEY_IMAGE));
			}
			if (map.get(KEY_TOPTEXT) != null) {
				topEdit.setText(map.get(KEY_TOPTEXT));
			}
			if (map.get(KEY_BOTTOMTEXT) != null) {
				buttomEdit.setText(map.get(KEY_BOTTOMTEXT));
			}
			// Listened to after the page's own texts are shown, which are no edit.
			addListener(buttomEdit, KEY_BOTTOMTEXT);
			addListener(topEdit, KEY_TOPTEXT);
			if (map.get(KEY_AUDIO)!=null) {
				PPTEditActivity.setImageButtonVoice(map.get(KEY_AUDIO),v);
			}
			fragmentViews.put(mNum, v);
			return v;
		}
		/**
		 * Every text change is written straight into the page's map under textType, so nothing has
		 * to be collected from the views at save time.
		 */
		private void addListener(EditText editText,final String textType) {
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					Map<String, String> data = getCurrentFragmentData(mNum);
					data.put(textType, s.toString());
					isProjectEdited = true;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
		/**
		 * Creates dataMap and the map for num when they are missing. A new page map starts with
		 * the global background when one is set; for example, after a global background is chosen,
		 * page 3 opened for the first time gets KEY_BACKGROUND set to that path.
		 */
		public static  Map<String, String> getCurrentFragmentData(int num) {
			if (dataMap==null) {
				dataMap=new HashMap<Integer, Map<String,String>>();
			}
			Map<String, String> map = dataMap.get(num);
			if (map == null) {
				map=new HashMap<String, String>();
				if (isSetAllPageBG) {
					String bg = getCurrentFragmentData(-1).get(GLOBAL_BACKGROUND);
					map.put(KEY_BACKGROUND, bg);
				}
				dataMap.put(num, map);
			}
			return map;
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode,Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode==PICK_IMAGEVIEW_IMAGE&&resultCode==RESULT_OK &&data !=null) {
				   String picturePath = getImagePath(data);
					setImageViewBitmap(picturePath);
					getCurrentFragmentData(mNum).put(KEY_IMAGE, picturePath);
					isProjectEdited=true;
			}
			if (requestCode==PICK_CURRENT_BG&&resultCode==RESULT_OK &&data!=null) {
				isProjectEdited=true;
				Loger.i("current bg picked");
				String path = getImagePath(data);
				PPTEditActivity.setBackGround(path, fragmentViews.get(mNum));
			}
		}
		/**
		 * A value containing "/" is a full path from a picker or from readData. A bare file name
		 * is looked up in res/drawable-hdpi of the opened project, so "p1.png" with
		 * projectProperty "/sd/prj/" becomes "/sd/prj/res/drawable-hdpi/p1.png".
		 */
		private void setImageViewBitmap(String picturePath) {
			if (picturePath != null) {
				if (picturePath.contains("/")) {
					PPTEditActivity.bitmap = MediaUtil.getBitmap(picturePath);
				}else {
					String oldPrjImagePath=projectProperty+"res/drawable-hdpi/"+picturePath;
					Loger.i("oldPrjImagePath = "+ oldPrjImagePath);
					bitmap = BitmapFactory.decodeFile(oldPrjImagePath);
				}
				imageView.setImageBitmap(PPTEditActivity.bitmap);								
		   }
		}
	}
	
	/**
	 * Makes a new fragment for each position the pager asks for and reports NUM_PAGES as the
	 * count. Changing NUM_PAGES and then calling notifyDataSetChanged is how pages are added.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return NUM_PAGES;
		}
		@Override
		public Fragment getItem(int position) {
			 return ArrayListFragment.newInstance(position);
		}
		
		/**
		 * Removes the fragment cached for pos and sets the adapter again, so the pager rebuilds
		 * its pages from dataMap; onAllBGChanged uses this to redraw the shown page. It then shows
		 * pos if pos is still a valid index, else pos-1: removing page index 3 of 4 leaves
		 * NUM_PAGES at 3, so index 2 is shown.
		 */
		public void removeItem(int pos) {
             // A page that was never shown has no fragment to remove.
             Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(pos));
             if (fragment != null) {
                 getSupportFragmentManager().beginTransaction().remove(fragment).commit();
             }
             // Runs the removal at once, so the next request for that position creates a new
             // fragment instead of finding the old one.
             getSupportFragmentManager().executePendingTransactions();
             notifyDataSetChanged();
             mPager.setAdapter(this);
			if (pos<NUM_PAGES) {
				mPager.setCurrentItem(pos);
			}else {
				mPager.setCurrentItem(pos-1);
			}
		}
		/**
		 * Matches the tag FragmentPagerAdapter gives the fragments it adds, built from the pager's
		 * view id and the position, which is the adapter's default item id.
		 */
		private String getFragmentTag(int pos) {
				return "android:switcher:"+R.id.pager+":"+pos;
		}
}
	public static HashMap<Integer, Map<String, String>> getDataMap() {
		return dataMap;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Refs.context=this;
		projectProperty = getIntent().getStringExtra(
				"projectsource");// 获取新项目，或者开项目路径
		if (projectProperty.equals("new")) {
			Loger.i("new project");
			onCreateNewProject();
		} else {
			Loger.i("old project");
			isOldProject=true;
			readData();// 读取数据到： dataMap 中
			Refs.projectRootDir=projectProperty;
			Refs.projectName=ProjectSaver.getNameByProjectRootDir(projectProperty);
			// Points at FragmentPagerSupport.java inside the first entry listed under
			// src/com/calbetra of the project. File.list gives no order, so this relies on that
			// folder holding a single package directory.
			Refs.Src_file_path=projectProperty+"src/com/calbetra/"+new File(projectProperty+"src/com/calbetra/").list()[0]+"/FragmentPagerSupport.java";
		}
		// The adapter is set after readData, so its first getCount already sees the loaded
		// NUM_PAGES.
		setContentView(R.layout.fragment_pager);
		System.out.println("pager oncreated");
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
	}
	/**
	 * A NullPointerException from name generation leads to the storage-unavailable dialog, which
	 * finishes the activity. Otherwise the name dialog opens with the generated name.
	 */
	private void onCreateNewProject() {
		try {
			ProjectSaver.genoratePrjName();
		} catch (NullPointerException e) {
			e.printStackTrace();
			MyUtil.showSDCardCannotAccessDilog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PPTEditActivity.this.finish();
				}
				});
			return;
		}
		showEditProjectNameDialog();
	}

	/**
	 * The buttons live inside the custom view instead of being dialog buttons, so the sure button
	 * can keep the dialog open on a bad or taken name. editAlertDialog is kept so the buttons can
	 * close it.
	 */
	private void showEditProjectNameDialog() {
		AlertDialog.Builder buidler = MyUtil.getDialogBuilder(this,
				getString(R.string.editPPtName),null);
		View editNameView = View.inflate(this, R.layout.edit_prj_name_dialog,
				null);
		final EditText editview = (EditText) editNameView.findViewById(R.id.editPrjName);
		final Button sureBtn = (Button) editNameView.findViewById(R.id.sureBtn);
		final Button canleBtn = (Button) editNameView.findViewById(R.id.cancleBtn);
		editview.setText(Refs.projectName);
		setEditViewWatcher(editview);
		onSureBtnCliked(editview, sureBtn);
		onCancleBtnClicked(canleBtn);
		buidler.setView(editNameView);
		editAlertDialog = buidler.show();
	}
	private void onCancleBtnClicked(final Button canleBtn) {
		canleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editAlertDialog!=null) {
						editAlertDialog.cancel();
					}
					MyUtil.makeToast(PPTEditActivity.this, PPTEditActivity.this.getString(R.string.currentProjectName)+Refs.projectName, true);
				}
			});
	}
	private void onSureBtnCliked(final EditText editview, final Button sureBtn) {
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name must pass isPrjNameMatch and must not already exist for today's date
				// according to ProjectSaver; only then is the project renamed and the dialog
				// closed.
				String prjName = editview.getText().toString();
				boolean isMatch = isPrjNameMatch(prjName);
				if (isMatch) {
					boolean isExist=ProjectSaver.IsNameExist(prjName,MyUtil.getCurrentDate());
					if (!isExist) {
							ProjectSaver.onPrjNameChanged(editview.getText().toString());
							MyUtil.makeToast(PPTEditActivity.this,getString(R.string.modify_name_succeed)+Refs.projectName, true);
							if (editAlertDialog!=null) {
								editAlertDialog.cancel();
							}
					}else {
						MyUtil.makeToast(PPTEditActivity.this,getString(R.string.nameAlreadyExist), true);
					}
				}else {
					MyUtil.makeToast(PPTEditActivity.this,getString(R.string.PrjNameNotMatch), true);
				}
			}
		});
	}
	/**
	 * Gives live feedback using the same two checks as the sure button. The message view is looked
	 * up through the edit field's parent.
	 */
	public  void setEditViewWatcher(final EditText editview) {
		editview.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					String txt = s.toString();
					boolean isMatch = isPrjNameMatch(txt);
					if (isMatch) {
						TextView view = (TextView)((View) editview.getParent()).findViewById(R.id.editPrjNameMsg);
						boolean isExist=ProjectSaver.IsNameExist(txt,MyUtil.getCurrentDate());
						if (isExist) {
							view.setTextColor(Color.RED);
							view.setText(R.string.nameAlreadyExist);
						}else {
							view.setTextColor(Color.WHITE);
							view.setText(R.string.name_is_ok);
						}
					}else {
						TextView view = (TextView)((View) editview.getParent()).findViewById(R.id.editPrjNameMsg);
						view.setTextColor(Color.RED);
						view.setText(R.string.PrjNameNotMatch);
					}
				}
			});
	}
	
	/**
	 * Parses assets/data.txt, a JSON array of int keys each followed by an object of string pairs,
	 * such as [-1,{"totalPages":"3"},0,{"topText":"Hi"}], into a new dataMap. NUM_PAGES then comes
	 * from the -1 map, and a global background turns on isSetAllPageBG. If the file cannot be
	 * opened, dataMap stays as it was; an IOException later on keeps what was read so far.
	 */
	private void readData() {
		FileInputStream in;
		try {
			in = new FileInputStream(new File(projectProperty+"assets/data.txt"));
			JsonReader reader=new JsonReader(new InputStreamReader(in));
			dataMap=new HashMap<Integer, Map<String,String>>();
			reader.beginArray();
			while (reader.hasNext()) {
				int num = reader.nextInt();
				Map<String, String> map = new HashMap<String, String>();
				dataMap.put(num, map);
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					String value = reader.nextString();
					// For example, an image value "a.png" becomes projectProperty +
					// "res/drawable-hdpi/a.png".
					if (name.equals(PPTEditActivity.KEY_IMAGE)|| name.equals(PPTEditActivity.KEY_BACKGROUND)||name.equals(PPTEditActivity.GLOBAL_BACKGROUND)) {
						value = projectProperty+"res/drawable-hdpi/"+value;
					}
					if (name.equals(PPTEditActivity.KEY_AUDIO)||name.equals(PPTEditActivity.GLOBAL_MUSIC)) {
						value = projectProperty+"res/raw/"+value;
					}
					Log.d(PPTEditActivity.tag, "name = " + name + " , value = "+ value);
					map.put(name, value);
				}
				reader.endObject();
			}
			reader.endArray();
			reader.close();
			// The file must contain the -1 entry with its totalPages value.
			NUM_PAGES=Integer.valueOf(dataMap.get(-1).get(GLOBAL_TOTAL_PAGES));
			if (dataMap.get(-1).get(GLOBAL_BACKGROUND)!=null) {
				isSetAllPageBG=true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/** 删除最后一页*/
	private void subPage() {
		if (NUM_PAGES==1) {
			MyUtil.makeToast(this, getString(R.string.at_least_one_page),true);
		}else {
			mPager.getCurrentItem();
			NUM_PAGES--;
			// The count drops before removeItem, so the reset adapter already reports one page
			// fewer. The removed index equals the new count: 5 pages become 4, and index 4 loses
			// its fragment and its dataMap entry.
			mAdapter.removeItem(NUM_PAGES);
			dataMap.remove(Integer.valueOf(NUM_PAGES));
			Loger.i("current total pages is "+NUM_PAGES);
			MyUtil.makeToast(this, getString(R.string.page_subracted), true);
		}
	}
	@Override
	public void onBackPressed() {
		if (!isProjectSaved) {
			  showIfSaveDialog();
		}
	}
	private void showIfSaveDialog() {
		MyUtil.getDialogBuilder(this, null, getString(R.string.project_no_save_if)).show();
	}
	/**
	 * Resolves a gallery content Uri to a file path by querying the MediaStore DATA column through
	 * Refs.context and reading the first row.
	 */
	private static String getImagePath(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = Refs.context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		Loger.i("pictruePath = "+picturePath);
		cursor.close();
		return picturePath;
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==PICK_CURRENT_BG&&resultCode==RESULT_OK &&data != null) {
			String path = getImagePath(data);
			onCurentPageChanged(path);	
		}else if (requestCode == PICK_CURRENT_BG_FROM_MYBG
				&& resultCode == RESULT_OK && data != null) {
			String path = data.getAction();
			onCurentPageChanged(path);
		}
		if (requestCode == PICK_ALL_BG && resultCode == RESULT_OK
				&& data != null) {
			String path = getImagePath(data);
			onAllBGChanged(path);
		}
		if (requestCode == PICK_ALL_BG_FROM_MYBG
				&& resultCode == RESULT_OK && data != null) {
			String path = data.getAction();
			onAllBGChanged(path);
		}
		if (requestCode==PICK_MUSIC_FILE&&resultCode==RESULT_OK &&data!=null) {
			String path = data.getStringExtra("path");
			Loger.i("music path = "+path);
			if (mediaHelper==null) {
				mediaHelper=new MediaHelper(this);
			}
			mediaHelper.laodSDMusicFile(path);
			// The chosen global music starts playing at once as a preview, and its path is stored
			// in the -1 map.
			mediaHelper.play(true);
			MyUtil.makeToast(this, getString(R.string.bgMusicLoadSucceed),false);
			getSingleDataMap(-1).put(GLOBAL_MUSIC, path);
		}
		if (requestCode==PICK_CURRENT_PAGE_MUSIC_FILE&&resultCode==RESULT_OK &&data!=null) {
			String path = data.getStringExtra("path");
			Loger.i("current page music path = "+path);
			MyUtil.makeToast(this, getString(R.string.getCurentPageVoiceFileSucceed),false);
			updateCurrentPageVocieData(path);
		}
		if (requestCode==30&&resultCode==RESULT_OK &&data!=null) {
			onIconChaned(data);
		}else if (requestCode==30&&isDoSaveProject) {
			// No icon picked: the save that waited on it goes on with the icon it has.
			doSaveProject();
		}
	}
	/**
	 * Stores the picked icon path under "iconpath" in the -1 map and, if a save was waiting for
	 * the picker, runs that save now.
	 */
	private void onIconChaned(Intent data) {
		isIconChanged=true;
		String path = data.getAction();
		isProjectEdited=true;
		Loger.i("icon changed path = "+path);
		MyUtil.makeToast(this, getString(R.string.changeIconSucceed),true);
		getSingleDataMap(-1).put("iconpath", path);
		if (isDoSaveProject) {
			doSaveProject();
		}
	}
	/**
	 * Sets the global background and also writes it to the shown page, then rebuilds the pager so
	 * the shown page is recreated with it. Other pages get it through isSetAllPageBG when their
	 * views are next created.
	 */
	private void onAllBGChanged(String path) {
		isProjectEdited=true;
		Loger.i("all bg picked");
		isSetAllPageBG = true;
		getCurrentPageData().put(KEY_BACKGROUND, path);
		getSingleDataMap(-1).put(GLOBAL_BACKGROUND, path);
		mAdapter.removeItem(mPager.getCurrentItem());
	}
	/**
	 * Redraws the shown page at once through its cached view, then stores the path as that page's
	 * own background.
	 */
	private void onCurentPageChanged(String path) {
		isProjectEdited=true;
		Loger.i("current bg picked");
		int position = mPager.getCurrentItem();
		View v = PPTEditActivity.fragmentViews
				.get(position);
		PPTEditActivity.setBackGround(path, v);
		PPTEditActivity.ArrayListFragment.getCurrentFragmentData(position).put(
				KEY_BACKGROUND, path);
	}
	/**
	 * The same find-or-create as getCurrentFragmentData but without seeding the global background;
	 * used for the -1 map.
	 */
	private Map<String, String> getSingleDataMap(int num) {
		Map<String, String> map = dataMap.get(num);
		if (map==null) {
				map=new HashMap<String, String>();
				dataMap.put(num, map);
		}
		return map;
	}
	private Map<String, String> getCurrentPageData() {
		int position = mPager.getCurrentItem();
		return ArrayListFragment.getCurrentFragmentData(position);
	}

	/**
	 * The background goes on the page's ScrollView and is decoded through MediaUtil on every call.
	 */
	private static void setBackGround(String path, View v) {
		ScrollView scrollView = (ScrollView) v.findViewById(R.id.scrollView);
		BitmapDrawable background = getDrawable(path);
		scrollView.setBackgroundDrawable(background);
	}
	private static BitmapDrawable getDrawable(String path) {
		Bitmap bitmap= MediaUtil.getBitmap(path);
		return new BitmapDrawable(Refs.context.getResources(),bitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Loger.i("onDestroy called");
		dataMap=null;
		NUM_PAGES=1;
		isProjectEdited = false;
		isSetAllPageBG=false;
		projectProperty=null;
		bitmap=null;
		Refs.projectName = null;
		Refs.projectRootDir= null;
		if (mediaHelper!=null) {
			mediaHelper.stop();
			mediaHelper=null;
		}
		if (cpMediahelper!=null) {
			cpMediahelper.stop();
			cpMediahelper=null;
		}
		System.gc();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (auHelper!=null) {
			auHelper.onPause();
	    }
		if (mediaHelper!=null) {
			mediaHelper.pause();
		}
		if (cpMediahelper!=null) {
			cpMediahelper.pause();
		}
	}
	
	private void setButtonText(DialogInterface dialog, int which, String str) {
		((AlertDialog)dialog).getButton(which).setText(str);
	}
	/**
	 * Stores the audio path on the shown page and makes that page's voice button appear through
	 * its cached view.
	 */
	private void updateCurrentPageVocieData(String auPath){
			getCurrentPageData().put(KEY_AUDIO, auPath);
			mAdapter.getItem(mPager.getCurrentItem());
			View currentLayout = fragmentViews.get(mPager.getCurrentItem());
			setImageButtonVoice(auPath,currentLayout);
			isProjectEdited = true;
	}
	/**
	 * Each tap toggles playback. With no player running, a new one loads and plays auPath;
	 * otherwise the shared player is stopped and dropped, so tapping another page's button while a
	 * clip plays stops that clip instead of starting a new one.
	 */
	private static void setImageButtonVoice(final String auPath,View currentLayout) {
		ImageButton ib = (ImageButton) currentLayout.findViewById(R.id.voiceButton);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cpMediahelper==null) {
					cpMediahelper=new MediaHelper(Refs.context);
					cpMediahelper.laodSDMusicFile(auPath);
					cpMediahelper.play();
				}else {
					cpMediahelper.stop();
					cpMediahelper=null;
				}
			}
		});
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mediaHelper != null && mediaHelper.isPlaying()) {
			menu.removeItem(1234);
			MenuItem item = menu.add(Menu.NONE, 1234, 0, R.string.stopMusic);
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
						mediaHelper.stop();
					return true;
				}
			});
		} else {
			menu.removeItem(1234);
		}
		return super.onMenuOpened(featureId, menu);
	}
	/**
	 * Accepts 1 to 10 characters, each a word character (ASCII letter, digit or underscore) or in
	 * the CJK ideograph ranges U+4E00 to U+9FA5 and U+F900 to U+FA2D. For example, "trip_2"
	 * matches, "my trip" fails on the space, and an empty name fails the length rule.
	 */
	public static boolean isPrjNameMatch(String txt){
		String all = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{1,10}$";
		Pattern pattern = Pattern.compile(all);
		return pattern.matcher(txt).matches();
	}
	@Override
	protected void onResume() {
		super.onResume();
		wapAd.getPointsFromSeaver();
	}
}
