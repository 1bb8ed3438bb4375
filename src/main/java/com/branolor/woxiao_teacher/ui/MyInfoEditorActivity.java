/*
 * Edits one profile value of the signed-in user, chosen by the VTYPE extra; the caller also
 * supplies the title, a hint text and the current value. Saving posts VType and the trimmed text
 * as DValue to the update endpoint. mHandler gets the reply as what 13, and on "0" it writes the
 * new value into the local database under a column chosen by vType and closes the screen.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao_teacher.view.LoadingDialog;

/**
 * 名字、个性签名 等修改
 */
public class MyInfoEditorActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_back;
    private Button btn_submit;
    private TextView title;
    private TextView tv_Remark;
    private EditText editText;
    /**
     * Stays 0 until initData reads VTYPE; it is sent as the VType parameter and also picks the
     * local column to update.
     */
    private int vType = 0;//1-名字

    private MyApp myApp;

    /**
     * Only NAME, PERSONAL_MSG and SHORTMOBILE have a local database write after a successful save;
     * SEX is sent to the server but not stored locally here.
     */
    public static final int VTYPE_NAME = 1;
    public static final int VTYPE_SEX = 2;
    public static final int VTYPE_PERSONAL_MSG = 3;//个性签名
    public static final int VTYPE_SHORTMOBILE = 4;//短号

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The loading dialog is dismissed for every message, before the message code is
            // checked.
            LoadingDialog.dismissLoadingDialog();
            switch (msg.what) {
                case 13:
                    // The reply text is read from the bundle key "Result".
                    String json = msg.getData().getString("Result");//返回值JsonString
                    LogUtil.e("MyInfoEditorActivity", "JSON:" + json);
                    // Only a trimmed reply of exactly "0" counts as saved; any other text shows
                    // the failure toast and keeps the screen open.
                    if("0".equals(json.toString().trim())==true){
                        DialogUitls.showToast(MyInfoEditorActivity.this, "保存成功");
                        WoXiaoDbHelper db= WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
                        if (vType == VTYPE_NAME) {
                            // The stored value is read from the field again when the reply
                            // arrives, trimmed the same way as when it was sent.
                            db.setUsers(myApp.getMySharedPreference().getUserID(),"teacherName",editText.getText().toString().trim());
                        } else if (vType == VTYPE_PERSONAL_MSG) {
                            db.setUsers(myApp.getMySharedPreference().getUserID(),"PERSONAL_MSG",editText.getText().toString().trim());
                        } else if (vType == VTYPE_SHORTMOBILE) {
                            db.setUsers(myApp.getMySharedPreference().getUserID(),"teachermobileshort",editText.getText().toString().trim());
                        }
                        MyInfoEditorActivity.this.finish();
                    }else{
                        DialogUitls.showToast(MyInfoEditorActivity.this, "保存失败");
                    }
                    break;
            }

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_myinfoeditor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        initView();
        initData();
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.id_action_bar_btn_right);
        btn_submit.setOnClickListener(this);


        title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_Remark = (TextView) findViewById(R.id.id_myinfoeditor_tv_txtremark);
        editText = (EditText) findViewById(R.id.id_myinfoeditor_et_value);
    }

    private void initData() {
        Intent intent = getIntent();
        vType = intent.getIntExtra("VTYPE", 0);
        // The signature gets a fixed five-line box aligned to the top; every other type gets a
        // single row of 48dp, converted to pixels for this screen.
        if (vType == VTYPE_PERSONAL_MSG) {
            editText.setMaxLines(5);
            editText.setMinLines(5);
            editText.setGravity(Gravity.TOP);
        } else {
            editText.setHeight(ToolUtils.dip2px(this, 48.0F));
        }
        title.setText(intent.getStringExtra("Title"));
        tv_Remark.setText(intent.getStringExtra("Remark"));
        editText.setText(intent.getStringExtra("EditContent"));
        // Puts the cursor after the existing text so typing appends to it.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_action_bar_btn_right:
                //保存
                if (vType == VTYPE_NAME && "".equals(editText.getText().toString().trim())) {
                    DialogUitls.showToast(this, "名字不能为空");
                } else {
                    LoadingDialog.showLoadingDialog(this, "保存数据中...");
                    //修改个人信息
                    MyHttpHandler httpHandler = new MyHttpHandler(myApp);
                    String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEINFO, myApp.getMySharedPreference().getSessionKey());
                    // Sent as form parameters and not in the URL, which carries only the session
                    // key.
                    OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("VType", String.valueOf(vType)), new OkHttpClientManager.Param("DValue", editText.getText().toString().trim())};
                    httpHandler.postHttp(url, params, mHandler, 13);
                }
                break;
        }
    }
}
