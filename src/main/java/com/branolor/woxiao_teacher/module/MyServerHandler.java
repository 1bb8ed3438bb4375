/*
 * Keeps the app's socket connection to its server alive and turns what happens on that connection
 * into app events. One shared instance, created by getInstance, owns a SocketClient that calls
 * back into this class. Incoming packets are sent on by command ID to ProtocolHandler or wrapped
 * as ServerEvents, and connection callbacks become SocketEvents or NetworkEvents. onEventBusHelper
 * then routes every event, by the activity on screen, to the UI bus, the service bus, a ringtone
 * or a system notification. Reconnects start from the disconnect callback, the connectivity
 * receiver, a stale-traffic check in connectToServer and the heartbeat counter in send_Ative_Test.
 * These share onUse, reConnNum, activeNum and mThread.
 */
package com.branolor.woxiao_teacher.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MyBroadcastReceiver;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.NetworkEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.net.SocketClient;
import com.branolor.woxiao_teacher.protocol.Change_Password_Resp;
import com.branolor.woxiao_teacher.protocol.Connect;
import com.branolor.woxiao_teacher.protocol.Connect_Resp;
import com.branolor.woxiao_teacher.protocol.Exit;
import com.branolor.woxiao_teacher.protocol.Exit_Resp;
import com.branolor.woxiao_teacher.protocol.HomeWork;
import com.branolor.woxiao_teacher.protocol.HomeWrok_TeacherToFamily;
import com.branolor.woxiao_teacher.protocol.HomeWrok_TeacherToFamily_Resp;
import com.branolor.woxiao_teacher.protocol.IM_Deliver;
import com.branolor.woxiao_teacher.protocol.IM_Submit;
import com.branolor.woxiao_teacher.protocol.Login;
import com.branolor.woxiao_teacher.protocol.Login_Resp;
import com.branolor.woxiao_teacher.protocol.Message_Readed;
import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherRecvFromSchool;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToFamily;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToFamily_Resp;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToTeacher;
import com.branolor.woxiao_teacher.protocol.Notice_TeacherToTeacher_Resp;
import com.branolor.woxiao_teacher.protocol.PacketHead;
import com.branolor.woxiao_teacher.protocol.Push_Token;
import com.branolor.woxiao_teacher.protocol.Push_Token_Resp;
import com.branolor.woxiao_teacher.protocol.Sequence;
import com.branolor.woxiao_teacher.protocol.TerminalReadied;
import com.branolor.woxiao_teacher.util.ActivityManagerUtils;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.ExtendInfoUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.Notifier;

import java.util.Date;

public class MyServerHandler implements SocketClient.SocketClientListener{
    private final String TAG = "MyServerHandler";

    private AlarmManager alarmManager;//闹钟服务

    public ProtocolHandler protocolHandler;//协议处理

    public Context ctx;

    /**
     * Zero-length array used only as a monitor. The disconnect callback and the connectivity
     * receiver both hold it while they reset mThread or start a connect, so the two do not
     * interleave.
     */
    public static byte[] threadLock = new byte[0];

    private Thread mThread;

    /**
     * Lazily created shared instance, set only by getInstance.
     */
    public static MyServerHandler self = null;

    public SocketClient socketClient;

