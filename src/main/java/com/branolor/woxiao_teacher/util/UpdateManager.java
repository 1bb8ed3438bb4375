/*
 * Checks a remote version file and either offers a download dialog or, when the installed app is
 * current, records a system notice for a newly seen version. checkUpdateInfo fetches the file
 * asynchronously, and onResponse compares its VersionCode with the installed version. When the
 * remote code is higher it shows the dialog; otherwise it may save a notice and a chat-list row,
 * store the version in shared preferences and post a server event. UpdateEventHandler must be set
 * first, because several paths report -1 to it; the download button and a JSON failure do not.
 */
package com.branolor.woxiao_teacher.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	private Context mContext;
	private Dialog noticeDialog;
	private MySharedPreference sp;

	private String newVersion = "";
	/**
	 * This is the default text; checkUpdateInfo prefixes it with the version name, or replaces it
	 * with VersionMemo when that field is non-empty.
	 */
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private String apkUrl = "";

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	
	/**
	 * Must be set before checkUpdateInfo or the dialog callbacks run, since they call it without a
	 * null check.
	 */
	private UpdateEventHandler upEventHandler;

	public void setUpEventHandler(UpdateEventHandler upEventHandler) {
		this.upEventHandler = upEventHandler;
	}
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 按返回键时视为不更新
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
					upEventHandler.onUpdateHandler(-1);
                }  
				return false;
			}
		});
		builder.setPositiveButton("下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens apkUrl in whatever app handles ACTION_VIEW, and the handler is not
						// called on this path.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(apkUrl));
						mContext.startActivity(intent);
						
					}
				});
		builder.setNegativeButton("下次再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upEventHandler.onUpdateHandler(-1);
					}
				});

		noticeDialog = builder.create();
		noticeDialog.show();
	}

	public void checkUpdateInfo() {
		String url = "https://update.example/app/version.txt";
		OkHttpClientManager
				.getAsyn(
						url,
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								upEventHandler.onUpdateHandler(-1);
							}

							@Override
							public void onResponse(String response) {
								// An empty body is treated as no update.
								if (response.length() > 0) {
									try {
										JSONObject obj = new JSONObject(
												response)
												.optJSONObject("WoXiao_Teacher");
										newVersion = obj.optString("VersionCode");
										// getString throws JSONException when VersionName is
										// missing; the catch below only prints it, so the handler
										// is not called.
										updateMsg = "最新版本："+obj.getString("VersionName")+"\r\n"+updateMsg;
										if(!obj.optString("VersionMemo").equals("")){
											updateMsg = "最新版本："+obj.getString("VersionName")+"\r\n"+obj.optString("VersionMemo");
										}
										// Both version codes are parsed as integers, and
										// non-numeric text throws NumberFormatException, which is
										// not caught here.
										int oldVersion = Integer
												.valueOf(ToolUtils
														.getAPPVersion(mContext));
										int nVersion = Integer.valueOf(obj
												.getString("VersionCode"));
										// Only a strictly higher remote code shows the dialog; an
										// equal code goes to the notice branch.
										if (oldVersion < nVersion) {
											apkUrl = obj
													.optString("apk");
											showNoticeDialog();
										} else {
											// Stored LastAppVersion holds the last version
											// announced. For example, with installed 5, remote 5
											// and stored 4, a notice is saved and the stored value
											// becomes 5, so the next check finds 5 < 5 false and
											// skips this block.
											if(MyApp.getInstance().getMySharedPreference().getLastAppVersion() < Integer.valueOf(newVersion)){
												// 1.保存系统通知
												NoticeEntity entity = new NoticeEntity();
												entity.setMsg_ID(0L);
												Date time=new Date();
												// The time is stored both as epoch milliseconds and
												// as formatted text.
												entity.setsDate2(time.getTime());
												entity.setsDate(DateUtils.getDateToString(time, "yyyy-MM-dd HH:mm:ss"));
												entity.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
												entity.setSend_UserName("系统通知");
												entity.setContent("软件版本更新\r\n"+updateMsg);
												entity.setReaded(0);
												WoXiaoDbHelper.getInstance(mContext).addNotice(entity);
												//2.本地通知
												Chat_ListEntity chat_listEntity = new Chat_ListEntity();
												chat_listEntity.setOwn_User_ID(entity.getOwn_User_ID());
												// The row targets the user's own id with target type
												// 2, and CheckChat_List with the same triple chooses
												// update over insert, so repeated notices update the
												// existing row instead of adding another.
												chat_listEntity.setTarget_User_ID(entity.getOwn_User_ID());
												chat_listEntity.setTargetType(2);
												chat_listEntity.setHaveNew(1);
												chat_listEntity.setPreviewMSG(entity.getContent());
												// The already formatted string is parsed and
												// reformatted with the same pattern, which
												// normalizes it.
												chat_listEntity.setLastDateTime(DateUtils.getDateToString(entity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
												chat_listEntity.setsDate2(entity.getsDate2());
												if(WoXiaoDbHelper.getInstance(mContext).CheckChat_List(entity.getOwn_User_ID(), entity.getOwn_User_ID(), 2)>0){
													WoXiaoDbHelper.getInstance(mContext).updateChat_List(chat_listEntity);
												}else{
													WoXiaoDbHelper.getInstance(mContext).addChat_List(chat_listEntity);
												}
												
												// 记录已通知的版本号
												MyApp.getInstance().getMySharedPreference().setLastAppVersion(Integer.valueOf(newVersion));
												// Posts event type 4 with the notice after the
												// database writes, so listeners see data that is
												// already stored.
												MyServerHandler.getInstance(mContext)
												.onEventBusHelper(
														new ServerEvent(
																4,
																entity));
											}
											// Runs on the current-version path whether or not a
											// notice was written.
											upEventHandler.onUpdateHandler(-1);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									upEventHandler.onUpdateHandler(-1);
								}
							}
						});
	}
	
	/**
	 * Callback for the end of an update check; this class only ever passes -1.
	 */
	public interface UpdateEventHandler{
		void onUpdateHandler(int upstatus);
	}
}
