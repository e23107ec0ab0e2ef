// Stand-in for the Jieli media codec (com.jieli.media.codec), which no registry serves. convertToJPG takes a frame as
// the stand-in camera sends it (width x height pixels, 4 bytes each: A, R, G, B), writes it as a JPEG to outPath and
// hands the JPEG to the listener.
package com.jieli.media.codec;

import android.graphics.Bitmap;

import com.jieli.media.codec.bean.MediaMeta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class FrameCodec {
    public interface OnFrameCodecListener {
        void onCompleted(byte[] jpg, MediaMeta meta);

        void onError(String msg);
    }

    private volatile OnFrameCodecListener listener;

    public void setOnFrameCodecListener(OnFrameCodecListener l) {
        listener = l;
    }

    public boolean convertToJPG(byte[] data, int width, int height, String outPath) {
        OnFrameCodecListener l = listener;
        if (data.length < width * height * 4) {
            if (l != null) {
                l.onError("frame too short");
            }
            return false;
        }
        int[] pixels = new int[width * height];
        ByteBuffer.wrap(data).asIntBuffer().get(pixels);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        new File(outPath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            out.write(jpg.toByteArray());
        } catch (Exception e) {
            if (l != null) {
                l.onError(e.toString());
            }
            return false;
        }
        if (l != null) {
            l.onCompleted(jpg.toByteArray(), new MediaMeta());
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
