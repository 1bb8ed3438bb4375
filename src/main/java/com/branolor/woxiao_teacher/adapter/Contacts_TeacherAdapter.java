/*
 * Feeds a ListView of teacher contacts grouped under letter headings by the first character of
 * each teacher's pinyin index. getView binds the name and the icon and clears the section label.
 * It shows the heading only where getPositionForSection finds the first row with this row's
 * character. Teachers sharing a first character must be adjacent for each group to get one
 * heading.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

/**
 * 老师----通讯录
 */
public class Contacts_TeacherAdapter extends BaseAdapter implements SectionIndexer {

	private List<Contacts_TeacherEntity> data = null;
	private Context mContext;
	private MyApp myApp;
	private LayoutInflater layoutInflater;

	public Contacts_TeacherAdapter(Context mContext,List<Contacts_TeacherEntity> data) {
		this.mContext = mContext;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(mContext);
		// The context is cast to MyApp, so only the application object may be passed here.
		this.myApp = (MyApp) mContext;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<Contacts_TeacherEntity> list) {
		// Keeps the new list by reference and refreshes all rows.
		this.data = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final Contacts_TeacherEntity mContactsTeacherEntity = this.data.get(position);
				
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_contacts, null);
			viewHolder = new ViewHolder();
			
			viewHolder.icon = (RoundImageView) view.findViewById(R.id.id_item_contacts_icon);
			viewHolder.name = (TextView) view.findViewById(R.id.id_item_contacts_tv_name);
			viewHolder.sectname = (TextView) view.findViewById(R.id.id_item_contacts_tv_sectname);
			viewHolder.rl = (RelativeLayout) view.findViewById(R.id.id_item_contacts_rl);
			viewHolder.catalog = (TextView) view.findViewById(R.id.id_item_contacts_tv_catalog);
			view.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// For example, an index starting with 'W' gives 87, and the heading shows only when this
		// row is the first entry starting with 'W'.
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(mContactsTeacherEntity.getTeacherName_PinYin_Index());

		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		
		viewHolder.name.setText(mContactsTeacherEntity.getTeacherName());
		// Always cleared for teachers, which also wipes text left over on a reused row.
		viewHolder.sectname.setText("");
		Picasso.with(mContext)
		.load(new File(myApp.getMySharedPreference().getAppIconPath() + "/icon_1_"+mContactsTeacherEntity.getTeacherID()+".jpg"))
		.placeholder(R.mipmap.no_body_icon)
		.error(R.mipmap.no_body_icon)
		.into(viewHolder.icon);

		return view;

	}
	
	final static class ViewHolder {
		RoundImageView icon;
		TextView name;
		TextView sectname;
		TextView catalog;
		RelativeLayout rl;
	}
	/**
	 * 根据ListView的当前位置获取分类的首字母Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Raw first character; the comparison in getPositionForSection upper-cases, so lower-case
		// first letters never match their own heading; an empty index throws.
		return data.get(position).getTeacherName_PinYin_Index().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Returns the first matching index or -1, scanning the whole list on each call.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getTeacherName_PinYin_Index();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}

}
