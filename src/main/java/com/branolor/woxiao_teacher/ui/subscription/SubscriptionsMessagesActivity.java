/*
 * Reads one subscription's name and its stored article packages from WoXiaoDbHelper for the
 * current user. It shows them, then resets their new-count to 0. Every query uses target user 1
 * with the subscription ID from the intent. All of this runs once in onCreate, so the list does
 * not change while the screen is open.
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
import com.branolor.woxiao_teacher.adapter.SubscriptionsMessageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed article packages of one subscription ("SubscriptionID"), the latest at the bottom;
 * opening it marks them read.
 */
public class SubscriptionsMessagesActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscriptions_messages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp myApp = (MyApp) getApplicationContext();
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);
        int uid = myApp.getMySharedPreference().getUserID();
        String subscriptionID = getIntent().getStringExtra("SubscriptionID");

        View bar = findViewById(R.id.id_subscriptions_messages_include);
        // Without a stored subscription, the title falls back to a default text.
        SubScriptionEntity subScription = db.getSubscription(uid, 1, subscriptionID);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText(subScription != null ? subScription.getName().trim() : "资讯号");
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SubscriptionPackageEntity entity = db.getSubscriptionNewPackage(uid, 1, subscriptionID);
        // If no package row is stored, this gives an empty list, so the steps below still run.
        List<ArticlePackageEntity> packages = entity != null ? entity.getPackages() : new ArrayList<ArticlePackageEntity>();
        ListView mListView = (ListView) findViewById(R.id.id_subscriptions_messages_listview);
        mListView.setAdapter(new SubscriptionsMessageAdapter(this, packages));
        // Scrolls to the last package; for example, 4 packages select position 3.
        mListView.setSelection(packages.size() - 1);
        // The reset comes after the packages were read, so it does not affect what this screen
        // received.
        db.updateSubscriptionNewPackage_news(uid, 1, subscriptionID, 0);
    }
}
