/*
 * Lists the classes given in the CRSCLASS extra, in a mode chosen by the VIEWTYPE extra. In
 * single-choice mode, tapping a row returns that class's display name and combined ID at once. In
 * multi-choice mode, the submit button returns the whole list with its check flags. Without a
 * list, the submit button is hidden, and the empty-view hint opens MyClsClassActivity so the
 * teacher can set up classes.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有班级选择
 */
public class MyClsClassSelectorActivity extends BaseActivity {
	/**
	 * onCreate replaces this with the list from the intent, which may be null.
	 */
	List<CrsClassEntity> classs = new ArrayList<CrsClassEntity>();
	ImageButton btn_back;
	TextView title;
	Button btn_submit;
	ListView mListView;
	MyClsClassAdapter adapter;
	/**
	 * With the default 0 neither mode matches, so the list gets no adapter.
	 */
	private int viewType = 0;
	/**
	 * 单项选择
	 */
	public final static int SELECTOR_RADIO = 88;
	/**
	 * 多项选择
	 */
	public final static int SELECTOR_MULTI = 99;
	MyApp myApp;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_myclsclass_selector;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		View view = findViewById(R.id.id_myclass_selector_include);
		btn_back = (ImageButton) view
				.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) view.findViewById(R.id.id_action_bar_title);
		title.setText("选择班级");
		btn_submit = (Button) view.findViewById(R.id.id_action_bar_btn_right);
		btn_submit.setText("确定");
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting requires at least one checked row. Otherwise a toast asks for a
				// selection and the screen stays open.
				boolean isSelector = false;
				for (int i = 0; i < classs.size(); i++) {
					if (classs.get(i).isCheck()) {
						isSelector = true;
						break;
					}
				}
				if (!isSelector) {
					DialogUitls.showToast(MyClsClassSelectorActivity.this,
							"请选择班级...");
				} else {
					Intent intent = new Intent();
					// The whole list is returned, unchecked rows included, so the caller must
					// filter on isCheck.
					intent.putExtra("CRSCLASS", (Serializable) classs);
					setResult(SELECTOR_MULTI, intent);
					finish();
				}
			}
		});
		mListView = (ListView) findViewById(R.id.id_myclass_selector_listview);
		Intent intent = getIntent();
		viewType = intent.getIntExtra("VIEWTYPE", 0);
		classs = (List<CrsClassEntity>) intent.getSerializableExtra("CRSCLASS");
		// Null when the caller passed no CRSCLASS extra.
		if (classs == null) {
			btn_submit.setVisibility(View.GONE);
		} else {
			if (viewType == SELECTOR_RADIO) {// 单项选择
				adapter = new MyClsClassAdapter(this,
						classs, MyClsClassAdapter.VIEWTYPE_RADIOCLASS);
				// Submit is hidden because tapping a row already returns a result and closes the
				// screen.
				btn_submit.setVisibility(View.GONE);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CrsClassEntity classEntity = (CrsClassEntity) parent.getAdapter().getItem(position);
						Intent intent = new Intent();
						intent.putExtra("CLASSNAME", ToolUtils.convertClassName(Integer
										.valueOf(classEntity.getAppSectID()
												+ classEntity.getClassID()),
								classEntity.getCu_ClassName()));
						// CLASSID carries the same combined section-and-class value that is used
						// to build CLASSNAME.
						intent.putExtra("CLASSID",
								Integer.valueOf(classEntity.getAppSectID()
										+ classEntity.getClassID()));
						setResult(SELECTOR_RADIO, intent);
						finish();
					}
				});
			} else if (viewType == SELECTOR_MULTI) {
				adapter = new MyClsClassAdapter(this, classs,
						MyClsClassAdapter.VIEWTYPE_MULTICLASS);
			}
			mListView.setAdapter(adapter);
		}
		// The hint is set in every mode and shows whenever the list has no rows.
		setEmptyViewHint(
				mListView,
				"您还未设置带班哦，请到 [我]-[我的带班] 中去设置。或直接点击此提示去设置。");
	}

	/**
	 * The hint view is inflated and added to the content area at full size, because a list's empty
	 * view only has its visibility toggled and must already be in the layout. Tapping the hint
	 * opens MyClsClassActivity and closes this picker.
	 */
	public void setEmptyViewHint(ListView listView, String hint) {
		LayoutInflater inflater = this.getLayoutInflater();
		View emptyView = inflater.inflate(R.layout.item_emptyview, null);
		TextView content = (TextView) emptyView
				.findViewById(R.id.id_item_emptyview_tv_content);
		content.setText(hint);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClsClassSelectorActivity.this,
						MyClsClassActivity.class);
				startActivity(intent);
				finish();
			}
		});
		this.addContentView(emptyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
	}

}
