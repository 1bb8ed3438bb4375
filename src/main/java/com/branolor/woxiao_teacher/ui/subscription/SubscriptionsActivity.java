/*
 * Lists the subscriptions read from the local database. The list is rebuilt each time the screen
 * comes back, so a read state set in a subscription's article screen shows on return. After the
 * list is built, onResume calls clear_HaveNew for the user's own conversation row.
 */
package com.branolor.woxiao_teacher.ui.subscription;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.SubscriptionsAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;

/**
 * The subscriptions that have pushed articles, newest first, each with its count of unread
 * pushes; a row opens its articles.
 */
public class SubscriptionsActivity extends BaseActivity {
    private MyApp myApp;
    private ListView mListView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscriptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is MyApp, so this cast gives access to the stored user ID.
        myApp = (MyApp) getApplicationContext();
        View bar = findViewById(R.id.id_subscriptions_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText("资讯号");
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.id_subscriptions_listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int uid = myApp.getMySharedPreference().getUserID();
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);
        // Pushes are stored with target user 1, the conversation row with target = own user.
        mListView.setAdapter(new SubscriptionsAdapter(this, db.getSubscriptionNewPackageList(uid, 1)));
        // This is called only after the adapter holds the rows already read, and it runs again on
        // each resume.
        db.clear_HaveNew(uid, uid, 5);
    }
}
