/*
 * Resets a forgotten password in two server round trips keyed by mobile number. Requesting a code
 * stores the server's JsonRespEntity, whose key ID and hashed code prefix drive the rest of the
 * flow. Typing six code characters, by hand or through the SMS observer filling the field, unlocks
 * the password section when the hash matches. Submitting sends the key ID, the code and the hashed
 * new password; on success the task stack is cleared and the login screen opens with the new
 * credentials. A VerifyCodeTask counts down ninety seconds on the code button between requests,
 * and onDestroy stops both the countdown and the SMS observer.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robin.lazy.sms.SmsObserver;
import com.robin.lazy.sms.SmsResponseCallback;
import com.robin.lazy.sms.VerificationCodeSmsFilter;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.MD5Util;

/**重设密码
 */
public class Forget_Password extends BaseActivity implements View.OnClickListener,SmsResponseCallback{

    private ImageButton btn_back;
    private Button btn_submit;
    private Button btn_vcode;
    private EditText et_mobile,et_vcode,et_pwd1,et_pwd2;
    private TextView title;
    private LinearLayout layout_pwd;

    /**
     * Registered in onCreate and unregistered in onDestroy; matched messages arrive through
     * onCallbackSmsContent.
     */
    private SmsObserver smsObserver;
    MyHttpHandler httpHandler;
    MyApp myApp;
    Gson gson= new Gson();
    /**
     * jsonResp holds the code-request reply and must be set before a code can be checked or a
     * reset submitted; jsonResp_pwd holds the reset reply.
     */
    private JsonRespEntity jsonResp = null,jsonResp_pwd = null;
    VerifyCodeTask verifyCodeTask = null;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();
        //1设置短信监听
        smsObserver = new SmsObserver(this, this, new VerificationCodeSmsFilter("【学优】", "验证码"));
        smsObserver.registerSMSObserver();

        //2初始化
        httpHandler = new MyHttpHandler(myApp.getApplicationContext());

