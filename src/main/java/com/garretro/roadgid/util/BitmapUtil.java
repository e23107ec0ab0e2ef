/*
 * Builds Android bitmaps from several sources and writes them out: MediaStore thumbnails looked up
 * by file path, thumbnails decoded from image or video files then cropped to size, a frame read
 * with MediaMetadataRetriever, an image fetched from a URL, and a two-layer composite. No method
 * calls another and they share no fields. Most failures come back as a null bitmap, a printed
 * stack trace or nothing at all, not as an exception. Both save methods encode JPEG at quality
 * 100: one into the app's private file storage, one to a path the caller gives.
 */
package com.garretro.roadgid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtil {

    // 获取视频的缩略图
    public static Bitmap getVideoThumbnail1(Context context,
                                            ContentResolver crThumb, String dataPath) {
        /**
         * 根据文件路径获取缩略图
         */
        ContentResolver cr = context.getContentResolver();

        String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {String.valueOf(dataPath)};
        // Matches the DATA column exactly against dataPath, so the path must equal the stored path
        // character for character.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        // A null cursor or no matching row returns null before any thumbnail lookup.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        int id = 0;
        String path = "";
        if (cursor.moveToFirst()) {
            int id_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int datapath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // If several rows share the path, the loop leaves id holding the last row's id.
            do {
                id = cursor.getInt(id_index);
                path = cursor.getString(datapath);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // RGB_565 without dithering uses two bytes per pixel, half the memory of ARGB_8888.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // The thumbnail is fetched through crThumb, not the resolver used for the query, at
        // MINI_KIND size.
        return MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MINI_KIND, opts);
    }


    /**
     * Creates a frame of the given kind, then crops and scales it to width by height;
     * OPTIONS_RECYCLE_INPUT frees the intermediate frame.
     */
    private static Bitmap getVideoThumbnail1(String videoPath, int width, int height,
                                             int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    // 获取图片的缩略图
    public static Bitmap getImageThumbnail2(Context context,
                                            ContentResolver crThumb, String dataPath) {
        /**
         * 根据文件路径获取缩略图
         */
        ContentResolver cr = context.getContentResolver();

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {String.valueOf(dataPath)};
        // Same lookup as getVideoThumbnail1 but against the images table; the rest mirrors it step
        // for step.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        int id = 0;
        String path = "";
        if (cursor.moveToFirst()) {
            int id_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int datapath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                id = cursor.getInt(id_index);
                path = cursor.getString(datapath);
            } while (cursor.moveToNext());
        }
        cursor.close();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return MediaStore.Images.Thumbnails.getThumbnail(crThumb, id, MediaStore.Images.Thumbnails.MINI_KIND, opts);
    }

    /**
     * 获取图片的缩略图
     *
     * @param imgPath
     * @param height:缩略图的高度
     * @param width;缩略图的宽度
     * @return
     */
    public static Bitmap getImageThumbnail(String imgPath, int width, int height) {
        Bitmap newBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and returns null, filling
        // only outWidth and outHeight; the flag is cleared so the second decode returns real
        // pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        options.inJustDecodeBounds = false;


        /**
         * 获取到图片实际的 高度和宽度
         */
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        // The smaller ratio is used so the subsampled image does not fall below the target on
        // either side. Example: 4000x3000 to 200x100 gives 20 and 30, so 20 is used; 100x100 asked
        // for 200x200 gives 0, raised to 1. width and height must be nonzero because they are
        // divisors.
        int be = beWidth < beHeight ? beWidth : beHeight;
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        /**
         * 重新读入图片， 注意读入的时候 inJustDecodeBounds修改为false;
         */
        bitmap = BitmapFactory.decodeFile(imgPath, options);
        // extractThumbnail centre-crops and scales to exactly width by height and recycles the
        // decoded bitmap, so only the returned one stays usable.
        newBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return newBitmap;
    }

    /**
     * 获取视频的略缩图
     *
     * @param videoPath
     * @param width:略缩图宽度
     * @param height
     * @param kind:规定使用的类型，分别为MediaStore.Images.Thumbnails.MICRO_KIND 与 MediaStore.Images.Thumbnails.MINI_KIND
     * @return
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // When no frame can be made, null is returned instead of being passed to extractThumbnail.
        if (bitmap != null) {

            System.out.println("w" + bitmap.getWidth());
            System.out.println("h" + bitmap.getHeight());
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * 获取视频某一帧图片
     *
     * @param videoPath
     * @return 图片
     */
    public Bitmap getVideoThumbnail(String videoPath) {

        Bitmap bitmap = null;
        // A bad path or unreadable file makes setDataSource throw, and bitmap stays null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {


            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs on every path, so the retriever is freed even when setDataSource
                // fails.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The result is an ARGB_8888 bitmap sized to temp with exposure drawn over it at the top-left,
     * so any part of exposure beyond temp's bounds is clipped; exposure must be non-null because
     * its size is read unconditionally.
     */
    public static Bitmap createBitmap(Bitmap temp, Bitmap exposure) {

        if (temp == null) {
            return null;
        }
        int width = temp.getWidth();
        int height = temp.getHeight();

        int currentW = exposure.getWidth();
        int currentH = exposure.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(temp, 0, 0, null);
        canvas.drawBitmap(exposure, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bitmap;

    }

    /**
     * 保存bitmap到内存中
     *
     * @param bitmap
     */
    public void saveMyBitmap(Bitmap bitmap, Context context) {
        FileOutputStream fOut = null;
        try {
            // Every call writes the same private file name, replacing the previous image.
            fOut = context.openFileOutput("image1.jpg", Context.MODE_PRIVATE);
            // 将位图压缩到指定的输出流中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (fOut != null) {
                    // Flush and close run in finally, so the file is closed even if compress
                    // throws; close errors are ignored.
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * 根据url获取bitmap
     *
     * @param urlpath
     * @return
     */
    public static Bitmap getHttpBitmap(String urlpath) {

        Bitmap bitmap = null;
        try {
            // Does blocking network I/O on the calling thread; the result is null for a malformed
            // URL, a failed read, or data BitmapFactory cannot decode.
            URL url = new URL(urlpath);
            InputStream in = url.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * 将bitmap 保存到指定路径
     *
     * @param bitmap
     * @param picPath
     */


    public static void savePicture(Bitmap bitmap, String picPath) {
        FileOutputStream fos = null;
        // Any existing file at picPath is overwritten; a missing parent directory raises
        // FileNotFoundException, which is only printed, so the caller cannot tell that the save
        // failed.
        File file = new File(picPath);
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
