/*
 * Lists the sections passed in by the caller. A tap asks the server for that section's classes,
 * hands them back and closes the screen. The tap builds the request URL from the session key plus
 * the section's AppSectID and shows a loading dialog. MyHttpHandler delivers the reply to the
 * handler field as a string under the "JSON" key. The handler dismisses the dialog, parses the
 * reply and finishes with the result.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * "My classes", step 1: pick a section ("SCHSECT"); its classes (GetJSON 15) go back to
 * MyClsClassActivity with result MYCLSCLASS_CLASS as "SCHCLASS", or "" when there are none.
 */
public class MyClsClassSelector_SectActivity extends BaseActivity {
    private MyApp myApp;
    private MyHttpHandler httpHandler;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_myclsclass_selector_sect;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        httpHandler = new MyHttpHandler(myApp.getApplicationContext());
        View bar = findViewById(R.id.id_myclsclass_selector_sect_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText("我的带班 - 学段");
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unchecked cast: the extra is expected to be a serialized List of SectEntity.
        List<SectEntity> sects = (List<SectEntity>) getIntent().getSerializableExtra("SCHSECT");
        ListView mListView = (ListView) findViewById(R.id.id_myclsclass_selector_sect_listview);
        mListView.setAdapter(new MyClsClassAdapter(this, sects, MyClsClassAdapter.VIEWTYPE_SCHSECT));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SectEntity sect = (SectEntity) parent.getAdapter().getItem(position);
                LoadingDialog.showLoadingDialog(MyClsClassSelector_SectActivity.this);
                // Example: a section with AppSectID 3 yields the GetJSON URL for this request type
                // followed by "&AppSectID=3".
                String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_SCHCLSCLSS, myApp.getMySharedPreference().getSessionKey())
                        + "&AppSectID=" + sect.getAppSectID();
                httpHandler.getHttpJson(url, handler, MyHttpHandler.HTTP_JSON_SCHCLSCLSS);
            }
        });
    }

    /**
     * Created on the main thread while the activity is constructed, so replies are handled there
     * and can touch the views and finish the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first, so it closes whatever the reply holds.
            LoadingDialog.dismissLoadingDialog();
            String json = msg.getData().getString("JSON");
            Intent intent = new Intent();
            // A literal "null" reply, in any case, means no classes. A missing "JSON" entry gives
            // a null string, which Gson also turns into null, so it takes the same path.
            List<CrsClassEntity> classs = "null".equalsIgnoreCase(json) ? null
                    : (List<CrsClassEntity>) new Gson().fromJson(json, new TypeToken<List<CrsClassEntity>>() {}.getType());
            // An empty list and null are both returned as an empty string, so the caller must
            // check the extra's type before casting it to a list.
            if (classs == null || classs.isEmpty()) {
                intent.putExtra("SCHCLASS", "");
            } else {
                intent.putExtra("SCHCLASS", (Serializable) classs);
            }
            // The result code, not RESULT_OK, tells MyClsClassActivity which selector answered.
            setResult(MyClsClassActivity.MYCLSCLASS_CLASS, intent);
            finish();
        }
    };
}
