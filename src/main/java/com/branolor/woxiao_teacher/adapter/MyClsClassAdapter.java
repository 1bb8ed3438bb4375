/*
 * Adapts one list to one of five row layouts, and the layout is chosen once at construction. Every
 * row of an adapter instance therefore uses the same layout, and a recycled row always carries a
 * matching holder. getView inflates the layout for the chosen type and caches its title in a
 * tagged holder, plus its CheckBox for the two checkbox types, then binds the item at the
 * position. List elements must be CrsClassEntity for every type except VIEWTYPE_SCHSECT, which
 * expects SectEntity; a mismatch fails with ClassCastException at the cast. In the checkbox types,
 * the entity's isCheck flag is the selection state that rows both read and write.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

public class MyClsClassAdapter extends BaseAdapter {

    public static final int VIEWTYPE_CRSCLASS = 0;
    public static final int VIEWTYPE_SCHSECT = 1;
    public static final int VIEWTYPE_SCHCLASS = 2;
    public static final int VIEWTYPE_RADIOCLASS = 4;
    public static final int VIEWTYPE_MULTICLASS = 5;
    /**
     * Set only by the constructor. getView switches on it twice: once to build a new row and once
     * to bind it.
     */
    private int viewType = VIEWTYPE_CRSCLASS;

    private Context mContext;
    private List<?> datas ;
    private LayoutInflater layoutInflater;
    /**
     * Scratch fields assigned in getView for the row being bound and read only within that same
     * call.
     */
    private CrsClassEntity crsClass;
    private  SectEntity sect;

    public MyClsClassAdapter(Context context, List<?> datas,int viewtype){
        this.mContext=context;
        this.datas=datas;
        this.layoutInflater= LayoutInflater.from(mContext);
        this.viewType=viewtype;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final HwViewItem hwViewItem;
        if(convertView==null){
            hwViewItem= new HwViewItem();
            switch (viewType){
                case VIEWTYPE_CRSCLASS:
                    convertView= layoutInflater.inflate(R.layout.item_myclsclass,null);
                    hwViewItem.title=(TextView) convertView.findViewById(R.id.id_itme_myclsclass_tv_title);
                    break;
                case VIEWTYPE_SCHSECT:
                    convertView= layoutInflater.inflate(R.layout.item_selector_view,null);
                    hwViewItem.title=(TextView) convertView.findViewById(R.id.id_item_selector_item_tv_title);
                    break;
                case VIEWTYPE_SCHCLASS:
                    convertView= layoutInflater.inflate(R.layout.view_selector_checkbox_groupitme,null);
                    hwViewItem.title=(TextView)convertView.findViewById(R.id.id_view_selector_itme_tv_name);
                    hwViewItem.checkBox=(CheckBox)convertView.findViewById(R.id.id_view_selector_itme_check);
                    break;
                case VIEWTYPE_RADIOCLASS:
                    convertView= layoutInflater.inflate(R.layout.item_selector_view,null);
                    hwViewItem.title=(TextView) convertView.findViewById(R.id.id_item_selector_item_tv_title);
                    break;
                case VIEWTYPE_MULTICLASS:
                    convertView= layoutInflater.inflate(R.layout.view_selector_checkbox_groupitme,null);
                    hwViewItem.title=(TextView)convertView.findViewById(R.id.id_view_selector_itme_tv_name);
                    hwViewItem.checkBox=(CheckBox)convertView.findViewById(R.id.id_view_selector_itme_check);
                    break;
            }
            convertView.setTag(hwViewItem);

        }else {
            hwViewItem=(HwViewItem)convertView.getTag();
        }

        // Binding runs on every call, whether the row is new or recycled, so all content and
        // listeners here replace whatever the row showed before.
        switch (viewType){
            case VIEWTYPE_CRSCLASS:
                crsClass=(CrsClassEntity) datas.get(position);
                // The first argument to ToolUtils.convertClassName joins getAppSectID() and
                // getClassID() with + and passes the result through Integer.valueOf; the custom
                // class name is the second argument. The same expression labels rows in the
                // CRSCLASS, SCHCLASS, RADIOCLASS and MULTICLASS cases.
                hwViewItem.title.setText(ToolUtils.convertClassName(Integer.valueOf( crsClass.getAppSectID() + crsClass.getClassID()),crsClass.getCu_ClassName()));
                break;
            case VIEWTYPE_SCHSECT:
                sect=(SectEntity)datas.get(position);
                // A custom section name that is null or only whitespace is ignored, and the
                // trimmed standard name is shown alone. Otherwise both appear; for example, name
                // "Grade 7" with custom name " Senior " gives "Grade 7(Senior)".
                if(sect.getCu_SectName()==null ||"".equals(sect.getCu_SectName().trim())){
                    hwViewItem.title.setText(sect.getSectName().trim());
                }else{
                    hwViewItem.title.setText(sect.getSectName().trim()+"("+sect.getCu_SectName().trim()+")");
                }
                break;
            case VIEWTYPE_SCHCLASS:
                // Listeners are created on each bind so that their captured position and holder
                // match the row now shown, replacing those from a recycled row's earlier position.
                // Tapping the row flips the box. That setChecked fires the checked-change listener
                // below, which writes the same value, and the click handler then writes it again,
                // so the entity ends up matching the box.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(hwViewItem.checkBox.isChecked()){
                            hwViewItem.checkBox.setChecked(false);
                            ((CrsClassEntity)datas.get(position)).setIsCheck(false);
                        }else{
                            hwViewItem.checkBox.setChecked(true);
                            ((CrsClassEntity)datas.get(position)).setIsCheck(true);
                        }
                    }
                });
                hwViewItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((CrsClassEntity)datas.get(position)).setIsCheck(isChecked);
                    }
                });

                // The listener must be bound before this setChecked. setChecked fires the newly
                // bound listener, which writes the entity's own flag back to it, rather than a
                // stale listener writing into the entity this recycled row showed before.
                crsClass=(CrsClassEntity) datas.get(position);
                hwViewItem.title.setText(ToolUtils.convertClassName(Integer.valueOf( crsClass.getAppSectID() + crsClass.getClassID()),crsClass.getCu_ClassName()));
                hwViewItem.checkBox.setChecked(crsClass.isCheck());

                break;
            case VIEWTYPE_RADIOCLASS:
                crsClass=(CrsClassEntity) datas.get(position);
                hwViewItem.title.setText(ToolUtils.convertClassName(Integer.valueOf( crsClass.getAppSectID() + crsClass.getClassID()),crsClass.getCu_ClassName()));
                break;
            // Same binding as VIEWTYPE_SCHCLASS: a row click toggles the box, a checkbox change
            // writes isCheck, and then the title and box state are set from the entity.
            case VIEWTYPE_MULTICLASS:
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(hwViewItem.checkBox.isChecked()){
                            hwViewItem.checkBox.setChecked(false);
                            ((CrsClassEntity)datas.get(position)).setIsCheck(false);
                        }else{
                            hwViewItem.checkBox.setChecked(true);
                            ((CrsClassEntity)datas.get(position)).setIsCheck(true);
                        }
                    }
                });
                hwViewItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((CrsClassEntity)datas.get(position)).setIsCheck(isChecked);
                    }
                });

                crsClass=(CrsClassEntity) datas.get(position);
                hwViewItem.title.setText(ToolUtils.convertClassName(Integer.valueOf( crsClass.getAppSectID() + crsClass.getClassID()),crsClass.getCu_ClassName()));
                hwViewItem.checkBox.setChecked(crsClass.isCheck());

                break;
        }
        return convertView;
    }

    /**
     * Holder cached in each row's tag so rebinding skips findViewById. checkBox stays null for the
     * three layouts without one, and only the checkbox types touch it.
     */
    static class HwViewItem {
        TextView title;
        CheckBox checkBox;
    }
}
