/*
 * Runs a TCP listener on port 9002 inside an Android service and turns each incoming message into
 * an in-app broadcast. onStartCommand clears the shared bStopService flag and starts one server
 * thread, which accepts connections and hands each to its own RecvThread. That thread reads one
 * message, broadcasts it with MESSAGE_ACTION and closes the socket. onDestroy sets the flag and
 * closes the server socket, so the blocked accept fails and both loops end.
 */
package com.garretro.roadgid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garretro.roadgid.util.LuLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class LuHisiMessageService extends Service {

    private static final String TAG = "LuHisiMessageService";

    /**
     * Volatile because the service callbacks write it and the server thread reads it. It starts
     * true so no loop runs before onStartCommand.
     */
    public static volatile boolean bStopService = true;

    private static final int SERVER_PORT_SPORT_CAMERA = 9000;

    private static final int SERVER_PORT_DRIVING_RECORD = 9002;

    public static final String MESSAGE_ACTION = "com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION";

    private ServerSocket mServerSocket=null;

    private Socket socket;

    private OutputStream outputStream;

    private SocketBinder sockerBinder = new SocketBinder();

    private Timer timer = new Timer();

    private TimerTask task;

    //接收的线程
    private final Thread mServerThread = new Thread("messageServerThread") {
        public void run() {

            // The outer loop rebinds after any exception, for example a failed bind or accept,
            // until the flag is set, with no delay between attempts.
            do {
                try {
                    // Setup the Server Socket
                    if (mServerSocket != null && !mServerSocket.isClosed()) {
                        // Closing the old socket first frees the port before the new bind.
                        mServerSocket.close();
                    }

                    mServerSocket = new ServerSocket(SERVER_PORT_DRIVING_RECORD);
                    mServerSocket.setReuseAddress(true); //重要

                    // A blocked accept does not see the flag change; it only returns when
                    // onDestroy closes the server socket and makes it throw.
                    while (!bStopService) {
                        // Wait for a connection
                        LuLog.d(TAG, "Server begin accept");
                        socket = mServerSocket.accept();
                        // RecvThread reads until end of stream, so a peer that stays silent for
                        // 3000 ms makes the read throw instead of blocking forever.
                        socket.setSoTimeout(3000);
                        // Got a connection
                        new RecvThread(LuHisiMessageService.this, socket).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LuLog.e(TAG, e.getClass().getSimpleName());
                }
            } while (!bStopService);

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return sockerBinder;
    }

    @Override
    public void onCreate() {
        LuLog.d(TAG, "LuHisiMessageService start");
        super.onCreate();
    }

    //服务开始
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LuLog.d(TAG, "onStartCommand");
        // Must be cleared before the thread starts, otherwise its loops would see true and exit at
        // once.
        bStopService = false;

        // A thread can be started only once, so repeated start commands while it runs leave it
        // alone.
        if (!mServerThread.isAlive()) {
            mServerThread.start();
        }
        return START_STICKY;

    }

    //发送心跳包
    private void sendBeatData() {
        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Writes to whichever socket was accepted last; a write failure is only
                        // logged and the next run tries again.
                        outputStream = socket.getOutputStream();
                        outputStream.write("apk_client".getBytes("utf-8"));
                        outputStream.flush(); // 将发送缓冲区的字节数组发送到目的地
                    } catch (Exception e) {
                        LuLog.d(TAG, "连接断开");
                        e.printStackTrace();

                    }
                }
            };

        }

        // First run at once, then every 2000 ms.
        timer.schedule(task, 0, 2000);
    }

    @Override
    public void onDestroy() {
        LuLog.d(TAG, "onDestroy");
        // Set before the server socket is closed, so the exception that causes ends the loops
        // instead of rebinding.
        bStopService = true;
        try {
            if (task != null) {
                task.cancel();
                task = null;
            }

            if (timer != null) {
                timer.purge(); // 清除所有已经取消的任务
                timer.cancel();
                timer = null;
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }

            if (mServerSocket != null && !mServerSocket.isClosed()) {
                mServerSocket.close();
            }

            if (mServerThread.isAlive()) {
                // Interrupting does not unblock accept; closing the server socket above is what
                // stops it.
                mServerThread.interrupt();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public class SocketBinder extends Binder {
        public LuHisiMessageService getService() {
            return LuHisiMessageService.this;
        }
    }


    /**
     * Static, so it holds no implicit service reference; the Context it keeps is used only to
     * address the broadcast.
     */
    private static class RecvThread extends Thread {
        private Context mContext;

        private Socket mSocket;

        private static final int BUFFER_LENGTH = 512;

        public RecvThread(Context context, Socket socket) {
            mContext = context;
            mSocket = socket;
        }

        @Override
        public void run() {
            try {
                byte[] buffer = new byte[BUFFER_LENGTH];
                InputStream inputStream = mSocket.getInputStream();
                int readCnt = 0;
                int readLen = 0;
                // Reads until the 512-byte buffer is full or read returns -1. For example, a peer
                // that sends 20 bytes and closes gives readCnt 20 after two reads; a longer
                // message is cut at 512 bytes.
                while (readCnt < BUFFER_LENGTH && (readLen = inputStream.read(buffer, readCnt, BUFFER_LENGTH - readCnt)) >= 0) {
                    readCnt += readLen;
                }
                if (readCnt > 0) {
                    String recvContent = new String(buffer, 0, readCnt);
                    LuLog.d(TAG, "Receive = " + recvContent);

                    Intent intent = new Intent(MESSAGE_ACTION);
                    // setPackage limits delivery to receivers in this app.
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("data", recvContent);
                    mContext.sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LuLog.e(TAG, e.getClass().getSimpleName());
            } finally {
                try {
                    // Closed in every case, including timeouts and read errors.
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
