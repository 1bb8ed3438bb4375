/*
 * Keeps the message tab's conversation list and network bar in step with the local database and
 * with calls from its host. onAttach registers the fragment with MainActivity, which then drives
 * onRefresh and onNetWorkStatus. onActivityCreated looks up the views those two callbacks touch,
 * so both return early until it has run. onResume, and becoming visible again, each rebuild the
 * list from WoXiaoDbHelper for the current user ID.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MessagerAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.event.MessagesFragmentListener;
import com.branolor.woxiao_teacher.event.NetworkEvent;

/**
 * Tab 0: the conversation list (chats, notices, homework, sent reports, subscriptions) and the
 * state of the connection to the server.
 */
public class MessagesFragment extends Fragment implements MessagesFragmentListener {
    MyApp myApp;
    private ListView mListView;
    private TextView tv_NetWork;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity: the cast just below throws ClassCastException for any
        // other activity.
        myApp = (MyApp) activity.getApplication();
        // MainActivity calls the listener on every new message without a null check.
        ((MainActivity) activity).setMessagesFragmentListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, not the fragment's own view, so these ids must
        // be unique in the whole activity layout.
        View top = getActivity().findViewById(R.id.id_top_bar_include_messages);
        ((TextView) top.findViewById(R.id.id_action_bar_title)).setText(R.string.messages_title);
        tv_NetWork = (TextView) getActivity().findViewById(R.id.id_messages_tv_network);
        mListView = (ListView) getActivity().findViewById(R.id.id_messages_listview);
        // When there are no rows, the list shows the empty-hint view instead.
        mListView.setEmptyView(getActivity().findViewById(R.id.id_messages_tv_empty));
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment toggled with show/hide gets no onResume, so it is refreshed here when it
        // becomes visible again.
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // The listener can fire before onActivityCreated has found the list. That refresh is
        // skipped, and the next onResume does it.
        if (mListView == null) {
            return;
        }
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
        // A new adapter is built on each refresh, so the list shows the rows as they are read at
        // this moment.
        mListView.setAdapter(new MessagerAdapter(getActivity(), db.getMessageList2(myApp.getMySharedPreference().getUserID())));
    }

    @Override
    public void onNetWorkStatus(int status) {
        if (tv_NetWork == null) {
            return;
        }
        // The two named statuses show the bar with their own text; every other value hides it.
        switch (status) {
            case NetworkEvent.NOTNETWORK:
                tv_NetWork.setText(R.string.messages_network_off);
                tv_NetWork.setVisibility(View.VISIBLE);
                break;
            case NetworkEvent.NETWORK_CONNECT:
                tv_NetWork.setText(R.string.messages_network_connect);
                tv_NetWork.setVisibility(View.VISIBLE);
                break;
            default:
                tv_NetWork.setVisibility(View.GONE);
                break;
        }
    }
}
