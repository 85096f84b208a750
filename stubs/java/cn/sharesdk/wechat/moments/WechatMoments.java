/*
 * A stand-in for the outside library ShareSDK's WeChat Moments platform
 * (cn.sharesdk.wechat.moments.WechatMoments), written from the app's calls. Only the members the
 * app uses are here.
 */
package cn.sharesdk.wechat.moments;

/**
 * Names the WeChat Moments platform for OnekeyShare.setPlatform.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