    public MyApp myApp;
    /**
     * Last network type seen, written by connectToServer and by the connectivity receiver; the
     * receiver reacts only when the current type differs from it.
     */
    public int networkType = -1;
    /**
     * While false, disconnects are not retried, heartbeats are not sent and the receiver does not
     * reconnect; closeConnectServer clears it.
     */
    public boolean onUse = false;
    /**
     * Automatic reconnect attempts in a row. A retry happens while it is 0 to 4, so at most five;
     * it goes back to 0 on a successful connect or when retries give up.
     */
    int reConnNum = 0;
    /**
     * Heartbeats sent without a reply. A command 5 reply resets it, and once it exceeds 2 the next
     * send_Ative_Test closes the socket.
     */
    private  int activeNum = 0;//定时检测
    /**
     * Limits how often a successful push-token response triggers a resend; see command 30.
     */
    private  int sendPushTokenCount = 0;
    /**
     * Builds the socket client from the saved "host:port" string and registers the connectivity
     * receiver. The receiver is unregistered only in finalize.
     */
    public MyServerHandler(Context ctx) {
        this.ctx = ctx;
        // The saved value must contain a colon and a numeric port, or address[1] or parseInt
        // throws here.
        String[] address = new MySharedPreference(ctx).getServerAddress().split(":");
        socketClient = new SocketClient(address[0],Integer.parseInt(address[1]),this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        ctx.registerReceiver(netChangeBroadcastReceicer,intentFilter);
        protocolHandler = new ProtocolHandler(ctx);
        myApp = (MyApp) ctx.getApplicationContext();
    }

    /**
     * Fires MyBroadcastReceiver now and then every 5 × 60 × 1000 = 300000 ms of elapsed time,
     * waking the device. Calling it again replaces the alarm that has the same PendingIntent.
     */
    public void setAlarm(){
        Intent alarmservice = new Intent(ctx,MyBroadcastReceiver.class);
        alarmservice.setAction("com.ymtx.xueyou.alarm");
        PendingIntent pIntent = PendingIntent.getBroadcast(ctx,0,alarmservice,0);

        long firstime = SystemClock.elapsedRealtime();
        alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        //5分钟检测一次
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
                5* 60 * 1000, pIntent);
    }
    /**
     * Rebuilds an Intent with the same component, action and request code 0 as setAlarm, so the
     * PendingIntent matches and cancel removes that repeating alarm.
     */
    public void clearAlarm(){
        Intent alarmservice = new Intent(ctx,MyBroadcastReceiver.class);
        alarmservice.setAction("com.ymtx.xueyou.alarm");
        PendingIntent pi = PendingIntent.getBroadcast(ctx,0,alarmservice,0);
        alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }
    public SocketClient getSocketClient(){
        return socketClient;
    }
    /**
     * Double-checked creation under the class lock. The handler always stores the application
     * context, so it never keeps an activity alive.
     */
    public static MyServerHandler getInstance(Context context){
        if (self == null){
            synchronized (MyServerHandler.class){
                if(self==null){
                    self = new MyServerHandler(context.getApplicationContext());
                }
            }
        }
        return self;
    }

    /**
     * The connectivity receiver registered in the constructor is released only here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ctx.unregisterReceiver(netChangeBroadcastReceicer);
    }

    /**
     * Routes one event according to the screen state that ActivityManagerUtils reports.
     */
    public void onEventBusHelper(MyServerEvent event) {
        switch (ActivityManagerUtils.getActivityStatus(ctx)) {
            // On the login screen every event, whatever its kind, goes to the UI bus only.
            case ACTIVITY_LOGIN:

                myApp.getUiEventBus().post(event);
                break;
            case ACTIVITY_MAIN:

                // On the main screen, socket events go only to the service bus, and so does a
                // server connect event.
                if( event instanceof SocketEvent){
                    myApp.getServiceEventBus().post(event);
                }else if(event instanceof ServerEvent){
                    if(event.getWhat() == ServerEvent.SERVER_CONNECT){
                        myApp.getServiceEventBus().post(event);
                    }else if(event.getWhat() == ServerEvent.SERVER_HOMEWORK || event.getWhat() == ServerEvent.SERVER_NOTICE){
                        ToolUtils.getMsgRingtone(ctx);
                        myApp.getUiEventBus().post(event);
                    }else if(event.getWhat() == ServerEvent.SERVER_CHAT){
                        // A chat message rings when no chat screen is open, or when the open chat
                        // has the same target type and target ID. A chat screen with another
                        // partner gets a system notification instead. The event reaches the UI bus
                        // in every case.
                        Chat_HistoryEntity chat_historyEntity = (Chat_HistoryEntity) ((ServerEvent)event).getObj();
                        if(ActivityManagerUtils.isChatActivity(ctx)){
                            if (chat_historyEntity.getTargetType() ==  myApp.getCurrent_Chat_TargetType() &&
                                    chat_historyEntity.getTarget_User_ID() == myApp.getCurrent_Chat_TargetID()) {
                                ToolUtils.getMsgRingtone(ctx);
                            }else{
                                setNotification((ServerEvent) event);
                            }
                        }else{
                            ToolUtils.getMsgRingtone(ctx);
                        }
                        myApp.getUiEventBus().post(event);
                    }else {
                        myApp.getUiEventBus().post(event);
                    }
                }else if(event instanceof NetworkEvent){
                    myApp.getUiEventBus().post(event);
                }

                break;
            // In any other state, homework, notice and chat events also raise a system
            // notification, and every event is posted to both buses.
            default:
                if(event instanceof ServerEvent){
                    if(event.getWhat() == ServerEvent.SERVER_HOMEWORK || event.getWhat() == ServerEvent.SERVER_NOTICE || event.getWhat() == ServerEvent.SERVER_CHAT){
                        setNotification((ServerEvent) event);
                    }
                }

                myApp.getUiEventBus().post(event);
                myApp.getServiceEventBus().post(event);
                break;
        }
    }

