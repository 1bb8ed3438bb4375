/*
 * Feeds a ListView of chat messages and picks one of six row kinds from each message's direction
 * (in or out) and kind (text, image, audio). getItemViewType maps that pair to a row kind. getView
 * inflates or reuses a row of that kind and fills it with the avatar, the time and the content.
 * setDateTimeVisibility hides the time when a message follows the one above closely. A long press
 * on a text row opens showAlertDialog, where delete removes the message from the database, from
 * disk for images, and from the list the caller passed in, then refreshes.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.ui.WebAppActivity;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.ChatImageView;
import com.branolor.woxiao_teacher.view.LinkTextView;
import com.branolor.woxiao_teacher.view.NoUnderlineSpan;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * Values compared against getChat_Msg_InOrOut(); 1 marks a received message drawn with the
	 * left layouts, 0 a sent one drawn with the right layouts.
	 */
	public static final int MSG_ITEMS_IN =1;
	public static final int MSG_ITEMS_OUT=0;
	
	/**
	 * Values compared against getChat_Msg_Type(); for images the content is used as a file name,
	 * for text and audio it is shown as text.
	 */
	public static final int MSG_TYPE_TEXT=0;
	public static final int MSG_TYPE_IMAGE=1;
	public static final int MSG_TYPE_AUDIO=2;
	
	/**
	 * Row kinds returned by getItemViewType; the ListView needs them in the range 0 to
	 * getViewTypeCount()-1, so the six are numbered 0 to 5.
	 */
	private static final int MSG_TYPE_IN_TEXT=0;
	private static final int MSG_TYPE_IN_IMAGE=1;
	private static final int MSG_TYPE_IN_AUDIO=2;
	private static final int MSG_TYPE_OUT_TEXT=3;
	private static final int MSG_TYPE_OUT_IMAGE=4;
	private static final int MSG_TYPE_OUT_AUDIO=5;
	
	private static final int SEND_TYPE_COMPLETE = 0;
	private static final int SEND_TYPE_FAILURE = 1;
	private static final int SEND_TYPE_WAIT = 2;
	
	private Context mContext;
	private List<ChatMsgEntity> data;
	private LayoutInflater inflater;
	/**
	 * Folder for the current user's chat images under the app SD card path; a subfolder named by
	 * target type plus target ID is appended per message.
	 */
	private String imagePath;
	private MyApp myApp;
	private long onDoubleClickTime = 0;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
		this.mContext = context;
		this.data = list;
		this.inflater = LayoutInflater.from(mContext);
		// Assumes the application object is MyApp; its shared preferences supply the image folder,
		// the icon folder and the user ID.
		this.myApp = (MyApp) mContext.getApplicationContext();
		// For example, a card path /sd and user ID 7 give /sd/7/ChatImg/.
		this.imagePath = myApp.getMySharedPreference().getAppSDCardPath() + "/" + myApp.getMySharedPreference().getUserID() + "/ChatImg/";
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
	public int getItemViewType(int position) {
		// Checks direction and kind together; any pair not listed, such as an unknown kind, falls
		// back to the incoming text row.
		int type=MSG_TYPE_IN_TEXT;
		ChatMsgEntity chatMsgEntity = data.get(position);
		if(chatMsgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_IN && chatMsgEntity.getChat_Msg_Type()==MSG_TYPE_TEXT){
			type=MSG_TYPE_IN_TEXT;
		}else if(chatMsgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_IN && chatMsgEntity.getChat_Msg_Type()==MSG_TYPE_IMAGE){
			type = MSG_TYPE_IN_IMAGE;
		}else if(chatMsgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_IN && chatMsgEntity.getChat_Msg_Type()==MSG_TYPE_AUDIO){
			type = MSG_TYPE_IN_AUDIO;			
		}else if(chatMsgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_OUT && chatMsgEntity.getChat_Msg_Type()==MSG_TYPE_TEXT){
			type = MSG_TYPE_OUT_TEXT;
		}else if(chatMsgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_OUT && chatMsgEntity.getChat_Msg_Type()==MSG_TYPE_IMAGE){
			type = MSG_TYPE_OUT_IMAGE;
		}else if(chatMsgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_OUT && chatMsgEntity.getChat_Msg_Type()==MSG_TYPE_AUDIO){
			type = MSG_TYPE_OUT_AUDIO;
		}
		return type;
	}

	/**
	 * 返回所有的layout的数量
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of row kinds so the ListView keeps a separate recycle pool per
		// kind; a recycled row handed to getView was then built for the same kind, and its tag
		// casts to the matching holder.
		return 6;
	}

	/**
	 * Builds or reuses a row. Text and image types inflate their own layout and fill a holder; an
	 * audio type takes the text row of its side and shows the message content there.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder textViewHolder = null;
		ImageViewHolder imageViewHolder = null;
		final ChatMsgEntity msgEntity = data.get(position);
		int type = getItemViewType(position);
		// A new row is inflated without a parent and its holder is stored as the tag, so later
		// reuse skips findViewById.
		if (convertView == null) {
			switch (type) {
				case MSG_TYPE_IN_TEXT:
				case MSG_TYPE_IN_AUDIO:
					textViewHolder = new TextViewHolder();
					convertView = inflater.inflate(R.layout.item_chat_msg_left, null);
					textViewHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_left_icon);
					textViewHolder.msg = (LinkTextView) convertView.findViewById(R.id.id_chat_item_msg_left_tv_content);
					textViewHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_msg_left_tv_sdate);
					textViewHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_msg_left_probar);
					convertView.setTag(textViewHolder);
					break;
					
				case MSG_TYPE_IN_IMAGE:
					imageViewHolder = new ImageViewHolder();
					convertView = inflater.inflate(R.layout.item_chat_image_left, null);
					imageViewHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_image_left_icon);
					imageViewHolder.imgMsg = (ChatImageView) convertView.findViewById(R.id.id_chat_item_image_left_tv_content);
					imageViewHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_image_left_tv_sdate);
					imageViewHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_image_left_probar);
					convertView.setTag(imageViewHolder);
					break;
					
				case MSG_TYPE_OUT_TEXT:
				case MSG_TYPE_OUT_AUDIO:
					textViewHolder = new TextViewHolder();
					convertView = inflater.inflate(R.layout.item_chat_msg_right, null);
					textViewHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_right_icon);
					textViewHolder.msg = (LinkTextView) convertView.findViewById(R.id.id_chat_item_msg_right_tv_content);
					textViewHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_msg_right_tv_sdate);
					textViewHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_msg_right_probar);
					convertView.setTag(textViewHolder);
					break;
					
				case MSG_TYPE_OUT_IMAGE:
					imageViewHolder = new ImageViewHolder();
					convertView = inflater.inflate(R.layout.item_chat_image_right, null);
					imageViewHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_image_right_icon);
					imageViewHolder.imgMsg = (ChatImageView) convertView.findViewById(R.id.id_chat_item_image_right_tv_content);
					imageViewHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_image_right_tv_sdate);
					imageViewHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_image_right_probar);
					convertView.setTag(imageViewHolder);					
					break;
					
				default:
					break;
			}
					
		}else{
			// Reuse path: the tag is cast to the holder that the inflation branch above stores for
			// this row kind.
			switch (type) {
				case MSG_TYPE_IN_TEXT:
				case MSG_TYPE_IN_AUDIO:
					textViewHolder = (TextViewHolder) convertView.getTag();
					break;
					
				case MSG_TYPE_IN_IMAGE:
					imageViewHolder = (ImageViewHolder) convertView.getTag();
					break;
					
				case MSG_TYPE_OUT_TEXT:
				case MSG_TYPE_OUT_AUDIO:
					textViewHolder = (TextViewHolder) convertView.getTag();
					break;
					
				case MSG_TYPE_OUT_IMAGE:
					imageViewHolder = (ImageViewHolder) convertView.getTag();
					break;
					
				default:
					break;
			}
		}	
		
		switch (type) {
		case MSG_TYPE_IN_TEXT:
		case MSG_TYPE_OUT_TEXT:
		case MSG_TYPE_IN_AUDIO:
		case MSG_TYPE_OUT_AUDIO:
			//设置长按事件监听,监听textView
			textViewHolder.msg.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// These two labels are matched by text in showAlertDialog, so they must stay
					// identical to the strings checked there.
					showAlertDialog(new String[]{"复制", "删除"}, msgEntity);
					return true;
				}
			});
			// 链接点击事件
			textViewHolder.msg.setLinkClickListener(new LinkTextView.OnLinkClickListener() {				  
				@Override
				public void onClick(int linktype, String urlString) {
					// Only link type 0 opens the in-app web page; other link types do nothing
					// here.
					if (linktype == 0) {
						Intent intent = new Intent(mContext, WebAppActivity.class);
						intent.putExtra("OPEN_URL", urlString);
						intent.putExtra("TITLE", "学优");
						intent.putExtra("ISZOME", true);
						mContext.startActivity(intent);
					}
				}
			});
			
			// Received messages show the other party's icon by target type and ID; sent ones show
			// the user's own icon with type 1 and the user ID.
			if(msgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_IN){
				setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), msgEntity.getTarget_Type(), msgEntity.getTarget_ID()), textViewHolder.icon);
			}else {
				setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()), textViewHolder.icon);
			}
			textViewHolder.sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(msgEntity.getsDate())));
			// Visibility is decided again on each bind, since a reused row may still carry the
			// previous message's shown or hidden state.
			setDateTimeVisibility(position, msgEntity.getsDate(), textViewHolder.sdate);				
			textViewHolder.probar.setVisibility(View.GONE);				
			// The content passes through FaceConversionUtil before display; the result may be a
			// Spannable, which the check below relies on.
			textViewHolder.msg.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgEntity.getContent()));
			
			// The movement method lets spans in the text react to touch; a NoUnderlineSpan is then
			// laid over the whole text, from 0 to its length.
			textViewHolder.msg.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());			
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			if (textViewHolder.msg.getText() instanceof Spannable) {
				Spannable s = (Spannable) textViewHolder.msg.getText();
				s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			break;
			
		case MSG_TYPE_IN_IMAGE:
		case MSG_TYPE_OUT_IMAGE:
			if(msgEntity.getChat_Msg_InOrOut()==MSG_ITEMS_IN){
				// The ChatImageView gets 0 for received and 1 for sent, matching the left and
				// right image layouts.
				imageViewHolder.imgMsg.setImageView_Type(0);
				setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), msgEntity.getTarget_Type(), msgEntity.getTarget_ID()), imageViewHolder.icon);
			}else { 
				setPicassoICONView(mContext, ToolUtils.getIconToFile(mContext, myApp.getMySharedPreference().getAppIconPath(), 1, myApp.getMySharedPreference().getUserID()), imageViewHolder.icon);
				imageViewHolder.imgMsg.setImageView_Type(1);
			}
			imageViewHolder.sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(msgEntity.getsDate())));
			setDateTimeVisibility(position, msgEntity.getsDate(), imageViewHolder.sdate);				
			imageViewHolder.probar.setVisibility(View.GONE);

			// Path is imagePath + target type + target ID + "/" + content + ".jpg", e.g. type 0,
			// ID 15, content abc gives .../ChatImg/015/abc.jpg; decodeFile returns null when the
			// file is missing or unreadable, and that null is set on the view.
			Bitmap bm = BitmapFactory.decodeFile(imagePath + msgEntity.getTarget_Type() + msgEntity.getTarget_ID() + "/" + msgEntity.getContent() + ".jpg");
							
			imageViewHolder.imgMsg.setImageBitmap(bm);
			break;
			
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Caches the views of a text row; audio rows use it as well.
	 */
	class TextViewHolder {
		RoundImageView icon;
		LinkTextView msg;
		TextView sdate;
		ProgressBar probar;
	}

	class AudioViewHolder {
		RoundImageView icon;
		TextView audioMsg;
		TextView sdate;
		ProgressBar probar;
		TextView audioTime;
	}

	/**
	 * Caches the views of an image row, with a ChatImageView in place of the link text.
	 */
	class ImageViewHolder {
		RoundImageView icon;
		ChatImageView imgMsg;
		TextView sdate;
		ProgressBar probar;
	}
	
	/**
	 * 弹出长按的选择框
	 * @param str 需要修改的String[]
	 * @param msgEntity 对应的EntityData
	 */
	public void showAlertDialog(final String[] str,final ChatMsgEntity msgEntity){		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choices are matched by their trimmed label, so a caller passing other labels
				// gets no action.
				if(str[which].trim().equals("复制")){
					ToolUtils.copy(msgEntity.getContent().trim(), mContext);
					DialogUitls.showToast(mContext, "复制成功");
				} else if(str[which].trim().equals("删除")){
					// Order: the database row by row ID, then for images the jpg in the same
					// folder getView reads, then the in-memory entry, and the refresh drops the
					// row.
					WoXiaoDbHelper.getInstance(mContext).deleteChat_History(msgEntity.getRowID());
					if(msgEntity.getChat_Msg_Type()==MSG_TYPE_IMAGE){
						ToolUtils.deletePhotoAtPathAndName(imagePath+msgEntity.getTarget_Type()+msgEntity.getTarget_ID()+"/", msgEntity.getContent()+".jpg");
					}
					// remove(Object) drops the first equal entry; the list is the one given to the
					// constructor, so the caller's list shrinks too.
					data.remove(msgEntity);
					notifyDataSetChanged();					
				}
			}

		});
		builder.show();
	}
		
	/**
	 * Loads an icon file into a view and shows the default no-body icon while loading and when
	 * loading fails.
	 */
	private void setPicassoICONView(Context mContext, File Path,ImageView view) {
		Picasso.with(mContext)
				.load(Path)
				.placeholder(R.mipmap.no_body_icon)
				.error(R.mipmap.no_body_icon)
				.into(view);
	}
	
	/**
	 * 根据相应的情况显示和隐藏日期时间
	 * @param position
	 * @param currentTime
	 * @param dateView
	 */
	private void setDateTimeVisibility(int position,String currentTime,TextView dateView){
		// Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss, so getsDate() values must
		// follow it.
		Date currentSendTime = DateUtils.getStringToDate(currentTime, "yyyy-MM-dd HH:mm:ss");
		// The first row always shows its time; any other row shows it only when more than five
		// whole minutes separate it from the row above.
		if(position-1>=0){
			Date previewDateTime = DateUtils.getStringToDate(data.get(position-1).getsDate(), "yyyy-MM-dd HH:mm:ss");
			// Integer division truncates to whole minutes: a gap of 5 min 59 s gives 5 and hides
			// the time, 6 min 0 s gives 6 and shows it; a negative gap also hides it.
			long timeDifference = (currentSendTime.getTime() - previewDateTime.getTime()) / (1000 * 60);//时间差值 （分）
			if(timeDifference>5){
				dateView.setVisibility(View.VISIBLE);
			}else{
				dateView.setVisibility(View.GONE);
			}
		}else{
			dateView.setVisibility(View.VISIBLE);
		}
		
	}
}
