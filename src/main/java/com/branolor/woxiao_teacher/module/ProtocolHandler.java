/*
 * Handles decoded server PDUs for the logged-in teacher: login, reconnect and logout replies, plus
 * incoming chat messages, homework and school notices. Each inbound message is checked for
 * duplicates by message ID, written to SQLite through WoXiaoDbHelper, mirrored into a
 * one-row-per-conversation chat list, then acknowledged on the socket with its sequence ID. UI
 * refreshes go out as ServerEvent or NetworkEvent through MyServerHandler's event helper. State is
 * shared through MyApp's preferences: login_Resp stores the session key and user ID, and the later
 * handlers read the user ID back to key their rows.
 */
package com.branolor.woxiao_teacher.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.event.NetworkEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.protocol.Connect_Resp;
import com.branolor.woxiao_teacher.protocol.Exit_Resp;
import com.branolor.woxiao_teacher.protocol.HomeWork;
import com.branolor.woxiao_teacher.protocol.HomeWork_Resp;
import com.branolor.woxiao_teacher.protocol.IM_Deliver;
import com.branolor.woxiao_teacher.protocol.IM_Deliver_Resp;
import com.branolor.woxiao_teacher.protocol.Login_Resp;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherRecvFromSchool;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherRecvFromSchool_Resp;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ProtocolHandler {
	
	private final String TAG="ProtocolHandler";
	private Context ctx;
	private MyApp myApp;
	
	public ProtocolHandler(Context ctx) {
	   this.ctx=ctx;
	   // The constructor casts the context to MyApp, so it must receive the application object;
	   // any other Context fails here with a ClassCastException.
	   this.myApp=(MyApp) ctx;
	}
	
	 /**
	  * Status 0 marks the socket authenticated, stores the session key and user ID from the reply
	  * and upserts the local user row. It then seeds the status-report chat entry, starts
	  * background data loading and restarts the alarm; any other status closes the connection and
	  * reports the code.
	  */
	 public void login_Resp(Login_Resp pdu)
	 {  
		 LogUtil.d(TAG, "loginstatus:"+pdu.getStatus());
		 if(pdu.getStatus()==0){//登录成功
			MyServerHandler.getInstance(ctx).socketClient.isAuth=true;
			WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(ctx);
			// These preference values are what the other handlers and the background thread below
			// read later, so they must be written before those steps run.
			myApp.getMySharedPreference().setSessionKey(pdu.getSession_Key());
			myApp.getMySharedPreference().setUserID(pdu.getUserID());
			UserEntity user=new UserEntity();
			user.setUserID(pdu.getUserID());
			user.setSession_Key(pdu.getSession_Key());
			user.setLoginStatus(1);
			user.setMobile(myApp.getMySharedPreference().getLoginName());
			user.setPassword("");
			
            // Upsert keyed by user ID: a first login inserts the row, and later logins overwrite
            // it with the new session key.
            if(db.getUsers(user.getUserID())==null){
            	db.addUsers(user);
            }else{
            	db.setUsers(user);
            }
            addStatusReport("");
            if (ToolUtils.existSDcard()) {//如果存在SD卡，创建用户本地资源目录
    			// Builds the per-user folder, e.g. user ID 42 gives "<sdcard path>/42/icon".
    			String userPath = myApp.getMySharedPreference().getAppSDCardPath() + "/"+user.getUserID();
    			ToolUtils.createFolder(userPath+"/icon");
    		}
            
            //后台初始化数据
            new Thread(new Runnable() {
				public void run() {
					MyHttpHandler httpHandler=new MyHttpHandler(ctx);
			        httpHandler.initData(myApp.getMySharedPreference().getSessionKey(),MyHttpHandler.HTTP_JSON_COURSE);
				}
			}).start();
            
            // Clearing before setting leaves a single freshly scheduled alarm, not a second one on
            // top of the first.
            MyServerHandler.getInstance(ctx).clearAlarm();
  		    MyServerHandler.getInstance(ctx).setAlarm();
		 }else{//登录失败
			 // Only this failure branch posts SERVER_LOGIN; a successful login posts no
			 // ServerEvent from this method.
			 MyServerHandler.getInstance(ctx).closeConnectServer();
			 MyServerHandler.getInstance(ctx).clearAlarm();
			 LogUtil.d(TAG, "登录失败断连接");
			 MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_LOGIN,pdu.getStatus()));
		 }
	 }
	 
	 /**
	  * Reply to a reconnect that uses the stored session. Unlike login_Resp, the user ID comes
	  * from preferences rather than the PDU, push registration is refreshed, and SERVER_CONNECT is
	  * posted for both outcomes.
	  */
	 public void connect_Resp(Connect_Resp pdu){  
		 LogUtil.d(TAG, "loginstatus:"+pdu.getStatus());
		 if(pdu.getStatus()==0){//登录成功
			MyServerHandler.getInstance(ctx).socketClient.isAuth=true;
			WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(ctx);
			myApp.getMySharedPreference().setSessionKey(pdu.getSession_Key());
			UserEntity user=new UserEntity();
			myApp.bindAliyunPushAccount(myApp.getMySharedPreference().getLoginName().trim());//绑定阿里云推送账号
			MyServerHandler.getInstance(ctx).send_Push_Token(myApp.getMySharedPreference().getLoginName().trim());//更新推送Token
			user.setUserID(myApp.getMySharedPreference().getUserID());
			user.setSession_Key(pdu.getSession_Key());
			user.setLoginStatus(1);
			user.setMobile(myApp.getMySharedPreference().getLoginName());
			user.setPassword("");
			
            if(db.getUsers(user.getUserID())==null){
            	db.addUsers(user);
            }else{
            	db.setUsers(user);
            }
            
            MyServerHandler.getInstance(ctx).clearAlarm();
  		    MyServerHandler.getInstance(ctx).setAlarm();
  		  
  		    // NETWORK_COMPLETE is posted only when the reconnect succeeds.
  		    MyServerHandler.getInstance(ctx).onEventBusHelper(new NetworkEvent(NetworkEvent.NETWORK_COMPLETE));//更新UI运行状态
		 }else{//登录失败
			 // On failure the session key and user ID are wiped, unlike login_Resp's failure
			 // branch, so the next attempt cannot reuse this session.
			 myApp.getMySharedPreference().setSessionKey("");
			 myApp.getMySharedPreference().setUserID(0);
			 MyServerHandler.getInstance(ctx).closeConnectServer();
			 MyServerHandler.getInstance(ctx).clearAlarm();
			 LogUtil.d(TAG, "登录失败断连接");
		 }
		 MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CONNECT,pdu.getStatus()));
	 }
	 
	 /**
	  * Clears push binding, session and user ID, the connection and the alarm whatever status the
	  * reply carries; the status is only forwarded in the event.
	  */
	 public void login_Exit_Resp(Exit_Resp pdu){
		 myApp.unbindAliyunPushAccount();//解绑阿里云推送账号
		 myApp.getMySharedPreference().setSessionKey("");
		 myApp.getMySharedPreference().setUserID(0);
		 MyServerHandler.getInstance(ctx).closeConnectServer();
		 MyServerHandler.getInstance(ctx).clearAlarm();
		 MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_EXIT,pdu.getStatus()));
	 }
     
    /**
     * 联系人不存在时下载联系人信息 例如下家长信息
     * @param targetType
     * @param targetID
     * @param resp 下载完成后发送的回执
     */
	 public void downloadContacts(final int targetType,final int targetID,final IM_Deliver_Resp resp) {
		 // The class-wide lock covers only building and queueing the request; the callback runs
		 // later, outside it.
		 synchronized (ProtocolHandler.class) {
				final MyHttpHandler httpHandler=new MyHttpHandler(ctx);
				String url="";
				// Type 0 queries a family contact by UserID and type 1 a teacher by TeacherID,
				// e.g. type 1 with ID 7 appends "&TeacherID=7". No URL is built for any other
				// type.
				if (targetType==0) {
					url=MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_FAMILY, myApp.getMySharedPreference().getSessionKey());
					url+="&UserID="+targetID;
				}else if(targetType==1){
					url=MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER, myApp.getMySharedPreference().getSessionKey());
					url+="&TeacherID="+targetID;
				}
				OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<String>() {
					 @Override
				     public void onError(Request request, Exception e) {
					 
				     }
					 @Override
					 public void onResponse(String response) {
				        // A body of the literal text "null" means the server has no such contact:
				        // nothing is stored and no contacts event is posted, but the receipt below
				        // is still sent.
				        if(!"null".equals(response)){
				        	if (targetType==0) {
				        		httpHandler.addContacts_Family(response);
							}else if(targetType==1){
								httpHandler.addContacts_Teacher(response);
							}
				        	httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(),targetType,targetID);
				        	MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CONTACTS));//更新UI最近联系人列表
				        }
				        // The receipt prepared by im_Deliver_Resp goes out on every response,
				        // found or not.
				        MyServerHandler.getInstance(ctx).getSocketClient().send(resp.getBytes());
					 }
				});
		 }
	}
    
	
	 /**
	  * Incoming chat message. Duplicates are acknowledged with status 0. If the sender is unknown,
	  * only the contact download runs and a status-1 receipt is sent afterwards; the message
	  * itself is not stored. Otherwise it is saved to history and the chat list, then acknowledged
	  * with status 0.
	  */
	 public void im_Deliver_Resp(IM_Deliver pdu){//通知即时通信消息
			WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(ctx);
			//通知是否已存在
			if(db.checkMsgID_Chat_History(pdu.getTarget_UserID(), pdu.getMsg_ID())){
				MyServerHandler.getInstance(ctx).getSocketClient().send(new IM_Deliver_Resp(pdu.getMsgIDBytes(), 0,pdu.getHead().getSequenceID()).getBytes());
				return;
			}
			LogUtil.e("IM_Deliver","MsgID:"+pdu.getMsg_ID()+" SeqID:"+pdu.getHead().getSequenceID());
			//发送者是否存在
			if(pdu.getSourceType()==0){//家长
				if(db.getContacts_Family(myApp.getMySharedPreference().getUserID(),pdu.getFrom_UserID())==null){
					 downloadContacts(pdu.getSourceType(), pdu.getFrom_UserID(),new IM_Deliver_Resp(pdu.getMsgIDBytes(), 1,pdu.getHead().getSequenceID()));
					 return;
				}
			}else if(pdu.getSourceType()==1){//老师
				if(db.getContacts_Teacher(myApp.getMySharedPreference().getUserID(),pdu.getFrom_UserID())==null){
					downloadContacts(pdu.getSourceType(), pdu.getFrom_UserID(),new IM_Deliver_Resp(pdu.getMsgIDBytes(), 1,pdu.getHead().getSequenceID()));
				    return;
				}
			}
			 Chat_HistoryEntity chat_historyEntity=new Chat_HistoryEntity();
				 chat_historyEntity.setOwn_User_ID(pdu.getTarget_UserID());
				 chat_historyEntity.setTarget_User_ID(pdu.getFrom_UserID());
				 chat_historyEntity.setTargetType(pdu.getSourceType());
				 chat_historyEntity.setMSG_Type(pdu.getMsg_SendType());
				 chat_historyEntity.setTarget_UserName("");
				 // Only text (0) and image (1) set MSG here; any other type, such as voice (2), is
				 // stored without message content.
				 if (pdu.getMsg_SendType()==0) {//0:文字消息
					 chat_historyEntity.setMSG(pdu.getMsg());
				 }else if (pdu.getMsg_SendType()==1) {//1:图片消息
					  // Folder per sender, "<sdcard>/<userID>/ChatImg/<type><senderID>" with no
					  // separator, e.g. type 0 and sender 15 give ".../ChatImg/015".
					  String Path=myApp.getMySharedPreference().getAppSDCardPath().trim()+"/"+myApp.getMySharedPreference().getUserID()+"/ChatImg/"+chat_historyEntity.getTargetType()+chat_historyEntity.getTarget_User_ID();
					  ToolUtils.createFolder(Path);
					  Bitmap bitmap=BitmapFactory.decodeByteArray(pdu.getImageMSG(), 0, pdu.getImageMSG().length);
					  Bitmap chatBitmap=ToolUtils.cropChatImageToBitmap(myApp.getApplicationContext(), bitmap);
					  String imageFileName=pdu.getImageID()+".jpg";
					  // The image ID comes from the PDU; a name that resolves outside Path, such
					  // as one containing "../", is not written, though the row below still
					  // records it.
					  if (isInsideFolder(Path, imageFileName)) {
						  ToolUtils.SaveImageToJPEG(chatBitmap, Path, imageFileName, 100);
					  }
					  // The history row keeps only the image ID; the file on disk is that ID plus
					  // ".jpg".
					  chat_historyEntity.setMSG(pdu.getImageID());//传入jpg文件名
					  bitmap.recycle();
				 }
				 chat_historyEntity.setInOut(1);
				 // The same time is kept twice: as formatted text in SDate and as epoch
				 // milliseconds in sDate2.
				 chat_historyEntity.setSDate(DateUtils.getDateToString(pdu.getsDate(), "yyyy-MM-dd HH:mm:ss"));
				 chat_historyEntity.setMsg_ID(pdu.getMsg_ID());
				 chat_historyEntity.setsDate2(DateUtils.getStringToDate(pdu.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
			 db.addChat_History(chat_historyEntity);
					  //更新聊天记录
					 Chat_ListEntity chat_listEntity=new Chat_ListEntity();
				     chat_listEntity.setOwn_User_ID(chat_historyEntity.getOwn_User_ID());
				     chat_listEntity.setTarget_User_ID(chat_historyEntity.getTarget_User_ID());
				     chat_listEntity.setTargetType(chat_historyEntity.getTargetType());
				     // HaveNew 1 flags the conversation as holding an unread item.
				     chat_listEntity.setHaveNew(1);
				     if (chat_historyEntity.getMSG_Type()==0) {//0:文字消息
				    	 chat_listEntity.setPreviewMSG(chat_historyEntity.getMSG());
					 }else if(chat_historyEntity.getMSG_Type()==1){//1:图片消息
						 chat_listEntity.setPreviewMSG("[图片]");
					 }else if(chat_historyEntity.getMSG_Type()==2){//2:语音消息
						 chat_listEntity.setPreviewMSG("[语音]");
					 }
				     chat_listEntity.setLastDateTime(DateUtils.getDateToString(chat_historyEntity.getSDate(), "yyyy-MM-dd HH:mm:ss"));
				     chat_listEntity.setsDate2(chat_historyEntity.getsDate2());
					 
				     // One chat-list row per owner, target and type: an existing row is updated
				     // with the newest preview and time, otherwise one is inserted.
				     if(db.CheckChat_List(chat_historyEntity.getOwn_User_ID(), chat_historyEntity.getTarget_User_ID(), chat_historyEntity.getTargetType())>0){
				    	 db.updateChat_List(chat_listEntity);
				     }else{
				    	 db.addChat_List(chat_listEntity);
				     }
			int status=0;
			MyServerHandler.getInstance(ctx).getSocketClient().send(new IM_Deliver_Resp(pdu.getMsgIDBytes(),status,pdu.getHead().getSequenceID()).getBytes());
			//接收到的消息通知UI更新
			MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_CHAT,chat_historyEntity));
	 }
	 
	 /**
	  * Homework is owned by the user ID in preferences, not by a field of the PDU. Its chat-list
	  * row is keyed by course ID with type 3, so each course has one row.
	  */
	 public void homework_MessageHandler(HomeWork pdu){ 
		  WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(ctx);
		  //通知是否已存在
		  if(db.checkMsgID_Homework(myApp.getMySharedPreference().getUserID(), pdu.getMsg_ID())){
				MyServerHandler.getInstance(ctx).getSocketClient().send(new HomeWork_Resp(pdu.getMsgIDBytes(),0,pdu.getSequenceID()).getBytes());
				return;
		  }
		  HomeWorkEntity homeWorkEntity=new HomeWorkEntity();
		      homeWorkEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
		      homeWorkEntity.setSchoolName(pdu.getSchoolName().trim());
		      homeWorkEntity.setSectID(pdu.getSectID());
		      homeWorkEntity.setCourseID(pdu.getCourseID());
		      homeWorkEntity.setStudName(pdu.getStudName().trim());
		      homeWorkEntity.setContent(pdu.getMSG());
		      homeWorkEntity.setsDate(DateUtils.getDateToString(pdu.getsDate(), "yyyy-MM-dd HH:mm:ss"));
		      homeWorkEntity.setTeacherID(pdu.getSend_UserID());
		      homeWorkEntity.setReaded(0);
		      homeWorkEntity.setMsg_ID(pdu.getMsg_ID());
			  homeWorkEntity.setsDate2(DateUtils.getStringToDate(pdu.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
		  // Status becomes 1 if any database step throws; the receipt and the UI event are sent
		  // either way, so the event can carry an entity that was never saved.
		  int status=0;
	  	  try{
		 	  db.addHomeWork(homeWorkEntity);
		 	  Chat_ListEntity chat_listEntity=new Chat_ListEntity();
		      chat_listEntity.setOwn_User_ID(homeWorkEntity.getOwn_User_ID());
		      chat_listEntity.setTarget_User_ID(homeWorkEntity.getCourseID());
		      // Chat-list type codes used in this class: 0 family, 1 teacher, 2 school notice, 3
		      // homework, 4 status report.
		      chat_listEntity.setTargetType(3);
		      chat_listEntity.setHaveNew(1);
		      chat_listEntity.setPreviewMSG(homeWorkEntity.getContent());
		      chat_listEntity.setLastDateTime(DateUtils.getDateToString(homeWorkEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
		      chat_listEntity.setsDate2(homeWorkEntity.getsDate2()); 
		      if(db.CheckChat_List(homeWorkEntity.getOwn_User_ID(), homeWorkEntity.getCourseID(), 3)>0){
		    	  db.updateChat_List(chat_listEntity);
		      }else{
		    	  db.addChat_List(chat_listEntity);
		      }
	  	  }catch(Exception e){
	  		  status=1;//写数据库出错
	  	  }
	  	  MyServerHandler.getInstance(ctx).getSocketClient().send(new HomeWork_Resp(pdu.getMsgIDBytes(),status,pdu.getSequenceID()).getBytes()); 
		  MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_HOMEWORK,homeWorkEntity));
	}
	 
	 
	 /**
	  * Stores a school notice and acknowledges it like homework. Its chat-list row uses type 2
	  * with the owner's own ID as the target, so all notices share a single row.
	  */
	 public void notice_MessageHandler(Notice_TeacherRecvFromSchool pdu){
		  WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(ctx);
		  //通知是否已存在
		  if(db.checkMsgID_Notice(myApp.getMySharedPreference().getUserID(), pdu.getMSG_ID())){
				MyServerHandler.getInstance(ctx).getSocketClient().send(new Notice_TeacherRecvFromSchool_Resp(pdu.getMsgIDBytes(),0,pdu.getSequenceID()).getBytes());
				return;
		  }
		  NoticeEntity noticeEntity=new NoticeEntity();
		  noticeEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
		  noticeEntity.setSend_UserName(pdu.getSend_UserName());
		  noticeEntity.setContent(pdu.getMSG());
		  noticeEntity.setsDate(DateUtils.getDateToString(pdu.getsDate(), "yyyy-MM-dd HH:mm:ss"));
		  noticeEntity.setReaded(0);
		  noticeEntity.setMsg_ID(pdu.getMSG_ID());
		  noticeEntity.setsDate2(DateUtils.getStringToDate(pdu.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
		  // Only the image IDs are stored; no notice images are fetched here.
		  noticeEntity.setImageIDs(pdu.getImageIDs());
		  
		  int status=0;
	  	  try{
	  		 db.addNotice(noticeEntity);
	  		 Chat_ListEntity chat_listEntity=new Chat_ListEntity();
	  		 chat_listEntity.setOwn_User_ID(noticeEntity.getOwn_User_ID());
		     chat_listEntity.setTarget_User_ID(noticeEntity.getOwn_User_ID());
		     chat_listEntity.setTargetType(2);
		     chat_listEntity.setHaveNew(1);
		     chat_listEntity.setPreviewMSG(noticeEntity.getContent());
		     chat_listEntity.setLastDateTime(DateUtils.getDateToString(noticeEntity.getsDate(), "yyyy-MM-dd HH:mm:ss"));
		     chat_listEntity.setsDate2(noticeEntity.getsDate2()); 
		     if(db.CheckChat_List(noticeEntity.getOwn_User_ID(), noticeEntity.getOwn_User_ID(), 2)>0){
		    	 db.updateChat_List(chat_listEntity);
		     }else{
		    	 db.addChat_List(chat_listEntity);
		     }
	  	  }catch(Exception e){
	  		  status=1;//写数据库出错
	  	  }
	  	  MyServerHandler.getInstance(ctx).getSocketClient().send(new Notice_TeacherRecvFromSchool_Resp(pdu.getMsgIDBytes(),status,pdu.getSequenceID()).getBytes());
	  	  MyServerHandler.getInstance(ctx).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_NOTICE,noticeEntity));
	}
	 
	
	 
	 
	 /**
	  * Canonicalizes both paths and requires the file's direct parent to be the folder. Folder
	  * "/a/b" with "x.jpg" gives true; "../x.jpg" resolves under "/a" and "c/x.jpg" under
	  * "/a/b/c", both false. An IOException also yields false, which skips the save.
	  */
	 private static boolean isInsideFolder(String folder, String fileName) {
		 try {
			 File base = new File(folder).getCanonicalFile();
			 File target = new File(base, fileName).getCanonicalFile();
			 return base.equals(target.getParentFile());
		 } catch (IOException e) {
			 return false;
		 }
	 }
	 
	 /**
	  * Upserts the fixed type-4 row, whose owner and target are both the current user, and resets
	  * its time to now on every call. login_Resp calls it after each successful login.
	  */
	 public void addStatusReport(String msg) {//发送的通知与状态报告插入到聊天列表
		 WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(ctx);
		 Chat_ListEntity chat_listEntity=new Chat_ListEntity();
	     chat_listEntity.setOwn_User_ID(myApp.getMySharedPreference().getUserID());
	     chat_listEntity.setTarget_User_ID(myApp.getMySharedPreference().getUserID());
	     chat_listEntity.setTargetType(4);//状态报告代码
	     chat_listEntity.setHaveNew(1);
	     chat_listEntity.setPreviewMSG("[已发送的通知与状态报告]");
	     chat_listEntity.setLastDateTime(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
	     chat_listEntity.setsDate2(new Date().getTime()); 
	     if(db.CheckChat_List(chat_listEntity.getOwn_User_ID(),chat_listEntity.getOwn_User_ID(), 4)>0){//查询是否已存在
	    	 db.updateChat_List(chat_listEntity);
	     }else{
	    	 db.addChat_List(chat_listEntity);
	     }
	     // Posted straight to MyApp's UI bus rather than through MyServerHandler.onEventBusHelper
	     // like the other events in this class.
	     myApp.getUiEventBus().post(new ServerEvent(ServerEvent.SERVER_STATUS_REPORT));//发送UI更新
	}
}
