// Stand-in for the Jieli DV SDK's live stream (com.jieli.lib.dv.control.player), which no registry serves. create(port)
// connects to that port of the device the DeviceClient is connected to; the device sends frames there while the
// stream is open (DeviceClient.tryToOpenRTStream), each as: int type, long sequence, long timestamp, int length, bytes.
// The listener is called on the stream's own thread.
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.DeviceClient;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RealtimeStream {
    private OnRealTimeListener listener;
    private volatile Socket socket;
    private volatile int soTimeout;
    private volatile boolean deviceTimestamp;

    public RealtimeStream(int mode) {
    }

    // The device sends the size, rate and ports it was asked for in DeviceClient.tryToOpenRTStream, so the stand-in
    // keeps none of these.
    public void setResolution(int width, int height) {
    }

    public void setFrameRate(int fps) {
    }

    public void setSampleRate(int rate) {
    }

    public void configure(int videoPort, int audioPort) {
    }

    public void registerStreamListener(OnRealTimeListener l) {
        listener = l;
    }

    public void setSoTimeout(int ms) {
        soTimeout = ms;
    }

    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    public boolean create(final int port) {
        close();
        final Socket s = new Socket();
        socket = s;
        new Thread("RealtimeStream") {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(DeviceClient.deviceAddress, port), 3000);
                    s.setSoTimeout(soTimeout);
                    listener.onStateChanged(1);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        int type = in.readInt();
                        long sequence = in.readLong();
                        long timestamp = in.readLong();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        listener.onVideo(type, 0, data, sequence, deviceTimestamp ? timestamp : System.currentTimeMillis());
                    }
                } catch (EOFException e) {
                    listener.onStateChanged(0);
                } catch (Exception e) {
                    if (socket == s) {
                        listener.onError(1, e.toString());
                    }
                }
            }
        }.start();
        return true;
    }

    public void close() {
        Socket s = socket;
        socket = null;
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception e) {
        }
    }
}
