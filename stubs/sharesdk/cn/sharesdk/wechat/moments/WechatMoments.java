// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments, written for this project: only the platform's name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
