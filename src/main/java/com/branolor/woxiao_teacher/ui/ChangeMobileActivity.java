/*
 * Two HTTP round trips drive the screen, and both report to mHandler: the code button sends with
 * what 1 and submit sends with what 2. The first response is kept in jsonResp, and submit checks
 * the typed code against its hashed VerifyCode before sending anything. mobile is captured when
 * the code is requested, so editing the box afterwards does not change the number submitted. On
 * success the user's row and the stored login name are both set to the new number.
 */
package com.branolor.woxiao_teacher.ui;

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
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.VerifyCodeJSONEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.MD5Util;
import com.google.gson.Gson;

/**
 * Change the login mobile number (after ValidateAccountActivity): a code is sent by SMS to the new
 * number (VerifyCode 3), checked here as in Forget_Password, then the number is set (VerifyCode
 * 4) and stored.
 */
public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener {
    private MyApp myApp;
    private MyHttpHandler httpHandler;
    private EditText et_mobile;
    private EditText et_vcode;
    private Button btn_vcode;
    /**
     * Last successful code response; null until one arrives, which makes every submit fail the
     * check.
     */
    private VerifyCodeJSONEntity jsonResp;
    /**
     * The number the code was requested for, which is also the number submitted.
     */
    private String mobile;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_mobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(myApp);
        View bar = findViewById(R.id.id_changemobile_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText("更换手机号码");
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(this);
        et_mobile = (EditText) findViewById(R.id.id_changemobile_et_mobile);
        et_vcode = (EditText) findViewById(R.id.id_changemobile_et_vcode);
        btn_vcode = (Button) findViewById(R.id.id_changemobile_btn_vcode);
        btn_vcode.setOnClickListener(this);
        ((Button) findViewById(R.id.id_changemobile_btn_submit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_changemobile_btn_vcode:
                mobile = et_mobile.getText().toString().trim();
                if ("".equals(mobile)) {
                    DialogUitls.showToast(this, "请输入新的手机号码...");
                    return;
                }
                // Disabled while the request runs; it stays off after a successful send and comes
                // back only when a request fails.
                btn_vcode.setEnabled(false);
                httpHandler.getHttpJson(MyHttpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_GET_CHANGEMOBILE_VERIFYCODE, mobile), mHandler, 1);
                break;
            case R.id.id_changemobile_btn_submit:
                String code = et_vcode.getText().toString().trim();
                // The typed code must be 6 characters, and the first 6 characters of its MD5
                // string, lowercased, must equal VerifyCode from the code response.
                if (jsonResp == null || code.length() != 6
                        || !jsonResp.getVerifyCode().equals(MD5Util.stringToMD5(code).substring(0, 6).toLowerCase())) {
                    DialogUitls.showToast(this, "输入的验证码错误");
                    return;
                }
                // KeyID comes from the code response, and Session_Key from the stored preferences.
                String url = MyHttpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_PUT_CHANGEMOBILE_VERIFYCODE, mobile)
                        + "&KeyID=" + jsonResp.getKeyID() + "&VCode=" + code
                        + "&Session_Key=" + myApp.getMySharedPreference().getSessionKey();
                httpHandler.getHttpJson(url, mHandler, 2);
                break;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonStr = msg.getData().getString("JSON");
            // A body of "null" in any case counts as no response, which falls to the failure
            // branches; any other body is parsed by Gson.
            VerifyCodeJSONEntity resp = "null".equalsIgnoreCase(jsonStr) ? null : new Gson().fromJson(jsonStr, VerifyCodeJSONEntity.class);
            switch (msg.what) {
                case 1://获取验证码
                    // States 0 means the code was sent.
                    if (resp != null && resp.getStates() == 0) {
                        jsonResp = resp;
                        DialogUitls.showToast(ChangeMobileActivity.this, "验证码已发送到您手机上，请注意查收短信内容...");
                    } else {
                        btn_vcode.setEnabled(true);
                        DialogUitls.showToast(ChangeMobileActivity.this, "获取验证码失败，请重试...");
                    }
                    break;
                case 2://更换手机号码
                    if (resp != null && resp.getStates() == 0) {
                        // The user's Mobile column and the stored login name both become the new
                        // number.
                        WoXiaoDbHelper.getInstance(ChangeMobileActivity.this).setUsers(myApp.getMySharedPreference().getUserID(), "Mobile", mobile);
                        myApp.getMySharedPreference().setLoginName(mobile);
                        DialogUitls.showToast(ChangeMobileActivity.this, "手机号码已更换");
                        finish();
                    } else if (resp != null && resp.getStates() == 3) {
                        DialogUitls.showToast(ChangeMobileActivity.this, "验证码已过期，请重新获取...");
                        btn_vcode.setEnabled(true);
                    } else {
                        DialogUitls.showToast(ChangeMobileActivity.this, "更换手机号码失败，请重试...");
                        btn_vcode.setEnabled(true);
                    }
                    break;
            }
        }
    };
}
