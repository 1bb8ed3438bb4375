/*
 * Lists group members grouped into letter sections. Each row shows a round avatar, the name, an
 * optional letter header and, in multi-select mode, a checkbox tied to the member's isCheck flag.
 * getView uses getSectionForPosition and getPositionForSection to show the header only on the
 * first member of each letter. The mode flag is read on each bind, so setIsMulti takes effect on
 * shown rows only once they are rebound; updateListView swaps in a new list and triggers that
 * rebind itself. Avatars are loaded by Picasso from local files named by member id.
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
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

public class MyGroupMemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<GroupMemberEntity> datas;
    private LayoutInflater layoutInflater;
    /**
     * False by default, so rows start without checkboxes.
     */
    private boolean isMulti=false;

    public MyGroupMemberAdapter(Context context,List<GroupMemberEntity> datas){
        this.mContext=context;
        this.datas=datas;
        this.layoutInflater= LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setIsMulti(boolean multi) {
        isMulti = multi;
    }

    /**
     * Replaces the list reference rather than copying its items, so later isCheck writes from row
     * listeners go into the new list's entities.
     */
    public void updateListView(List<GroupMemberEntity> list) {
        this.datas = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HwViewItem hwViewItem;
        final GroupMemberEntity data=datas.get(position);
        if(convertView==null){
            hwViewItem= new HwViewItem();
            convertView=layoutInflater.inflate(R.layout.view_selector_checkbox_itme,null);

            hwViewItem.tv_name=(TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_name);
            hwViewItem.checkBox=(CheckBox) convertView.findViewById(R.id.id_view_selector_itme_check);
            hwViewItem.rl=(RelativeLayout)convertView.findViewById(R.id.id_view_selector_itme_rl);
            hwViewItem.catalog=(TextView) convertView.findViewById(R.id.id_view_selector_itme_tv_catalog);
            hwViewItem.icon=(RoundImageView) convertView.findViewById(R.id.id_view_selector_item_icon);
            convertView.setTag(hwViewItem);
        }else {
            hwViewItem=(HwViewItem)convertView.getTag();
        }
        // Listeners are rebound each call because recycled rows change position. In single mode
        // the box is hidden and a multi-mode bind's listeners are dropped, so setting its state
        // below writes into no other entity.
        if(isMulti()){
            hwViewItem.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(hwViewItem.checkBox.isChecked()){
                        hwViewItem.checkBox.setChecked(false);
                        datas.get(position).setIsCheck(false);
                    }else{
                        hwViewItem.checkBox.setChecked(true);
                        datas.get(position).setIsCheck(true);
                    }
                }
            });

            hwViewItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    datas.get(position).setIsCheck(b);
                }
            });
            hwViewItem.checkBox.setVisibility(View.VISIBLE);
        }else{
            hwViewItem.rl.setOnClickListener(null);
            hwViewItem.checkBox.setOnCheckedChangeListener(null);
            hwViewItem.checkBox.setVisibility(View.GONE);
        }



        // Header rule: with indexes "A", "A", "B", row 0 has section 65 and the first match is 0,
        // so it shows "A". Row 1 also maps to 0, so its header is hidden. Row 2 maps to 2 and
        // shows "B".
        int section =getSectionForPosition(position);
        if(position ==getPositionForSection(section)){
            hwViewItem.catalog.setVisibility(View.VISIBLE);
            hwViewItem.catalog.setText(data.getMemberName_PinYin_Index());
        }else {
            hwViewItem.catalog.setVisibility(View.GONE);
        }

        hwViewItem.tv_name.setText(data.getMemberName().toString());
        // This runs after the listeners are bound, so in multi mode the change callback it fires
        // writes this member's own value back to it.
        hwViewItem.checkBox.setChecked(data.isCheck());

        // The path is the stored icon directory plus "/icon_1_<memberID>.jpg"; for example, member
        // 42 gives ".../icon_1_42.jpg". no_body_icon shows while loading and stays if the file is
        // missing or unreadable.
        Picasso.with(mContext).load(new File(MyApp.getInstance().getMySharedPreference().getAppIconPath() + "/icon_1_" + data.getMemberID() + ".jpg"))
                .placeholder(R.mipmap.no_body_icon)
                .error(R.mipmap.no_body_icon)
                .into(hwViewItem.icon);

        return convertView;
    }
    /**
     * A linear scan that returns the first index whose pinyin index, once upper-cased, starts with
     * the given char code, or -1 when none does. It is called on every bind, so binding one row
     * takes time proportional to the list size. Every member needs a non-empty index, since
     * charAt(0) throws on an empty string.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = datas.get(i).getMemberName_PinYin_Index();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the raw first character of the index as an int, without upper-casing it. A header
     * therefore shows only when that character already equals its upper-case form, since only then
     * can getPositionForSection match it.
     */
    public  int getSectionForPosition(int position) {
        return datas.get(position).getMemberName_PinYin_Index().charAt(0);
    }

    static class HwViewItem {
        RoundImageView icon;
        TextView tv_name;
        CheckBox checkBox;
        RelativeLayout rl;
        TextView catalog;
    }
}
