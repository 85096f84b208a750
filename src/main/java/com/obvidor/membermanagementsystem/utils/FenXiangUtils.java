/*
 * Shares a title and link to WeChat Moments through the ShareSDK one-key share dialog. showShare
 * checks that external storage is mounted, encodes the launcher icon as PNG bytes with
 * Bitmap2Bytes, and writes them with writeSD to fx_icon.png at the storage root. It attaches that
 * file as the share image only if it exists. The constructor's title and url become the share text
 * and link, while the dialog title is fixed.
 */
package com.obvidor.membermanagementsystem.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obvidor.membermanagementsystem.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 分享
 */

public class FenXiangUtils {

    private Context mContext;
    /**
     * Read once per instance; writeSD and showShare both build the icon path from it, so the file
     * names must stay identical.
     */
    private String strSD = Environment.getExternalStorageDirectory()
            .getPath();
    private String title ;
    private String url;

    public FenXiangUtils(Context context,String title,String url){
        this.mContext = context;
        this.title = title;
        this.url = url;
    }

    public void showShare() {
        //检查SD卡是否可用
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // If storage is not mounted, nothing is written and no dialog appears.
        if (sdCardExist) {
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            byte[] buf = Bitmap2Bytes(bm);
            writeSD(buf);
            // Must match the file name used in writeSD.
            String path = strSD + "/fx_icon.png";
            final OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            // 分享图标的路径 /storage/emulated/0/fx_icon.png,这里必须要实际存在的路径
            if (new File(path).exists()) oks.setImagePath(path);

            oks.setTitle("桩伴生活装扮您的生活");
            oks.setText(title);
            //链接
            oks.setUrl(url);
            //朋友圈
            oks.setPlatform(WechatMoments.NAME);
            // 启动分享GUI
            oks.show(mContext);
        }
    }

    // 写入文件到SD卡
    private void writeSD(byte[] buf) {
        OutputStream output = null;
        // Each call overwrites any icon written earlier.
        File file = new File(strSD + "/" + "fx_icon.png");
        try {
            output = new FileOutputStream(file);
            output.write(buf, 0, buf.length);

        } catch (FileNotFoundException e) {
            // Write failures are only logged, and showShare goes on; the image is attached only if
            // some file already exists at the path.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 图片转byte数组
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
