/*
 * Checks the fields on the device, then sends a password change over the authenticated socket and
 * waits for the answer on the UI event bus. Registering in onCreate and unregistering in onDestroy
 * limit when answers are received. The loading dialog is shown on send and is dismissed only when
 * the answer event arrives.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.net.SocketClient;
import com.branolor.woxiao_teacher.protocol.Change_Password;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.view.LoadingDialog;

/**
 * Change the password over the socket (Change_Password, cmd 21); the server's answer comes back
 * as ServerEvent 12 with its status (0 = changed).
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private MyApp myApp;
    private EditText et_old;
    private EditText et_new1;
    private EditText et_new2;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        View bar = findViewById(R.id.id_changepwd_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText("修改密码");
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(this);
        et_old = (EditText) findViewById(R.id.id_changepwd_et_old);
        et_new1 = (EditText) findViewById(R.id.id_changepwd_et_new1);
        et_new2 = (EditText) findViewById(R.id.id_changepwd_et_new2);
        ((Button) findViewById(R.id.id_changepwd_btn_submit)).setOnClickListener(this);
        // Registered so onEventMainThread gets server events; it must be matched by the unregister
        // in onDestroy.
        myApp.getUiEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Every click other than submit comes from the bar's back button, so it closes the screen.
        if (view.getId() != R.id.id_changepwd_btn_submit) {
            finish();
            return;
        }
        // Fields are trimmed, so surrounding spaces never reach the server; the confirmation is
        // trimmed the same way before it is compared.
        String oldPwd = et_old.getText().toString().trim();
        String newPwd = et_new1.getText().toString().trim();
        if ("".equals(oldPwd) || "".equals(newPwd)) {
            DialogUitls.showToast(this, "请输入原密码和新密码...");
        } else if (!newPwd.equals(et_new2.getText().toString().trim())) {
            DialogUitls.showToast(this, "两次输入的新密码不一致...");
        } else if (newPwd.length() > 16) {
            DialogUitls.showToast(this, "密码不能超过16位");
        } else {
            SocketClient socketClient = MyServerHandler.getInstance(this).getSocketClient();
            // Sending needs a socket that has logged in (isAuth); otherwise nothing is sent and no
            // dialog is shown.
            if (socketClient == null || !socketClient.isAuth) {
                DialogUitls.showToast(this, R.string.sockent_disconnect);
                return;
            }
            LoadingDialog.showLoadingDialog(this, "保存数据中...");
            socketClient.send(new Change_Password(myApp.getMySharedPreference().getSessionKey(), oldPwd, newPwd).getBytes());
        }
    }

    /**
     * Only event 12 is handled; its obj is an Integer status, and any nonzero value is reported as
     * a wrong old password.
     */
    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof ServerEvent && event.getWhat() == 12) {
            LoadingDialog.dismissLoadingDialog();
            if (((Integer) ((ServerEvent) event).getObj()) == 0) {
                DialogUitls.showToast(this, "密码已修改");
                finish();
            } else {
                DialogUitls.showToast(this, "原密码不正确，修改失败");
            }
        }
    }
}
