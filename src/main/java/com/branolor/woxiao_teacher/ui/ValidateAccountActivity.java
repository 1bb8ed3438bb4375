/*
 * Asks the user to confirm their password before they may change their mobile number. The mobile
 * field is prefilled from the stored login name. Pressing validate posts the mobile number and the
 * MD5 of the trimmed password, then shows a loading dialog. The handler closes the dialog and then
 * acts on the returned code: 0 opens ChangeMobileActivity and closes this screen, while 1, 2 and 3
 * each show a toast.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.MD5Util;
import com.branolor.woxiao_teacher.view.LoadingDialog;

public class ValidateAccountActivity extends BaseActivity implements View.OnClickListener{
	ImageButton btn_back;
	TextView tv_Actionbar_Title;
	Button btn_vaccount;
	EditText et_mobile,et_pwd;
	private MyHttpHandler httpHandler;
	private MyApp myApp;
    @Override
	protected int getLayoutResource() {
		return R.layout.activity_validate_account;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.myApp=(MyApp) getApplicationContext(); 
		this.httpHandler=new MyHttpHandler(this.getApplicationContext());
		// The back button and title live inside an included action-bar layout, so they are looked
		// up from that view.
		View v =findViewById(R.id.id_vaccount_include);
		btn_back=(ImageButton)v.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		tv_Actionbar_Title=(TextView)v.findViewById(R.id.id_action_bar_title);
		tv_Actionbar_Title.setText("验证账号");
		btn_vaccount=(Button)findViewById(R.id.id_vaccount_btn_validate);
		btn_vaccount.setOnClickListener(this);
		et_mobile=(EditText)findViewById(R.id.id_vaccount_txt_mobile);
		et_mobile.setText(myApp.getMySharedPreference().getLoginName().trim());
		et_pwd=(EditText)findViewById(R.id.id_vaccount_txt_pwd);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;
		case R.id.id_vaccount_btn_validate:
			// A blank or whitespace-only password stops here, before any request is sent.
			if("".equals(et_pwd.getText().toString().trim())){
				DialogUitls.showToast(this, "请输入密码");
				return;
			}
			// Both inputs are trimmed, and the password is sent only as its MD5 hash.
			String url=this.httpHandler.getValidateAccountUrl(1, et_mobile.getText().toString().trim(), MD5Util.stringToMD5(et_pwd.getText().toString().trim()));
			// Request code 1 matches handler case 1. The loading dialog stays up until any message
			// reaches the handler.
			this.httpHandler.postHttp(url, null, mHandler, 1);
			LoadingDialog.showLoadingDialog(ValidateAccountActivity.this);
			break; 
		default:
			break;
		}
	}
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so it closes whatever the message code
			// is.
			LoadingDialog.dismissLoadingDialog();
			switch (msg.what) {
			case 1:
				/*
				 * 验证账号的返回值
				 */
				String result=msg.getData().getString("Result");
				// A result outside "0" to "3" closes the dialog without any message to the user.
				if("0".equals(result.toString().trim())){
					Intent cmIntent=new Intent(ValidateAccountActivity.this, ChangeMobileActivity.class);
					startActivity(cmIntent);
					finish();
				}else if("1".equals(result.toString().trim())||"2".equals(result.toString().trim())){
					DialogUitls.showToast(ValidateAccountActivity.this, "账号或密码不正确");
				}else if("3".equals(result.toString().trim())){
					DialogUitls.showToast(ValidateAccountActivity.this, "请求失败...");
				}
				break;

			default:
				break;
			}
		};
	};
}
