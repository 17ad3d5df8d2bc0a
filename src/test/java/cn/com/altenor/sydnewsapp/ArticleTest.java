/*
 * Robolectric tests of the article screen, OtherNewsActivity, run against the stub news server
 * that AppTestBase starts and routes through the HTTP proxy setting. Most tests build the screen
 * from an Intent shaped like the one the news list sends and use open to wait until the WebView
 * receives HTML. They then check that HTML, rows in the SydNewsContent.db and sydUserDB.db
 * databases, toasts, and the activities started. Failures are staged by moving the proxy port to a
 * closed socket or to a local HttpServer with scripted replies. reset runs after every test to
 * point the proxy back at the stub and clear static app state.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.CommentActivity;
import cn.com.altenor.sydnewsapp.activity.OtherNewsActivity;
import cn.com.altenor.sydnewsapp.application.MyApplication;
import cn.com.altenor.sydnewsapp.data_class.ListNewsData;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.fragment.MainTab01;
import cn.com.altenor.sydnewsapp.tool.MyFloatingChannelLibrary;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;
import cn.com.altenor.sydnewsapp.view.MyListView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Opening an article (network, cache, images, grey row) and the article menu. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTestBase {
    static final String TITLE_1013 = "地铁二号线试运行";

    /**
     * The app keeps these values in static fields, so they are restored here to stop one test's
     * lists, flags or proxy port from reaching the next.
     */
    @After
    public void reset() {
        server.useAsProxy();
        ReadDataTool.channelJson = new ArrayList<>();
        ContentView.myFragments = null;
        ContentView.channelContent = new ArrayList<>();
        ContentView.isFirst = true;
        ContentView.isFabMenuOpen = false;
        MainTab01.isItemClick = false;
        MyApplication.isNight = false;
        MyFloatingChannelLibrary.isAnimationRunning = false;
    }

    /** The extras MainTab01.onItemClick gives for an article of channel 10. */
    static Intent article(int id, String title, boolean text) {
        // Callers vary only the id, the title and isText. isText true selects the mode in which
        // article images become placeholders, as textModeShowsPlaceholdersAndLinksOpenArticles
        // checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OtherNewsActivity.class);
        i.putExtra("newsId", id);
        i.putExtra("newsUrl", "http://news.example:80/10/json_content_" + id + ".htm");
        i.putExtra("imgUrl", "http://news.example:80/pic/" + id + ".jpg");
        i.putExtra("newsTitle", title);
        i.putExtra("newsHostName", "http://news.example:80");
        i.putExtra("newsSource", "示例日报");
        i.putExtra("newsDate", "2015-10-13 19:00:00");
        i.putExtra("night", false);
        i.putExtra("isText", text);
        i.putExtra("isPush", false);
        return i;
    }

    /** Opens the article and waits until its HTML is handed to the WebView; returns that HTML. */
    static String open(OtherNewsActivity[] out, Intent intent) {
        // setup drives the activity to the resumed state, but the article arrives asynchronously,
        // so the main looper is pumped until loadDataWithBaseURL has been called. The result is an
        // empty string when the fetch failed, and the activity goes out through the array because
        // the return value is already taken by the HTML.
        OtherNewsActivity a = Robolectric.buildActivity(OtherNewsActivity.class, intent).setup().get();
        out[0] = a;
        WebView wv = a.findViewById(R.id.wv01);
        waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /** Points the proxy at a closed port: the news server cannot be reached. */
    static void cutNetwork() throws Exception {
        // Binding port 0 takes a free port, and closing the socket at the end of the try block
        // leaves nothing listening there, so proxied requests are refused. Only the port property
        // changes.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
    }

    static SQLiteDatabase db(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call opens a separate read-only connection, which the caller must close.
        return SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    static int count(String dbName, String sql) {
        SQLiteDatabase db = db(dbName);
        // Expects a query whose first column is an integer, such as select count(*). The cursor
        // closes before the database in the finally block.
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** The article menu item i (0 bigger, 1 smaller, 2 share, 3 collect); -1 the main button. */
    static View menu(OtherNewsActivity a, int i) {
        ViewGroup frame = a.findViewById(R.id.fab_web_frame);
        // The last child of the frame is the main button, and the four children before it hold the
        // menu items. Example: with 6 children, main is 5, item 0 is child 1 and item 3 (collect)
        // is child 4. Each item's button is found inside its child by btn_web.
        int main = frame.getChildCount() - 1;
        return i < 0 ? frame.getChildAt(main) : frame.getChildAt(main - 4 + i).findViewById(R.id.btn_web);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0. Callers send DOWN
        // then MOVE to stage a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void tappedRowOpensArticleAndTurnsGrey() {
        openMainFromSplash();
        MyListView lv = ContentView.myFragments.get(0).lv;
        // Rows exist only after layout, so the test waits until the header and at least two items
        // are there.
        waitUntil(() -> lv.getChildCount() > 2);
        // position 0 is the pull-to-refresh header; position 2 is the second news item, 1012
        View row = lv.getChildAt(2 - lv.getFirstVisiblePosition());
        TextView title = row.findViewById(R.id.news_title_item01);
        int black = RuntimeEnvironment.getApplication().getColor(R.color.syd_black);
        int grey = RuntimeEnvironment.getApplication().getColor(R.color.syd_grey);
        assertEquals(black, title.getCurrentTextColor());

        // Clicking position 2 must start OtherNewsActivity with extras taken from item 1012 and
        // mark that item grey at once.
        lv.performItemClick(row, 2, lv.getItemIdAtPosition(2));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherNewsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1012, started.getIntExtra("newsId", -1));
        assertEquals("http://news.example:80/10/json_content_1012.htm", started.getStringExtra("newsUrl"));
        assertEquals("http://news.example:80/pic/1012.jpg", started.getStringExtra("imgUrl"));
        assertEquals("市政府发布年度工作报告", started.getStringExtra("newsTitle"));
        assertEquals("http://news.example:80", started.getStringExtra("newsHostName"));
        assertEquals("示例日报", started.getStringExtra("newsSource"));
        assertEquals("2015-10-12 18:00:00", started.getStringExtra("newsDate"));
        assertFalse(started.getBooleanExtra("night", true));
        assertFalse(started.getBooleanExtra("isText", true));
        assertFalse(started.getBooleanExtra("isPush", true));
        assertTrue(((ListNewsData) lv.getItemAtPosition(2)).isGrey());

        // The grey colour shows only after the main looper runs for a second. The row view is
        // fetched again because the list may have rebound it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row = lv.getChildAt(2 - lv.getFirstVisiblePosition());
        assertEquals(grey, ((TextView) row.findViewById(R.id.news_title_item01)).getCurrentTextColor());
    }

    @Test
    public void articleComesFromNetworkThenFromCacheWhenOffline() throws Exception {
        OtherNewsActivity[] a = new OtherNewsActivity[1];
        // The first open goes to the network, and the HTML keeps the image tag plus a script array
        // listing its URL.
        String html = open(a, article(1001, "全市秋季运动会开幕", false));
        assertTrue(html.contains("秋季运动会今日在市体育中心开幕"));
        assertTrue(html.contains("<img src=\"/pic/1001_1.jpg\">"));
        assertTrue(html.contains("var imgUrlsArray=new Array('/pic/1001_1.jpg');"));
        WebView wv = a[0].findViewById(R.id.wv01);
        // Progress 100 is reported by hand through the chrome client. After 600 ms the screen
        // shows the comment count from the reply and makes the WebView visible.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("12评", ((TextView) a[0].findViewById(R.id.tv_comment_count)).getText().toString());
        assertEquals(View.VISIBLE, wv.getVisibility());
        // A successful fetch stores the article body in newsReadContent, and the offline open
        // below depends on that row.
        assertEquals(1, count("SydNewsContent.db", "select count(*) from newsReadContent where newsId = 1001"
                + " and newsContent like '%秋季运动会今日在市体育中心开幕%'"));

        // Both the proxy and the reported connectivity are cut, so the second open can only be
        // served from the cached row.
        cutNetwork();
        setNetwork(false, false);
        String cached = open(a, article(1001, "全市秋季运动会开幕", false));
        assertTrue(cached.contains("秋季运动会今日在市体育中心开幕"));
        assertTrue(cached.contains("var imgUrlsArray=new Array('/pic/1001_1.jpg');"));
    }

    @Test
    public void unreachableServerShowsErrorPageAndRetryLoads() throws Exception {
        // The port is closed before the screen opens, so the fetch fails and the WebView gets
        // empty HTML.
        cutNetwork();
        OtherNewsActivity[] a = new OtherNewsActivity[1];
        assertEquals("", open(a, article(1013, TITLE_1013, false)));
        WebView wv = a[0].findViewById(R.id.wv01);
        // onPageFinished is called by hand. It is the step at which the screen shows the network
        // toast and the retry text and hides the WebView.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
        assertEquals("网络连接异常，请检查网络设置!", ShadowToast.getTextOfLatestToast());
        TextView retry = a[0].findViewById(R.id.text_error);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, wv.getVisibility());
        // Nothing is cached when the fetch fails.
        assertEquals(0, count("SydNewsContent.db", "select count(*) from newsReadContent"));

        // Retry fetches again once the proxy points back at the stub. The error text is then
        // removed from the layout, not just hidden, so findViewById returns null.
        server.useAsProxy();
        retry.performClick();
        waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("地铁二号线今日开始试运行"));
        assertNull(a[0].findViewById(R.id.text_error));
        assertEquals(View.VISIBLE, wv.getVisibility());
    }

    @Test
    public void textModeShowsPlaceholdersAndLinksOpenArticles() throws Exception {
        OtherNewsActivity[] a = new OtherNewsActivity[1];
        // In text mode each img tag points at a bundled placeholder with its index after #.
        // imgUrlsArray still lists the real URLs, and btn_show_img shows how many images there
        // are.
        String html = open(a, article(1013, TITLE_1013, true));
        String placeholder = "<img src=\"file:///android_asset/image_newslist_default_pic_normal.png#";
        assertTrue(html.contains(placeholder + "0\">") && html.contains(placeholder + "1\">"));
        assertTrue(html.contains("var imgUrlsArray=new Array('/pic/1013_1.jpg','/pic/1013_2.jpg');"));
        TextView count = a[0].findViewById(R.id.btn_show_img);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());

        WebView wv = a[0].findViewById(R.id.wv01);
        // A link to another content_ page on the article's host is consumed (true). It reopens as
        // a new OtherNewsActivity with the json_content_ URL and text mode kept.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.example:80/10/content_1012.htm"));
        Intent link = shadowOf(a[0]).getNextStartedActivity();
        assertEquals(OtherNewsActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(1012, link.getIntExtra("newsId", -1));
        assertEquals("http://news.example:80/10/json_content_1012.htm", link.getStringExtra("newsUrl"));
        assertTrue(link.getBooleanExtra("isText", false));
        // open replaces a[0] with the linked screen, so later lookups use that screen.
        assertTrue(open(a, link).contains("报告回顾了前三季度的主要工作"));

        WebView linked = a[0].findViewById(R.id.wv01);
        // onPageFinished posts its javascript: calls to the main looper. Running the tasks one by
        // one and recording the last loaded URL after each keeps every call; a single idle would
        // leave only the last one.
        shadowOf(linked).getWebViewClient().onPageFinished(linked, link.getStringExtra("newsUrl"));
        List<String> scripts = new ArrayList<>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            scripts.add(shadowOf(linked).getLastLoadedUrl());
        }
        // The page's JavaScript would call these interface methods back, so the test invokes them
        // by reflection with article 1012's title, labelled date and source. setAccessible lets
        // this work even if the interface class is not public.
        Object page = shadowOf(linked).getJavascriptInterface("imageListShow");
        String[][] calls = {{"setNewsTitle", "市政府发布年度工作报告"}, {"setNewsDate", "时间：2015-10-12 18:00:00"}, {"setNewsSource", "示例日报"}};
        for (String[] call : calls) {
            assertTrue(scripts.toString().contains("javascript:window.imageListShow." + call[0] + "("));
            Method setter = page.getClass().getMethod(call[0], String.class);
            setter.setAccessible(true);
            setter.invoke(page, call[1]);
        }
        // The main button opens the menu, the one-second idle lets it finish opening, and then
        // item 3 collects the article.
        menu(a[0], -1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu(a[0], 3).performClick();
        assertEquals(1, count("sydUserDB.db", "select count(*) from collectionList where newsId = 1012 and newsTitle = "
                + "'市政府发布年度工作报告' and newsDate = '2015-10-12 18:00:00' and newsSource = '示例日报'"));
    }

    @Test
    public void otherImagesOuterLinksAndBadRepliesDoNotBreakTheArticle() throws Exception {
        // poll serves the two replies in order, one per request to the 1013 path. The first has a
        // png and a jpg image plus the script marker; the second has no content_title. A
        // concurrent queue is used because the HttpServer handler runs on its own thread.
        Queue<String> replies = new ConcurrentLinkedQueue<>(List.of("[{\"news_comment_count\":0,\"content_title\":"
                + "\"<div class='text'><img src=\\\"/pic/1013_1.png\\\"><img src=\\\"/pic/1013_2.jpg\\\"></div>"
                + "<script>/*#imgUrlsArray#*/</script>\"}]", "[{\"news_comment_count\":0}]"));
        HttpServer local = proxyTo("/10/json_content_1013.htm", ex -> reply(ex, 200, replies.poll()));
        try {
            OtherNewsActivity[] a = new OtherNewsActivity[1];
            // Image URLs go into the array whatever their file extension.
            assertTrue(open(a, article(1013, TITLE_1013, false)).contains("var imgUrlsArray=new Array('/pic/1013_1.png','/pic/1013_2.jpg');"));
            WebView wv = a[0].findViewById(R.id.wv01);
            // A link to another host is not consumed (false) and starts no activity.
            assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.example.com/index.html"));
            assertNull(shadowOf(a[0]).getNextStartedActivity());

            assertEquals("", open(a, article(1013, TITLE_1013, false))); // no content_title
            // The local server has no context for the 1012 path, so this request fails and the
            // page is empty as well.
            assertEquals("", open(a, article(1012, TITLE_1013, false))); // 404
            wv = a[0].findViewById(R.id.wv01);
            // After onPageFinished the retry text is shown, as in the unreachable-server case.
            shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
            assertEquals(View.VISIBLE, a[0].findViewById(R.id.text_error).getVisibility());
        } finally {
            local.stop(0);
        }
    }

    @Test
    public void leavingWhileTheArticleLoadsStillCachesItAndSkipsTheClosedPage() throws Exception {
        // asked tells the test that the request reached the server. answer holds the reply back
        // until the screen has been destroyed.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        HttpServer local = proxyTo("/10/json_content_1013.htm", ex -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            reply(ex, 200, "[{\"news_comment_count\":0,\"content_title\":\"<p>late</p>\"}]");
        });
        try {
            ActivityController<OtherNewsActivity> screen = Robolectric.buildActivity(OtherNewsActivity.class,
                    article(1013, TITLE_1013, false)).setup();
            // Destroying only after the request has arrived makes sure the load is still in flight
            // while the screen closes.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            screen.pause().stop().destroy();
            answer.countDown();
            // The late reply is still written to the content cache even though its screen is gone.
            waitUntil(() -> count("SydNewsContent.db", "select count(*) from newsReadContent where newsContent = '<p>late</p>'") == 1);
            // Runs whatever the finished load posted to the main thread. An exception from that
            // work, for example from touching the closed screen, would fail the test.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            local.stop(0);
        }
    }

    @Test
    public void fontButtonsChangeAndSaveSizeWithinLimits() {
        OtherNewsActivity[] a = new OtherNewsActivity[1];
        open(a, article(1013, TITLE_1013, false));
        WebView wv = a[0].findViewById(R.id.wv01);
        // 125 is the text zoom a new screen starts with when no size has been saved.
        assertEquals(125, wv.getSettings().getTextZoom());
        menu(a[0], 0).performClick(); // menu closed: no change
        assertEquals(125, wv.getSettings().getTextZoom());

        // The drag moves the finger up by 100 px (y 300 to 200). The one-second idle lets the
        // button finish moving before its clickable state is checked.
        touch(wv, MotionEvent.ACTION_DOWN, 200, 300);
        touch(wv, MotionEvent.ACTION_MOVE, 200, 200); // scrolling down slides the main button away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View fab = menu(a[0], -1);
        assertFalse(fab.isClickable());
        a[0].findViewById(R.id.font_size).performClick(); // the label opens the menu and brings the button back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fab.isClickable());
        // Four bigger clicks are enough to reach the upper limit of 200, and the final one shows
        // the max toast. Each change is written to userData.
        for (int i = 0; i < 4; i++) {
            menu(a[0], 0).performClick();
        }
        assertEquals(200, wv.getSettings().getTextZoom());
        assertEquals("已是最大字体", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("sydUserDB.db", "select count(*) from userData where fontSize = 200"));
        // Six smaller clicks go from 200 down to the lower limit of 75 and end with the min toast.
        for (int i = 0; i < 6; i++) {
            menu(a[0], 1).performClick();
        }
        assertEquals(75, wv.getSettings().getTextZoom());
        assertEquals("已是最小字体", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("sydUserDB.db", "select count(*) from userData where fontSize = 75"));

        // A reopened screen reads the saved size back instead of starting at 125.
        open(a, article(1013, TITLE_1013, false));
        assertEquals(75, ((WebView) a[0].findViewById(R.id.wv01)).getSettings().getTextZoom());
    }

    @Test
    public void shareAndCollectThenUncollectOnReopen() {
        OtherNewsActivity[] a = new OtherNewsActivity[1];
        open(a, article(1013, TITLE_1013, false));
        menu(a[0], -1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Item 2 builds the share dialog. Both WeChat entries get the title, and the link is the
        // content_ page derived from the json_content_ URL in the extras.
        menu(a[0], 2).performClick();
        Platform.ShareParams wechat = OnekeyShare.getLastShown().get(Wechat.NAME);
        assertEquals(TITLE_1013, wechat.get("text"));
        assertEquals("http://news.example:80/10/content_1013.htm", wechat.get("url"));
        assertEquals("http://news.example:80/10/content_1013.htm", wechat.get("titleUrl"));
        assertEquals(TITLE_1013, OnekeyShare.getLastShown().get(WechatMoments.NAME).get("title"));

        // text_collect marks a collected article and starts invisible for an article not in
        // collectionList.
        TextView collected = a[0].findViewById(R.id.text_collect);
        assertEquals(View.INVISIBLE, collected.getVisibility());
        menu(a[0], 3).performClick();
        assertEquals("收藏已成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, collected.getVisibility());
        assertEquals(1, count("sydUserDB.db", "select count(*) from collectionList where newsId = 1013 and newsTitle = '"
                + TITLE_1013 + "' and newsUrl = 'http://news.example:80/10/json_content_1013.htm'"));

        // On reopen the screen finds the stored row and shows the mark, so item 3 now removes the
        // article instead of adding it.
        open(a, article(1013, TITLE_1013, false));
        collected = a[0].findViewById(R.id.text_collect);
        assertEquals(View.VISIBLE, collected.getVisibility());
        menu(a[0], 3).performClick();
        assertEquals("收藏已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, collected.getVisibility());
        assertEquals(0, count("sydUserDB.db", "select count(*) from collectionList"));
    }

    @Test
    public void commentBarBackKeyAndSwipes() {
        OtherNewsActivity[] a = new OtherNewsActivity[1];
        open(a, article(1013, TITLE_1013, false));
        // A tap on tv_comment makes the edit_text_line bar visible.
        View editor = a[0].findViewById(R.id.edit_text_line);
        a[0].findViewById(R.id.tv_comment).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        a[0].onBackPressed(); // the first back closes the editor only
        assertEquals(View.GONE, editor.getVisibility());
        assertFalse(a[0].isFinishing());

        WebView wv = a[0].findViewById(R.id.wv01);
        // A mostly horizontal leftward drag (x 300 to 200) opens CommentActivity for this article
        // without closing the screen.
        touch(wv, MotionEvent.ACTION_DOWN, 300, 200);
        touch(wv, MotionEvent.ACTION_MOVE, 200, 210);
        Intent comments = shadowOf(a[0]).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1013, comments.getIntExtra("newsId", -1));
        assertFalse(a[0].isFinishing());

        // A rightward drag (x 100 to 200) finishes the screen.
        touch(wv, MotionEvent.ACTION_DOWN, 100, 200);
        touch(wv, MotionEvent.ACTION_MOVE, 200, 190);
        assertTrue(a[0].isFinishing());

        open(a, article(1013, TITLE_1013, false));
        a[0].findViewById(R.id.tv_comment).performClick();
        EditText comment = a[0].findViewById(R.id.edit_comment);
        // The counter follows every edit: six characters minus one deleted leaves 5 of the 1000
        // allowed.
        comment.setText("abcdef");
        comment.getText().delete(2, 3);
        assertEquals("5/1000", ((TextView) a[0].findViewById(R.id.comment_font_count)).getText().toString());
        a[0].findViewById(R.id.btn_comment_quit).performClick();
        a[0].onBackPressed(); // the bar is closed already: back closes the screen
        assertTrue(a[0].isFinishing());
    }
}
