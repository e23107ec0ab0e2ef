/*
 * Keeps a TCP link to the device and watches whether it is alive, from a service that can be
 * started but not bound. onCreate starts two threads. One connects to port 3333, broadcasts every
 * received text as SOCKER_RCV with action "RcvStr" and drops the link for certain parse results.
 * The other runs a heartbeat chosen by Utils.g_deviceType, broadcasting "disconnect" after
 * repeated failures or, on the mstar path, the record state. The threads share the static flags:
 * stop ends both loops, isConnected is set by the receiver and gates the nvt heartbeat, isHidden
 * pauses it and needIgnoreHeart skips the mstar read.
 */
package com.garretro.roadgid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.mstar.LuMstarDataCenter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import x1.Studio.Xml.ParseXml;

public class SocketService extends Service {
    private Socket clientSocket = null;

    private SocketReceiveThread socketReceiveThread = null;

    public final static String SOCKER_ACTION = "com.jia.Socket.Control";

    public final static String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

    /**
     * Static flags shared by both threads; each loop re-reads them on every pass.
     */
    public static boolean isHidden = false;
    public static boolean isConnected = false;    //当前是否连接上
    public static boolean stop = false;        //是否停止发送心跳
    public static boolean needIgnoreHeart = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LuLog.i("SocketService", "socket service created");

        // SocketReceiveThread serves as the Runnable of a new Thread, so its run executes on that
        // thread.
        Thread socketReceiveThread = new Thread(new SocketReceiveThread());
        socketReceiveThread.start();

