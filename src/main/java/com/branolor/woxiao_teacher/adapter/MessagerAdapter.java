/*
 * Shows the message list, one row per MessagesEntity, and picks the layout, icon, badge and tap
 * target by message type. Going by the screens they open, types 0 and 1 are chats, 2 notices, 3
 * homework, 4 status reports and 5 subscriptions. A long press on any type except 4 or 5 offers
 * deletion. Confirming removes the list row and that type's cached data through WoXiaoDbHelper,
 * deletes chat images from storage for chats, drops the entity from the caller's list and redraws.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.ui.ChatActivity;
import com.branolor.woxiao_teacher.ui.HomeworkDetailForList;
import com.branolor.woxiao_teacher.ui.MessageDetailForList;
import com.branolor.woxiao_teacher.ui.StatusReportActivity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.io.File;
import java.util.List;

public class MessagerAdapter extends BaseAdapter {
    private Context context;
    private List<MessagesEntity> data;
    private LayoutInflater inflater;
    private MyApp myApp;

    /**
     * ListView uses these view-type values to index its recycling pools, so they must stay within
     * 0 to getViewTypeCount() - 1.
     */
    private static final int MSGTYPE_CHAT = 0;
    private static final int MSGTYPE_NOTITY = 1;
    private static final int MSGTYPE_APPLICATION = 2;

    public MessagerAdapter(Context context, List<MessagesEntity> messagesEntities) {
        this.context = context;
        this.myApp = (MyApp) context.getApplicationContext();
        this.data = messagesEntities;
        this.inflater = LayoutInflater.from(context);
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
    public int getViewTypeCount() {

        // getItemViewType returns only 0, 1 or 2, so the count must stay 3; a smaller count would
        // put a type outside ListView's recycling range.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = MSGTYPE_APPLICATION;
        // Example: Msg_Type 1 maps to MSGTYPE_CHAT and item_messages_chat, 3 maps to
        // MSGTYPE_NOTITY and item_messages2, and 4 or 5 fall to MSGTYPE_APPLICATION and
        // item_messages.
        if ((data.get(position).getMsg_Type() == 0) || (data.get(position).getMsg_Type() == 1)) {
            type = MSGTYPE_CHAT;
        } else if (data.get(position).getMsg_Type() == 2 || data.get(position).getMsg_Type() == 3) {
            type = MSGTYPE_NOTITY;
        } else {
            type = MSGTYPE_APPLICATION;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder hwViewItem = null;
        int type = getItemViewType(position);
        // A recycled convertView comes from this row's own type pool, so it already has the right
        // layout; all three layouts are read with the same view ids.
        if (null == convertView) {
            switch (type) {
                case MSGTYPE_CHAT:
                    convertView = inflater.inflate(R.layout.item_messages_chat, null);
                    break;
                case MSGTYPE_NOTITY:
                    convertView = inflater.inflate(R.layout.item_messages2, null);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.item_messages, null);
            }
            hwViewItem = new ViewHolder();
            hwViewItem.img_icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_left_icon);
            hwViewItem.noticeNum = (TextView) convertView.findViewById(R.id.id_item_messages_notifly);
            hwViewItem.title = (TextView) convertView.findViewById(R.id.id_item_messages_title);
            hwViewItem.content = (TextView) convertView.findViewById(R.id.id_item_messages_content);
            hwViewItem.sdate = (TextView) convertView.findViewById(R.id.id_item_messages_sdate);

            convertView.setTag(hwViewItem);
        } else {
            hwViewItem = (ViewHolder) convertView.getTag();
        }
        final MessagesEntity message = data.get(position);

        if ((message.getMsg_Type() == 0) || (message.getMsg_Type() == 1)) {
            // A chat icon is a file that ToolUtils locates from the stored app icon path, the
            // message type and the icon id, then Picasso loads it.
            setPicassoICONView(context, ToolUtils.getIconToFile(context, myApp.getMySharedPreference().getAppIconPath(), message.getMsg_Type(), message.getMsg_Icon_ID()), hwViewItem.img_icon);
            hwViewItem.noticeNum.setText(String.valueOf(message.getNoticeNum()));
            // The count text is set even when zero, but the badge is shown only for counts above
            // 0.
            if (message.getNoticeNum() > 0) {
                hwViewItem.noticeNum.setVisibility(View.VISIBLE);
            } else {
                hwViewItem.noticeNum.setVisibility(View.GONE);
            }
        } else {
            if (message.getMsg_Type() == 2) {
                hwViewItem.img_icon.setImageResource(R.mipmap.notice);
                hwViewItem.noticeNum.setText(String.valueOf(message.getNoticeNum()));
                if (message.getNoticeNum() > 0) {
                    hwViewItem.noticeNum.setVisibility(View.VISIBLE);
                } else {
                    hwViewItem.noticeNum.setVisibility(View.GONE);
                }
            } else if (message.getMsg_Type() == 3) {
                // The icon resource is looked up by name, built from "c" followed by the icon id.
                hwViewItem.img_icon.setImageResource(ToolUtils.getMipMap_RID("c" + message.getMsg_Icon_ID()));
                hwViewItem.noticeNum.setText(String.valueOf(message.getNoticeNum()));
                if (message.getNoticeNum() > 0) {
                    hwViewItem.noticeNum.setVisibility(View.VISIBLE);
                } else {
                    hwViewItem.noticeNum.setVisibility(View.GONE);
                }
            } else if (message.getMsg_Type() == 4) {
                // Types 4 and 5 update only the badge's visibility, never its count text.
                hwViewItem.img_icon.setImageResource(R.mipmap.msg_report);
                if (message.getNoticeNum() > 0) {
                    hwViewItem.noticeNum.setVisibility(View.VISIBLE);
                } else {
                    hwViewItem.noticeNum.setVisibility(View.GONE);
                }
            } else if (message.getMsg_Type() == 5) {
                hwViewItem.img_icon.setImageResource(R.mipmap.subscription);
                if (message.getNoticeNum() > 0) {
                    hwViewItem.noticeNum.setVisibility(View.VISIBLE);
                } else {
                    hwViewItem.noticeNum.setVisibility(View.GONE);
                }
            }
        }
        // The title is trimmed and the content goes through emoji conversion; the date is parsed
        // from its string and shown as a timestamp.
        hwViewItem.title.setText(message.getTitle().trim());
        hwViewItem.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, message.getContent()));
        hwViewItem.sdate.setText(TimeUtils.getTimestamp(TimeUtils.getString2Date(message.getsDate())));
        // The listener is rebuilt on every bind so it captures this row's message, not the one the
        // recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                if ((message.getMsg_Type() == 0) || (message.getMsg_Type() == 1)) {
                    intent = new Intent(context, ChatActivity.class);
                    // For chats the icon id doubles as the chat target id and is sent with the
                    // type and the title.
                    intent.putExtra("TargetID", message.getMsg_Icon_ID());
                    intent.putExtra("TargetType", message.getMsg_Type());
                    intent.putExtra("Title", message.getTitle());
                } else {
                    if (message.getMsg_Type() == 2) {
                        //通知消息
                        intent = new Intent(context, MessageDetailForList.class);
                    } else if (message.getMsg_Type() == 3) {
                        //作业消息
                        intent = new Intent(context, HomeworkDetailForList.class);
                        intent.putExtra("Title", message.getTitle());
                        // For homework the icon id is passed on as the course id.
                        intent.putExtra("CourseID", message.getMsg_Icon_ID());
                    } else if (message.getMsg_Type() == 4) {
                        //状态报告
                        intent = new Intent(context, StatusReportActivity.class);
                    } else if (message.getMsg_Type() == 5) {
                        //订阅
                        intent = new Intent(context, SubscriptionsActivity.class);
                    }
                }
                context.startActivity(intent);

            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Types 4 and 5 cannot be deleted: their long press is not consumed, so a normal
                // click follows. A delete dialog consumes it, so no click opens the row behind it.
                if (message.getMsg_Type() != 4 && message.getMsg_Type() != 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("是否要删除此信息");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(context);
                            // The list row is deleted first; the cached data tied to its type is
                            // removed after it. The notice row (type 2) is stored with the own user
                            // as its target, while its icon id is 0.
                            db.deleteChat_List(message.getOwn_User_ID(), message.getMsg_Type() == 2 ? message.getOwn_User_ID() : message.getMsg_Icon_ID(), message.getMsg_Type());
                            if ((message.getMsg_Type() == 0) || (message.getMsg_Type() == 1)) {
                                //微聊
                                db.deleteChat_History(message.getOwn_User_ID(), message.getMsg_Icon_ID(), message.getMsg_Type());
                                // String concatenation joins type and icon id with no separator.
                                // Example: type 1 with icon id 25 gives <sdcard
                                // path>/<userID>/ChatImg/125.
                                String Path = myApp.getMySharedPreference().getAppSDCardPath().trim()
                                        + "/"
                                        + myApp.getMySharedPreference().getUserID()
                                        + "/ChatImg/"
                                        + message.getMsg_Type() + message.getMsg_Icon_ID();
                                ToolUtils.deleteAllPhoto(Path);
                            } else if (message.getMsg_Type() == 2) {
                                //系统通知
                                db.deleteAllNotice(message.getOwn_User_ID());
                            } else if (message.getMsg_Type() == 3) {
                                //删除作业缓存
                                db.deleteHomeWork(message.getOwn_User_ID(), message.getMsg_Icon_ID());
                            }
                            // The entity leaves the caller's list only after the database cleanup,
                            // and the redraw then drops the row.
                            data.remove(message);
                            notifyDataSetChanged();

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling closes the dialog and leaves the database and the list
                            // untouched.
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Loads the icon file, showing no_body_icon while it loads and also if loading fails.
     */
    private void setPicassoICONView(Context context, File IconFile, ImageView Icon) {
        Picasso.with(context).load(IconFile)
                .placeholder(R.mipmap.no_body_icon) // 无图
                .error(R.mipmap.no_body_icon) // 错误
                .into(Icon);
    }

    /**
     * Views looked up once per inflated row and reused through the tag; the same ids appear in all
     * three row layouts.
     */
    static class ViewHolder {
        RoundImageView img_icon;
        TextView title;
        TextView content;
        TextView sdate;
        TextView noticeNum;
    }
}
