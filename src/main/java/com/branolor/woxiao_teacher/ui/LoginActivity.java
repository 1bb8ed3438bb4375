/*
 * Signs the teacher in through the shared server connection. The connection is asynchronous:
 * login() checks both fields, shows a progress dialog and opens the socket. The reply comes back
 * through onEventMainThread. A connected socket triggers the credential request, and a
 * SERVER_LOGIN result either opens MainActivity or shows a failure toast. userName and pwd are
 * kept in fields because the credential request is sent later, from the event handler and not from
 * login(). Returning from the forgot-password screen with action "FORGETPASSWORD" starts this same
 * flow automatically.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

    MyApp myApp;
    Button btn_Login;
    EditText et_UserName;
    EditText et_Password;
    TextView btn_forgetpwd;
    /**
     * Progress dialog for the current attempt. Each new attempt replaces it, and each socket or
     * server event that ends an attempt dismisses it.
     */
    private Dialog mDialog = null;
    /**
     * Credentials of the pending attempt. They must be set before login() runs, because the
     * SOCKETCONNECTED handler reads them later.
     */
    private String userName,pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        myApp=(MyApp)getApplication();
        // Registers for connection and server events. The matching unregister happens in
        // onDestroy.
        myApp.getUiEventBus().register(this);

        btn_Login=(Button)findViewById(R.id.btn_login);
        btn_Login.setOnClickListener(this);
        et_UserName=(EditText) findViewById(R.id.et_username);
        et_Password=(EditText)findViewById(R.id.et_password);
        // Prefills the user name with the last name that signed in successfully; SERVER_LOGIN
        // success stores it.
        et_UserName.setText(myApp.getMySharedPreference().getLoginName());
        btn_forgetpwd=(TextView) findViewById(R.id.id_btn_forget_pwd);
        btn_forgetpwd.setOnClickListener(this);
        // Clears the handler's alarm before any new attempt starts.
        MyServerHandler.getInstance(this).clearAlarm();

        //从忘记密码界面返回时自动登录
        Intent intent=getIntent();
        // Expects both "Mobile" and "Password" extras to be present when the action is
        // "FORGETPASSWORD". Only the user name is shown on screen; the password goes straight into
        // the login.
        if(intent.getAction()!=null
                &&"FORGETPASSWORD".equals(intent.getAction().toString().trim())){
            userName=intent.getStringExtra("Mobile").trim();
            pwd=intent.getStringExtra("Password").trim();
            et_UserName.setText(userName);
            try{
                // Blocks the calling thread for 500 ms before logging in. If the wait is
                // interrupted, the trace is printed and login still goes ahead.
                Thread.sleep(500);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            login(userName, pwd);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing, then unregisters so the bus stops
        // delivering events to this activity.
        if(mDialog!=null){
            mDialog.dismiss();
        }
        myApp.getUiEventBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                // A network type of 0 is treated as no connection. In that case the tap only shows
                // a toast and no attempt starts.
                if(NetworkUtil.getNetWorkType(getApplicationContext()) == 0){
                    DialogUitls.showToast(getApplicationContext(), R.string.nonetwork_tips);
                    return;
                }
                userName =et_UserName.getText().toString().trim();
                pwd=et_Password.getText().toString().trim();
                login(userName,pwd);
                break;
            case R.id.id_btn_forget_pwd:
                Intent intent=new Intent(this, Forget_Password.class);
                intent.putExtra("Mobile", et_UserName.getText().toString().trim());
                startActivity(intent);
                break;
        }
    }

    private void showRequestDialog() {
        // Dismisses any earlier dialog first, so repeated taps never stack two dialogs.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = ToolUtils.getProgressDialog(this, "正在登录中...");
        mDialog.show();
    }

    /**
     * 登录请求
     */
    private void login(String username, String password) {
        // Both values arrive already trimmed, so whitespace-only input also counts as empty. An
        // empty name is reported before an empty password.
        if ("".equals(username)){
            DialogUitls.showToast(getApplicationContext(),R.string.login_username_hint);
        }else if("".equals(password)){
            DialogUitls.showToast(getApplicationContext(),R.string.login_password_hint);
        }else{
            showRequestDialog();
            // Holds the handler's shared lock while connecting. The result comes back later as a
            // SocketEvent, not as a return value.
            synchronized (MyServerHandler.threadLock) {
                MyServerHandler.getInstance(this).connectToServer();
            }
        }
    }


    /**
     * Receives events from the UI bus registered in onCreate. SocketEvents drive the connection
     * step and ServerEvents carry the login result; every outcome except a successful connect
     * dismisses the dialog.
     */
    public void onEventMainThread(MyServerEvent event) {
        if(event instanceof SocketEvent) {
            LogUtil.e("LOGIN_ACTIVITY","onEventMainThread SocketEvent what is " + event.what);
            SocketEvent socketEvent = (SocketEvent) event;
            switch (socketEvent.what) {
                case SocketEvent.SOCKETCONNECTED:
                    // Once connected, sends the credentials stored from the latest attempt.
                    MyServerHandler.getInstance(myApp.getApplicationContext()).login(userName, pwd);
                    break;
                case SocketEvent.SOCKETDISCONNECT:
                    if (mDialog != null) mDialog.dismiss();
                    DialogUitls.showToast(LoginActivity.this, R.string.sockent_disconnect);
                    break;
                case SocketEvent.SOCKETEXCEPTION:
                    if (mDialog != null) mDialog.dismiss();
                    DialogUitls.showToast(LoginActivity.this, socketEvent.getMsg());
                    break;
                default:
                    if (mDialog != null) mDialog.dismiss();
                    DialogUitls.showToast(LoginActivity.this, R.string.sockent_disconnect);
                    break;
            }
        }else if(event instanceof ServerEvent){
            LogUtil.e("LOGIN_ACTIVITY","onEventMainThread ServerEvent what is "+event.what);
            ServerEvent serverEvent=(ServerEvent)event;
            switch (serverEvent.what){
                case ServerEvent.SERVER_LOGIN:
                    if(mDialog!=null)
                        mDialog.dismiss();
                    // A result object whose text is "0" means success. For example, "0" marks the
                    // handler in use, saves the name, binds the push account and sends the push
                    // token; "1" only shows the failure toast.
                    if(Integer.valueOf(serverEvent.getObj().toString())==0){
                        MyServerHandler.getInstance(myApp.getApplicationContext()).onUse=true;
                        myApp.getMySharedPreference().setLoginName(userName);
                        myApp.bindAliyunPushAccount(userName);
                        MyServerHandler.getInstance(this).send_Push_Token(userName);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.setAction("LOGIN_ACTIVITY");
                        // Starts MainActivity in a fresh task with action "LOGIN_ACTIVITY".
                        // MainActivity uses that action to skip its own reconnect.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // finishAffinity exists only from API 16, so older devices finish just
                        // this activity.
                        if (Build.VERSION.SDK_INT < 16) {
                            finish();
                        }else{
                            finishAffinity();
                        }
                    }else{
                        DialogUitls.showToast(this, "登入失败，手机或密码有错!");
                    }
                    break;
                default:
                    if(mDialog!=null)
                        mDialog.dismiss();
                    break;
            }
        }
    }
}
