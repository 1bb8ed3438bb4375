/*
 * Shows a pick list of courses or school sections and returns the tapped entry's name and ID to
 * the caller with RESULT_OK. The caller supplies the "title" and "sType" extras, plus "SCHSECT"
 * for sections. initData chooses the adapter from sType, and the item click listener checks the
 * same sType to cast the item correctly. initView must run before initData because initData writes
 * into title and listView.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.CourseAdapter;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;

import java.util.List;

public class Vod_SelectorActivity extends BaseActionBarActivity
{


	/**
	 * 窗体控件
	 * */
	private TextView title ;						//标题
	private ListView listView ;						//选择列表
	private ImageButton btn_back ; 					//标题栏返回按钮


	/**
	 * 本地变量
	 * */
	private int sType = 0 ;							//用于控制：0-尚未赋值；666-课程列表；777-学段列表


	/**
	 * 全局变量
	 * */
	private MyApp myApp ;							//用于获取缓存在内存中当前用户登录及其他数据.


	/**
	 * 接口：获取布局
	 * */
	@Override
	protected int getLayoutResource()
	{
		return R.layout.activity_vod__selector ;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The application context is cast to MyApp, so the app must be declared with that
		// Application class.
		myApp = (MyApp)getApplicationContext() ;
		
		initView();
		
		initData();
	}


	/**
	 * 将界面空间与变量一一对应.
	 * 对于Button及Space相关用户需要点击、创建模态窗等的，建议直接在此方法中的同级添加监听器
	 * */
	private void initView()
	{
		// The title and back button live inside an included action-bar layout, so they are looked
		// up under that view.
		View back = findViewById(R.id.id_vod_selector_include);
		title  = (TextView) back.findViewById(R.id.id_action_bar_title);
		btn_back = (ImageButton)back.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   //返回事件，直接finish自身
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.id_vod_selector_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast matches the adapter that initData chose for the same sType; for any
				// other sType a tap does nothing and the screen stays open.
				if (sType == Vod_WKBCallbackActivity.SELECTOR_COURSE)
				{
					CourseEntity entity = (CourseEntity)parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("TEXT",entity.getCourseName());
					// The result carries the display name under TEXT and the numeric ID under
					// VALUE, and the activity finishes right away.
					intent.putExtra("VALUE",entity.getCourseID());
					setResult(RESULT_OK,intent);
					finish();
				}else if (sType == Vod_WKBCallbackActivity.SELECTOR_SECT)
				{
					SectEntity entity = (SectEntity)parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("TEXT",entity.getSectName());
					intent.putExtra("VALUE",entity.getSectID());
					setResult(RESULT_OK,intent);
					finish();
				}

			}
		});
	}


	/**
	 * 接收界面参数，动态初始化页面数据
	 * */
	private void initData()
	{
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		sType = intent.getIntExtra("sType",0);
		if (sType == Vod_WKBCallbackActivity.SELECTOR_COURSE)
		{
			// Courses are read from the local database, while sections come from the caller as a
			// Serializable list that is cast without a check.
			List<CourseEntity>courseList = WoXiaoDbHelper.getInstance(this).getCourseList();
			CourseAdapter cAdatper = new CourseAdapter(this,courseList);
			listView.setAdapter(cAdatper);
		}
		else if (sType == Vod_WKBCallbackActivity.SELECTOR_SECT)
		{
			List<SectEntity> list = (List<SectEntity>)intent.getSerializableExtra("SCHSECT");
			// MyClsClassAdapter is given the school-section view type so it displays SectEntity
			// rows.
			MyClsClassAdapter sAdapter = new MyClsClassAdapter(this,list,MyClsClassAdapter.VIEWTYPE_SCHSECT);
			listView.setAdapter(sAdapter);
		}
	}

}
