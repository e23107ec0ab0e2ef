// Stand-in for the Jieli DV SDK's thumbnail stream (com.jieli.lib.dv.control.player), which no registry serves.
// create(port, ip) connects to the device, which sends the thumbnails it has ready, each as: UTF path, int width,
// int height, int length, bytes, then closes. Listeners are called on the stream's own thread.
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VideoThumbnail {
    private volatile OnFrameListener frameListener;
    private volatile OnCompletedListener completedListener;
    private volatile Socket socket;

    public void setOnFrameListener(OnFrameListener l) {
        frameListener = l;
    }

    public void setOnCompletedListener(OnCompletedListener l) {
        completedListener = l;
    }

    public void create(final int port, final String ip) {
        close();
        final Socket s = new Socket();
        socket = s;
        new Thread("VideoThumbnail") {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(ip, port), 3000);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        PictureInfo info = new PictureInfo(in.readUTF(), in.readInt(), in.readInt());
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        if (frameListener != null) {
                            frameListener.onFrame(data, info);
                        }
                    }
                } catch (EOFException e) {
                    if (socket == s && completedListener != null) {
                        completedListener.onCompleted();
                    }
                } catch (Exception e) {
                    // closed, or the device is gone
                }
            }
        }.start();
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

    public void release() {
        close();
        frameListener = null;
        completedListener = null;
    }
}
