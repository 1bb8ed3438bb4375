/*
 * Shows one teacher contact's details and lets the user call, chat with or view the photo of that
 * teacher. The entity arrives in the intent extra "Entity" and fills the views at once. When a
 * network is available, a request for that teacher's current record is sent. Handler case 4 saves
 * the first returned record to the local database, copies its fields into the same entity and
 * refills the views. Both back paths return that entity with result code 98, so the caller
 * receives any refreshed fields.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.List;

public class TeacherDetail_Activity extends BaseActivity implements View.OnClickListener{
	private RoundImageView icon;
	private Button btn_chat;
	private ImageButton btn_back;
	private TextView title;
	
	private TextView tv_teachername,tv_mobile,tv_sex,tv_pmsg,tv_shortmobile;
	private RelativeLayout rl_mobile,rl_shortmobile;
	private MyHttpHandler httpHandler;
	/**
	 * Passed as the user type both when building the local icon URI and when downloading the icon,
	 * so both calls refer to the same kind of user.
	 */
	private final int userType = 1;
	private MyApp myApp; 
	private Gson gson;  

	/**
	 * Received from the intent and changed in place by the response handler; the same object is
	 * handed back to the caller as "TeacherEntity".
	 */
	private Contacts_TeacherEntity teacher;
	/**
	 * Copied from the teacher in initData and used as the target of the chat and zoom intents.
	 */
	private int targetID;
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_teacherdetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		this.myApp=(MyApp) getApplication();
		httpHandler=new MyHttpHandler(myApp);
		gson=new Gson();
		// initView must run before initData, which writes into these views. A missing extra ends
		// the activity with a toast before any teacher field is read.
		initView();
		teacher=(Contacts_TeacherEntity) getIntent().getSerializableExtra("Entity");
		if(teacher==null){
			DialogUitls.showToast(this, "该老师已不是您的好友");
			finish(); 
			return;
		}
		initData();
		update();
	}
	/**
	 * Needs a non-null teacher. The request code 4 ties the JSON response to handler case 4. The
	 * icon is downloaded only when the network type is 1.
	 */
	void update(){
		// 0: no network, 1: wifi
		if(NetworkUtil.getNetWorkType(TeacherDetail_Activity.this)!=0){
			String url=httpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER, myApp.getMySharedPreference().getSessionKey().trim());
			// The teacher filter is appended to the session-based URL as an extra query parameter.
			url += "&TeacherID="+teacher.getTeacherID(); 
			httpHandler.getHttpJson(url, handler, 4);
			if(NetworkUtil.getNetWorkType(this)==1)
				httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(),userType, teacher.getTeacherID());
		}
	}
	/**
	 * Runs once at creation and again after each server refresh. Name, mobile and sex are trimmed;
	 * the personal message and short number are shown as stored.
	 */
	private void initData() {
		icon.setImageURI(ToolUtils.getIconToUri(this, myApp.getMySharedPreference().getAppIconPath(), userType,teacher.getTeacherID()));
		tv_teachername.setText(teacher.getTeacherName().trim());
		tv_mobile.setText(teacher.getTeacherMobile().trim());
		tv_sex.setText(teacher.getSex().trim());
		tv_pmsg.setText(teacher.getPersonal_MSG());
		tv_shortmobile.setText(teacher.getTeacherMobileShort());
		targetID=teacher.getTeacherID();
	}
	private void initView() {
		icon=(RoundImageView)findViewById(R.id.id_contacts_detail_icon);
		btn_back=(ImageButton)findViewById(R.id.id_action_bar_left_imgbutton);
		btn_chat=(Button)findViewById(R.id.id_contacts_detail_btn_chat);
		title=(TextView)findViewById(R.id.id_action_bar_title);
		title.setText("详细资料");
		
		tv_teachername=(TextView)findViewById(R.id.id_contacts_detail_teachername);
		tv_mobile=(TextView)findViewById(R.id.id_contacts_detail_mobile);
		tv_shortmobile=(TextView)findViewById(R.id.id_contacts_detail_shortmobile);
		tv_sex=(TextView)findViewById(R.id.id_contacts_detail_sex);
		tv_pmsg=(TextView)findViewById(R.id.id_contacts_detail_personal_msg);
		rl_mobile=(RelativeLayout)findViewById(R.id.id_contacts_detail_rl_mobile);
		rl_shortmobile=(RelativeLayout)findViewById(R.id.id_contacts_detail_rl_shortmobile);
		
		icon.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_chat.setOnClickListener(this);
		rl_mobile.setOnClickListener(this);
		rl_shortmobile.setOnClickListener(this);
		
	}
	/**
	 * Returns the entity with result 98, the same result the action-bar back button gives.
	 */
	@Override
	public void onBackPressed() {
		Intent i=new Intent();
		i.putExtra("TeacherEntity", teacher);
		setResult(98, i);
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View v) { 
		switch (v.getId()) { 
		case R.id.id_action_bar_left_imgbutton:{
			Intent i=new Intent();
			i.putExtra("TeacherEntity", teacher);
			setResult(98, i);
			finish();
			break;
		} 
		// The chat title is read from the displayed name, so it reflects any refresh. This
		// activity finishes, so leaving the chat does not come back here.
		case R.id.id_contacts_detail_btn_chat:{
			Intent i=new Intent(TeacherDetail_Activity.this,ChatActivity.class);
			i.putExtra("TargetID", targetID);
			i.putExtra("TargetType", 1);
			i.putExtra("Title", tv_teachername.getText().toString().trim());
			startActivity(i);
			finish();
			break;
		}
		case R.id.id_contacts_detail_icon:{
			Intent intent = new Intent(this, ZoomImageActivity.class);
			intent.setAction("HEAD");
			intent.putExtra("targetType", 1);
			intent.putExtra("targetID", targetID);
			startActivity(intent);
			this.overridePendingTransition(R.anim.head_in, android.R.anim.fade_out);
			break;
		}
		// Nothing happens when the number is empty. Otherwise a confirm dialog opens, and only the
		// positive button launches a DIAL intent, which opens the dialer prefilled with the
		// trimmed number rather than placing the call.
		case R.id.id_contacts_detail_rl_mobile:{
			if(!TextUtils.isEmpty(tv_mobile.getText())){
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.setPositiveButton("拨打",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						 Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+tv_mobile.getText().toString().trim()));
						 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 startActivity(intent);
					}
				});
				dialog.setTitle("拨打电话："+tv_mobile.getText().toString().trim());
				dialog.show();
			}
			break;
		}
		// Same flow as the mobile row, but it uses the short number shown in its own view.
		case R.id.id_contacts_detail_rl_shortmobile:{
			if(!TextUtils.isEmpty(tv_shortmobile.getText())){
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.setPositiveButton("拨打",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						 Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+tv_shortmobile.getText().toString().trim()));
						 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 startActivity(intent);
					}
				});
				dialog.setTitle("拨打短号："+tv_shortmobile.getText().toString().trim());
				dialog.show();
			}
			break;
		}
		}
	}
	/**
	 * This handler is created as a field while the activity is built on the main thread, so
	 * handleMessage runs there and may update views directly.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch (msg.what) {  
			case 4:
				/*
				 * 获取老师的资料
				 */
				String json=msg.getData().getString("JSON");
				// A literal "null" body in any letter case means there is no record, and the
				// current data stays shown.
				if("null".equals(json.toLowerCase()))
					break;
				// The response is parsed as a list, and only its first element is used.
				List<Contacts_TeacherEntity> teachers=gson.fromJson(json, new TypeToken<List<Contacts_TeacherEntity>>() {}.getType());
				if(teachers.size()>0){
					// The record is saved under the logged-in user's ID before being copied into
					// the shown entity.
					WoXiaoDbHelper.getInstance(TeacherDetail_Activity.this).updateConteacts_Teacher(myApp.getMySharedPreference().getUserID(), teachers.get(0));
					teacher.setTeacherName(teachers.get(0).getTeacherName().trim());
					teacher.setTeacherMobile(teachers.get(0).getTeacherMobile().trim());
					teacher.setSex(teachers.get(0).getSex().trim());
					teacher.setPersonal_MSG(teachers.get(0).getPersonal_MSG());
					teacher.setTeacherMobileShort(teachers.get(0).getTeacherMobileShort());
					initData();
				}
				break; 
			}
		}	
	}; 
}
