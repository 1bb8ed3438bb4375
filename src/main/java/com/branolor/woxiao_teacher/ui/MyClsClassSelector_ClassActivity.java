/*
 * Second step of adding classes: lists the classes from SCHCLASS with check boxes, then saves the
 * checked class IDs for one section through the update endpoint with SType=1. A reply of "0"
 * finishes with MYCLSCLASS_LOAD so MyClsClassActivity reloads its list. The back button finishes
 * with MYCLSCLASS_SECT so that screen reopens the section picker. A loading dialog covers the time
 * the save request is pending.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 带班选择 -> 选择班级
 */
public class MyClsClassSelector_ClassActivity extends BaseActivity {

	ImageButton btn_back;
	TextView title;
	Button btn_submit;
	ListView mListView;
	MyClsClassAdapter adapter;
	List<CrsClassEntity> classs = new ArrayList<CrsClassEntity>();
	private Gson gson;
	MyApp myApp;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myclsclass_selector_class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		gson = new Gson();
		httpHandler = new MyHttpHandler(myApp.getApplicationContext());
		View view = findViewById(R.id.id_myclsclass_selector_class_include);
		btn_back = (ImageButton) view
				.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(MyClsClassActivity.MYCLSCLASS_SECT);
				finish();
			}
		});
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		title.setText("我的带班 - 班级");
		btn_submit = (Button) view.findViewById(R.id.id_action_bar_btn_right);
		btn_submit.setText("保存");
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked class IDs are joined with underscores, and the trailing one is cut off
				// when the URL is built. For example, checked IDs 3 and 5 give "3_5_" and send
				// ClassID=3_5.
				String classIDs = "";
				for (int i = 0; i < classs.size(); i++) {
					if (classs.get(i).isCheck())
						classIDs += classs.get(i).getClassID() + "_";
				}
				if (TextUtils.isEmpty(classIDs)) {
					DialogUitls.showToast(
							MyClsClassSelector_ClassActivity.this, "请选择班级...");
				} else {
					LoadingDialog
							.showLoadingDialog(MyClsClassSelector_ClassActivity.this);
					String jsonUrl = httpHandler.getJSONUrl(
							MyHttpHandler.HTTP_UPDATECLSCLASS,
							myApp.getMySharedPreference().getSessionKey());
					// The request carries a single AppSectID, taken from the first listed class.
					jsonUrl += "&SType=1&AppSectID="+classs.get(0).getAppSectID()+"&ClassID="
							+ classIDs
									.substring(0, classIDs.length() - 1);
					httpHandler.getHttpJson(jsonUrl, handler,
							16);
				}
			}
		});
		mListView = (ListView) findViewById(R.id.id_myclsclass_selector_class_listview);
		Intent intent = getIntent();
		// An extra equal to "" means there are no classes: the list stays null, submit is hidden,
		// and no adapter is set, so the empty hint shows.
		if ("".equals(intent.getSerializableExtra("SCHCLASS"))) {
			classs = null;
			btn_submit.setVisibility(View.GONE);
		} else {
			classs = (List<CrsClassEntity>) intent
					.getSerializableExtra("SCHCLASS");
			adapter = new MyClsClassAdapter(this,
					classs, MyClsClassAdapter.VIEWTYPE_SCHCLASS);
			mListView.setAdapter(adapter);
		}
		ToolUtils.setEmptyViewHint(this, mListView,
				"没有可选择项(已设置的带班将不会在此显示)");
	}

	@Override
	public void onBackPressed() {
		// When the loading dialog exists and is showing, no result code is set before
		// super.onBackPressed runs.
		if(LoadingDialog.mDialog!=null){
			if(LoadingDialog.mDialog.isShowing()){
				
			}else{
				setResult(MyClsClassActivity.MYCLSCLASS_SECT);
				finish();
			}
		}else{
			setResult(MyClsClassActivity.MYCLSCLASS_SECT);
			finish();
		}
		super.onBackPressed();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				// The dialog is closed for every reply before the body is checked.
				LoadingDialog.dismissLoadingDialog();
				if (!"null".equals(msg.getData().getString("JSON")
						.toLowerCase())) {
					// Exactly "0" counts as saved. Any other body except "null" shows a failure
					// toast and keeps the screen open. A "null" body only closes the dialog.
					if ("0".equals(msg.getData().getString("JSON"))) {
						DialogUitls.showToast(
								MyClsClassSelector_ClassActivity.this, "保存成功");
						setResult(MyClsClassActivity.MYCLSCLASS_LOAD);
						finish();
					} else {
						DialogUitls.showToast(
								MyClsClassSelector_ClassActivity.this,
								"保存失败，请重试...");
					}
				}
				break;
			}
		}
	};
	/**
	 * Assigned in onCreate, before any click that uses it can happen.
	 */
	MyHttpHandler httpHandler;
}
