/*
 * Binds a list of checkable entries to a ListView, each with a name, a round icon loaded from a
 * local file and a letter header. getView reuses row views through a holder kept in the view tag
 * and sets the click and check listeners again on each bind. It keeps each entry's checked flag in
 * step with its checkbox. The two section methods decide the header: it appears only on the first
 * entry whose index letter matches. updateListView swaps in a new list and redraws.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

public class SelectorItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context mContext;
	private List<SelectorItemsEntity> data;

	public SelectorItemAdapter(Context mContext, List<SelectorItemsEntity> data) {
		this.mContext = mContext;
		this.data = data;
		layoutInflater =  LayoutInflater.from(this.mContext);
	}

	/**
	 * Keeps the passed list reference itself, so later changes to that list show up here after the
	 * next redraw.
	 */
	public void updateListView(List<SelectorItemsEntity> _data) {
		this.data = _data;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HwViewItem holder;
		final SelectorItemsEntity mContent = data.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.view_selector_checkbox_itme,null);
			holder = new HwViewItem();
			holder.tv_name = (TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.id_view_selector_itme_check);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.id_view_selector_itme_rl);
			holder.catalog = (TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_catalog);
			holder.roundImageView = (RoundImageView) convertView.findViewById(R.id.id_view_selector_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (HwViewItem) convertView.getTag();
		}
		// Listeners are set on every bind, not only on inflate, because a recycled row would
		// otherwise still act on the position it showed before.
		holder.rl.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	// Tapping anywhere on the row flips the box; setChecked also fires the checkbox
            	// listener below, which writes the same value to the entry again.
            	if (holder.checkBox.isChecked()) {
            		holder.checkBox.setChecked(false);
            		data.get(position).setItemsCheck(false);
				}else{    
					holder.checkBox.setChecked(true);
					data.get(position).setItemsCheck(true);
					}
            }  
        });
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						data.get(position).setItemsCheck(isChecked);
					}
				});


		// The icon path is the stored icon folder plus "/icon_1_", the entry's value and ".jpg"; a
		// missing or unreadable file shows the fallback image.
		Picasso.with(mContext).load(new File(MyApp.getInstance().getMySharedPreference().getAppIconPath() + "/icon_1_" + data.get(position).getItemsValue() + ".jpg")).placeholder(R.mipmap.no_body_icon).error(R.mipmap.no_body_icon).into(holder.roundImageView);
		// Example: index letters A, A, B at positions 0 to 2 give position 2 the section 'B',
		// whose first match is 2, so row 2 shows a B header, while row 1 matches at 0 and hides
		// it.
		int sectionInt = getSectionForPosition(position);
		int sPosition = getPositionForSection(sectionInt);

		if (position == sPosition) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(mContent.getItemsPinyinIndex());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}

		holder.tv_name.setText(mContent.getItemsText().toString());
		// Because the check listener for this position is already set, this call only writes back
		// the value just read from the entry.
		holder.checkBox.setChecked(mContent.getItemsCheck());

		return convertView;
	}

	/**
	 * Linear scan that compares each upper-cased first index character with the section code and
	 * returns -1 when no entry matches; an empty index string throws here and in
	 * getSectionForPosition.
	 */
	public int getPositionForSection(int sectionInt) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getItemsPinyinIndex();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionInt) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index string's first character as its char code, with its case left unchanged.
	 */
	public int getSectionForPosition(int position) {
		return data.get(position).getItemsPinyinIndex().charAt(0);
	}
	static class HwViewItem {
        RoundImageView roundImageView;
		TextView tv_name;
		TextView catalog;
		CheckBox checkBox;
		RelativeLayout rl;
	}
}
