/*
 * Feeds a ListView of parent contacts grouped under letter headings by the first character of each
 * entry's pinyin index. getView binds the student name, the parent name, a converted class label
 * and the parent's icon. It shows the heading only on the first row of a group, found through
 * getSectionForPosition and getPositionForSection. Rows that share a first character must be
 * adjacent, since only the first of them gets the heading; updateListView swaps in a new list and
 * refreshes.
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
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

/**
 * 家长----通讯录
 */
public class Contacts_FamilyAdapter extends BaseAdapter implements SectionIndexer {

	private List<Contacts_FamilyEntity> data = null;
	private Context mContext;
	private MyApp myApp;
	private LayoutInflater layoutInflater;

	public Contacts_FamilyAdapter(Context mContext,List<Contacts_FamilyEntity> data) {
		this.mContext = mContext;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(mContext);
		// The given context is cast to MyApp, so the adapter must be built with the application
		// object, not an activity.
		this.myApp = (MyApp) mContext;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<Contacts_FamilyEntity> list) {
		// Keeps the passed list by reference; later changes to it appear on the next refresh.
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
		final Contacts_FamilyEntity mContactsFamilyEntity = this.data.get(position);
				
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_family_contacts, null);
			viewHolder = new ViewHolder();			
			viewHolder.icon = (RoundImageView) view.findViewById(R.id.id_item_contacts_icon);
			viewHolder.name = (TextView) view.findViewById(R.id.id_item_contacts_tv_name);
			viewHolder.userName = (TextView) view.findViewById(R.id.id_item_contacts_tv_username);
			viewHolder.sectname = (TextView) view.findViewById(R.id.id_item_contacts_tv_sectname);
			viewHolder.rl = (RelativeLayout) view.findViewById(R.id.id_item_contacts_rl);
			viewHolder.catalog = (TextView) view.findViewById(R.id.id_item_contacts_tv_catalog);
			view.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The section is the first character's code: an index starting with 'B' gives 66, and the
		// heading shows when the first entry matching 66 sits at this position.
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(mContactsFamilyEntity.getUserName_PinYin_Index());

		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		
		viewHolder.name.setText(mContactsFamilyEntity.getStudName());
		viewHolder.userName.setText("家长:"+mContactsFamilyEntity.getUserName().trim());
		// The combined AppSectID and ClassID value is made an Integer and turned into the class
		// label by ToolUtils.convetSectName.
		viewHolder.sectname.setText(ToolUtils.convetSectName(Integer.valueOf(mContactsFamilyEntity.getAppSectID()+mContactsFamilyEntity.getClassID())));
		Picasso.with(mContext)
		.load(new File(myApp.getMySharedPreference().getAppIconPath() + "/icon_0_"+mContactsFamilyEntity.getUserID()+".jpg"))
		.placeholder(R.mipmap.no_body_icon)
		.error(R.mipmap.no_body_icon)
		.into(viewHolder.icon);

		return view;

	}
	
	final static class ViewHolder {
		RoundImageView icon;
		TextView name;
		TextView userName;
		TextView sectname;
		TextView catalog;
		RelativeLayout rl;
	}
	/**
	 * 根据ListView的当前位置获取分类的首字母Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first character, while getPositionForSection compares upper-cased ones,
		// so a heading appears only for an index starting with an upper-case letter or a caseless
		// character; an empty index throws.
		return data.get(position).getUserName_PinYin_Index().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top, so each call costs one pass over the list and getView makes
		// one per row; returns -1 when nothing matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getUserName_PinYin_Index();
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
