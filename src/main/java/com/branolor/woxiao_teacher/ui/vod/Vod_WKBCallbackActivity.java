/*
 * Lets the user edit, save or delete the details of a local video identified by the `keyID` and
 * `path` intent extras, prefilling the form from the matching database record for the current
 * user. The grade picker is a two-step path: a click sends an HTTP request tagged 14, then
 * `handler` parses the JSON list and opens `Vod_SelectorActivity` with `SELECTOR_SECT`. The course
 * picker opens the same selector directly with `SELECTOR_COURSE`. `onActivityResult` writes the
 * chosen id and label into `sectid`/`courseid` and the text views, and saving is refused until
 * both ids are positive. Saving writes a `WKBEntity` through `updateWKB`, while deleting removes
 * both the file and the row.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vod_WKBCallbackActivity extends BaseActionBarActivity implements View.OnClickListener {
    private EditText et_title, et_auther, et_description, et_price;
    private TextView tv_sectid, tv_courseid;

    private ImageView video;
    private RelativeLayout btn_delete, btn_sect, btn_course;

    private ImageButton btn_back;
    private TextView title;
    private Button btn_save;

    /**
     * Both come from intent extras in `initData`; `keyID` selects the database row to load, update
     * or delete, and `filePath` is the video used for playback, deletion and the saved entity.
     */
    private String keyID, filePath;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vod_wkbcallbck;
    }

    private Gson gson;
    private MyApp myApp;
    /**
     * Posts each response to `handler`, using the `what` code passed to `getHttpJson`.
     */
    MyHttpHandler httpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        gson = new Gson();
        httpHandler = new MyHttpHandler(myApp.getApplicationContext());

        // `initView` must run first, because `initData` writes into the views it looks up.
        initView();
        initData();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * If no record exists, the form keeps only the title extra, and `sectid`/`courseid` stay 0, so
     * saving stays blocked until both are picked.
     */
    private void initData() {
        Intent data = getIntent();
        et_title.setText(data.getStringExtra("title"));
        filePath = data.getStringExtra("path");
        keyID = data.getStringExtra("keyID");

        WKBEntity wkbEntity = WoXiaoDbHelper.getInstance(this).getWKB(myApp.getMySharedPreference().getUserID(), keyID);

        if (wkbEntity != null) {
            // An empty stored author falls back to the current user's name from the local
            // database.
            et_auther.setText("".equals(wkbEntity.getAuther()) ? WoXiaoDbHelper.
                    getInstance(this).getUserName(myApp.getMySharedPreference().getUserID()) : wkbEntity.getAuther());
            et_price.setText(String.valueOf(wkbEntity.getPrice()));
            et_description.setText(wkbEntity.getDescription());
            // Only positive ids count as a selection; 0 is left as the "not chosen" value that the
            // save checks reject.
            if (wkbEntity.getSectID() > 0) {
                sectid = wkbEntity.getSectID();
                tv_sectid.setText(wkbEntity.getSectName());
            }

            if (wkbEntity.getCourseID() > 0) {
                courseid = wkbEntity.getCourseID();
                // The course label is not read from the record but looked up by id in the local
                // course table.
                tv_courseid.setText(WoXiaoDbHelper.getInstance(this).getCourse(courseid).getCourseName());
            }
        }
    }

    /**
     * Caches the views and registers this activity as the one click listener for all clickable
     * ones; `onClick` then dispatches on the view id.
     */
    private void initView() {
        View actionBar = findViewById(R.id.id_vod_wkbcallback_include);
        btn_back = (ImageButton) actionBar.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        title = (TextView) actionBar.findViewById(R.id.id_action_bar_title);
        title.setText("视频详细");
        btn_save = (Button) actionBar.findViewById(R.id.id_action_bar_btn_right);
        btn_save.setOnClickListener(this);

        et_title = (EditText) findViewById(R.id.id_vod_wkbcallback_et_title);
        et_auther = (EditText) findViewById(R.id.id_vod_wkbcallback_et_auther);
        et_description = (EditText) findViewById(R.id.id_vod_wkbcallback_et_description);
        et_price = (EditText) findViewById(R.id.id_vod_wkbcallback_et_price);

        tv_sectid = (TextView) findViewById(R.id.id_vod_wkbcallback_tv_sectid);
        tv_courseid = (TextView) findViewById(R.id.id_vod_wkbcallback_tv_courseid);

        video = (ImageView) findViewById(R.id.id_vod_wkbcallback_video);
        video.setOnClickListener(this);

        btn_delete = (RelativeLayout) findViewById(R.id.id_vod_wkbcallback_btn_delete);
        btn_delete.setOnClickListener(this);

        btn_sect = (RelativeLayout) findViewById(R.id.id_vod_wkbcallback_sectid);
        btn_sect.setOnClickListener(this);

        btn_course = (RelativeLayout) findViewById(R.id.id_vod_wkbcallback_courseid);
        btn_course.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = null;
        switch (v.getId()) {
            case R.id.id_vod_wkbcallback_video:
                // 启动系统自带播放器播放
                Uri uri = Uri.parse(filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
                break;
            case R.id.id_vod_wkbcallback_sectid:
                // The loading dialog stays up until `handler` receives message 14, which dismisses
                // it before anything else.
                LoadingDialog.showLoadingDialog(this);
                String sectUrl = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_SCHSECT, myApp.getMySharedPreference().getSessionKey());
                // 14 is the `what` code that the `handler` switch matches for the grade list
                // response.
                httpHandler.getHttpJson(sectUrl, handler, 14);
                break;
            case R.id.id_vod_wkbcallback_courseid:
                Intent course = new Intent(Vod_WKBCallbackActivity.this, Vod_SelectorActivity.class);
                course.putExtra("title", "选择科目");
                // `sType` and the request code carry the same value, so the selector knows which
                // list to show and `onActivityResult` can route the answer.
                course.putExtra("sType", SELECTOR_COURSE);
                startActivityForResult(course, SELECTOR_COURSE);
                break;
            case R.id.id_vod_wkbcallback_btn_delete:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("是否要删除此信息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes the file first, then the row, then closes without setting a
                        // result.
                        ToolUtils.delteFile(filePath);
                        WoXiaoDbHelper.getInstance(Vod_WKBCallbackActivity.this).deleteWKB(keyID);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.id_action_bar_left_imgbutton:
                // The back button also reports `RESULT_OK` to the caller.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.id_action_bar_btn_right:
                // Checks run in order: title, author, grade, course, price. The first failure
                // shows its toast and breaks out, so nothing is saved; for example, with a title
                // and an author but `sectid` 0, only the grade prompt appears, even if the course
                // is also missing.
                if ("".equals(et_title.getText().toString().trim())) {
                    DialogUitls.showToast(this, "请输入标题！");
                    break;
                }

                if ("".equals(et_auther.getText().toString().trim())) {
                    DialogUitls.showToast(this, "请输入作者！");
                    break;
                }

                if (sectid <= 0) {
                    DialogUitls.showToast(this, "请选择年级！");
                    break;
                }

                if (courseid <= 0) {
                    DialogUitls.showToast(this, "请选择科目！");
                    break;
                }

                if ("".equals(et_price.getText().toString().trim())) {
                    DialogUitls.showToast(this, "请输入价格！");
                    break;
                }

                // Builds a fresh entity from the form rather than editing the loaded one; the
                // course name is not set here, and `initData` recovers it from the course table by
                // id.
                WKBEntity wkbEntity = new WKBEntity();
                wkbEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                wkbEntity.setKeyID(keyID);
                wkbEntity.setFilePath(filePath);
                wkbEntity.setTitle(et_title.getText().toString().trim());
                wkbEntity.setAuther(et_auther.getText().toString().trim());
                wkbEntity.setDescription(et_description.getText().toString().trim());
                wkbEntity.setPrice(Double.valueOf(et_price.getText().toString().trim()));
                wkbEntity.setSectID(sectid);
                // The grade name is taken from the label the selector wrote into `tv_sectid`.
                wkbEntity.setSectName(tv_sectid.getText().toString().trim());
                wkbEntity.setCourseID(courseid);

                // After the update, `RESULT_OK` is returned and the screen closes.
                WoXiaoDbHelper.getInstance(this).updateWKB(wkbEntity);
                setResult(RESULT_OK);
                DialogUitls.showToast(Vod_WKBCallbackActivity.this, "保存成功");
                finish();
                break;
        }
    }

    /**
     * These values serve both as request codes for `startActivityForResult` and as the `sType`
     * extra read by `Vod_SelectorActivity`.
     */
    public static final int SELECTOR_COURSE = 666;
    public static final int SELECTOR_SECT = 777;

    /**
     * Replaced by the parsed list on each successful grade response, then passed whole to the
     * selector.
     */
    List<SectEntity> sects = new ArrayList<>();
    private int sectid = 0;//年级ID

    private int courseid = 0;//科目ID

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECTOR_COURSE) {
                if (data != null) {
                    courseid = data.getIntExtra("VALUE", 0);
                    tv_courseid.setText(data.getStringExtra("TEXT"));
                }
            } else if (requestCode == SELECTOR_SECT) {
                if (data != null) {
                    sectid = data.getIntExtra("VALUE", 0);
                    tv_sectid.setText(data.getStringExtra("TEXT"));
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, the main thread, so UI calls
     * here run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 14:
                    LoadingDialog.dismissLoadingDialog();
                    // A payload equal to the text `null`, in any letter case, is treated as a
                    // failed request; the selector is then not opened.
                    if ("null".equals(msg.getData().getString("JSON").toLowerCase())) {
                        DialogUitls.showToast(Vod_WKBCallbackActivity.this, "网络获取失败,请重试...");
                    } else {
                        sects = gson.fromJson(msg.getData().getString("JSON"), new TypeToken<List<SectEntity>>() {
                        }.getType());

                        Intent fl = new Intent(Vod_WKBCallbackActivity.this, Vod_SelectorActivity.class);
                        // Gson builds an `ArrayList` for a `List` type, which is `Serializable`,
                        // so the cast holds for the extra.
                        fl.putExtra("SCHSECT", (Serializable) sects);
                        fl.putExtra("title", "选择年级");
                        fl.putExtra("sType", SELECTOR_SECT);
                        startActivityForResult(fl, SELECTOR_SECT);
                    }
                    break;
            }

        }
    };
}