        //3控件实例化
        View view = findViewById(R.id.id_forgetpwd_include);
        btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.id_action_bar_title);
        title.setText("重设密码");

        btn_submit = (Button) findViewById(R.id.id_forgetpwd_btn_submite);
        btn_submit.setText("确定");
        btn_submit.setOnClickListener(this);
        btn_vcode = (Button) findViewById(R.id.id_forgetpwd_btn_vcode);
        btn_vcode.setOnClickListener(this);
        et_mobile = (EditText) findViewById(R.id.id_forgetpwd_et_mobile);
        et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode = (EditText) findViewById(R.id.id_forgetpwd_et_vcode);
        et_vcode.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The check fires only at exactly six characters: the first six characters of the
                // typed code's MD5 string, lowercased, must equal the server's verifyCode. For
                // example, if that string begins 3f9a2c, verifyCode must be 3f9a2c. Before any
                // code request jsonResp is null, so every six-character entry is reported as
                // wrong.
                if (charSequence.length() == 6){
                    if (jsonResp !=null && jsonResp.getVerifyCode().equals(MD5Util.stringToMD5(et_vcode.getText().toString()).substring(0,6).toLowerCase())){
                        // Showing the password section is the only effect of a correct code; a
                        // later wrong edit does not hide it again.
                        layout_pwd.setVisibility(View.VISIBLE);
                    }else {
                        DialogUitls.showToast(Forget_Password.this, "输入的验证码错误");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_pwd1 = (EditText) findViewById(R.id.id_forgetpwd_et_pwd1);
        et_pwd2 = (EditText) findViewById(R.id.id_forgetpwd_et_pwd2);
        layout_pwd = (LinearLayout) findViewById(R.id.id_forgetpwd_layout_pwd);


        //获取传递过来的电话号码
        String mobile =getIntent().getStringExtra("Mobile");
        // Fills in the number passed by the launching screen so the user can request a code
        // straight away.
        if (!"".equals(mobile)){
            et_mobile.setText(mobile);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unfinished countdown is stopped and cancelled so its background loop ends and it no
        // longer updates the button of a destroyed screen.
        if (verifyCodeTask !=null && verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED){
            verifyCodeTask.stop();
            verifyCodeTask.cancel(true);
        }
        smsObserver.unregisterSMSObserver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_forgetpwd_btn_vcode:
                //1获取验证码JsonRespEntity.KeyID
                if ("".equals(et_mobile.getText().toString().trim())){
                    DialogUitls.showToast(Forget_Password.this,"请输入手机号码...");
                    return;
                }
                // The reply is posted to mHandler tagged 1; the countdown only starts once that
                // reply reports success.
                httpHandler.getHttpJson(httpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_GET_VERIFYCODE,et_mobile.getText().toString().trim()), mHandler, 1);
                break;
            case R.id.id_forgetpwd_btn_submite:
                //2设置新密码
                if ("".equals(et_pwd1.getText().toString().trim()) || "".equals(et_pwd2.getText().toString().trim())){
                    DialogUitls.showToast(Forget_Password.this,"请输入新密码...");
                    return;
                }
                if (!et_pwd1.getText().toString().equals(et_pwd2.getText().toString().trim())){
                    DialogUitls.showToast(Forget_Password.this,"两次输入的新密码不一致...");
                    return;
                }
                String url_2 = httpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_PUT_VERIFYCODE,et_mobile.getText().toString().trim());
                // The reset request carries the key ID from the earlier code reply, the typed code
                // and the MD5 of the new password, so a code must have been requested on this
                // screen first.
                url_2 +="&KeyID="+jsonResp.getKeyID()+"&VCode="+et_vcode.getText().toString().trim()+"&PWD="+ MD5Util.stringToMD5(et_pwd1.getText().toString().trim());
                httpHandler.getHttpJson(url_2, mHandler, 2);
                break;
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;

        }
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String jsonStr = msg.getData().getString("JSON");
            // The literal text null is reported as the server being busy for either request type,
            // before any parsing.
            if ("null".equals(jsonStr)) {
                DialogUitls.showToast(Forget_Password.this, "服务器太忙了，请稍后再重试...");
                return;
            }
            switch (msg.what) {
                case 1://获取验证码
                    // Gson fills keyID, verifyCode and states by matching those field names in the
                    // reply.
                    jsonResp = gson.fromJson(jsonStr, new TypeToken<JsonRespEntity>() {}.getType());

                    // states 2 is reported as an unregistered number and 1 as a failed send; any
                    // other value counts as success and restarts the countdown.
                    if (jsonResp.getStates() ==2){
                        DialogUitls.showToast(Forget_Password.this,"手机号未注册学优账号");
                    }else if(jsonResp.getStates() == 1){
                        DialogUitls.showToast(Forget_Password.this,"获取验证码失败，请重试...");
                    }else{
                        DialogUitls.showToast(Forget_Password.this,"验证码已发送到您手机上，请注意查收短信内容...");
                        // A countdown still running from an earlier request is stopped first,
                        // because an AsyncTask instance can run only once and two tasks would both
                        // write to the button.
                        if (verifyCodeTask != null && verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED){
                            verifyCodeTask.stop();
                            verifyCodeTask.cancel(true);
                        }
                        verifyCodeTask = new VerifyCodeTask(Forget_Password.this);
                        verifyCodeTask.execute();

                    }

                    break;
                case 2://重置密码
                    jsonResp_pwd = gson.fromJson(jsonStr, new TypeToken<JsonRespEntity>() {}.getType());
                    // states 1 asks for a retry; 2 and 3 clear the code field so a new code must
                    // be fetched and entered; any other value counts as success.
                    if (jsonResp_pwd.getStates() ==1){
                        DialogUitls.showToast(Forget_Password.this,"重设密码失败，请重试...");
                    }else if (jsonResp_pwd.getStates()==2){
                        DialogUitls.showToast(Forget_Password.this,"重设密码失败，请重新获取...");
                        et_vcode.setText("");
                    }else if (jsonResp_pwd.getStates()==3){
                        DialogUitls.showToast(Forget_Password.this,"验证码已过期，请重新获取...");
                        et_vcode.setText("");
                    }else {
                        DialogUitls.showToast(Forget_Password.this,"已完成重置密码");
                    //    跳转登陆界面
                        Intent intent = new Intent(Forget_Password.this, LoginActivity.class);
                        // Clearing the task removes this screen and everything beneath it, so
                        // login starts fresh with the mobile number and the plain new password
                        // passed in under the FORGETPASSWORD action.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setAction("FORGETPASSWORD");
                        intent.putExtra("Mobile",et_mobile.getText().toString().trim());
                        intent.putExtra("Password", et_pwd1.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }

                    break;
            }
        }
    };

    @Override
    public void onCallbackSmsContent(String smsContent) {
        // Setting the text fires the TextWatcher on this field, so a six-character SMS value is
        // checked at once without the user typing.
        et_vcode.setText(smsContent);
    }

    /**
     * Gson target for both server replies; getVerifyCode and getKeyID are only meaningful on the
     * code-request reply.
     */
    class JsonRespEntity{
        private String keyID,verifyCode;
        private int states;

        public String getKeyID() {
            return keyID;
        }

        public void setKeyID(String keyID) {
            this.keyID = keyID;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }

        public int getStates() {
            return states;
        }

        public void setStates(int states) {
            this.states = states;
        }
    }
    /**
     * Ninety-second lockout of the code button: doInBackground increments num once a second and
     * publishes it, and the label shows 90 minus num, so the first tick shows 89 and the last
     * shows 0.
     */
    class VerifyCodeTask extends AsyncTask<Void, Integer, Void> {

        private int num=0;
        private Context mContext;
        public VerifyCodeTask(Context context) {
            super();
            mContext = context;
        }
        /**
         * Setting num to 90 makes the loop exit after its current sleep. The button is reset here
         * directly because a cancelled AsyncTask calls onCancelled instead of onPostExecute.
         */
        public void stop() {
            num = 90;
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
            btn_vcode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (num < 90) {
                num++;
                publishProgress(num);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            btn_vcode.setText("重新取得("+(90 - progress[0])+")");
        }
        /**
         * Restores the same enabled state and label as stop, for a countdown that ran to the end.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }
    }
}
