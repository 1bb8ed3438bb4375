/*
 * Runs a companion service that watches CoreService through a local TCP connection to port 8910.
 * Its thread tries to connect every two seconds, and while CoreService is not listening it keeps
 * asking the system to start it. Once connected, it blocks reading until that connection ends,
 * then starts CoreService again and reconnects. onStartCommand starts this thread together with
 * CoreService, and onDestroy interrupts the thread and closes the connection.
 */
package com.branolor.woxiao_teacher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class GuardService extends Service {

    private final String TAG = "GuardService";

    /**
     * The connection to CoreService's listener, shared by the watcher thread and onDestroy; it is
     * null while not connected.
     */
    private Socket guardSocket;

    /**
     * As in CoreService, onCreate stores a thread that is never started, so the first
     * onStartCommand finds it not alive and starts a fresh one.
     */
    private Thread guardThread;

    public GuardService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        if (guardThread == null) {
            try {
                guardThread = new Thread(new GuardServiceSocket());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStart");
        // A new watcher is started only when none is running, and CoreService is started along
        // with it.
        if (guardThread != null && !guardThread.isAlive()) {
            Intent coreServer = new Intent(this, CoreService.class);
            guardThread = new Thread(new GuardServiceSocket());
            guardThread.start();
            this.startService(coreServer);
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.d(TAG, "onDestroy");
        if (guardThread != null) {
            guardThread.interrupt(); // ends the loop at its next pause
        }
        try {
            if (guardSocket != null && guardSocket.isConnected()) {
                guardSocket.shutdownOutput();
                guardSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class GuardServiceSocket extends Thread {
        @Override
        public void run() {
            super.run();

            try {
                while (true) {
                    // The pause limits connect attempts to one every two seconds while CoreService
                    // is starting or restarting.
                    sleep(2000);
                    try {
                        guardSocket = new Socket("127.0.0.1", 8910);
                    } catch (IOException e) {
                        // CoreService is not listening (not yet, or killed): start it and try again
                        LogUtil.d(TAG, "GuardServiceSocket connect err:" + e.getMessage());
                        GuardService.this.startService(new Intent(GuardService.this, CoreService.class));
                        continue;
                    }
                    InputStreamReader isReader = new InputStreamReader(guardSocket.getInputStream());
                    int i = 0;
                    // block until the core service's connection closes
                    do {
                        LogUtil.d(TAG, "GuardServiceSocket reading...");
                        i = isReader.read();
                    } while (i > 0);
                    // As in CoreService's listener, reading ends on end of stream or on a zero
                    // character.
                    guardSocket = null;
                    LogUtil.d(TAG, "GuardServiceSocket Break--------------");
                    Intent coreService = new Intent(GuardService.this, CoreService.class);
                    GuardService.this.startService(coreService);
                }
            } catch (Exception e) {
                // Any other exception, including an interrupt during the pause, ends the thread
                // after closing the socket. A later onStartCommand can start a new one.
                LogUtil.d(TAG, "GuardServiceSocket err:" + e.getMessage());
                try {
                    if (guardSocket != null) {
                        guardSocket.close();
                    }
                } catch (IOException ex) {

                }
                guardSocket = null;

            }
        }
    }

}
