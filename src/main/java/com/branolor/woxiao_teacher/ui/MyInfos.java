/*
 * Shows and edits the signed-in teacher's account profile: mobile number, name, sex, signature,
 * short number and avatar. Each time the screen comes to the foreground, initData reads the user
 * row from the local database by the stored user ID. If that row is missing, it requests the
 * profile from the server, and mHandler stores the reply in the database, then calls initData
 * again to fill the labels. Sex is saved by a POST whose reply comes back to mHandler. A new
 * avatar goes through picker, then cropper, then a saved JPEG, then an upload whose reply comes to
 * mIconHandler. A successful upload sets updateIcon, and leaving the screen then returns result
 * code 99.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfos extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the picker step from
     * the crop step by them.
     */
    public static final int REQUST_PHOTO = 0xc8;
    public static final int REQUST_CROP_PHOTO = 0xc9;
    private MyApp myApp;
    private MyHttpHandler httpHandler;
    private Button btn_loginout;//退出
    private ImageButton btn_Back;// actionbar左边按钮
    private TextView tv_Actionbar_Title;// actionbar标题
    private RelativeLayout btn_nickname;
    private RelativeLayout btn_sex;
    private RelativeLayout btn_personal_msg;
    private RelativeLayout btn_changespwd;
    private TextView tv_mobile;
    private TextView tv_nickname;
    private TextView tv_sex;
    private TextView tv_personal_msg;
    private RelativeLayout btn_icon;
    private RoundImageView iv_icon;
    /**
     * Set only when an avatar upload replies "0". Both the action-bar back button and
     * onBackPressed read it to decide whether to return result 99.
     */
    private boolean updateIcon = false;//是否更新了头像

    /**
     * 0 stands for 男 and 1 for 女. The sex dialog writes this value, and mHandler reads it when the
     * save reply arrives.
     */
    private int sexSelectIndex = 0;//选择哪个性别
    private TextView tv_shortmobile;
    private RelativeLayout btn_shortmobile;
    /**
     * Used twice: as the request type given to getJSONUrl and as the what code that mHandler
     * matches for the reply.
     */
    private final int UPDATE_USERINFO = 6;
    private RelativeLayout btn_mobile;
    /**
     * Receives the avatar upload reply. It dismisses the loading dialog before checking what, so
     * the dialog closes whatever the reply is.
     */
    Handler mIconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == 1) { // 修改头像
                String json = msg.getData().getString("Result");
                LogUtil.e("MyInfos", "JSON:" + json);
                // A trimmed reply of "0" means success. Any other text shows a failure toast and
                // leaves updateIcon unchanged, so the caller is not told the avatar changed.
                if (!"0".equals(json.toString().trim())) {
                    DialogUitls.showToast(MyInfos.this, "上传头像失败，请重试...");
                } else {
                    updateIcon = true;
                }
            }
        }
    };
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            // 13 is the tag passed to postHttp by the sex dialog's save button.
            if (msg.what == 13) { // 修改个人相关信息
                String json = msg.getData().getString("Result");
                LogUtil.e("MyInfos", "JSON:" + json);
                if ("0".equals(json.toString().trim())) {
                    WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
                    // Writes to the database as well as the label, so the next initData shows the
                    // new value. For example, sexSelectIndex 1 stores and shows "女".
                    db.setUsers(myApp.getMySharedPreference().getUserID(), "sex", sexSelectIndex == 0 ? "男" : "女");
                    tv_sex.setText(sexSelectIndex == 0 ? "男" : "女");
                } else {
                    DialogUitls.showToast(MyInfos.this, "保存失败");
                }
            } else if (msg.what == UPDATE_USERINFO) {
                String json = msg.getData().getString("JSON");
                // An empty reply is ignored without a message. The literal "null", in any case,
                // shows the network-failure toast.
                if (json.trim().length() > 0) {
                    if (!"null".equals(json.trim().toLowerCase())) {
                        try {
                            JSONObject jo = new JSONObject(json.trim());
                            WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
                            db.setUserInfo(jo.optInt("teacherID"), jo.optString("teacherName"),
                                    jo.optString("sex"), jo.optString("personal_msg"),
                                    jo.optString("teacherMobileShort"));
                            // The server's teacherID is adopted only when no user ID is stored yet
                            // (0), so an existing ID is never overwritten.
                            if (myApp.getMySharedPreference().getUserID() == 0) {
                                myApp.getMySharedPreference().setUserID(jo.optInt("teacherID"));
                            }
                            // Fetches the avatar for target type 1 and the now-known user ID. This
                            // is the same type 1 that initData and the icon file name use.
                            httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey().trim(), 1, myApp
                                    .getMySharedPreference().getUserID());
                            // Runs initData again so the labels are filled from the row that
                            // setUserInfo just wrote.
                            initData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogUitls.showToast(MyInfos.this, "加载失败，请检查网络是否正常!");
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_myinfos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        httpHandler = new MyHttpHandler(myApp);
        initView();
        // 初始化SDcard资源
        if (ToolUtils.existSDcard()) {
            String path = ToolUtils.getSDCardPath() + "/.ymtx/xueyou_teacher";
            if (ToolUtils.createFolder(path)) {
                myApp.getMySharedPreference().setAppSDCardPath(path);
            }
        } else {
            DialogUitls.showToast(this, "没有发现SD卡");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means values changed on other screens are re-read from the database when
        // this screen returns.
        initData();
    }

    /**
     * 界面控件初始化
     */
    private void initView() {

        btn_loginout = (Button) findViewById(R.id.btn_loginout);
        btn_loginout.setOnClickListener(this);

        btn_Back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_Back.setOnClickListener(this);
        tv_Actionbar_Title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("我的账号");

        btn_icon = (RelativeLayout) findViewById(R.id.id_myinfos_btn_icon);
        btn_icon.setOnClickListener(this);
        iv_icon = (RoundImageView) findViewById(R.id.id_myinfos_iv_icon);
        iv_icon.setOnClickListener(this);
        btn_nickname = (RelativeLayout) findViewById(R.id.id_myinfos_btn_nickname);
        btn_nickname.setOnClickListener(this);
        btn_sex = (RelativeLayout) findViewById(R.id.id_myinfos_btn_sex);
        btn_sex.setOnClickListener(this);
        btn_personal_msg = (RelativeLayout) findViewById(R.id.id_myinfos_btn_personal_msg);
        btn_personal_msg.setOnClickListener(this);

        btn_changespwd = (RelativeLayout) findViewById(R.id.id_myinfos_btn_changepwd);
        btn_changespwd.setOnClickListener(this);

        tv_mobile = (TextView) findViewById(R.id.id_myinfos_tv_mobile);
        tv_nickname = (TextView) findViewById(R.id.id_myinfos_tv_nickname);
        tv_sex = (TextView) findViewById(R.id.id_myinfos_tv_sex);
        tv_personal_msg = (TextView) findViewById(R.id.id_myinfos_tv_personal_msg);
        btn_mobile = (RelativeLayout) findViewById(R.id.id_myinfos_btn_mobile);
        btn_mobile.setOnClickListener(this);
        btn_shortmobile = (RelativeLayout) findViewById(R.id.id_myinfos_btn_shortmobile);
        btn_shortmobile.setOnClickListener(this);
        tv_shortmobile = (TextView) findViewById(R.id.id_myinfos_tv_schortmobile);
    }

    /**
     * 初始化加载数据
     */
    private void initData() {
        WoXiaoDbHelper db = new WoXiaoDbHelper(getApplicationContext());
        UserEntity users = db.getUsers(myApp.getMySharedPreference().getUserID());
        // With no local row for the stored ID, the labels stay unfilled. They are filled once
        // mHandler's UPDATE_USERINFO branch stores the server reply and calls back into this
        // method.
        if (users == null) {
            LoadingDialog.showLoadingDialog(this, "加载数据中...");
            String url = MyHttpHandler.getJSONUrl(UPDATE_USERINFO, myApp.getMySharedPreference().getSessionKey().trim());
            httpHandler.getHttpJson(url, mHandler, UPDATE_USERINFO);
        } else {
            tv_mobile.setText(users.getMobile().trim());
            tv_nickname.setText(users.getTeacherName().trim());
            tv_sex.setText(users.getSex().trim());
            tv_personal_msg.setText(users.getPersonal_MSG().trim());
            tv_shortmobile.setText(users.getTeacherMobileShort());
            // Loads the avatar from the app icon folder for target type 1 and this user, matching
            // the icon_1_<userID>.jpg name written after cropping.
            iv_icon.setImageURI(ToolUtils.getIconToUri(this, myApp.getMySharedPreference().getAppIconPath(), 1,
                    users.getUserID()));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The name, signature and short-number rows all open MyInfoEditorActivity. VTYPE selects
        // the field, Title and Remark set the header text, and EditContent carries the current
        // label text.
        switch (v.getId()) {
            case R.id.id_myinfos_btn_nickname:// 修改昵称
                intent = new Intent(this, MyInfoEditorActivity.class);
                intent.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_NAME);
                intent.putExtra("Title", "更改名字");
                intent.putExtra("Remark", "为了您的同事能方便找到你，建议您使用真实姓名。");
                intent.putExtra("EditContent", tv_nickname.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.id_myinfos_btn_sex:// 修改性别
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("更改性别");
                alert.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sexSelectIndex holds the last item tapped in the choice list. The label
                        // text is posted as DValue with VType VTYPE_SEX. The label and the
                        // database update only when mHandler gets a "0" reply.
                        String sex = sexSelectIndex == 1 ? "女" : "男";
                        LoadingDialog.showLoadingDialog(MyInfos.this, "保存数据中...");
                        String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEINFO, myApp.getMySharedPreference().getSessionKey());
                        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                                new OkHttpClientManager.Param("VType", String.valueOf(MyInfoEditorActivity.VTYPE_SEX)),
                                new OkHttpClientManager.Param("DValue", sex)};
                        httpHandler.postHttp(url, params, mHandler, 13);
                    }
                });
                // Seeds the preselected item from the label. sexSelectIndex is reset to 0 first,
                // so a value left by an earlier dialog does not carry over when the label reads
                // "男".
                sexSelectIndex = 0;
                if ("女".equals(tv_sex.getText().toString())) {
                    sexSelectIndex = 1;
                }
                alert.setSingleChoiceItems(new String[]{"男", "女"}, sexSelectIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sexSelectIndex = which;
                            }
                        });
                alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
                break;
            case R.id.id_myinfos_btn_personal_msg:// 修改个性签名
                intent = new Intent(this, MyInfoEditorActivity.class);
                intent.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_PERSONAL_MSG);
                intent.putExtra("Title", "更改个性签名");
                intent.putExtra("Remark", "");
                intent.putExtra("EditContent", tv_personal_msg.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.id_myinfos_btn_icon:// 修改头像
                intent = new Intent(this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 0);
                // The chosen image comes back to onActivityResult under REQUST_PHOTO.
                startActivityForResult(intent, REQUST_PHOTO);// 启动返回数据
                break;
            case R.id.id_myinfos_iv_icon:// 点击头像
                intent = new Intent(this, ZoomImageActivity.class);
                intent.setAction("HEAD");
                // Target type 1 together with the user ID identifies this user's avatar, the same
                // pair used for loading the icon.
                intent.putExtra("targetType", 1);
                intent.putExtra("targetID", myApp.getMySharedPreference().getUserID());
                startActivity(intent);
                overridePendingTransition(R.anim.head_in, android.R.anim.fade_out);
                break;
            case R.id.id_myinfos_btn_mobile:// 修改手机号码
                alert = new AlertDialog.Builder(this);
                alert.setTitle("更改手机号");
                alert.setPositiveButton("更换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is not changed here. Confirming only opens
                        // ValidateAccountActivity.
                        Intent intent = new Intent(MyInfos.this, ValidateAccountActivity.class);
                        startActivity(intent);
                    }
                });
                alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
                break;
            case R.id.id_myinfos_btn_shortmobile:// 修改短号
                intent = new Intent(this, MyInfoEditorActivity.class);
                intent.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_SHORTMOBILE);
                intent.putExtra("Title", "更改短号");
                intent.putExtra("Remark", "这里填写您所在单位内的手机短号。");
                intent.putExtra("EditContent", tv_shortmobile.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.id_myinfos_btn_changepwd:// 修改密码
                intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_loginout:// 退出
                alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.logout_tips);
                alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unbinds the push account first, then ends the server session with the
                        // current session key. It then starts LoginActivity in a new, cleared
                        // task, so Back cannot return to this screen.
                        myApp.unbindAliyunPushAccount();
                        MyServerHandler.getInstance(myApp.getApplicationContext()).login_Exit(
                                myApp.getMySharedPreference().getSessionKey());
                        Intent intent = new Intent(MyInfos.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
                break;
            case R.id.id_action_bar_left_imgbutton:
                // Result 99 tells the caller the avatar changed. Without it, no result is set, and
                // Android reports RESULT_CANCELED.
                if (updateIcon)
                    setResult(99);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the action-bar back button, so both ways of leaving report an avatar
        // change.
        if (updateIcon)
            setResult(99);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Only the first selected path is passed to the cropper.
                List<String> path = data.getStringArrayListExtra("select_result");
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("path", path.get(0));
                startActivityForResult(intent, REQUST_CROP_PHOTO);
            }
        } else if (requestCode == REQUST_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The cropped file is shown at once, re-saved as JPEG at quality 100 as
                // icon_1_<userID>.jpg in the app icon folder, and that saved file is uploaded.
                String file = data.getStringExtra("crop_image");
                Bitmap bmp = BitmapFactory.decodeFile(file);
                iv_icon.setImageBitmap(bmp);
                ToolUtils.SaveImageToJPEG(bmp, myApp.getMySharedPreference().getAppIconPath(), "icon_1_"
                        + myApp.getMySharedPreference().getUserID() + ".jpg", 100);
                // The upload URL carries the session key, so a valid session is needed for the
                // upload to succeed.
                String httpurl = MyHttpHandler.getPutImageUrl(MyHttpHandler.HTTP_PUT_ICON, myApp.getMySharedPreference().getSessionKey());
                File f = new File(myApp.getMySharedPreference().getAppIconPath(), "icon_1_"
                        + myApp.getMySharedPreference().getUserID() + ".jpg");
                // Not recycled: iv_icon, given this same bitmap just above, still draws it.
                // Request type 1 routes the reply to mIconHandler's what == 1 branch.
                httpHandler.postFile(httpurl, f, "icon", mIconHandler, 1);
            }

        }
    }

}
