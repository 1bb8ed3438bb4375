/*
 * Shows the teacher's assigned classes, loads them from the server, deletes one on a long press,
 * and starts a two-step picker (section, then class) to add more. Each network reply arrives in
 * the shared handler under the code passed to getHttpJson: 7 for the class list, 14 for sections
 * and 16 for a delete. A delete that returns "0", or a picker that finishes with MYCLSCLASS_LOAD,
 * calls updateData to reload the list. Leaving the screen compares the loaded classes with the
 * locally stored contact sections and marks the contacts for refresh when they differ.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师设置 我的带班界面
 */
public class MyClsClassActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	ImageButton btn_back;
	TextView title;
	RelativeLayout btn_add;
	SwipeRefreshLayout mSwipeRefreshLayout;
	ListView mListView;
	MyClsClassAdapter adapter;
	/**
	 * Each successful list reply replaces this reference with a new list. chkContactsFamilyList
	 * reads it on exit, so the check uses whatever the last load returned.
	 */
	List<CrsClassEntity> crsClasss = new ArrayList<CrsClassEntity>();
	
	MyHttpHandler httpHandler;
	private Gson gson;
	/**
	 * Kept after the section reply so onActivityResult can reopen the section picker without a new
	 * request.
	 */
	List<SectEntity> sects = new ArrayList<SectEntity>();
	/**
	 * The picker screens return these as result codes. onActivityResult switches on them, and
	 * MYCLSCLASS_SECT and MYCLSCLASS_CLASS also serve as request codes.
	 */
	public static final int MYCLSCLASS_SECT = 1, MYCLSCLASS_CLASS = 2,
			MYCLSCLASS_LOAD = 3;
	MyApp myApp;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myclsclass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		gson = new Gson();
		httpHandler = new MyHttpHandler(myApp.getApplicationContext());
		View view = findViewById(R.id.id_myclsclass_include);
		btn_back = (ImageButton) view
				.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		title.setText("设置我的带班");
		btn_add = (RelativeLayout) findViewById(R.id.id_myclsclass_btn_add);
		btn_add.setOnClickListener(this);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_myclsclass_swiperefreshlayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.id_myclsclass_listview);
		ToolUtils
				.setEmptyViewHint(this, mListView, "您还未设置带班哦。");
		// Shows the spinner and requests the list. No adapter exists until the reply is handled in
		// case 7.
		updateData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * 显示带班列表，长按可删除带班
	 */
	void initData() {
		// A new adapter is built on every load because gson hands back a new list object. An
		// adapter still holding the old list would show stale rows, and the long-click listener is
		// attached again each time.
		adapter = new MyClsClassAdapter(this,
				crsClasss, MyClsClassAdapter.VIEWTYPE_CRSCLASS);
		mListView.setAdapter(adapter);
		mListView
				.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final CrsClassEntity crsClass = (CrsClassEntity) parent
								.getAdapter().getItem(position);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyClsClassActivity.this);
						// The number passed to convertClassName is built from the section ID and
						// class ID. chkContactsFamilyList compares the same combined value with
						// the stored section IDs.
						builder.setTitle("是否要删除"
								+ ToolUtils.convertClassName(Integer
										.valueOf(crsClass.getAppSectID()
												+ crsClass.getClassID()),
										crsClass.getCu_ClassName()) + "的带班?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String httpUrl = httpHandler
												.getJSONUrl(
														MyHttpHandler.HTTP_UPDATECLSCLASS,
														myApp.getMySharedPreference()
																.getSessionKey());
										// SType=2 asks the shared update endpoint to delete this
										// section and class. The class picker calls the same
										// endpoint with SType=1 to add.
										httpUrl+="&SType=2&AppSectID="+crsClass.getAppSectID()+"&ClassID="+crsClass.getClassID();
										// The reply returns under code 16, and the handler reloads
										// the list only when the body is exactly "0".
										httpHandler
												.getHttpJson(
														httpUrl,
														handler,
														16);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.show();
						// Returning true consumes the long press, so no ordinary item click
						// follows it.
						return true;
					}
				});

	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		// The spinner is turned off when the reply reaches case 7.
		mSwipeRefreshLayout.setRefreshing(true);
		String jsonUrl = httpHandler.getJSONUrl(
				MyHttpHandler.HTTP_JSON_CRSCLASS, myApp.getMySharedPreference().getSessionKey());
		httpHandler.getHttpJson(jsonUrl, handler, 7);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The contacts check runs after super.onBackPressed. It still sees the fields as loaded,
		// the same as the back button path in onClick.
		chkContactsFamilyList();
		finish();
	}
	
	/**
	 * 检测通讯录_家校 的更新标记
	 */
	public void chkContactsFamilyList(){
		WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp);
		List<Integer> appSectIDs = db.getContactsFamilyOfAppSectID(myApp.getMySharedPreference().getUserID());
		// With no stored sections, any loaded class sets the flag. With stored sections but no
		// classes, the stored contacts are deleted and the flag is set. When both exist and the
		// sizes differ, the flag is set. This method only ever sets the flag to true and never
		// clears it.
		if(appSectIDs.size()>0){
			if(crsClasss.size()>0){
				if(crsClasss.size() != appSectIDs.size())myApp.getMySharedPreference().setUpdateContactsFamily(true);
				else{
					// With equal sizes, the first class whose combined ID is missing from the
					// stored list sets the flag and stops the loop. For example, stored [A, B]
					// against classes A and C sets the flag at C.
					for(int i=0;i<crsClasss.size();i++){
						// indexOf compares boxed Integers with equals, so the combined value has
						// to be boxed the same way before lookup.
						if(appSectIDs.indexOf(Integer.valueOf(crsClasss.get(i).getAppSectID()+crsClasss.get(i).getClassID()))<0){
							myApp.getMySharedPreference().setUpdateContactsFamily(true);
							return;
						}
					}
					
				}
			}else {
				db.deleteContacts_Family(myApp.getMySharedPreference().getUserID());
				myApp.getMySharedPreference().setUpdateContactsFamily(true);
			}
		}else{
			if(crsClasss.size()>0)myApp.getMySharedPreference().setUpdateContactsFamily(true);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7:// 我的带班
				mSwipeRefreshLayout.setRefreshing(false);
				// A body of "null", in any letter case, means the teacher has no classes.
				if (!"null".equals(msg.getData().getString("JSON")
						.toLowerCase())) {
					crsClasss = gson.fromJson(msg.getData().getString("JSON"),
							new TypeToken<List<CrsClassEntity>>() {
							}.getType());
					initData();
				}else {//如果Json返回的是null就 让列表清空Item
					// Clearing the list and removing the adapter lets the list's empty-view hint
					// appear.
					crsClasss.clear();
					mListView.setAdapter(null);
				}
				break;
			case 14://加载学段数据
				if (!"null".equals(msg.getData().getString("JSON")
						.toLowerCase())) {
					sects = gson.fromJson(msg.getData().getString("JSON"),
							new TypeToken<List<SectEntity>>() {
							}.getType());
					Intent selectorIntent = new Intent();
					selectorIntent.setClass(MyClsClassActivity.this,
							MyClsClassSelector_SectActivity.class);
					selectorIntent.putExtra("SCHSECT", (Serializable) sects);
					// Opens the section picker. Its result comes back through onActivityResult.
					startActivityForResult(selectorIntent, MYCLSCLASS_SECT);
				} else {
					DialogUitls
							.showToast(MyClsClassActivity.this, "网络获取失败,请重试...");
				}
				break;
			case 16://删除老师某一个带班
				if (!"null".equals(msg.getData().getString("JSON")
						.toLowerCase())) {
					// Only a reply of exactly "0" triggers a reload. Any other reply is dropped
					// without a message.
					if("0".equals(msg.getData().getString("JSON"))){
						updateData();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_myclsclass_btn_add:// 添加带班
			String jsonUrl = httpHandler.getJSONUrl(
					MyHttpHandler.HTTP_JSON_SCHSECT, myApp.getMySharedPreference().getSessionKey());
			// Sections are fetched first, and the picker opens only when the reply reaches case
			// 14.
			httpHandler.getHttpJson(jsonUrl, handler, 14);
			break;
		case R.id.id_action_bar_left_imgbutton:
			chkContactsFamilyList();
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		updateData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("onActivityResult", "resultCode:" + resultCode);
		Intent selectorIntent;
		// The switch tests resultCode, not requestCode. The class picker returns MYCLSCLASS_SECT
		// when backed out, which reopens the section picker with the cached sects. Any code not
		// listed, such as a plain cancel, does nothing.
		switch (resultCode) {
		case MYCLSCLASS_SECT://从班级选择界面返回，重新选择学段
			selectorIntent = new Intent();
			selectorIntent.setClass(MyClsClassActivity.this,
					MyClsClassSelector_SectActivity.class);
			selectorIntent.putExtra("SCHSECT", (Serializable) sects);
			startActivityForResult(selectorIntent, MYCLSCLASS_SECT);
			break;
		case MYCLSCLASS_CLASS://选择完 学段 再跳到选择班级界面
			selectorIntent = new Intent();
			selectorIntent.setClass(MyClsClassActivity.this,
					MyClsClassSelector_ClassActivity.class);
			// This case reads data without a null check, so the returning screen must supply an
			// intent with SCHCLASS.
			selectorIntent.putExtra("SCHCLASS",
					data.getSerializableExtra("SCHCLASS"));
			startActivityForResult(selectorIntent, MYCLSCLASS_CLASS);
			break;
		case MYCLSCLASS_LOAD:
			// The class picker returns this code after a save that replied "0".
			updateData();
			break;
		}
	}
}