    /**
     * Builds the notification text from the event's entity. The default ID 2329 stays only for
     * event kinds outside the three cases. Each handled case uses the message ID cast to int, so
     * separate messages get separate notifications.
     */
    private void setNotification(ServerEvent event) {
        int notilfID = 2329;

        String title="";
        String content="";
        switch (event.getWhat()) {
            case ServerEvent.SERVER_HOMEWORK:

                HomeWorkEntity homeWorkEntity = (HomeWorkEntity) event.getObj();
                title = WoXiaoDbHelper.getInstance(ctx).getCourse(homeWorkEntity.getCourseID()).getCourseName();
                content = homeWorkEntity.getContent();
                notilfID = (int) homeWorkEntity.getMsg_ID();
                break;
            case ServerEvent.SERVER_NOTICE:

                NoticeEntity noticeEntity = (NoticeEntity) event.getObj();
                title = "通知";
                content = noticeEntity.getContent();
                notilfID = (int) noticeEntity.getMsg_ID();
                break;
            case ServerEvent.SERVER_CHAT:
                Chat_HistoryEntity chat_historyEntity = (Chat_HistoryEntity) event.getObj();
                // Target type 0 takes the title from the family user table and 1 from the teacher
                // table. Any other type leaves the title empty.
                if (chat_historyEntity.getTargetType() == 0) {
                    title = WoXiaoDbHelper.getInstance(ctx).getFamilyUserName(chat_historyEntity.getOwn_User_ID(), chat_historyEntity.getTarget_User_ID());
                } else if (chat_historyEntity.getTargetType() == 1) {
                    title = WoXiaoDbHelper.getInstance(ctx).getTeacherName(chat_historyEntity.getOwn_User_ID(), chat_historyEntity.getTarget_User_ID());
                }
                content = chat_historyEntity.getMSG();
                notilfID = (int) chat_historyEntity.getMsg_ID();
                break;
        }
        // Emoji codes in the content are converted before display.
        Notifier.setmNotificationManager(ctx, notilfID, title,  FaceConversionUtil.getInstace().getExpressionString(ctx, content));
    }

