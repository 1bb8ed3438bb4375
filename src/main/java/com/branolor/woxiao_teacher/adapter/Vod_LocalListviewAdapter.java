/*
 * Shows a list of WKBEntity records as ListView rows, reusing row views through a holder kept in
 * each row's tag. Tapping a row starts Vod_WKBCallbackActivity for a result, passing the item's
 * path, keyID and title. Long-pressing a row asks for confirmation, then deletes the local file,
 * the database record and the list entry. Each row's upload button stores its current position as
 * a tag, and one shared listener forwards the click to the MyClickListener set through
 * setOnClickListener.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.ui.VodActivity;
import com.branolor.woxiao_teacher.ui.vod.Vod_WKBCallbackActivity;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

/**
 * fragment_vod_local列表适配器
 */
public class Vod_LocalListviewAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, not a copy, so a deletion in getView also removes the entry
	 * from the list that was passed in.
	 */
	private List<WKBEntity> lists;
	private Context mContext;
	private LayoutInflater inflater;	

	/**
	 * 条目控件
	 * 
	 *
	 */
	static class HwViewItem {
		ImageView img; // 图片
		TextView title; // 标题
		TextView sDate; // 创建日期	
		ProgressBar progressBar; // 进度条
		ImageButton btn_upload; // 上传	
		RelativeLayout rl; // 条目rl	
	}

	/**
	 * 按钮点击监听
	 * 
	 *
	 */
	public interface MyClickListener {
		void onUploadVideo(BaseAdapter adapter, View v, int position);
	}

	/**
	 * Stays null until setOnClickListener is called, and upload clicks do nothing while it is
	 * null.
	 */
	private MyClickListener mListener;

	/**
	 * 设置点击监听
	 * 
	 * @param listener
	 */
	public void setOnClickListener(MyClickListener listener) {
		mListener = listener;
	}

	/**
	 * 构造函数
	 * 
	 * @param datas
	 * @param context
	 */
	public Vod_LocalListviewAdapter(List<WKBEntity> datas, Context context) {
		lists = datas;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int i) {
		return lists.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the ID, so the IDs of the rows below a deleted row shift down by
		// one.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HwViewItem hwViewItem;
		final WKBEntity item = lists.get(position);
		if (convertView == null) { // 加载前初始化控件			
			// Inflated only when there is no recycled row; recycled rows get their holder back
			// from the tag instead.
			convertView = inflater.inflate(R.layout.item_vod_local, null);
			hwViewItem = new HwViewItem();
			
			hwViewItem.img = (ImageView) convertView.findViewById(R.id.id_item_vod_local_image);
			hwViewItem.title = (TextView) convertView.findViewById(R.id.id_item_vod_local_tv_title);
			hwViewItem.sDate = (TextView) convertView.findViewById(R.id.id_item_vod_local_tv_sdate);
			hwViewItem.progressBar = (ProgressBar) convertView.findViewById(R.id.id_item_vod_local_probar);
			// Progress uses a 0 to 100 scale, and the bar starts hidden until the bound item
			// reports progress above 0.
			hwViewItem.progressBar.setMax(100);
			hwViewItem.progressBar.setProgress(0);
			hwViewItem.progressBar.setVisibility(View.GONE);
			
			hwViewItem.btn_upload = (ImageButton) convertView.findViewById(R.id.id_item_vod_local_btn_upload);
			hwViewItem.rl = (RelativeLayout) convertView.findViewById(R.id.id_item_vod_local_item);
			
			// 按钮
			hwViewItem.btn_upload.setOnClickListener(mOnClickListener);			
			// The shared listener is attached only once per new row; the position tag is reset on
			// every bind, so a recycled button reports its current item.
			convertView.setTag(hwViewItem); // 设置tag标记
		} else {
			hwViewItem = (HwViewItem) convertView.getTag();
		}
		
		// 按钮
		hwViewItem.btn_upload.setTag(position);
		
		// 条目
		hwViewItem.rl.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View view) {
            	// The cast below needs mContext to be an Activity, and the result comes back to
            	// that Activity with request code VOD_CALLBACK.
            	Intent cbIntent = new Intent(mContext, Vod_WKBCallbackActivity.class);
            	cbIntent.putExtra("path", item.getFilePath()); 
            	cbIntent.putExtra("keyID", item.getKeyID());
            	cbIntent.putExtra("title", item.getTitle());				
            	((Activity)mContext).startActivityForResult(cbIntent, VodActivity.VOD_CALLBACK);
            }        
        });
		
		// 删除
		hwViewItem.rl.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("是否要删除此信息");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the file first, then the database record, then the list entry,
						// and finally calls notifyDataSetChanged so the ListView redraws without
						// the row.
						ToolUtils.delteFile(item.getFilePath()); // 删除本地文件
						WoXiaoDbHelper.getInstance(mContext).deleteWKB(item.getKeyID()); // 删除数据库
						// Removes the item captured when this row was last bound, matched through
						// the list's remove(Object).
						lists.remove(item);
						notifyDataSetChanged(); 
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
				// 已处理长按，避免松开后再触发点击
				return true;
			}
		});
		
		// 进度条
		if (item.getProgress() > 0) {
			// The bar shows only when progress is above 0, so an item with progress 0 keeps it
			// hidden.
			hwViewItem.progressBar.setVisibility(View.VISIBLE);
		} else {
			hwViewItem.progressBar.setVisibility(View.GONE);
		}		
		// The cast drops any fraction, so a progress of 42.7 draws as 42.
		hwViewItem.progressBar.setProgress((int) item.getProgress());
		hwViewItem.title.setText(item.getTitle());
		hwViewItem.sDate.setText(DateUtils.getDateTimeToString(item.getsDate(), "yyyy-MM-dd"));
		
		return convertView;
	}
	
	/**
	 * 监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mListener != null) {
				// Reads the position stored on the button during its most recent bind and unboxes
				// it from Integer.
				int position = (Integer) v.getTag();
				// Only the upload button's ID is acted on; any other view ID is ignored.
				switch (v.getId()) {
					case R.id.id_item_vod_local_btn_upload: // 上传
						mListener.onUploadVideo(Vod_LocalListviewAdapter.this, v, position);
						break;
						
					default:
						break;
				}
			}
		}
	};
}
