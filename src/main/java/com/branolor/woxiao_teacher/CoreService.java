/*
 * Runs a background service that connects to the server when a saved session key exists, logs in
 * again each time the socket reports a connection, and listens on local port 8910 for
 * GuardService. A listener thread accepts one local connection at a time and blocks reading it.
 * When that connection ends, it starts GuardService. GuardService does the same for this service
 * when its own connection drops, so each side restarts the other. Server and socket events arrive
 * through the application's service EventBus, which onCreate joins and onDestroy leaves.
 */
package com.branolor.woxiao_teacher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class CoreService extends Service {
    private final String TAG = "CoreService";

    /**
     * The local connection accepted from GuardService. The listener thread writes it, onDestroy
     * closes it, and it is null between connections.
     */
    private Socket guardSocket;


    /**
     * onCreate stores a thread here that is never started, so isAlive is false and the first
     * onStartCommand replaces it with a running CoreServiceSocket.
     */
    private Thread guardThread;
    private MyApp myApp;
    private MyServerHandler myServerHandler;

    public CoreService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service works only through startService, and any attempt to bind to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        myApp = (MyApp) this.getApplication();

        if (guardThread == null) {
            guardThread = new Thread(new CoreServiceSocket());
        }

        myServerHandler = MyServerHandler.getInstance(getApplicationContext());
        // Registration comes before the connect below, so onEvent is already subscribed to any
        // event the connection posts.
        myApp.getServiceEventBus().register(this);

        // An empty session key means no saved login, so no connection is made here.
        if (!myApp.getMySharedPreference().getSessionKey().equals("")) {
            LogUtil.d(TAG, "Service connectToServer ");
            // Setting onUse and starting the connect both happen under MyServerHandler's shared
            // threadLock, so other holders of that lock see them as one step.
            synchronized (MyServerHandler.threadLock) {
                MyServerHandler.getInstance(this).onUse = true;
                myServerHandler.connectToServer();
            }
        }
        LogUtil.d(TAG, "Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A listener is started only when none is running, so repeated start commands do not bind
        // a second ServerSocket to the same port. Each start that does so also starts
        // GuardService.
        if (guardThread != null && !guardThread.isAlive()) {
            LogUtil.d(TAG, "CoreService onStart");
            Intent guardService = new Intent(this, GuardService.class);
            guardThread = new CoreServiceSocket();
            guardThread.start();
            this.startService(guardService);
        }
        LogUtil.d(TAG, "Service onStartCommand");
        // START_STICKY_COMPATIBILITY lets the system recreate the service after killing it,
        // without promising another onStartCommand call.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.d(TAG, "CoreServiceSocket onDestroy");
        // Closing the accepted socket makes GuardService's read loop see end of stream, after
        // which it starts this service again.
        try {
            if (guardSocket != null && guardSocket.isConnected()) {
                guardSocket.shutdownOutput();
                guardSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        myApp.getServiceEventBus().unregister(this);
    }


    /**
     * greenrobot EventBus calls this on the posting thread for each MyServerEvent posted to the
     * service bus. Socket events drive the re-login, and the server event only logs the login
     * result.
     */
    public void onEvent(MyServerEvent event) {
        if (event instanceof SocketEvent) {
            LogUtil.e(TAG, "onEventBackgroundThread SocketEvent what is " + event.what);
            SocketEvent socketEvent = (SocketEvent) event;
            switch (socketEvent.getWhat()) {
                case SocketEvent.SOCKETCONNECTED://与服务器连接成功
                    if (!myApp.getMySharedPreference().getSessionKey().equals("")) {
                        // Every successful connection, reconnects included, logs in again with the
                        // saved session key, unless that key is empty.
                        myServerHandler.login_Connect(myApp.getMySharedPreference().getSessionKey());
                    }
                    break;
                case SocketEvent.SOCKETDISCONNECT://与服务器断开
                    LogUtil.d(TAG, getString(R.string.sockent_disconnect));
                    break;
                case SocketEvent.SOCKETEXCEPTION://消息异常
                    LogUtil.d(TAG, socketEvent.getMsg());
                    break;
                default:
                    LogUtil.d(TAG, getString(R.string.sockent_disconnect));
                    break;
            }
        } else if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            switch (serverEvent.getWhat()) {
                case ServerEvent.SERVER_CONNECT://登录结果
                    // The login result arrives as text in obj, where 0 means success and any other
                    // number means failure. Text that is not an integer throws
                    // NumberFormatException out of this handler.
                    int errCode = Integer.valueOf(serverEvent.getObj().toString());
                    if (errCode == 0) {
                        LogUtil.e(TAG, "ConnectLogin 登录成功");

                    } else {
                        LogUtil.e(TAG, "ConnectLogin 登录失败");
                    }
                    break;
            }
            LogUtil.e(TAG, "onEventBackgroundThread ServerEvent what is " + event.what);
        }
    }

    class CoreServiceSocket extends Thread {
        private ServerSocket serverSocket;

        @Override
        public void run() {
            super.run();
            Intent guardService = new Intent(CoreService.this, GuardService.class);
            try {
                // A failure to bind here is ignored. The loop below tries once more, and a second
                // failure ends the thread through the catch.
                serverSocket = new ServerSocket(8910);
            } catch (IOException e1) {

            }

            try {
                while (true) {
                    if (serverSocket == null) {
                        serverSocket = new ServerSocket(8910);
                    }
                    // Blocks until GuardService connects; only one local connection is served at a
                    // time.
                    guardSocket = serverSocket.accept();
                    InputStreamReader isReader = new InputStreamReader(guardSocket.getInputStream());
                    LogUtil.d(TAG, "CoreServiceSocket reading.....");
                    // block until the guard service's connection closes
                    while (isReader.read() > 0) {

                    }
                    // Reading stops on end of stream (-1) or on a zero character. The reference is
                    // then cleared and GuardService is started again, because its end of the
                    // connection has gone.
                    guardSocket = null;

                    LogUtil.d(TAG, "CoreServiceSocket Break--------------");
                    CoreService.this.startService(guardService);
                }
            } catch (Exception e) {
                // Any failure ends the thread after closing the server socket, which frees port
                // 8910. A later onStartCommand sees the dead thread and starts a new listener.
                LogUtil.e(TAG, "CoreServiceSocket  err:" + e.getMessage());
                try {
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException ex) {

                }
                serverSocket = null;


            }
        }
    }


}
