/*
 * Hosts two tab fragments in one frame layout, one for local lesson videos and one for web
 * content, and starts recording new videos. The recorder activity writes an MP4 to a shared
 * scratch path. On success, the file is copied into a per-user folder under a UUID name, recorded
 * in the database and passed to a callback activity. When that callback returns OK, the local list
 * is refreshed. On the web tab, the back key first closes a full-screen custom view, then steps
 * back through web history.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatro.wk.sdk.extra.wkforthirdparty.WKMp4RecordActivity;
import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.ui.vod.Vod_LocalManagerFragment;
import com.branolor.woxiao_teacher.ui.vod.Vod_WKBCallbackActivity;
import com.branolor.woxiao_teacher.ui.vod.Vod_WebManagerFragment;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.File;
import java.util.Date;

public class VodActivity extends BaseActionBarActivity implements View.OnClickListener{

	private ImageButton btn_back;
	private RelativeLayout btn_wkb;
	private TextView tv_title;
	private Vod_LocalManagerFragment fragment_local;
	private Vod_WebManagerFragment fragment_web;
	
	private MyApp myApp;
	private RelativeLayout tab_local;
	private RelativeLayout tab_local_color;
	private RelativeLayout tab_web;
	private RelativeLayout tab_web_color;
	/**
	 * Request code for the callback activity; its OK result triggers a local list refresh.
	 */
	public static final int VOD_CALLBACK=487;
	/**
	 * Index of the visible tab, 0 for local and 1 for web. It is saved in the state bundle and
	 * read by the back-key handling.
	 */
	private int position=0;
	/**
	 * Request code for the recorder activity.
	 */
	public static final int VOD_WKB=486;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp=(MyApp) getApplicationContext();
		initView();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the local list every time the screen returns to the front, for example after a
		// video is edited elsewhere.
		if(fragment_local!=null)
			fragment_local.onRefresh();
	}
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_vod;
	}
	private void initData() {
		selectTab(0);
	}
	void initView(){
		View v=findViewById(R.id.id_vod_include);

		tv_title=(TextView)v.findViewById(R.id.id_action_bar_title);
		tv_title.setText("微课视频");
		btn_back=(ImageButton)v.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		btn_wkb=(RelativeLayout)findViewById(R.id.id_vod_btn_wkb);
		btn_wkb.setOnClickListener(this);
		tab_local=(RelativeLayout)findViewById(R.id.id_vod_top_tab1);
	    tab_local.setOnClickListener(this);
	    tab_local_color=(RelativeLayout)findViewById(R.id.id_vod_top_tab1_color);
	    tab_web=(RelativeLayout)findViewById(R.id.id_vod_top_tab2);
	    tab_web_color=(RelativeLayout)findViewById(R.id.id_vod_top_tab2_color);
	    tab_web.setOnClickListener(this);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads back the saved tab index and selects that tab again.
		this.position=savedInstanceState.getInt("position");
		selectTab(position);
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
	}
	private void selectTab(int i){
		setTab(i); 
	}
	private void hideFragment(FragmentTransaction transaction) {
		if (fragment_local != null)
			transaction.hide(fragment_local);
		if(fragment_web!=null)
			transaction.hide(fragment_web);
	}
	/**
	 * Hides both fragments and clears both indicators, then adds the chosen fragment on its first
	 * visit or shows it otherwise, all in one committed transaction. When the web fragment is
	 * shown again, its initData is rerun. An index other than 0 or 1 leaves everything hidden and
	 * position unchanged.
	 */
	private void setTab(int index) {
		FragmentManager fm = getSupportFragmentManager(); 
		FragmentTransaction transaction = fm.beginTransaction(); 
		hideFragment(transaction);
		this.resetTabs();
		getResources().getColor(R.color.color_bottom_text_press);
		switch (index) { 
		case 0:
			if (fragment_local == null) { 
				fragment_local = new Vod_LocalManagerFragment(); 
				transaction.add(R.id.id_vod_frameLayout, fragment_local);
			} else { 
				transaction.show(fragment_local); 
			}   
			position=0;
			// Only the selected tab's indicator gets a color; resetTabs has already cleared the
			// other one.
			tab_local_color.setBackgroundColor(Color.parseColor("#2b579a"));
			break;
		case 1:
			if (fragment_web == null) { 
				fragment_web = new Vod_WebManagerFragment(); 
				transaction.add(R.id.id_vod_frameLayout, fragment_web);
			} else { 
				transaction.show(fragment_web); 
				fragment_web.initData();
			}   
			position=1;
			tab_web_color.setBackgroundColor(Color.parseColor("#2b579a"));
			break;
		} 
		transaction.commit(); 
	}
	
	private void resetTabs(){ 
		tab_local_color.setBackground(null); 
		tab_web_color.setBackground(null);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_vod_btn_wkb:
			// Every recording goes to the same wk.mp4 in this folder, so each result is copied to
			// a unique file before the next recording overwrites it.
			String dirPath=myApp.getMySharedPreference().getAppSDCardPath()+"/wkb";
			ToolUtils.createFolder(dirPath);
			Intent wkbIntent=new Intent(VodActivity.this,WKMp4RecordActivity.class);
			wkbIntent.putExtra("WKMp4RecordActivity.save_video_path", dirPath+"/wk.mp4");
			startActivityForResult(wkbIntent, VOD_WKB);
			break;
		case R.id.id_vod_top_tab1:
			setTab(0);
			break;
		case R.id.id_vod_top_tab2:
			setTab(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// Only the web tab overrides back; on the local tab the default behavior runs.
    		if(position!=1)
    			return super.onKeyDown(keyCode, event);
			if(fragment_web.getWebView().canGoBack() || fragment_web.getCustomView()){
				// The custom view is checked first, so back leaves full screen before going
				// through page history.
				if (fragment_web.getCustomView()){
					fragment_web.hideCustomView();
					return true;
				}
				if(fragment_web.getWebView().canGoBack()){
					fragment_web.getWebView().goBack();
					return true;
				}
			}
    	}
		return super.onKeyDown(keyCode, event);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so a cancelled recording leaves no file copy or database
		// row.
		if(resultCode==RESULT_OK){
			if(requestCode==VOD_WKB){
				String path=data.getStringExtra("WKMp4RecordActivity.save_video_path");
				String title=data.getStringExtra("WKMp4RecordActivity.save_video_title");
				// The copy goes under the user's own ID folder. The UUID serves as the file name,
				// the database key and the callback extra, so all three match.
				String ownPath=myApp.getMySharedPreference().getAppSDCardPath()+"/"+myApp.getMySharedPreference().getUserID()+"/wkb";
				String keyID=ToolUtils.getUUID();
				String fileName=keyID+".mp4";
				ToolUtils.createFolder(ownPath);
				File oldFile=new File(path);
				ToolUtils.copyFile(oldFile, ownPath,fileName);
				// The row is stamped with the current time in milliseconds since the epoch.
				WoXiaoDbHelper.getInstance(myApp.getApplicationContext()).insertWKB(myApp.getMySharedPreference().getUserID(),keyID, title, ownPath+"/"+fileName,new Date().getTime());
				Intent cbIntent=new Intent(VodActivity.this, Vod_WKBCallbackActivity.class);
				cbIntent.putExtra("path", ownPath+"/"+fileName);
				cbIntent.putExtra("keyID", keyID);
				cbIntent.putExtra("title", title);
				startActivityForResult(cbIntent, VOD_CALLBACK);
			}else if(requestCode==VOD_CALLBACK){
				fragment_local.onRefresh();
			}
		}
	}
	
}