    /**
     * Starts the socket thread when offline. When online, it closes a connection that has received
     * nothing for more than five minutes.
     */
    public void connectToServer(){
        networkType = NetworkUtil.getNetWorkType(ctx);
        if(!socketClient.isOnLine){
            if(mThread==null){
                mThread = new Thread(socketClient);
            }

            // Blocks the caller for half a second. Callers that hold threadLock keep it for the
            // whole wait.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.e("ConnectToServer","mThread:"+(mThread==null?"null":"not null"));
            LogUtil.e("ConnectToServer","mThread isAlive:"+(mThread==null?"null" : mThread.isAlive()+""));
            // mThread was just assigned above, so this branch runs on every offline call and
            // starts a brand-new thread over the same SocketClient.
            if(mThread!=null){
                mThread = new Thread(socketClient);
                mThread.start();
            }
        }else{
            // The time is stamped on every received packet. An empty value means nothing has
            // arrived yet, so the check is skipped.
            String lastDateStr = myApp.getMySharedPreference().getLastMessageTime().trim();
            if(!"".equals(lastDateStr)){
                Date nowDate = DateUtils.getStringToDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                Date lastDate = DateUtils.getStringToDate(lastDateStr, "yyyy-MM-dd HH:mm:ss");
                // Integer minutes: a last packet at 10:00:00 and now 10:05:59 gives 359000/60000 =
                // 5, not over 5, so the socket stays open. At 10:06:00 it gives 6 and the socket
                // is closed.
                if((nowDate.getTime()-lastDate.getTime())/(1000*60)>5){//超过5分钟无交互
                    LogUtil.d(TAG,"connectToServer timeout reconnect......");
                    socketClient.socketClose();
                }
            }
        }
    }



    /**
     * onUse is cleared before closing, so a disconnect callback raised by Close goes to its
     * give-up branch and does not reconnect. Clearing mThread lets the next connect build a new
     * thread.
     */
    public void closeConnectServer() {
        onUse = false;
        socketClient.Close();
        LogUtil.i(TAG, "服务器连接已断开" + Thread.currentThread().getId());
        mThread = null;
    }


    @Override
    public void onSocketClientException(String err) {
        // Errors are reported only while the client is offline, so an exception on a live
        // connection is not posted.
        if(!socketClient.isOnLine){
            onEventBusHelper(new SocketEvent(SocketEvent.SOCKETEXCEPTION,err));
        }
    }

    @Override
    public void onSocketClientConnected() {
        LogUtil.i(TAG,"socket 连接成功");
        // Resetting gives the next outage the full retry budget.
        reConnNum=0;
        onEventBusHelper(new SocketEvent(SocketEvent.SOCKETCONNECTED));
    }

    @Override
    public void onSocketClientDisconnect() {//自动重连
        // Retries only while the connection is wanted, the count is 0 to 4 and the client is
        // offline. The sixth disconnect in a row reports no network, drops the socket and resets
        // the count.
        if(onUse && reConnNum<=4 && !socketClient.isOnLine){
            LogUtil.i(TAG,"socket 断开  重连");
            socketClient.isReConn = true;
            // Same lock as the connectivity receiver, so only one of them clears and restarts
            // mThread at a time.
            synchronized (threadLock){
                mThread = null;
                connectToServer();
            }
            // Because of the increment below, this fires on the second attempt in a row. The first
            // attempt only posts SOCKETDISCONNECT.
            if(reConnNum==1){
                onEventBusHelper(new NetworkEvent(NetworkEvent.NETWORK_CONNECT));
            }
            reConnNum++;
            onEventBusHelper(new SocketEvent(SocketEvent.SOCKETDISCONNECT));
        }else{
            onEventBusHelper(new NetworkEvent(NetworkEvent.NOTNETWORK));
            socketClient.socket=null;
            reConnNum=0;
        }
    }

