/*
 * Lists sent messages with their status reports and opens a detail web page for entries that have
 * members. The list is cached in the database as raw JSON for the current user under module 4.
 * onCreate first shows the cached list, then refresh fetches the first page, writes it over the
 * cache and rebuilds the list from it. Scrolling to the end asks for the next page with an offset
 * equal to the number of rows shown, and those rows are appended in memory only. Each request
 * carries a message code so that mHandler can tell a fresh load from a history page.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.StatusReportAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态报告
 *
 */
public class StatusReportActivity extends BaseActivity{
	private MyApp myApp;
	private MyHttpHandler httpHandler;

	private ImageButton btn_back;
	private TextView title;
	private LoadMoreListView mListView;
	private StatusReportAdapter mAdapter;
	private Gson gson;
	/**
	 * Handed to the adapter; initData replaces it with the parsed cache, and history pages are
	 * appended to it.
	 */
	private List<Message_BodyEntity> messages=new ArrayList<Message_BodyEntity>();
	/**
	 * Message codes passed to getHttpJson and matched in mHandler to route each reply.
	 */
	private final int REFRESH_NOWLOAD=1;
	private final int REFRESH_HISTORYLOAD=2;
	private String getUrl(){
		// Every request uses this base query with the session key from preferences; only history
		// loads add an Offset parameter.
		String url="https://api.school.example/webapp/webapi/GetJSON?CommandID=24&UserType=1&Session_Key="+myApp.getMySharedPreference().getSessionKey();
		return url;
	};
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_status_report;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp=MyApp.getInstance();
		httpHandler=new MyHttpHandler(myApp);
		// Any Date fields in the parsed entities are read with this pattern.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

		initView();
		// The cached list is shown before the network refresh, so the screen has content while the
		// request is in flight.
		initData();
		refresh();
	}

	private void refresh(){
		httpHandler.getHttpJson(getUrl(), mHandler, REFRESH_NOWLOAD);
	}

	private void loadHistroyData(int offset){
		// For example, with 10 rows shown the request ends with &Offset=10.
		httpHandler.getHttpJson(getUrl()+"&Offset="+offset, mHandler, REFRESH_HISTORYLOAD);
	}

	private void initView(){
		View view=findViewById(R.id.id_status_report_include);
		btn_back=(ImageButton)view.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatusReportActivity.this.finish();
			}
		});
		title=(TextView)view.findViewById(R.id.id_action_bar_title);
		title.setText("已发送");
		mListView=(LoadMoreListView)findViewById(R.id.id_status_report_listview);
		ToolUtils.setEmptyViewHint(this, mListView, "暂无数据");
		mListView.setFooterView(R.layout.refreshlayout_footer);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message_BodyEntity bodyEntity=(Message_BodyEntity) parent.getAdapter().getItem(position);
				// Entries with no members open nothing. Otherwise the detail URL is built from the
				// session key and the entry's batch number and shown in WebAppActivity.
				if(bodyEntity.getMembers()>0){
					Intent webappInten=new Intent(StatusReportActivity.this,WebAppActivity.class);
					webappInten.putExtra("TITLE", "状态报告");
					String openurl="https://api.school.example/webapp/app/message_report/detail2/"+ myApp.getMySharedPreference().getSessionKey() + "/" + bodyEntity.getBatchNO();
					webappInten.putExtra("OPEN_URL", openurl);
					startActivity(webappInten);
				}
			}
		});
		mListView.setLoadMoreListViewListener(new LoadMoreListView.ILoadMoreListViewListener() {
			
			@Override
			public void onLoadMore() {
				// The adapter count is the offset, so each page starts right after the last loaded
				// row; mAdapter is only assigned once initData has found entries.
				loadHistroyData(mAdapter.getCount());
			}
		});
		// Clears the new-item marker as soon as the screen is built.
		cleraHaveNew();
	}

	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_NOWLOAD:
				// A reply reading null, in any letter case, means no data. Otherwise the raw JSON
				// replaces the cached copy, and initData rebuilds the list and the adapter from
				// it.
				if(!("null".equals(msg.getData().getString("JSON").toLowerCase())))
				{
					LogUtil.e("JSON", msg.getData().getString("JSON"));
					WoXiaoDbHelper.getInstance(myApp.getApplicationContext()).setCustomModuleJson(myApp.getMySharedPreference().getUserID(),4,msg.getData().getString("JSON"));
					initData();
				}
				break;
			case REFRESH_HISTORYLOAD:
				if(!("null".equals(msg.getData().getString("JSON").toLowerCase())))
				{
					LogUtil.e("JSON", msg.getData().getString("JSON"));
					List<Message_BodyEntity> history_messages=gson.fromJson(msg.getData().getString("JSON"), new TypeToken<List<Message_BodyEntity>>() {}.getType());
					// History rows go only into the in-memory list, not into the cache, so the
					// next refresh shows just the first page again.
					messages.addAll(history_messages);
					mListView.stopLoading();
				}else{
					DialogUitls.showToast(StatusReportActivity.this, "没有数据了！");
					mListView.setLoadMoreEnable(false);
				}
				break;

			}
		}
	};

	private void cleraHaveNew() {
		// The user ID fills both ID arguments, with module 4 matching the cache that initData
		// reads.
		WoXiaoDbHelper.getInstance(myApp).clear_HaveNew(myApp.getMySharedPreference().getUserID(), myApp.getMySharedPreference().getUserID(), 4);
	}

	private void initData() {
		try {
			// Any exception from reading or parsing the cache is swallowed by the catch below,
			// leaving the screen as it was.
			String jsonStr= WoXiaoDbHelper.getInstance(myApp).getCustomModuleJson(myApp.getMySharedPreference().getUserID(), 4);
			// An empty cache string leaves the current list unchanged.
			if(!"".equals(jsonStr)){
				messages = gson.fromJson(jsonStr, new TypeToken<List<Message_BodyEntity>>() {}.getType());
			}
			if(messages.size()>0){
				// Fewer than 10 entries turns load-more off. For example, with 7 cached rows,
				// scrolling to the end sends no history request.
				if(messages.size()<10){
					mListView.setLoadMoreEnable(false);
				}
				// A new adapter is made on each call; with no entries none is set, and the list
				// keeps the empty-view hint set in initView.
				mAdapter = new StatusReportAdapter(StatusReportActivity.this, messages);
				mListView.setAdapter(mAdapter);
			}
		} catch (Exception e) {
		}
	}

}