        Thread heartStackThread = new Thread(new HeartStackThread());
        heartStackThread.start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LuLog.i("SocketService", "socket service start");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        LuLog.i("SocketService", "socket service destroy!");
        super.onDestroy();
    }

    private class HeartStackThread extends Thread {
        /**
         * Counts consecutive failures: empty heartbeat replies on the nvt path, negative
         * record-state reads on the mstar path.
         */
        int times = 0;        //收不到心跳的次数

        public void run() {
            while (!stop) {
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {    //行车记录仪
                    if (!isHidden && isConnected) {                    //执行心跳检测仅仅在启动程序未处于会话状态时
                        // An empty string counts as a missed heartbeat; anything else resets the
                        // count.
                        String result = HttpUtils.submitGetDataTimeOut(HttpUtils.HeartStack);
                        if ("".equals(result)) {
                            LuLog.i("SocketService", "----------Not Connect--------------");
                            times++;
                        } else {
                            LuLog.i("SocketService", "Heartbeat result value");
                            times = 0;
                        }
                        // At about one second per pass this fires after 24 consecutive misses.
                        // Clearing isConnected then stops polling, so the count stays at 24 and
                        // the broadcast is sent once.
                        if (times == 24) {    //断开连接
                            isConnected = false;
                            Intent intent = new Intent(SOCKER_RCV);
                            intent.setPackage(getPackageName());
                            intent.putExtra("action", "HeartBeat");
                            intent.putExtra("content", "disconnect");
                            sendBroadcast(intent);
                        }
                    }
                    try {
                        Thread.sleep(1000);            //停1秒后，继续发送心跳
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {    //行车记录仪
                    // Start time of this pass, used below to pace each pass to 3 seconds.
                    long startTimestamp = System.currentTimeMillis();
                    if(needIgnoreHeart == false){
                        int iRecordState = LuMstarDataCenter.readRecordState();
                        // A negative state is a timeout. Two in a row send one disconnect
                        // broadcast and reset the count, so continued failures broadcast again at
                        // every second miss.
                        if(iRecordState < 0){ //超时
                            times++;//超时计数
                            if(times >= 2){
                                LuLog.d("SocketService", "========connect timeout = " );

                                Intent intent = new Intent(SOCKER_RCV);
                                intent.setPackage(getPackageName());
                                intent.putExtra("action", "HeartBeat");
                                intent.putExtra("content", "disconnect");
                                sendBroadcast(intent);
                                times = 0;
                            }
                        }else{
                            Intent intent = new Intent(SOCKER_RCV);
                            intent.setPackage(getPackageName());
                            intent.putExtra("action", "RecordState");
                            // Sent as an int extra, unlike the string content of the other
                            // broadcasts.
                            intent.putExtra("content", iRecordState);
                            sendBroadcast(intent);
                            times = 0;
                        }

                    }else{
                        // While reads are skipped the count is reset, so earlier misses do not
                        // carry over.
                        times = 0;
                    }
                    //每隔3秒访问心跳
                    long endTimestamp = System.currentTimeMillis();
                    // Sleeps in 100 ms steps until 3000 ms after the start, so a read taking 1200
                    // ms is followed by about 1800 ms of waiting. Leaves early if the device type
                    // becomes none.
                    while(endTimestamp - startTimestamp < 3000 && Utils.g_deviceType != Utils.LuDeviceType_none){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        endTimestamp = System.currentTimeMillis();
                    }
                }else {
                    // Other device types get no heartbeat, just a reset count and a 1 s wait.
                    times = 0;
                    try {
                        Thread.sleep(1000);            //停1秒后，继续发送心跳
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class SocketReceiveThread extends Thread {
        private InputStream mInputStream = null;
        private byte[] buf;

        private String str = null;

        public void run() {

            LuLog.i("SocketService", "socket service - SocketReceiveThread::runing");
            Socket mSocket = null;

            while (!stop) {

                try {
                    // The host comes from the roadgid.address.nvt system property, with a default.
                    // Any connect failure leaves isConnected false and the loop retries after 500
                    // ms.
                    mSocket = new Socket(System.getProperty("roadgid.address.nvt", "192.168.1.254"), 3333);
                    LuLog.i("SocketService", "socket service - SocketReceiveThread::Connect Success!");
                    isConnected = true;
                } catch (UnknownHostException e1) {
                    LuLog.i("SocketService", "socket service - SocketReceiveThread::UnknownHostException!");
                    e1.printStackTrace();
                    isConnected = false;
                } catch (IOException e) {
                    isConnected = false;
                }


                if (isConnected) {
                    try {
                        while (true) {
                            // available does not block, so when nothing is waiting the loop goes
                            // straight back to polling.
                            DataInputStream reader = new DataInputStream(mSocket.getInputStream());
                            int count = reader.available();//不断请求命令
                            byte[] b = new byte[count];


                            if (count != 0) {
                                reader.read(b);
                                // Decoded with the platform default charset.
                                str = new String(b);

                                LuLog.i("SocketService", "socket service - receive:" + str);
                                Intent intent = new Intent(SOCKER_RCV);
                                intent.setPackage(getPackageName());
                                intent.putExtra("action", "RcvStr");
                                intent.putExtra("content", str);
                                sendBroadcast(intent);

                                // Parse results 3 and 6 end the session: the link is closed and
                                // the thread waits 2 s, then 500 ms more below, before
                                // reconnecting.
                                int ret = new ParseXml().readStringXmlOut(str);

                                if (ret == 3 || ret == 6) {
                                    reader.close();
                                    mSocket.close();
                                    isConnected = false;//断开连接

                                    try {
                                        Thread.sleep(2000);    //斩断连接后，2秒钟读取时间可字段
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                }
                            } else {//当前没有指令
                                // The idle loop leaves only when another thread clears
                                // isConnected, such as the heartbeat thread after 24 misses.
                                if (!isConnected) {
                                    LuLog.i("SocketService", "bbbbbbreak");
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as a read on a dropped link, ends the session and
                        // logs its message.
                        LuLog.i("SocketService", "socket service - \ufffd\u037b\ufffd\ufffd\ufffd\ufffd\ucce3:" + e.getMessage());
                    } finally {
                        try {
                            mSocket.close();    // a lost or failed connection is closed before the next one
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // Pause before the next connect attempt, after both a failed connect and a
                    // finished session.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } //end of while
        }
    }
}
