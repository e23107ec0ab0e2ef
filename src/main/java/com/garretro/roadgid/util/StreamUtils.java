/*
 * Reads an InputStream to its end in 1024-byte chunks, buffering everything in memory, and returns
 * it as text.
 */
package com.garretro.roadgid.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static String streamToString(InputStream in){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int hasRead = 0;
        try {
            while ((hasRead = in.read(b)) != -1) {
                outputStream.write(b, 0, hasRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Decodes with the platform default charset; a read error returns null, never partial
        // text.
        return outputStream.toString();
    }
}
