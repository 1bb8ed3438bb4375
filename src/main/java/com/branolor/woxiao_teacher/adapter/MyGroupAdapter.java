/*
 * Shows each GroupEntity as one text row, labelled with the group's name followed by its member
 * count in parentheses. getView inflates the shared selector row layout on first use and keeps the
 * title view in a tagged holder. It reuses that holder when the ListView passes back a recycled
 * row.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.GroupEntity;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {

    private  Context mContext;
    private  List<GroupEntity> datas;
    private  LayoutInflater layoutInflater;

    public MyGroupAdapter(Context context,List<GroupEntity> datas){
        this.mContext=context;
        this.datas=datas;
        this.layoutInflater=LayoutInflater.from(mContext);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HwViewItem hwViewItem;
        if(convertView==null){
            hwViewItem=new HwViewItem();
            convertView=layoutInflater.inflate(R.layout.item_selector_view,null);
            hwViewItem.title=(TextView)convertView.findViewById(R.id.id_item_selector_item_tv_title);
            convertView.setTag(hwViewItem);
        }else {
            hwViewItem=(HwViewItem)convertView.getTag();
        }

        GroupEntity data=datas.get(position);
        // The count is appended in parentheses; for example, a group named "Maths" with 12 members
        // shows "Maths(12)".
        hwViewItem.title.setText(data.getGroupName()+"("+data.getGroupMemberCount()+")");

        return convertView;
    }
    /**
     * Tagged onto each row so a recycled row reuses its already found TextView.
     */
    static class  HwViewItem{
        TextView title;
    }
}
