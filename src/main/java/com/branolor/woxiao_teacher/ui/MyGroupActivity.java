/*
 * Shows the teacher's groups and opens a member list for a tapped group. The groups are fetched
 * anew from the server on every onResume. The request goes through MyHttpHandler with request type
 * 10 and the session key. Its reply reaches the handler field as a string under "JSON", and the
 * handler either clears the list or replaces its adapter. The click listener reads the GroupEntity
 * from whichever adapter is current.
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
import com.branolor.woxiao_teacher.adapter.MyGroupAdapter;
import com.branolor.woxiao_teacher.entity.GroupEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * "My groups": the teacher's groups with their member counts (GetJSON 10); a group opens its
 * members. Reloaded each time the screen comes back.
 */
public class MyGroupActivity extends BaseActivity {
    private MyApp myApp;
    private MyHttpHandler httpHandler;
    private ListView mListView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mygroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        // MyApp is the Application, so it serves as the Context that MyHttpHandler takes.
        httpHandler = new MyHttpHandler(myApp);
        View bar = findViewById(R.id.id_mygroup_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText("我的分组");
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.id_mygroup_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupEntity group = (GroupEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MyGroupActivity.this, MyGroupMemberActivity.class);
                // The member screen gets the group's name for its title and the group's ID under
                // "GROUPID".
                intent.putExtra("TITLE", group.getGroupName());
                intent.putExtra("GROUPID", group.getGroupID());
                startActivity(intent);
            }
        });
        // The hint is shown while the adapter is null or empty, for example after a "null" reply.
        ToolUtils.setEmptyViewHint(this, mListView, "您还没有分组。");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first show and again each time the user returns, for example from a member
        // list, so the list is reloaded every time.
        httpHandler.getHttpJson(MyHttpHandler.getJSONUrl(10, myApp.getMySharedPreference().getSessionKey()), handler, 10);
    }

    /**
     * The handler is built on the main thread, so the adapter is set on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = msg.getData().getString("JSON");
            // A literal "null" body clears the list. Any other text is parsed as a JSON array of
            // GroupEntity.
            if ("null".equalsIgnoreCase(json)) {
                mListView.setAdapter(null);
            } else {
                List<GroupEntity> groups = new Gson().fromJson(json, new TypeToken<List<GroupEntity>>() {}.getType());
                mListView.setAdapter(new MyGroupAdapter(MyGroupActivity.this, groups));
            }
        }
    };
}