    @Override
    public void onSocketClientMessageRecv(byte[] buffer) {
        // Every packet, whatever its command, refreshes the last-message time that connectToServer
        // uses to spot a stale link. IDs not listed are ignored.
        PacketHead packetHead = new PacketHead(buffer);
        LogUtil.e(TAG,"onSocketClientMessageRecv commandid:"+packetHead.getCommandID());
        myApp.getMySharedPreference().setLastMessageTime(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        switch (packetHead.getCommandID()) {
            // A heartbeat reply clears the count of unanswered heartbeats.
            case 5://心跳包回应
                LogUtil.d(TAG,"心跳包回应....");
                activeNum = 0;
                break;
            case 2://登录认证回应
                protocolHandler.login_Resp(new Login_Resp(buffer));
                break;
            case 4://再次连接回应
                protocolHandler.connect_Resp(new Connect_Resp(buffer));
                break;
            case 17://作业推送
                protocolHandler.homework_MessageHandler(new HomeWork(buffer));
                break;
            case 15://班级即时消息
                protocolHandler.im_Deliver_Resp(new IM_Deliver(buffer));
                break;
            case 12://登出回应
                protocolHandler.login_Exit_Resp(new Exit_Resp(buffer));
                break;
            case 64://消息接收通道
                protocolHandler.notice_MessageHandler(new Notice_TeacherRecvFromSchool(buffer));
                break;
            case 66:
                // Starts TaskService with the saved user ID.
                Intent taskIntent = new Intent(ctx,TaskService.class);
                taskIntent.putExtra("userId", MyApp.getInstance().getMySharedPreference().getUserID());
                ctx.startService(taskIntent);
                break;
            case 26://作业反馈
                HomeWrok_TeacherToFamily_Resp homeWrok_teacherToFamily_resp = new HomeWrok_TeacherToFamily_Resp(buffer);
                onEventBusHelper(new ServerEvent(ServerEvent.SERVER_SENDHOMEWORK,homeWrok_teacherToFamily_resp.getStatus()));
                break;
            case 28://通知反馈TeacherToFamily
                Notice_TeacherToFamily_Resp notice_teacherToFamily_resp = new Notice_TeacherToFamily_Resp(buffer);
                onEventBusHelper(new ServerEvent(ServerEvent.SERVER_SENDNOTICE,notice_teacherToFamily_resp.getStatus()));
                break;
            case 63:
                Notice_TeacherToTeacher_Resp notice_teacherToTeacher_resp = new Notice_TeacherToTeacher_Resp(buffer);
                onEventBusHelper(new ServerEvent(ServerEvent.SERVER_SENDTEACHERNOTICE,notice_teacherToTeacher_resp.getStatus()));
                break;
            case 22://修改密码回应
                // The password-change result is posted as a ServerEvent with what = 12.
                onEventBusHelper(new ServerEvent(12,new Change_Password_Resp(buffer).getStatus()));
                break;
            case 30:
                Push_Token_Resp push_token_resp = new Push_Token_Resp(buffer);
                // A status 1 response while the counter is 0 resends the login name as token and
                // sets the counter to 1. Any other response clears it, so repeated status 1
                // replies alternate between resend and no resend.
                if(push_token_resp.getStatus()==1&&sendPushTokenCount<=0){
                    sendPushTokenCount=1;
                    send_Push_Token(myApp.getMySharedPreference().getLoginName().trim());
                }else{
                    sendPushTokenCount=0;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the login packet with OS version, app version and extend info; the reply arrives as
     * command 2.
     */
    public void login(String username,String password){
        Login l = new Login(username,password, ToolUtils.getOSVersion(),ToolUtils.getAPPVersion(ctx),1,ExtendInfoUtils.getInstance(ctx).getExtendInfo());
        socketClient.send(l.getBytes());
    }

    /**
     * Resumes a session with a saved key instead of a password; the reply arrives as command 4.
     */
    public void login_Connect(String session_Key){
        LogUtil.e(TAG,"Connect packet send ...");
        Connect connect = new Connect(session_Key,ToolUtils.getOSVersion(),ToolUtils.getAPPVersion(ctx),1,ExtendInfoUtils.getInstance(ctx).getExtendInfo());
        socketClient.send(connect.getBytes());
    }

    /**
     * The exit packet is sent before the session is cleared and the socket closed. The empty
     * session key also makes the next send_Ative_Test cancel the alarm.
     */
    public void login_Exit(String session_Key){
        Exit exit = new Exit(session_Key);
        socketClient.send(exit.getBytes());
        myApp.getMySharedPreference().setSessionKey("");
        myApp.getMySharedPreference().setUserID(0);
        closeConnectServer();
        onEventBusHelper(new ServerEvent(ServerEvent.SERVER_EXIT));

    }

    /**
     * Uses the current session key and a "yyyyMMdd HH:mm:ss" timestamp, unlike the "yyyy-MM-dd
     * HH:mm:ss" form saved in preferences.
     */
    public void send_IM_Submit(int targetType, int targetID, String msg) {

        LogUtil.e(TAG,""+targetType+targetID+" is msg:"+msg);
        IM_Submit submit = new IM_Submit(1,targetType, myApp.getMySharedPreference().getSessionKey(),
                targetID, MsgFMTdeclare.MessageFormate.UTF8,msg, DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),"");
        socketClient.send(submit.getBytes());
    }

    /**
     * Checks run in this order: no session stops the alarm, then too many missed replies closes
     * the socket, then a live wanted link gets a heartbeat. Per call: 0→1, 1→2 and 2→3 send
     * heartbeats, and the fourth call without a reply sees 3 > 2 and closes.
     */
    public void send_Ative_Test(){
        LogUtil.i(TAG,"send_Ative_Test");
        if("".equals(myApp.getMySharedPreference().getSessionKey().trim())){
            clearAlarm();
        }else if(activeNum>2){
            activeNum = 0;
            socketClient.socketClose();
        }else if(onUse&&socketClient.isOnLine){
            PacketHead packetHead = new PacketHead(0,5,1);
            activeNum++;// 先计数再发送: 回应可能在发送返回前就到达并清零
            socketClient.send(packetHead.getBytes());
            LogUtil.i(TAG,"send");
        }else if(onUse&&!socketClient.isOnLine){
            LogUtil.d(TAG,"send_Ative_Test reconnect......");
            activeNum=0;
            socketClient.socketClose();
        }else{
            LogUtil.i(TAG,"nothing");
        }
    }

    //班级作业
    public  void send_HomeWork(String session_Key, int send_UserID,
                               int sectID, int courseID,
                               String msg, String sdate, String reserve){
        HomeWrok_TeacherToFamily homeWrok_teacherToFamily = new HomeWrok_TeacherToFamily(session_Key,
                MsgFMTdeclare.MessageFormate.UTF8,send_UserID,sectID,courseID,msg,sdate,
                reserve);
        socketClient.send(homeWrok_teacherToFamily.getBytes());
    }

    /**
     * Same as the method above but also carries image IDs. Both replies arrive as command 26.
     */
    public void send_HomeWork(String session_Key, int send_UserID,
                              int sectID, int courseID,
                              String msg, String sdate, String imageIDs, String reserve){
        HomeWrok_TeacherToFamily homeWrok_teacherToFamily = new HomeWrok_TeacherToFamily(session_Key,
                MsgFMTdeclare.MessageFormate.UTF8,send_UserID,sectID,courseID,msg,sdate,imageIDs,
                reserve);
        socketClient.send(homeWrok_teacherToFamily.getBytes());
    }

    //班级通知
    public void send_Notice(String session_Key, int send_UserID, String send_UserName,
                            String send_Range, String msg, String sdate, String reserve){
        Notice_TeacherToFamily notice_teacherToFamily = new Notice_TeacherToFamily(session_Key,
                MsgFMTdeclare.MessageFormate.UTF8,send_UserID,send_UserName,send_Range,
                msg,sdate,reserve);
        socketClient.send(notice_teacherToFamily.getBytes());
    }
    /**
     * Variant with image IDs; replies to both arrive as command 28.
     */
    public void send_Notice(String session_Key, int send_UserID, String send_UserName,
                            String send_Range, String msg, String sdate, String imageIds, String reserve){
        Notice_TeacherToFamily notice_teacherToFamily = new Notice_TeacherToFamily(session_Key,
                MsgFMTdeclare.MessageFormate.UTF8,send_UserID,send_UserName,send_Range,
                msg,sdate,imageIds,reserve);
        socketClient.send(notice_teacherToFamily.getBytes());
    }

    //教师通知
    public void send_TeacherNotice(String session_Key, int send_UserID, String send_UserName, int send_Mode,
                                   String send_TargetIDs, String msg, String sdate, String reserve){
        Notice_TeacherToTeacher notice_teacherToTeacher = new Notice_TeacherToTeacher(session_Key,
                MsgFMTdeclare.MessageFormate.UTF8,send_UserID,send_UserName,send_Mode,
                send_TargetIDs,msg,sdate,reserve);
        socketClient.send(notice_teacherToTeacher.getBytes());
    }

    /**
     * Variant with image IDs; replies to both arrive as command 63.
     */
    public void send_TeacherNotice(String session_Key, int send_UserID, String send_UserName, int send_Mode,
                                   String send_TargetIDs, String msg, String sdate, String imageIDs, String reserve){
        Notice_TeacherToTeacher notice_teacherToTeacher = new Notice_TeacherToTeacher(session_Key,
                MsgFMTdeclare.MessageFormate.UTF8,send_UserID,send_UserName,send_Mode,
                send_TargetIDs,msg,sdate,imageIDs,reserve);
        socketClient.send(notice_teacherToTeacher.getBytes());
    }

    public void send_TerminalReadied() {
        TerminalReadied terminalReadied = new TerminalReadied(myApp.getMySharedPreference().getSessionKey());
        socketClient.send(terminalReadied.getBytes());
    }


    //状态报告
    public void addStatusReport(String msg){
        protocolHandler.addStatusReport(msg);
    }


    /**
     * The token is trimmed before sending, and the reply is handled as command 30.
     */
    public void send_Push_Token(String token){
        Push_Token push_token = new Push_Token(myApp.getMySharedPreference().getSessionKey(),token.trim(),1);
        socketClient.send(push_token.getBytes());
    }

    public void send_Message_Readed(long msg_ID,int message_Type){
        // Each read receipt takes a new sequence number.
        Message_Readed message_readed = new Message_Readed(msg_ID,message_Type, Sequence.getOne());
        socketClient.send(message_readed.getBytes());
    }

    /**
     * 网络变化广播接收
     */
    private BroadcastReceiver netChangeBroadcastReceicer = new BroadcastReceiver() {
        // Acts only when the network type differs from the last one recorded. Type 0 or an
        // unwanted connection marks the client offline without closing it and posts NOTNETWORK.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().toString().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtil.d("BroadcastReceiver","网络变化"+NetworkUtil.getNetWorkType(context));
                LogUtil.e("NetWorkType", "a:"+NetworkUtil.getNetWorkType(context));
                LogUtil.e("NetWorkType", "b:"+networkType);
                if(NetworkUtil.getNetWorkType(context)!=networkType){//网络类型改变
                    networkType = NetworkUtil.getNetWorkType(context);
                    if(NetworkUtil.getNetWorkType(context)!=0&&onUse){//网络可用
                        LogUtil.e("BroadcastReceiver","reconnect......");
                        // If a socket exists, it is closed and the reconnect is left to the
                        // disconnect callback. If there is none, a connect is started directly.
                        // Under threadLock, as the disconnect callback, so only one writes mThread.
                        synchronized (threadLock) {
                            if(socketClient.socket!=null){
                                LogUtil.e("BroadcastReceiver","socket!=null");
                                socketClient.socketClose();
                            }else{
                                LogUtil.e("BroadcastReceiver","socket==null");
                                connectToServer();
                            }
                        }
                    }else{//网络不可用
                        // The client state is reset field by field here, so the next
                        // connectToServer sees it as offline.
                        socketClient.socket = null;
                        socketClient.isOnLine = false;
                        socketClient.isAuth = false;
                        onEventBusHelper(new NetworkEvent(NetworkEvent.NOTNETWORK));
                    }
                }
            }
        }
    };

}
