/*
 * Feeds a list of course names into rows built from item_selector_view, one title TextView per
 * row, reusing each row's holder through its tag.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.CourseEntity;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

	private List<CourseEntity> data;
	private Context mContext;
	private LayoutInflater layoutInflater;

	public CourseAdapter(Context context, List<CourseEntity> courseEntities) {
		this.mContext = context;
		this.data = courseEntities;
		this.layoutInflater = LayoutInflater.from(mContext);
	}
	
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HwViewItem hwViewItem;
		CourseEntity courseEntity = data.get(position);
		// Inflates only when the ListView offers no row to reuse; the holder is stored as the tag
		// for later binds.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_selector_view,
					null);
			hwViewItem = new HwViewItem();
			hwViewItem.tv_content = (TextView) convertView
					.findViewById(R.id.id_item_selector_item_tv_title);			
			convertView.setTag(hwViewItem);
		}else{
			hwViewItem = (HwViewItem) convertView.getTag();
		}
		
		// getCourseName() must not be null, since toString is called on it; the text is set on
		// every bind so reused rows show the current course.
		hwViewItem.tv_content.setText(courseEntity.getCourseName().toString());	
		return convertView;
	}
	
	/**
	 * Holds the single title TextView so reused rows skip findViewById.
	 */
	static class HwViewItem{
		TextView tv_content;
	}

}
