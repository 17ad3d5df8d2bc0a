// Stand-in for ShareSDK's cn.sharesdk.framework.Platform, written for this project. showUser answers
// at once, on the caller's thread: onCancel when no account is signed in, else onComplete with it.
// An account is there only when a test has put it in (ShareSDK.setAccountForTest).
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

public class Platform {

    /** The action number reported to the listener for showUser. */
    private static final int ACTION_SHOW_USER = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Reports the signed-in account (the argument is ignored: always the signed-in user). */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        if (db.getUserId() == null) {
            listener.onCancel(this, ACTION_SHOW_USER);
            return;
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        if (QZone.NAME.equals(name)) {
            res.put("figureurl_qq_2", db.getUserIcon());
        }
        listener.onComplete(this, ACTION_SHOW_USER, res);
    }

    public void removeAccount() {
        db.set(null, null, null);
    }

    public PlatformDb getDb() {
        return db;
    }

    /** What is shared on one platform: named values such as "title", "text", "url". */
    public static class ShareParams {

        private final HashMap<String, String> values = new HashMap<String, String>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void set(String key, String value) {
            values.put(key, value);
        }

        public String get(String key) {
            return values.get(key);
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
