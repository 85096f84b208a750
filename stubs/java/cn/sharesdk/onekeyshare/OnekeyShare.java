/*
 * A stand-in for the outside library ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare),
 * written from the app's calls. Only the members the app uses are here.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares through the system's share chooser (ACTION_SEND): the title as subject and chooser
 * title, the text with the link and an image URL appended, and a local image file as a stream.
 */
public class OnekeyShare {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String imagePath;
    private String platform;

    /**
     * Nothing to do: this share asks for no authorization.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The link, appended to the text.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * An image on the web; its URL is appended to the text.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * An image file on this device, attached to the share.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * WechatMoments.NAME aims the share at WeChat when WeChat can take it.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Opens the share chooser.
     */
    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        append(body, text);
        append(body, url);
        append(body, imageUrl);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The file leaves the app through the app's FileProvider (<package>.fileprovider), read-only.
        if (imagePath != null && new File(imagePath).exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imagePath)));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (WechatMoments.NAME.equals(platform)) {
            send.setPackage(WECHAT_PACKAGE);
            if (send.resolveActivity(context.getPackageManager()) == null) {
                send.setPackage(null);
            }
        }

        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void append(StringBuilder body, String part) {
        if (part == null || part.isEmpty()) {
            return;
        }
        if (body.length() > 0) {
            body.append('\n');
        }
        body.append(part);
    }
}
