/*
 * Shows the signed-in teacher's profile tab: the name and round avatar at the top, and four rows
 * that open the user info, class, group and about screens. Views are looked up in
 * onActivityCreated, and the name is read from the local database for the current user ID. When
 * that name is blank, a loading dialog is shown and a user-info request is sent through
 * MyHttpHandler. Its reply arrives in mHandler, which stores the fields in the database, may set
 * the saved user ID, asks for the icon and reloads the name. Returning from the user info screen
 * re-reads the name and, for result code 99, redraws the avatar.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 * 
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
	MyApp myApp;
	private RelativeLayout btn_userinfo,btn_myclsclass,btn_mygroup,btn_about;
	private TextView tv_Title,tv_name;
	private RoundImageView icon;
	MyHttpHandler httpHandler;
	/**
	 * Used both as the command passed to getJSONUrl and as the msg.what that mHandler checks, so
	 * the two must stay equal.
	 */
	final private int UPDATE_USERINFO=6;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is available here because onCreate runs after the fragment has been
		// attached to it.
		myApp=(MyApp) getActivity().getApplication();
		httpHandler=new MyHttpHandler(myApp);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for the loading dialog and the toasts shown from mHandler.
		mContext=context;
	}

	/**
	 * 活动被创建时触发
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity rather than the fragment's own view; by the time
		// onActivityCreated runs, the fragment's layout is already part of the activity's
		// hierarchy.
		btn_userinfo=(RelativeLayout)getActivity().findViewById(R.id.id_btn_userinfo);
		btn_userinfo.setOnClickListener(this);
		btn_about=(RelativeLayout)getActivity().findViewById(R.id.id_btn_about);
		btn_about.setOnClickListener(this);
		tv_Title=(TextView)getActivity().findViewById(R.id.id_top_bar_include_settings).findViewById(R.id.id_action_bar_title);
		tv_Title.setText(R.string.me);

		icon=(RoundImageView) getActivity().findViewById(R.id.id_fragment_settings_icon);
		// The icon URI is built from the stored icon path, the value 1 and the current user ID;
		// onActivityResult repeats the same call.
		icon.setImageURI(ToolUtils.getIconToUri(myApp, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()));

		tv_name=(TextView) getActivity().findViewById(R.id.id_fragment_settings_tv_name);
		WoXiaoDbHelper db= WoXiaoDbHelper.getInstance(getActivity().getApplicationContext());
		// An empty name after trimming means no profile row is stored yet, which starts the
		// network load below; the label is still set now, possibly to an empty string, and is
		// filled later by initData from mHandler.
		String name=db.getUserName(myApp.getMySharedPreference().getUserID()).trim();
		if("".equals(name)){
			LoadingDialog.showLoadingDialog(mContext,"加载数据中...");
			String url= MyHttpHandler.getJSONUrl(UPDATE_USERINFO, myApp.getMySharedPreference().getSessionKey().trim());
			httpHandler.getHttpJson(url, mHandler, UPDATE_USERINFO);
		}
		tv_name.setText(name);
		btn_myclsclass=(RelativeLayout)getActivity().findViewById(R.id.id_btn_myclsclass);
		btn_myclsclass.setOnClickListener(this);
		btn_mygroup=(RelativeLayout)getActivity().findViewById(R.id.id_btn_mygroup);
		btn_mygroup.setOnClickListener(this);

		initData();
	}

	/**
	 * Re-reads the name from the database for the current user ID; it runs at start, after any
	 * returning activity and after the user-info reply is stored.
	 */
	void initData(){
		WoXiaoDbHelper db= WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
		tv_name.setText(db.getUserName(myApp.getMySharedPreference().getUserID()).trim());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_btn_userinfo:
				Intent myInfoIntent=new Intent(getActivity(),MyInfos.class);
				// Request code 99 is sent here, but onActivityResult tests the result code against
				// 99, so the avatar is redrawn only when MyInfos finishes with result 99.
				startActivityForResult(myInfoIntent,99);
				break;
			case R.id.id_btn_myclsclass:
				Intent myclsclassIntent=new Intent(getActivity(),MyClsClassActivity.class);
				startActivity(myclsclassIntent);
				break;
			case R.id.id_btn_mygroup:
				Intent mygroupIntent=new Intent(getActivity(),MyGroupActivity.class);
				startActivity(mygroupIntent);
				break;
			case R.id.id_btn_about:
				Intent aboutIntent=new Intent(getActivity(),AboutActivity.class);
				startActivity(aboutIntent);
				break;
		}
	}


	/**
	 * 开始另一个活动返回后调用的方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initData();
		// The name is refreshed on every return. Setting null first clears the current image, so
		// that handing the view the same URI again makes it load the file anew.
		if (resultCode == 99) {
			LogUtil.e("SettingsFragment", "onActivityResult 99");
			icon.setImageURI(null);
			icon.setImageURI(ToolUtils.getIconToUri(myApp, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()));
		}
	}

	/**
	 * Built on the thread that creates the fragment, so replies from MyHttpHandler are processed
	 * on that thread's looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, including ones whose what is not
			// UPDATE_USERINFO.
			LoadingDialog.dismissLoadingDialog();
			if (msg.what == UPDATE_USERINFO) {
				String json=msg.getData().getString("JSON");
				// An empty reply does nothing, while the literal text null, in any letter case,
				// shows the failure toast; so does a body that is not valid JSON.
				if (json.trim().length() > 0) {
					if (!"null".equals(json.trim().toLowerCase())) {
						try {
							JSONObject jsonObject = new JSONObject(json.trim());
							// optInt and optString give 0 or an empty string for missing keys, so
							// a partial reply still writes a row.
							WoXiaoDbHelper.getInstance(myApp.getApplicationContext()).setUserInfo(
									jsonObject.optInt("teacherID"),
									jsonObject.optString("teacherName"),
									jsonObject.optString("sex"),
									jsonObject.optString("personal_msg"),
									jsonObject.optString("teacherMobileShort"));

							// A stored user ID of 0 counts as unset and is replaced from the
							// reply. For example, a reply with teacherID 1234 turns 0 into 1234,
							// while a non-zero ID is kept.
							if(myApp.getMySharedPreference().getUserID()==0){
								myApp.getMySharedPreference().setUserID(jsonObject.optInt("teacherID"));
							}

							// The icon is requested with the now settled user ID, and then the
							// name label is reloaded from the freshly written row.
							httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey().trim(),1,myApp.getMySharedPreference().getUserID());
							initData();
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUitls.showToast(mContext,"加载失败，请检查网络是否正常!");
						}
					}else{
						DialogUitls.showToast(mContext,"加载失败，请检查网络是否正常!");
					}
				}
			}
		}
	};
}
