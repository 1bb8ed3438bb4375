/*
 * Shows sent notices in a ListView. Each row gets a title chosen by message type, the message text
 * passed through the emoji converter, a formatted send time and a read-count status. Row views are
 * recycled through a holder kept in the view tag.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.util.TimeUtils;

import java.util.List;

public class StatusReportAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context mContext;
	private List<Message_BodyEntity> datas;

	public StatusReportAdapter(Context context, List<Message_BodyEntity> data) {
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		this.datas = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HwViewItem holder;
		Message_BodyEntity entity = datas.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.item_status_report, null);
			holder = new HwViewItem();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.id_item_status_report_title);
			holder.tv_sdate = (TextView) convertView
					.findViewById(R.id.id_item_status_report_sdate);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.id_item_status_report_content);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.id_item_status_report_status);
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.id_item_status_report_rl);
			convertView.setTag(holder);
		} else {
			holder = (HwViewItem) convertView.getTag();
		}
		// Types 1, 2 and 3 each set a fixed title; for any other type setText is not called, so a
		// recycled row keeps the title it showed before.
		if (entity.getMsg_Type() == 1) {
			holder.tv_title.setText("校内通知");
		} else if (entity.getMsg_Type() == 2) {
			holder.tv_title.setText("家长通知");
		} else if (entity.getMsg_Type() == 3) {
			holder.tv_title.setText("作业布置");
		}

		holder.tv_content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, entity.getMsg()));
		holder.tv_sdate.setText(TimeUtils.getTimestamp(entity.getsDate()));
		// A member count of zero or less shows a processing notice. When the delivered count
		// equals the member count an all-read text is shown; otherwise the row shows a ratio, for
		// example 3 delivered of 10 members gives "3/10" followed by the read suffix.
		if (entity.getMembers() > 0) {
			if (entity.getMembers() == entity.getDeliver()) {
				holder.tv_status.setText("全部已读 >");
			} else {
				holder.tv_status.setText(entity.getDeliver() + "/"
						+ entity.getMembers() + "人已读 >");
			}

		} else {
			holder.tv_status.setText("服务器正在处理中...");
		}

		return convertView;
	}

	/**
	 * Caches the row's widgets in the view tag so recycled rows skip the findViewById lookups.
	 */
	static class HwViewItem {
		RelativeLayout rl;
		TextView tv_title;
		TextView tv_sdate;
		TextView tv_content;
		TextView tv_status;
	}

}
