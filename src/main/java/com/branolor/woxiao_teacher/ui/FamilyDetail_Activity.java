/*
 * Shows one parent contact's details, which arrive as a Contacts_FamilyEntity in the launching
 * intent, and then refreshes them from the server. onCreate binds the views and fills them from
 * the intent entity. When the network check allows, it requests the single-contact JSON. The reply
 * arrives on the Handler tagged 5, is written to the local database, is copied into the same
 * entity and is shown again. Taps open a zoomed avatar, a dial prompt or the chat screen, and
 * leaving by either back control returns the possibly updated entity to the caller with result
 * code 97.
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
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.List;

/**
 *
 *家长详细资料
 */
public class FamilyDetail_Activity extends BaseActivity implements View.OnClickListener{

    private RoundImageView icon;
    private ImageButton btn_back;
    private Button btn_chat;
    private TextView title;
    private MyHttpHandler httpHandler;
    private MyApp myApp;
    private Gson gson;
    private TextView tv_username,//姓名
        tv_studname,//孩子名
        tv_mobile,//联系方式
        tv_sex,//性别
        tv_sectname,//部门
        tv_pmsg;
    private RelativeLayout rl_mobile;
    /**
     * Entity from the launching intent; the Handler overwrites some of its fields after a refresh,
     * and both back paths hand this same object back as the activity result.
     */
    private Contacts_FamilyEntity family;

    /**
     * Copied from family's user ID in initData; used as the target for both the avatar zoom and
     * the chat screen.
     */
    private int targetID;
    /**
     * Passed as the target type to the zoom and chat screens, alongside the 0 used for the local
     * icon lookup in initData and the icon download in update.
     */
    private final int userType = 0;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_familydetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();
        httpHandler = new MyHttpHandler(myApp);
        gson = new Gson();

        // Views must be bound before initData runs, since it writes straight into them.
        initView();
        family = (Contacts_FamilyEntity)  getIntent().getSerializableExtra("Entity");
        // Without an entity nothing can be shown or requested, so a toast is shown and the screen
        // closes before any network call.
        if (family == null){
            DialogUitls.showToast(FamilyDetail_Activity.this,"该家长已不是您的好友");
            finish();
        }
        else {
            initData();
            update();
        }
    }


    /**
     * Builds the single-contact URL from the session key plus the parent's UserID and StudID, and
     * posts the reply to handler tagged 5. When getNetWorkType returns 0 nothing is requested; the
     * avatar is downloaded again only when it returns 1, so other network types refresh the text
     * but not the icon.
     */
    void update() {
        if (NetworkUtil.getNetWorkType(this) == 0)
            return;
        String url = httpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_FAMILY, myApp.getMySharedPreference().getSessionKey().trim());
        url +="&UserID=" + family.getUserID() + "&StudID=" + family.getStudID();
        httpHandler.getHttpJson(url, handler, 5);
        if (NetworkUtil.getNetWorkType(this) == 1) {
            httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(), 0, family.getUserID());
        }
    }
    private void initData() {
        // Loads the avatar from the locally stored icon path rather than the network, so a newly
        // downloaded icon only appears when this runs again.
        icon.setImageURI(ToolUtils.getIconToUri(this, myApp.getMySharedPreference().getAppIconPath(), 0, family.getUserID()));

        tv_username.setText(family.getUserName().trim());
        tv_studname.setText("小孩:"+family.getStudName().trim());
        tv_mobile.setText(family.getMobile().trim());
        tv_sex.setText(family.getSex().trim());
        tv_sectname.setText(family.getSectName().trim());
        tv_pmsg.setText(family.getPersonal_MSG());

        //初始化targetID,显示大头像用
        targetID = family.getUserID();
    }
    private void initView() {

        icon = (RoundImageView) findViewById(R.id.id_contacts_detail_icon);
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_chat = (Button) findViewById(R.id.id_contacts_detail_btn_chat);
        title = (TextView) findViewById(R.id.id_action_bar_title);
        title.setText("详细资料");
        tv_username = (TextView) findViewById(R.id.id_contacts_detail_username);
        tv_studname = (TextView) findViewById(R.id.id_contacts_detail_studname);
        tv_mobile = (TextView) findViewById(R.id.id_contacts_detail_mobile);
        tv_sex = (TextView) findViewById(R.id.id_contacts_detail_sex);
        tv_sectname = (TextView) findViewById(R.id.id_contacts_detail_sectname);
        tv_pmsg = (TextView) findViewById(R.id.id_contacts_detail_personal_msg);
        rl_mobile = (RelativeLayout) findViewById(R.id.id_contacts_detail_rl_mobile);

        icon.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
    }
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("FamilyEntity", family);
        // Result code 97 with the entity under FamilyEntity is the same reply the action bar back
        // button sends, so the caller gets the refreshed data whichever way the user leaves.
        setResult(97, data);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_contacts_detail_icon: {

                //点击头像查看大头像
                Intent zoomIntent = new Intent(this, ZoomImageActivity.class);
                zoomIntent.setAction("HEAD");
                zoomIntent.putExtra("targetType", userType);
                zoomIntent.putExtra("targetID", targetID);
                startActivity(zoomIntent);
                overridePendingTransition(R.anim.head_in, android.R.anim.fade_out);
            }
            break;

            case R.id.id_contacts_detail_rl_mobile: {
                // The dial prompt appears only when a mobile number is shown; an empty field makes
                // the row tap do nothing.
                if (!TextUtils.isEmpty(tv_mobile.getText())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_mobile.getText().toString().trim()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    builder.setTitle("拨打电话" + tv_mobile.getText().toString().trim());
                    builder.show();
                }
            }
            break;
            case R.id.id_contacts_detail_btn_chat: {

                Intent chatIntent = new Intent(this, ChatActivity.class);
                chatIntent.putExtra("TargetID", targetID);
                chatIntent.putExtra("TargetType", userType);
                chatIntent.putExtra("Title", tv_username.getText().toString().trim());
                startActivity(chatIntent);
                // Finishing here sets no result, unlike the two back paths, and returning from the
                // chat does not come back to this screen.
                finish();
            }
            break;
            case R.id.id_action_bar_left_imgbutton:
                Intent data = new Intent();
                data.putExtra("FamilyEntity", family);
                setResult(97, data);
                finish();
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case 5:

                    //1获取联系人详细信息
                    String json_ = msg.getData().getString("JSON");
                    // A reply of the literal text null, in any case, means no data; the views are
                    // then shown again from the existing entity below.
                    if (!"null".equals(json_.toLowerCase())){
                        List<Contacts_FamilyEntity> familys = gson.fromJson(json_, new TypeToken<List<Contacts_FamilyEntity>>(){}.getType());
                        // Only the first returned entry is used; an empty list leaves the entity
                        // and database untouched.
                        if (familys.size()>0){

                            //1更新数据库
                            WoXiaoDbHelper.getInstance(FamilyDetail_Activity.this).updateContacts_Family(myApp.getMySharedPreference().getUserID(),familys.get(0));
                            family.setMobile(familys.get(0).getMobile());
                            family.setUserName(familys.get(0).getUserName());
                            family.setSex(familys.get(0).getSex());
                            family.setPersonal_MSG(familys.get(0).getPersonal_MSG());
                            //2UI显示数据
                            initData();
                        }

                    }
                    // Runs for every reply tagged 5, so the views are redrawn from family even
                    // when the server sent nothing new.
                    initData();
                    break;
            }
        }
    };
}
