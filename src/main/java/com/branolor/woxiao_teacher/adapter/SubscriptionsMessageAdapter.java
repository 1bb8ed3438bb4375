/*
 * Shows a subscription's article packages as cards in a ListView and uses two row layouts. A
 * package with one article gets a single large card. A package with several articles gets a
 * headline card plus a stacked list of the remaining articles. getItemViewType picks the layout,
 * and getView inflates and binds it with a type-specific holder kept in the view tag. Every
 * tappable part goes through IntentWebView, which opens an article page in WebAppActivity at a URL
 * built from the package key and the article key.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.subscription.ArticleEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

public class SubscriptionsMessageAdapter extends BaseAdapter {
    //1.定义常量
    private static final int TYPE_BIGITEM = 0;
    private static final int TYPE_MULTITERM = 1;
    /**
     * Public and shared with the caller, so a caller may change it in place and then notify the
     * adapter.
     */
    public List<ArticlePackageEntity> data;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public SubscriptionsMessageAdapter(Context context, List<ArticlePackageEntity> data) {
        mContext = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(mContext);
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
    public int getViewTypeCount() {//2.定义Item中类型个数
        // Reporting two types makes the ListView keep a separate recycle pool for each, so a
        // convertView handed to getView always has the layout of the type asked for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {//返回每个Item到类型枚举

        // More than one article selects the multi layout; one article, or none, selects the large
        // layout, and with none the binding below fails at get(0).
        if (data.get(position).getArticles().size() > 1) {
            return TYPE_MULTITERM;
        } else {
            return TYPE_BIGITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // Final so the click callbacks capture the package bound on this call.
        final ArticlePackageEntity item = data.get(position);
        if (convertView == null) {//创建ItemView并存储到控件引用类中


            switch (type) {
                case TYPE_BIGITEM:
                    convertView = layoutInflater.inflate(R.layout.message_subscriptions_itemview, null);//初始化布局
                    BigViewHolder bigViewHolder = new BigViewHolder();
                    bigViewHolder.top_sdate = (TextView) convertView.findViewById(R.id.id_cardview_top_sdate);

                    // The card widgets sit inside an included layout, so they are looked up
                    // through that view rather than the row root; cardView and sdate are filled
                    // only for the large type.
                    View Include_CardView = convertView.findViewById(R.id.id_include_cardview);

                    bigViewHolder.cardView = (CardView) Include_CardView.findViewById(R.id.id_card_view);
                    bigViewHolder.title = (TextView) Include_CardView.findViewById(R.id.id_cardview_tv_title);
                    bigViewHolder.sdate = (TextView) Include_CardView.findViewById(R.id.id_cardview_tv_date);
                    bigViewHolder.memo = (TextView) Include_CardView.findViewById(R.id.id_cardview_tv_memo);
                    bigViewHolder.img = (SelectableRoundedImageView) Include_CardView.findViewById(R.id.id_cardview_img);
                    holder = bigViewHolder;
                    break;
                case TYPE_MULTITERM:
                    convertView = layoutInflater.inflate(R.layout.message_subscriptions_itemview2, null);
                    MultitermViewHolder multitermViewHolder = new MultitermViewHolder();
                    multitermViewHolder.top_sdate = (TextView) convertView.findViewById(R.id.id_cardview_top_sdate);


                    View multitermInclude_CardView = convertView.findViewById(R.id.id_include_cardview);
                    multitermViewHolder.title = (TextView) multitermInclude_CardView.findViewById(R.id.id_cardview_tv_title);
                    multitermViewHolder.img = (SelectableRoundedImageView) multitermInclude_CardView.findViewById(R.id.id_cardview_img);
                    multitermViewHolder.linearLayout = (LinearLayout) multitermInclude_CardView.findViewById(R.id.id_cardview_linearlayout);
                    holder = multitermViewHolder;
                    break;
            }
            convertView.setTag(holder);//绑定ViewHolder对象
        } else {
            // The cast to the base holder fits both types; the switch below narrows it again using
            // the same type value.
            holder = (ViewHolder) convertView.getTag();
        }

        //3.设置数据
        switch (type) {
            case TYPE_BIGITEM:
                BigViewHolder bigViewHolder = (BigViewHolder) holder;
                // Set on every bind so a recycled card opens the article of the package it now
                // shows.
                bigViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentWebView("https://mp.campus-news.example/article/" + item.getKeyID() + "/" + item.getArticles().get(0).getKeyID());
                    }
                });
                // The header time is the package publish time, parsed from a string and formatted
                // for message display.
                bigViewHolder.top_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(item.getPublishTime())));
                bigViewHolder.title.setText(item.getArticles().get(0).getTitle());

                // The summary shows only when it is non-null and non-blank after trimming;
                // otherwise it is hidden so a recycled card does not keep an old summary.
                if (item.getArticles().get(0).getSummary() != null && !StringUtil.isEmpty(item.getArticles().get(0).getSummary().trim())) {
                    bigViewHolder.memo.setVisibility(View.VISIBLE);
                    bigViewHolder.memo.setText(item.getArticles().get(0).getSummary().trim());
                } else {
                    bigViewHolder.memo.setVisibility(View.GONE);
                }

                if (item.getArticles().get(0).getTitleImage() != null && !StringUtil.isEmpty(item.getArticles().get(0).getTitleImage())) {
                    // The image request asks for twice the screen width as returned by px2dip,
                    // with a fixed height of 320; if px2dip turns a 1080 px screen width into 360,
                    // the request uses w=720.
                    String icon_url = "https://mp.campus-news.example/getImage?t=1&w=" + ToolUtils.px2dip(mContext, ToolUtils.getScreenWidth(mContext)) * 2 + "&h=320&img=" + item.getArticles().get(0).getTitleImage();
                    System.out.println(icon_url);
                    Picasso.with(mContext)
                            .load(icon_url)
                            .placeholder(R.mipmap.no_image)
                            .error(R.mipmap.no_image)
                            .into(bigViewHolder.img);
                } else {
                    // With no title image, any pending load for this recycled view is cancelled so
                    // it cannot arrive later, and the old picture is cleared.
                    Picasso.with(mContext).cancelRequest(bigViewHolder.img);
                    bigViewHolder.img.setImageDrawable(null);
                }
                break;
            case TYPE_MULTITERM:
                MultitermViewHolder multitermViewHolder = (MultitermViewHolder) holder;
                // In this layout the headline image opens the first article; each further article
                // gets its own row listener in initLinerLayout.
                multitermViewHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentWebView("https://mp.campus-news.example/article/" + item.getKeyID() + "/" + item.getArticles().get(0).getKeyID());
                    }
                });
                multitermViewHolder.title.setText(item.getArticles().get(0).getTitle());
                multitermViewHolder.top_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(item.getPublishTime())));

                if (item.getArticles().get(0).getTitleImage() != null && !StringUtil.isEmpty(item.getArticles().get(0).getTitleImage())) {
                    String icon_url = "https://mp.campus-news.example/getImage?t=1&w=" + ToolUtils.px2dip(mContext, ToolUtils.getScreenWidth(mContext)) * 2 + "&h=320&img=" + item.getArticles().get(0).getTitleImage();
                    System.out.println(icon_url);
                    Picasso.with(mContext)
                            .load(icon_url)
                            .placeholder(R.mipmap.no_image)
                            .error(R.mipmap.no_image)
                            .into(multitermViewHolder.img);
                } else {
                    Picasso.with(mContext).cancelRequest(multitermViewHolder.img);
                    multitermViewHolder.img.setImageDrawable(null);
                }
                // This is always true for this type, which needs at least two articles. The
                // container is emptied first because a recycled row would otherwise keep the
                // sub-rows of an earlier package.
                if ((item.getArticles().size() - 1) > 0) {
                    multitermViewHolder.linearLayout.removeAllViews();
                    // Starts at 1 because article 0 is the headline shown above; a package with 4
                    // articles adds 3 freshly inflated sub-rows on every bind.
                    for (int i = 1; i < item.getArticles().size(); i++) {
                        View v = LayoutInflater.from(mContext).inflate(R.layout.message_subscriptions_item4_listitem, null);
                        initLinerLayout(v, item.getArticles().get(i), item.getKeyID(), i);
                        multitermViewHolder.linearLayout.addView(v);
                    }
                }

                break;
        }
        return convertView;
    }

    /**
     * Binds one freshly inflated sub-row: its title, an optional 50 by 50 thumbnail and a click
     * that opens this article under the given package key. i is the article's index in the
     * package, so the first sub-row has i equal to 1.
     */
    public void initLinerLayout(View v, final ArticleEntity item, final String packageKeyID, int i) {
        LinerListViewHolder linerViewHolder = new LinerListViewHolder();
        linerViewHolder.rl = (RelativeLayout) v.findViewById(R.id.id_subcription_item4_listitem_rl);
        linerViewHolder.title = (TextView) v.findViewById(R.id.id_subcription_item4_listitem_title);
        linerViewHolder.img = (ImageView) v.findViewById(R.id.id_subcription_item4_listitem_img);
        linerViewHolder.line = v.findViewById(R.id.id_subcription_item4_listitem_line);

        // The first sub-row sits directly under the headline and hides its divider; later sub-rows
        // keep the divider as inflated.
        if (i == 1) {
            linerViewHolder.line.setVisibility(View.GONE);
        }
        linerViewHolder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentWebView("https://mp.campus-news.example/article/" + packageKeyID + "/" + item.getKeyID());
            }
        });
        linerViewHolder.title.setText(item.getTitle());
        if (item.getTitleImage() != null && !StringUtil.isEmpty(item.getTitleImage())) {
            String icon_url = "https://mp.campus-news.example/getImage?t=1&w=50&h=50&img=" + item.getTitleImage();
            System.out.println(icon_url);
            Picasso.with(mContext)
                    .load(icon_url)
                    .placeholder(R.mipmap.no_image)
                    .error(R.mipmap.no_image)
                    .into(linerViewHolder.img);
            // The thumbnail shows only when a title image exists; otherwise it is hidden.
            linerViewHolder.img.setVisibility(View.VISIBLE);
        } else {
            linerViewHolder.img.setVisibility(View.GONE);
        }
    }

    /**
     * Base holder for the fields both layouts share, so getTag can be cast once before the type
     * switch.
     */
    public class ViewHolder {
        CardView cardView;
        TextView top_sdate;
    }

    private final class BigViewHolder extends ViewHolder {
        public TextView title;
        public TextView sdate;
        public TextView memo;
        public SelectableRoundedImageView img;
    }

    /**
     * Holds one sub-row's widgets; it is built on each call and is not stored in any tag.
     */
    public class LinerListViewHolder {
        RelativeLayout rl;
        TextView title;
        ImageView img;
        View line;
    }

    private final class MultitermViewHolder extends ViewHolder {
        public LinearLayout linearLayout;
        public TextView title;
        public SelectableRoundedImageView img;
    }

    /**
     * Opens the given URL in WebAppActivity, passing it as the OPEN_URL extra together with a
     * fixed TITLE extra.
     */
    public void IntentWebView(String url) {
        Intent webappIntent = new Intent(mContext, WebAppActivity.class);
        webappIntent.putExtra("OPEN_URL", url);
        webappIntent.putExtra("TITLE", "学优");
        mContext.startActivity(webappIntent);
    }

}
