/*
 * Lists homework items, binding each HomeWorkEntity to one row of course, section, school,
 * student, date, content and teacher name. The content goes through the emoji converter, then
 * LinkTextView handles its links, and an underline-removing span is laid over the whole text. The
 * teacher name is read from WoXiaoDbHelper on every bind, keyed by the logged-in user ID from
 * MyApp's shared preferences and the entity's teacher ID.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LinkTextView;
import com.branolor.woxiao_teacher.view.NoUnderlineSpan;

import java.util.List;

public class HomeworkDetailForListAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeWorkEntity> datas;
    private LayoutInflater inflater;
    private MyApp myApp;

    public HomeworkDetailForListAdapter(Context mContext, List<HomeWorkEntity> datas) {
        this.mContext = mContext;
        // The application context is cast to MyApp, so the adapter can only be built inside this
        // app's process.
        this.myApp = (MyApp) mContext.getApplicationContext();
        this.datas = datas;
        this.inflater = LayoutInflater.from(mContext);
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_homeworkdetail, null);
            viewHolder = new ViewHolder();
            viewHolder.txt_coursename = (TextView) convertView.findViewById(R.id.id_txt_coursename);
            viewHolder.txt_sectname = (TextView) convertView.findViewById(R.id.id_txt_sectname);
            viewHolder.txt_studname = (TextView) convertView.findViewById(R.id.id_txt_studname);
            viewHolder.txt_schoolname = (TextView) convertView.findViewById(R.id.id_txt_schoolname);
            viewHolder.txt_sdate = (TextView) convertView.findViewById(R.id.id_txt_sdate);
            viewHolder.txt_content = (LinkTextView) convertView.findViewById(R.id.id_txt_content);
            viewHolder.txt_teachername = (TextView) convertView.findViewById(R.id.id_txt_teacherName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HomeWorkEntity homeWorkEntity = datas.get(position);
        // Returning true consumes the long press, so no further long-click handling runs on the
        // content view.
        viewHolder.txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        viewHolder.txt_content.setLinkClickListener(new LinkTextView.OnLinkClickListener() {
            @Override
            public void onClick(int linktype, String text) {
                // Only link type 0 is acted on: its text is passed as the URL to WebAppActivity
                // along with a fixed title and the ISZOME flag. Any other link type is ignored.
                if (linktype == 0) {
                    Intent webappIntent = new Intent(mContext, WebAppActivity.class);
                    webappIntent.putExtra("OPEN_URL", text);
                    webappIntent.putExtra("TITLE", "学优");
                    webappIntent.putExtra("ISZOME", true);
                    mContext.startActivity(webappIntent);
                }

            }
        });
        viewHolder.txt_coursename.setText(homeWorkEntity.getCourseName());
        // The section ID is turned into display text by ToolUtils rather than shown as a raw
        // number.
        viewHolder.txt_sectname.setText(ToolUtils.convetSectName(homeWorkEntity.getSectID()));
        viewHolder.txt_schoolname.setText(homeWorkEntity.getSchoolName());
        viewHolder.txt_studname.setText(homeWorkEntity.getStudName());
        // The stored sDate string is parsed into a Date first, then formatted as a message time.
        viewHolder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(homeWorkEntity.getsDate())));
        // The content is trimmed before emoji conversion, so it must not be null.
        viewHolder.txt_content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, homeWorkEntity.getContent().trim()));
        // Set on every bind together with the link listener, so touches on links in a recycled row
        // go through LinkTextView's own movement method.
        viewHolder.txt_content.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());

        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
        // Spans can only be added to Spannable text; if the converter returned plain text, it is
        // shown unchanged. The span runs from 0 to the full length, and SPAN_INCLUSIVE_EXCLUSIVE
        // also covers text inserted at its start.
        if (viewHolder.txt_content.getText() instanceof Spannable) {
            Spannable s = (Spannable) viewHolder.txt_content.getText();
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // This database query runs each time a row is bound, including while the list scrolls.
        viewHolder.txt_teachername.setText(WoXiaoDbHelper.getInstance(mContext).getTeacherName(
                myApp.getMySharedPreference().getUserID(), homeWorkEntity.getTeacherID()));
        return convertView;
    }

    /**
     * Caches the row's views in the convertView tag, so each is found only once per inflated row.
     */
    static class ViewHolder {
        LinkTextView txt_content;
        TextView txt_schoolname;
        TextView txt_studname;
        TextView txt_coursename;
        TextView txt_sectname;
        TextView txt_sdate;
        TextView txt_teachername;
    }

}
