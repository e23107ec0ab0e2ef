package com.garretro.roadgid.wifidevice;

import com.garretro.roadgid.util.LuLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP link to the radar box. It connects on its own thread, reads the byte stream as frames
 * ("@@", a 2-byte big-endian total length, then the rest of the frame) and hands each whole frame
 * to the listener; frames are written on a thread of their own, in the order they are sent.
 */
public class TCPClient {

    private static final String TAG = "TCPClient";

    public interface TCPClientListener {
        void onDataReceived(byte[] data);
        void onDeviceConnected(boolean bSuccess);
        void onDisconnect();
    }

    private final String mIp;
    private final int mPort;
    private final TCPClientListener mListener;
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private volatile Socket mSocket = null;

    /**
     * The id is not stored.
     */
    public TCPClient(String id, String ip, int port, TCPClientListener listener) {
        mIp = ip;
        mPort = port;
        mListener = listener;
    }

    public void doConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    // The connect times out after 3000 ms. A failure is reported once as false,
                    // and this thread ends without reading.
                    socket.connect(new InetSocketAddress(mIp, mPort), 3000);
                } catch (IOException e) {
                    LuLog.d(TAG, "connect failed " + e);
                    mListener.onDeviceConnected(false);
                    return;
                }
                // mSocket is set before the success callback, so a send made from inside
                // onDeviceConnected already finds the socket.
                mSocket = socket;
                mListener.onDeviceConnected(true);
                readFrames(socket);
            }
        }).start();
    }

    private void readFrames(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[4];
            while (true) {
                // Finds the "@@" that starts a frame, then reads the length and the rest.
                in.readFully(head, 0, 2);
                // This resynchronises after stray bytes. It slides a two-byte window forward one
                // byte at a time until it reads "@@".
                while (head[0] != '@' || head[1] != '@') {
                    head[0] = head[1];
                    head[1] = in.readByte();
                }
                in.readFully(head, 2, 2);
                // The length counts the whole frame, including the 4 header bytes. Bytes 0x00 0x10
                // give 16, so 12 more bytes are read.
                int length = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
                // A length under 4 cannot cover its own header. That frame is dropped, and the
                // scan for the next "@@" starts again.
                if (length < head.length) {
                    continue;
                }
                byte[] frame = new byte[length];
                System.arraycopy(head, 0, frame, 0, head.length);
                // readFully blocks until the frame is complete. If the stream ends first, it
                // throws EOFException, which ends the loop.
                in.readFully(frame, head.length, length - head.length);
                // The listener runs on this reader thread, so slow work inside it holds up
                // reading.
                mListener.onDataReceived(frame);
            }
        } catch (IOException e) {
            LuLog.d(TAG, "socket closed " + e);
        }
        // A socket closed by closeTCPSocket is no longer mSocket: only a drop is reported.
        if (socket == mSocket) {
            closeTCPSocket();
            mListener.onDisconnect();
        }
    }

    public void sendHexText(final byte[] data) {
        // mSocket is read once, so a close in the meantime cannot null it during this call. A
        // write to an already closed socket only logs.
        final Socket socket = mSocket;
        if (socket == null) {
            return;
        }
        // The single-thread executor writes frames in send order and never interleaves two of
        // them.
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    LuLog.d(TAG, "send failed " + e);
                }
            }
        });
    }

    public void closeTCPSocket() {
        Socket socket = mSocket;
        // mSocket is cleared before the close, so the reader sees the close was requested and does
        // not report a disconnect.
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LuLog.d(TAG, "close failed " + e);
            }
        }
    }
}
