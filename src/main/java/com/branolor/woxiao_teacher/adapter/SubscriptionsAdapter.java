/*
 * Lists subscription packages in a ListView, one row per subscription. Each bind loads the
 * subscription's icon over the network, shows an unread badge and reads the subscription name from
 * the local database. It also shows the latest article title and a publish time. Tapping a row
 * opens the subscription's message screen. A long press asks for confirmation, then deletes the
 * package from both the database and the shared list before redrawing.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsMessagesActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.List;

public class SubscriptionsAdapter extends BaseAdapter {
    private List<SubscriptionPackageEntity> data = null;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public SubscriptionsAdapter(Context context, List<SubscriptionPackageEntity> data) {
        this.mContext = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(this.mContext);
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
        // Final so the click and dialog callbacks below capture the entry this row showed when it
        // was bound.
        final SubscriptionPackageEntity item = data.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_messages2, null);
            holder = new ViewHolder();
            holder.img_icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_left_icon);
            holder.noticeNum = (TextView) convertView.findViewById(R.id.id_item_messages_notifly);
            holder.title = (TextView) convertView.findViewById(R.id.id_item_messages_title);
            holder.content = (TextView) convertView.findViewById(R.id.id_item_messages_content);
            holder.sdate = (TextView) convertView.findViewById(R.id.id_item_messages_sdate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so a recycled row opens, and can delete, the entry it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SubscriptionsMessagesActivity.class);
                intent.putExtra("SubscriptionID", item.getSubscriptionID());
                mContext.startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要删除此信息");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Deletes from the database first, then removes the same object from the
                        // adapter's list, which is the list the caller passed in, and notifies so
                        // the row disappears.
                        WoXiaoDbHelper.getInstance(mContext).delSubscriptionNewPackage(item.getOwn_User_ID(), item.getTarget_User_ID(), item.getSubscriptionID());
                        data.remove(item);
                        notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });


        // The icon URL ends with the trimmed subscription ID; a null ID throws a
        // NullPointerException here.
        String icon_url = "https://mp.campus-news.example/getImage?t=0&s=44&img=" + item.getSubscriptionID().trim();

        Picasso.with(mContext)
                .load(icon_url)
                .placeholder(R.mipmap.no_body_icon)
                .error(R.mipmap.no_body_icon)
                .into(holder.img_icon);

        // A news count above zero shows as a badge; zero or less hides it, so a recycled row does
        // not keep an old count.
        if (item.getNews() > 0) {
            holder.noticeNum.setVisibility(View.VISIBLE);
            holder.noticeNum.setText(String.valueOf(item.getNews()));
        } else {
            holder.noticeNum.setVisibility(View.GONE);
        }

        // One database read per bind, keyed by the current user ID, the literal 1 and the
        // subscription ID; when nothing is found the title is left empty.
        SubScriptionEntity subScriptionEntity = WoXiaoDbHelper.getInstance(mContext).getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(), 1, item.getSubscriptionID());

        holder.title.setText(subScriptionEntity != null ? subScriptionEntity.getName().trim() : "");

        // The preview is the last package's first article title; an empty package list or an empty
        // article list throws IndexOutOfBoundsException.
        ArticlePackageEntity articlePackageEntity = item.getPackages().get(item.getPackages().size() - 1);
        holder.content.setText(articlePackageEntity.getArticles().get(0).getTitle());
        // The date comes from the first package, not the last one used for the preview; its
        // publish time string is parsed and then formatted.
        holder.sdate.setText(TimeUtils.getTimestamp(TimeUtils.getString2Date(item.getPackages().get(0).getPublishTime())));
        return convertView;
    }

    /**
     * Caches each row's widgets in the view tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        RoundImageView img_icon;
        TextView noticeNum;
        TextView title;
        TextView content;
        TextView sdate;
    }
}
