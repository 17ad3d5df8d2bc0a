/*
 * Tests the per-channel push switches of PushOptionActivity, kept in the pushOption table, and
 * SydPullService's poll, which checks a pull flag, records new articles of pushed channels in
 * pushNewsList and posts a notification for each. loadChannels fills the channel list the way the
 * launch does and opens the database that the tests edit and count. poll starts the service and
 * waits until a new thread running service code is asleep, which marks a finished poll. That
 * thread is kept in pollers, and stopAndReset destroys each service before it interrupts and joins
 * that thread. MyApplication.isServiceClose carries the all-channels-off state from the options
 * screen to the service.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.OtherNewsActivity;
import cn.com.altenor.sydnewsapp.activity.PushOptionActivity;
import cn.com.altenor.sydnewsapp.application.MyApplication;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.service.SydPullService;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Per-channel push options, and the push service that polls and notifies. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every service and poll thread a test starts is kept here so that tearDown can stop each one.
     */
    private final List<ServiceController<SydPullService>> services = new ArrayList<>();
    private final List<Thread> pollers = new ArrayList<>();
    private SQLiteDatabase db;

    /** The channel list fetched as the splash fetches it: every channel gets a pushOption row, push on. */
    @Before
    public void loadChannels() {
        new ReadDataTool(app).getNetJsonData(app.getString(R.string.json_url), "sydNewsCache");
        // A writable handle, because the tests change pushOption and pushNewsList rows directly
        // before polling.
        db = new SydDataBase(app, "sydUserDB.db", null, 2).getWritableDatabase();
    }

    @After
    public void stopAndReset() throws InterruptedException {
        // Services are destroyed before their threads are woken, so each thread sees it is
        // destroyed when its sleep is interrupted.
        for (ServiceController<SydPullService> s : services) {
            s.destroy();
        }
        for (Thread t : pollers) { // asleep for 10 min: wake it so that it sees it is destroyed
            t.interrupt();
            t.join(10000);
            // A thread still alive 10 s after its interrupt fails the test instead of running on
            // into the next one.
            assertFalse(t.isAlive());
        }
        db.close();
        ReadDataTool.channelJson = new ArrayList<>();
        // Static state set by the options screen or a test is reset so the next test's service
        // starts normally.
        MyApplication.isServiceClose = false;
    }

    /** Starts the service as the app does and waits until its poll is done and it sleeps. */
    private void poll() {
        // Threads that exist before the start are left out, so only a thread started by this
        // service can match.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<SydPullService> s = Robolectric.buildService(SydPullService.class,
                new Intent(app, SydPullService.class)).create().startCommand(0, 1);
        services.add(s);
        waitUntil(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                List<StackTraceElement> stack = Arrays.asList(e.getValue());
                // A thread matches when it is new, has a Thread.sleep frame and has a frame of
                // SydPullService or one of its inner classes, since the name is matched as a
                // prefix. That means its poll is done and it is waiting for the next one.
                if (!before.contains(e.getKey())
                        && stack.stream().anyMatch(f -> f.getClassName().equals("java.lang.Thread") && f.getMethodName().startsWith("sleep"))
                        && stack.stream().anyMatch(f -> f.getClassName().startsWith(SydPullService.class.getName()))) {
                    pollers.add(e.getKey());
                    return true;
                }
            }
            return false;
        });
        // Runs whatever the service handed to the main thread before the test counts rows and
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String table, String where) {
        // The where text is put into the SQL as given, so a where of "1" counts every row. The
        // cursor is closed by try-with-resources.
        try (Cursor c = db.rawQuery("select count(*) from " + table + " where " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static int icon(ListView list, int position) {
        // Gives the resource id that the push icon in the given laid-out row was created from, so
        // the on and off icons can be told apart.
        return shadowOf(((ImageView) list.getChildAt(position).findViewById(R.id.push_option)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAChannelTogglesAndStoresItsPush() {
        PushOptionActivity activity = Robolectric.buildActivity(PushOptionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.channel_list);
        // Three channels are listed, and the second, channelId 20, starts with its push on.
        assertEquals(3, list.getChildCount());
        assertEquals("本地", ((TextView) list.getChildAt(1).findViewById(R.id.push_channel)).getText().toString());
        assertEquals(R.mipmap.push_selected, icon(list, 1));

        // A tap turns only that channel off: its icon and row change, the other two rows stay on
        // and the service stays open.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.push_no_selected, icon(list, 1));
        assertEquals(R.mipmap.push_selected, icon(list, 0));
        assertEquals(1, count("pushOption", "channelId = 20 and isPush = 0"));
        assertEquals(2, count("pushOption", "isPush = 1"));
        assertFalse(MyApplication.isServiceClose);
    }

    @Test
    public void serviceIsClosedOnlyWhileEveryChannelIsOff() {
        PushOptionActivity activity = Robolectric.buildActivity(PushOptionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.channel_list);
        // With two of the three channels off the service is still needed. Turning the third off
        // closes it, and turning that one on again opens it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(MyApplication.isServiceClose);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(MyApplication.isServiceClose);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(MyApplication.isServiceClose);
    }

    @Test
    public void serviceNotifiesNewArticlesOfPushedChannelsAndRecordsThem() {
        ContentValues off = new ContentValues();
        off.put("isPush", 0);
        // Channel 20's push is turned off first, so only the articles of channels 10 and 30 may be
        // recorded and notified.
        db.update("pushOption", off, "channelId = 20", null);

        poll();
        // After one poll the stored pull flag is 3 and there are exactly two pushNewsList rows,
        // one per pushed channel.
        assertEquals(1, count("userData", "pullFlag = 3"));
        assertEquals(1, count("pushNewsList", "newsId = 3003 and channelId = 30"));
        assertEquals(1, count("pushNewsList", "newsId = 1013 and channelId = 10"));
        assertEquals(2, count("pushNewsList", "1"));
        List<Notification> shown = notifications();
        assertEquals(2, shown.size());
        // The notification is picked by its title, so the test does not depend on the order they
        // were posted in.
        Notification first = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("视频：新建大桥合龙") ? shown.get(0) : shown.get(1);
        assertEquals("跨江大桥主桥今日成功合龙。", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens OtherNewsActivity with the article's id, page URL and
        // title and with isPush set.
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(OtherNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3003, open.getIntExtra("newsId", -1));
        assertEquals("http://news.example:80/30/json_content_3003.htm", open.getStringExtra("newsUrl"));
        assertEquals("视频：新建大桥合龙", open.getStringExtra("newsTitle"));
        assertTrue(open.getBooleanExtra("isPush", false));
    }

    @Test
    public void wifiOnlyDeviceGetsThePushesOfAFailedNewsFetchAtTheNextPoll() throws Exception {
        setNetwork(false, true);
        // Removing the mobile network leaves a device with WIFI only.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A proxy answers the flag check with a new flag, 3, and the news request fails.
        // Afterwards the shared server is put back as the proxy, so the second poll gets the real
        // data.
        HttpServer failing = proxyTo("/app/push_check.json", ex -> reply(ex, 200, "{\"pull_title\":\"3\"}"));
        try {
            poll(); // the flag is new, but push_news.json fails
        } finally {
            failing.stop(0);
            server.useAsProxy();
        }
        // The stored flag stays 0 after the failed fetch, so the next poll sees a new flag again
        // and fetches the news.
        assertEquals(1, count("userData", "pullFlag = 0"));
        assertEquals(0, notifications().size());

        poll();
        assertEquals(1, count("userData", "pullFlag = 3"));
        assertEquals(3, notifications().size()); // every channel's push is on
    }

    @Test
    public void serviceSkipsRecordedArticlesAnUnchangedFlagAndClosedPush() {
        ContentValues recorded = new ContentValues();
        recorded.put("channelId", 10);
        recorded.put("newsId", 1013);
        // Article 1013 of channel 10 is recorded before the poll, so it must get no notification
        // and no second row. The check below allows only the row inserted here.
        db.insert("pushNewsList", null, recorded);
        poll();
        assertEquals(2, notifications().size());
        assertEquals(0, count("pushNewsList", "newsId = 1013 and id > 1"));

        db.delete("pushNewsList", null, null); // flag is now 3, as the server's: nothing is fetched
        poll();
        assertEquals(0, count("pushNewsList", "1"));

        // With the service marked closed, creating it is enough: it stops itself before it starts
        // any poll.
        MyApplication.isServiceClose = true;
        ServiceController<SydPullService> closed = Robolectric.buildService(SydPullService.class).create();
        services.add(closed);
        assertTrue(shadowOf(closed.get()).isStoppedBySelf());
    }
}
