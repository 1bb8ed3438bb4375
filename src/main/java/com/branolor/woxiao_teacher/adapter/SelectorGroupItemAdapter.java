/*
 * Shows selector items as checkbox rows labelled with the item text and its memo in parentheses,
 * keeping each SelectorItemsEntity's itemsCheck flag in step with its row. Each getView call
 * rebinds a row-click listener that flips the box and a checked-change listener that writes the
 * flag. Both capture the current position, so a recycled row updates the right entity.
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

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;

import java.util.List;

public class SelectorGroupItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<SelectorItemsEntity> data;
    private LayoutInflater layoutInflater;

    public SelectorGroupItemAdapter(Context context,List<SelectorItemsEntity> datas){
        this.mContext=context;
        this.data=datas;
        this.layoutInflater= LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SelectorItemsEntity selectorItemsEntity=data.get(position);
        final HwViewItem hwViewItem;
        if(convertView==null) {
            convertView= layoutInflater.inflate(R.layout.view_selector_checkbox_groupitme,null);
            hwViewItem= new HwViewItem();
            hwViewItem.tv_name=(TextView)convertView.findViewById(R.id.id_view_selector_itme_tv_name);
            hwViewItem.checkBox=(CheckBox)convertView.findViewById(R.id.id_view_selector_itme_check);
            hwViewItem.rl=(RelativeLayout)convertView.findViewById(R.id.id_view_selector_itme_rl);
            convertView.setTag(hwViewItem);
        }else {
            hwViewItem=(HwViewItem)convertView.getTag();
        }

        // Tapping anywhere on the row flips the box. setChecked also fires the listener below, so
        // the flag is written twice with the same value.
        hwViewItem.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(hwViewItem.checkBox.isChecked()){
                  hwViewItem.checkBox.setChecked(false);
                  data.get(position).setItemsCheck(false);
              }else{
                  hwViewItem.checkBox.setChecked(true);
                  data.get(position).setItemsCheck(true);
              }
            }
        });
        hwViewItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                data.get(position).setItemsCheck(b);
            }
        });
        // Label example: text "Class A" with memo "30" shows "Class A(30)".
        hwViewItem.tv_name.setText(selectorItemsEntity.getItemsText().toString()+"("+selectorItemsEntity.getItemsMemo()+")");
        // Runs after the listener is rebound, so the callback it fires writes this entity's own
        // value back instead of changing the entity the recycled row showed before.
        hwViewItem.checkBox.setChecked(selectorItemsEntity.getItemsCheck());
        return convertView;
    }
     /**
      * Tagged onto each row so a recycled row reuses its found views instead of searching the
      * layout again.
      */
     static class HwViewItem{
        TextView  tv_name;
        CheckBox checkBox;
        RelativeLayout rl;
    }


}
