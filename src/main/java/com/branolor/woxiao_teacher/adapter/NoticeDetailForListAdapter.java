/*
 * Renders a notice list in which each row shows the send time, the sender name, emoji- and
 * link-aware content and, when the notice has image ids, a strip of clickable thumbnails. Binding
 * also has side effects: the first bind of an unread notice marks it read in memory, in the local
 * database and on the server, so scrolling to a notice is what marks it read. Both view types use
 * the same layout; the type only decides whether the image strip is filled or emptied. Tapping a
 * web link opens WebAppActivity, and tapping a thumbnail opens ViewPegerZomeImageActivity on the
 * notice's full image list.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.ViewPegerZomeImageActivity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LinkTextView;
import com.branolor.woxiao_teacher.view.NoUnderlineSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeDetailForListAdapter extends BaseAdapter {

    private Context mContext;
    private List<NoticeEntity> datas;
    private MyApp myApp;
    private LayoutInflater inflater;
    /**
     * View types returned by getItemViewType: 1 when the notice has a non-null, non-empty image id
     * string, otherwise 0.
     */
    private final int NOTICE_DEFAULT=0;
    private final int NOTICE_IMAGE=1;


    public NoticeDetailForListAdapter(Context context, List<NoticeEntity> datas) {
        this.mContext = context;
        this.myApp = (MyApp) mContext.getApplicationContext();
        this.datas = datas;
        this.inflater = LayoutInflater.from(mContext);

    }

    /**
     * 获取当前列表大小
     */
    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * 获取制定位置的数据
     */
    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    /**
     * 获取列表Id
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getItemViewType(int position) {
        // Null is checked first, so a notice whose ids are null is treated as having no images and
        // never reaches the split in getView.
        return datas.get(position).getImageIDs()==null || StringUtil.isEmpty(datas.get(position).getImageIDs())?NOTICE_DEFAULT:NOTICE_IMAGE;
    }

    static class ViewHolder {
        TextView txt_sdate;
        LinkTextView txt_content;
        TextView txt_TeacherName;
        LinearLayout linear;
    }
    static class LinearViewHolder{
        ImageView img;
    }

    /**
     * 获取列表项view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        final int viewType=getItemViewType(position);
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.view_noticedetail2,null);
            viewHolder=new ViewHolder();
            viewHolder.txt_sdate=(TextView) convertView.findViewById(R.id.id_txt_sdate);
            viewHolder.txt_content=(LinkTextView)convertView.findViewById(R.id.id_txt_content);
            viewHolder.txt_TeacherName=(TextView)convertView.findViewById(R.id.id_txt_teacherName);
            viewHolder.linear=(LinearLayout) convertView.findViewById(R.id.id_linear_image);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        NoticeEntity data=datas.get(position);

        // Consumes long presses on the content by returning true, so a long press triggers nothing
        // further.
        viewHolder.txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Only link type 0 is acted on: it opens the url in WebAppActivity with a fixed title and
        // ISZOME set to true. Other link types are ignored.
        viewHolder.txt_content.setLinkClickListener(new LinkTextView.OnLinkClickListener() {
            @Override
            public void onClick(int linktype, String url) {
                if(linktype==0){
                    Intent intent= new Intent(mContext, WebAppActivity.class);
                    intent.putExtra("OPEN_URL",url);
                    intent.putExtra("TITLE","学优");
                    intent.putExtra("ISZOME",true);
                    mContext.startActivity(intent);
                }

            }
        });

        if(viewType==NOTICE_IMAGE){
            viewHolder.linear.setVisibility(View.VISIBLE);
            // The row may be recycled from another notice, so old thumbnails are removed before
            // new ones are added.
            viewHolder.linear.removeAllViews();


            // Image ids are separated by "|", which is escaped because split takes a regex. For
            // example, "12|34" yields two ids, two thumbnail views and a two-entry url list.
            String [] imageIDs=datas.get(position).getImageIDs().split("\\|");

            // The full url list is built first so that every thumbnail's click handler can pass
            // the whole list to the viewer along with its own index. Tapping the second thumbnail
            // of "12|34" sends both urls and IMAGE_INDEX 1.
            List<String> imageUrls=new ArrayList<>();
            for(int i=0;i<imageIDs.length;i++){
                String imagePath="https://webapi.example/Woxiao_WebService/NIMG?t=1&i=" +imageIDs[i];
                imageUrls.add(imagePath);
            }

            LayoutInflater linerInflater = LayoutInflater.from(mContext);
            for(int i=0;i<imageIDs.length;i++){

                String imagePath="https://webapi.example/Woxiao_WebService/NIMG?t=1&i=" +imageIDs[i];

                final int index=i;
                View v=linerInflater.inflate(R.layout.view_gridview_image,null);
                final LinearViewHolder linearViewHolder=new LinearViewHolder();
                linearViewHolder.img=(ImageView)v.findViewById(R.id.id_view_gridview_image);
                linearViewHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(mContext,ViewPegerZomeImageActivity.class);
                        intent.putExtra("IMAGES_URI",(Serializable) imageUrls);
                        intent.putExtra("IMAGE_INDEX",index);
                        mContext.startActivity(intent);
                    }
                });
                // Each thumbnail is fetched from the same web service url, resized to a 50dp
                // square and center-cropped, with no_image shown if loading fails.
                Picasso.with(mContext)
                        .load(imagePath)
                        .resize(ToolUtils.dip2px(mContext,50),ToolUtils.dip2px(mContext,50))
                        .centerCrop()
                        .error(R.mipmap.no_image)
                        .into(linearViewHolder.img);

                // One thumbnail view is added per id, so the strip's child count equals the number
                // of ids.
                viewHolder.linear.addView(v);
            }
        }else{
            // Non-image rows hide and empty the strip, so a row recycled from an image notice
            // shows no leftover thumbnails.
            viewHolder.linear.setVisibility(View.GONE);
            viewHolder.linear.removeAllViews();
        }
        // Runs only while the notice is unread. setReaded(1) happens before the database and
        // server calls, so later binds of the same row skip them; data and datas.get(position) are
        // the same entity.
        if(data.getReaded()==0){
            datas.get(position).setReaded(1);
            data.setReaded(1);
            WoXiaoDbHelper.getInstance(mContext).updateNotice(data.getID());
            WoXiaoDbHelper.getInstance(mContext).update_HaveNew(myApp.getMySharedPreference().getUserID(),myApp.getMySharedPreference().getUserID(),2);
            MyServerHandler.getInstance(mContext).send_Message_Readed(data.getMsg_ID(),1);
        }


        // The stored send date string is parsed to a Date and then formatted for message display.
        viewHolder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(data.getsDate()) ));
        viewHolder.txt_content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, data.getContent().trim()));
        viewHolder.txt_content.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());
        NoUnderlineSpan mNoUnderlineSpan=new NoUnderlineSpan();
        // NoUnderlineSpan is applied only when the view holds spannable text, spanning 0 to length
        // so that it covers every character.
        if(viewHolder.txt_content.getText() instanceof Spannable){
            Spannable s=(Spannable)viewHolder.txt_content.getText();
            s.setSpan(mNoUnderlineSpan,0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }


        viewHolder.txt_TeacherName.setText(data.getSend_UserName());

        return convertView;
    }
}
