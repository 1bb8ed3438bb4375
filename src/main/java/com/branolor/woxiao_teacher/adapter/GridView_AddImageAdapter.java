/*
 * Shows a grid of picked images, each row an image with a delete badge, backed by the caller's
 * AddImageItemEntity list, which it edits in place. The adapter_type field sets the look. In
 * browse mode, entries of image type 0 show the add-image button and all others show their file.
 * In delete mode every entry shows its file and a visible delete badge. Tapping a badge removes
 * that entry, and an emptied list falls back to browse mode with one add-button entry.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.File;
import java.util.List;

public class GridView_AddImageAdapter extends BaseAdapter {
    /**
     * The two values adapter_type takes; TYPE_ADD equals the default 0, so a new adapter starts in
     * browse mode.
     */
    public static final int TYPE_ADD=0,TYPE_DELETE=1;
    private int adapter_type =0;//0为浏览，1为删除
    private LayoutInflater layoutInflater;
    private Context mContext;
    List<AddImageItemEntity> datas;

    public GridView_AddImageAdapter(Context context,List<AddImageItemEntity> images){
        this.mContext=context;
        datas=images;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the list reference and redraws; later badge taps remove entries from this new list,
     * not the old one.
     */
    public void setDatas(List<AddImageItemEntity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public int getAdapter_type() {
        return adapter_type;
    }

    /**
     * Only stores the mode; rows change to it after notifyDataSetChanged or when they are next
     * bound.
     */
    public void setAdapter_Type(int adapter_type) {
        this.adapter_type = adapter_type;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_add_image_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.id_view_add_image);
            viewHolder.btn_del=(ImageView) convertView.findViewById(R.id.id_view_add_image_btn_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(adapter_type==TYPE_DELETE){
            viewHolder.btn_del.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, replacing the one left from the position this
            // recycled row showed before.
            viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除操作
                    datas.remove(datas.get(position));
                    // Once the last entry is gone, a placeholder of image type 0 with an empty
                    // path is added and the mode returns to TYPE_ADD, so the grid shows the add
                    // button rather than nothing.
                    if (datas.size()<=0){
                        setAdapter_Type(TYPE_ADD);
                        AddImageItemEntity addImageItemEntity=new AddImageItemEntity();
                        addImageItemEntity.setImagePath("");
                        addImageItemEntity.setImageType(0);
                        datas.add(addImageItemEntity);
                    }
                    // Redraws so positions captured by the remaining listeners are rebound to the
                    // shortened list.
                    notifyDataSetChanged();
                }
            });
        }else{
            viewHolder.btn_del.setVisibility(View.GONE);
        }
        LogUtil.e("select images", datas.get(position).getImagePath());

        // Type 0 is the add slot, drawn as the add button only outside delete mode. Both branches
        // resize to a 60 dp square through dip2px, and only file images are center-cropped.
        if (datas.get(position).getImageType()==0&&adapter_type!=TYPE_DELETE){
            Picasso.with(mContext).load(R.drawable.btn_addimage)
                    .resize(ToolUtils.dip2px(mContext, 60), ToolUtils.dip2px(mContext, 60))
                    .placeholder(R.mipmap.no_image) // 无图
                    .error(R.mipmap.no_image) // 错误
                    .into(viewHolder.img);
        }else {
            Picasso.with(mContext).load(new File(datas.get(position).getImagePath()))
                    .resize(ToolUtils.dip2px(mContext, 60), ToolUtils.dip2px(mContext, 60))
                    .placeholder(R.mipmap.no_image) // 无图
                    .centerCrop()
                    .error(R.mipmap.no_image) // 错误
                    .into(viewHolder.img);
        }
        return convertView;
    }

    /**
     * Holds the two image views found once per inflated row and kept in the row's tag, so recycled
     * rows skip findViewById.
     */
    public class ViewHolder {
        ImageView img;
        ImageView btn_del;
    }
}
