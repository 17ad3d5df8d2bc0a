// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a social sign-in and share service),
// written for this project. Nothing leaves the device: it hands out the four platforms the app uses.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    static {
        for (String name : new String[] { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QZone.NAME }) {
            platforms.put(name, new Platform(name));
        }
    }

    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK");
    }

    public static void stopSDK(Context context) {
        Log.d("ShareSDK", "stopSDK");
    }

    /** The platform of that name (one object per name), or null for a name the stand-in lacks. */
    public static Platform getPlatform(Context context, String name) {
        return platforms.get(name);
    }

    /**
     * For tests only: puts a signed-in account on a platform, so that its next showUser reports
     * onComplete with this account. Platform.removeAccount forgets it again.
     */
    public static void setAccountForTest(String platformName, String userId, String userName, String userIcon) {
        Platform platform = getPlatform(null, platformName);
        if (platform == null) {
            throw new IllegalArgumentException("no platform named " + platformName);
        }
        platform.getDb().set(userId, userName, userIcon);
    }
}
