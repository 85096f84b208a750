/*
 * Converts images between content Uris, decoded Bitmaps and JPEG files. Each static helper reports
 * failure by returning null or false instead of throwing, and closes the stream it opened in a
 * finally block.
 */
package com.obvidor.membermanagementsystem.choosePic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    //将Uri图片转换成Bitmap
    public static Bitmap uriToBitmap(Context context, Uri uri) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Stays null if opening the stream throws, because the IOException is only logged;
            // decodeStream itself returns null when the data can't be decoded.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    //将bitmap压缩为JPEG写入文件
    public static boolean compressBitmap2file(Bitmap bmp, String filename) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        boolean result = false;
        try {
            stream = new FileOutputStream(filename);
            // compress reports success itself; if the file can't be opened, result keeps its false
            // default.
            result = bmp.compress(format, quality, stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
