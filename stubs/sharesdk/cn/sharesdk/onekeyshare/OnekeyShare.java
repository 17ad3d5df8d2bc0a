// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share menu), written for this
// project. show() shares nothing: for each of the four platforms it builds the ShareParams, lets the
// customize callback change them, logs what would be shared and keeps it for getLastShown().
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;

public class OnekeyShare {

    private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QZone.NAME };

    private static LinkedHashMap<String, Platform.ShareParams> lastShown = new LinkedHashMap<String, Platform.ShareParams>();

    private final LinkedHashMap<String, String> content = new LinkedHashMap<String, String>();
    private ShareContentCustomizeCallback callback;

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /** Nothing to switch off: the stand-in never signs in to share. */
    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        LinkedHashMap<String, Platform.ShareParams> shown = new LinkedHashMap<String, Platform.ShareParams>();
        for (String name : PLATFORMS) {
            Platform.ShareParams params = new Platform.ShareParams();
            for (String key : content.keySet()) {
                params.set(key, content.get(key));
            }
            if (callback != null) {
                callback.onShare(ShareSDK.getPlatform(context, name), params);
            }
            Log.i("OnekeyShare", "would share to " + name + ": " + params);
            shown.put(name, params);
        }
        lastShown = shown;
    }

    /** For tests: what the last show() would have shared, by platform name. */
    public static LinkedHashMap<String, Platform.ShareParams> getLastShown() {
        return lastShown;
    }
}
