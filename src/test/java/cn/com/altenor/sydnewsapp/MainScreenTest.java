/*
 * Drives LaunchActivity and MainActivity against three channels from the test server. It covers
 * the splash and its channel cache, the channel pager with title fade and dots, offline pages from
 * cache, retry, pull to refresh and load more, the floating channel menu and the back key. Every
 * activity goes through start so tearDown can end it, and tearDown also puts back the static
 * fields of ContentView and others. Loads run as AsyncTasks on the serial executor: holdTasks and
 * runHeldTasks block it to keep a load in flight, and finishTasks waits for tasks already queued.
 * Time passes only through idle on the main looper.
 */
package cn.com.altenor.sydnewsapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.LaunchActivity;
import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.adapter.MyAdapter;
import cn.com.altenor.sydnewsapp.application.MyApplication;
import cn.com.altenor.sydnewsapp.data_class.ListNewsData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.fragment.MainTab01;
import cn.com.altenor.sydnewsapp.tool.MyFloatingChannelLibrary;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;
import cn.com.altenor.sydnewsapp.view.MyListView;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Splash, channel pages, retry without cache, refresh and load more, floating menu, back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers made through start, ended in tearDown.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Each one is taken through pause, stop and destroy, in that order.
            c.pause().stop().destroy();
        }
        // These static fields keep their values between tests in one JVM, so each is set back to
        // its starting value.
        ReadDataTool.channelJson = new ArrayList<>();
        ContentView.channelContent = new ArrayList<>();
        ContentView.myFragments = null;
        ContentView.isFirst = true;
        ContentView.isTop = false;
        ContentView.isFabMenuOpen = false;
        ContentView.topBarHeight = 0;
        ContentView.circleMenuHeight = 0;
        MyFloatingChannelLibrary.isAnimationRunning = false;
        MyApplication.isNight = false;
        // Drops the recording cache set by pullRefreshesAndPullUpLoadsPagesUntilEmpty.
        ResponseCache.setDefault(null);
    }

    @Test
    public void splashShowsImageCachesChannelsAndOpensMain() throws Exception {
        // A new list object, not a changed size, marks that the splash has loaded the channels.
        Object before = ReadDataTool.channelJson;
        LaunchActivity launch = start(Robolectric.buildActivity(LaunchActivity.class)).get();
        ImageView image = launch.findViewById(R.id.launch_image);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ReadDataTool.channelJson != before);
        // Three channels are cached in sydNewsCache and read back with their URLs.
        assertEquals(3, ReadDataTool.channelJson.size());
        assertTrue(read(file("sydNewsCache")).contains("\"channel_title\":\"本地\""));
        assertEquals("http://news.example:80/20/list_0.html", ReadDataTool.channelJson.get(1).getChannelUrl());
        assertFalse(app.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

        // The splash waits 5000 ms: nothing has started at 4900, and MainActivity has started by
        // 5100.
        idle(4900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(200);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The first run passes isFirstRun true to MainActivity, even though the preference now
        // reads false.
        assertTrue(main.getBooleanExtra("isFirstRun", false));
        assertTrue(launch.isFinishing());

        // Second start, Wi-Fi only: the list is fetched again and this is no longer the first run.
        setNetwork(false, true);
        Object first = ReadDataTool.channelJson;
        start(Robolectric.buildActivity(LaunchActivity.class));
        waitUntil(() -> ReadDataTool.channelJson != first && ReadDataTool.channelJson.size() == 3);
        idle(5000);
        // The second start passes false.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("isFirstRun", true));
    }

    @Test
    public void channelPagesFollowSwipeWithTitleAndDots() {
        MainActivity activity = startMain();
        TextView title = activity.findViewById(R.id.title_Bar);
        ViewGroup dots = activity.findViewById(R.id.circle_linear);
        assertEquals("要闻", title.getText().toString());
        // One dot per channel; the lit dot follows the current page.
        assertEquals(3, dots.getChildCount());
        assertDots(dots, 0);
        // Channel 0 lists news 1013 down to 1004, which is 10 rows.
        assertRows(0, 1013, 1004);
        assertRows(1, 2004, 2001);
        assertRows(2, 3003, 3001);
        // Child 0 is the pull header, so child 1 is the first news row.
        assertEquals("地铁二号线试运行", text(ContentView.myFragments.get(0).lv.getChildAt(1), R.id.title_top_news));
        // Each channel's list is also saved in a file of its own.
        assertTrue(file("sydNewsCacheTab20").exists());

        View pager = activity.findViewById(R.id.id_viewpager);
        // Moving left from 300: after 40 px the title is still the first channel's, at alpha 0.75.
        // After 200 px it shows the next channel's title at 0.25, and on release it returns to
        // full alpha.
        touch(pager, MotionEvent.ACTION_DOWN, 300, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 280, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 260, 200);
        assertEquals("要闻", title.getText().toString());
        assertEquals(0.75f, title.getAlpha(), 0.01f);
        touch(pager, MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals("本地", title.getText().toString());
        assertEquals(0.25f, title.getAlpha(), 0.01f);
        touch(pager, MotionEvent.ACTION_UP, 100, 200);
        assertEquals("本地", title.getText().toString());
        assertEquals(1f, title.getAlpha(), 0.01f);
        assertDots(dots, 1);
        // isFirst turns false once the page has changed.
        assertFalse(ContentView.isFirst);
    }

    @Test
    public void reboundRowsShowNoCountForArticlesWithoutComments() {
        // The last constructor argument is 5 for counted and 0 for none, and "5评" shows the 5.
        ListNewsData counted = new ListNewsData(1012, "市政府发布年度工作报告", "2015-10-12 18:00:00", "", "", "", "示例日报", "", "", 0, 5);
        ListNewsData none = new ListNewsData(1010, "城市绿道新增二十公里", "2015-10-10 16:00:00", "", "", "", "示例日报", "", "", 0, 0);
        ArrayList<ListNewsData> news = new ArrayList<>(List.of(counted, counted));
        // Position 0 is drawn with the top layout and position 1 with the row layout, as their
        // different count views show.
        MyAdapter adapter = new MyAdapter(app, news, false, true);
        FrameLayout parent = new FrameLayout(app);
        View top = adapter.getView(0, null, parent);
        View row = adapter.getView(1, null, parent);
        assertEquals("5评", text(row, R.id.tv_item1_comment_count));
        Collections.fill(news, none);
        // Reusing both views for rows with count 0 must clear the count left from before, not just
        // skip setting it.
        adapter.getView(0, top, parent);
        adapter.getView(1, row, parent);
        assertEquals("", text(top, R.id.tv_top_comment_count));
        assertEquals("", text(row, R.id.tv_item1_comment_count));
    }

    @Test
    public void pagesComeFromCacheWhenOffline() {
        // Loads once online so each channel has its cache file, then goes offline and tells the
        // receivers before the new MainActivity starts.
        startMain();
        setNetwork(false, false);
        broadcastNetwork();
        // An empty intent, because no splash ran this time.
        MainActivity activity = openMain(new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.text_error).getVisibility());
        assertRows(0, 1013, 1004);
        assertRows(2, 3003, 3001);
        // Pages from cache show a notice inside the tab instead of the screen-wide error.
        assertEquals(View.VISIBLE, ContentView.myFragments.get(0).getView().findViewById(R.id.text_error_notice).getVisibility());
        // Shown from cache, these pages never count as a refresh.
        assertEquals("0", refreshTime());
    }

    @Test
    public void errorTextRetriesOnlyWhenOnline() {
        // No network and no cache: the screen-wide error stays and no tab is made.
        setNetwork(false, false);
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class)).get();
        View error = activity.findViewById(R.id.text_error);
        finishTasks();
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(ContentView.myFragments.isEmpty());

        // With mobile back on and broadcast, the same tap now loads the channels.
        setNetwork(true, false);
        broadcastNetwork();
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        waitUntil(MainScreenTest::pagesLoaded);
        assertTrue(file("sydNewsCache").exists());
        assertEquals("要闻", text(activity.getWindow().getDecorView(), R.id.title_Bar));
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.circle_linear)).getChildCount());
        assertRows(1, 2004, 2001);
    }

    @Test
    public void pullRefreshesAndPullUpLoadsPagesUntilEmpty() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Records each URL an HttpURLConnection asks the cache for. A null from get lets the
        // request go to the network, and a null from put stores nothing.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                asked.add(uri.toString());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        startMain();
        MyListView lv = ContentView.myFragments.get(0).lv;
        // "0" stays in userData until the first refresh.
        assertEquals("0", refreshTime());
        // A 280 px pull down from the top starts the refresh.
        drag(lv, 100, 140, 180, 220, 260, 300, 340, 380);
        assertEquals("正在刷新…", text(lv.refreshHeadView, R.id.refreshText));
        waitUntil(() -> !"0".equals(refreshTime()));
        // The refresh stores its time as yyyy-MM-dd HH:mm:ss.
        assertTrue(refreshTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        finishTasks();
        // Gives the header one second to close; its height is 0 afterwards.
        idle(1000);
        assertFalse(lv.isRefreshing);
        assertEquals("上次刷新：刚刚", text(lv.refreshHeadView, R.id.refreshTime));
        assertEquals(0, lv.refreshHeadView.getVisiableHeight());

        // list_1 adds 3 rows: 1013 down to 1001 is 13 rows, plus header and footer, giving 15.
        View foot = pullUp(lv);
        waitUntil(() -> lv.getCount() == 15);
        assertRows(0, 1013, 1001);
        assertEquals("上拉加载更多", text(foot, R.id.foot_text));
        assertTrue(asked.contains("http://news.example:80/10/list_1.html"));
        assertTrue(read(file("SydLoading101")).contains("\"news_id\":1003"));

        pullUp(lv);
        // list_2 is empty, so only the footer text changes and the count stays 15.
        waitUntil(() -> "已全部加载".equals(text(foot, R.id.foot_text)));
        assertEquals(15, lv.getCount());
        assertTrue(asked.contains("http://news.example:80/10/list_2.html"));
        assertTrue(read(file("SydLoading102")).contains("\"json_title\":[]"));

        // A refresh still loading keeps its header through a tap, a row tapped meanwhile is the one shown,
        // and then the first page is shown alone and list_1 loads again.
        lv.setSelection(0);
        // Held tasks keep this refresh's load in flight through the tap below.
        CountDownLatch gate = holdTasks();
        drag(lv, 100, 140, 180, 220, 260, 300, 340, 380);
        // A single point makes a tap while refreshing, and the header must stay open through it.
        drag(lv, 10);
        assertTrue(lv.isRefreshing);
        assertTrue(lv.refreshHeadView.getVisiableHeight() > 0);
        // The load has run in the background but its onPostExecute has not, so the old 15-entry
        // list is still shown.
        runHeldTasks(gate);
        // Position 12 of that list is the twelfth row: 1013 - 11 = 1002.
        lv.performItemClick(null, 12, 12);
        assertEquals(1002, shadowOf(app).getNextStartedActivity().getIntExtra("newsId", 0));
        // Once the refresh lands, only page 0 remains: 10 rows plus header and footer.
        waitUntil(() -> lv.getCount() == 12);
        pullUp(lv);
        // Reaching 15 again means list_1 was asked for again after the refresh.
        waitUntil(() -> lv.getCount() == 15);
    }

    @Test
    public void leavingWhileAListLoadsStillRecordsTheRefresh() throws Exception {
        startMain();
        MainTab01 tab = ContentView.myFragments.get(0);
        CountDownLatch gate = holdTasks();
        // Starts a load while tasks are held, then destroys the activity before the load runs.
        tab.loadData(tab.lv);
        // Removed from started so tearDown does not end it a second time.
        started.remove(started.size() - 1).pause().stop().destroy();
        runHeldTasks(gate);
        idle(0);
        // The refresh time is written even though the screen was gone when the load finished.
        assertNotEquals("0", refreshTime());
    }

    @Test
    public void loadMoreOfflineAsksTheSamePageAgainLater() {
        startMain();
        MyListView lv = ContentView.myFragments.get(0).lv;
        setNetwork(false, false);
        broadcastNetwork();
        View foot = pullUp(lv);
        // Offline, the pull-up shows a toast and the footer goes back, with the count still 12.
        assertEquals("网络连接异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        finishTasks();
        assertEquals("上拉加载更多", text(foot, R.id.foot_text));
        assertEquals(12, lv.getCount());
        int toasts = ShadowToast.shownToastCount();
        // A second offline pull-up shows no new toast.
        pullUp(lv);
        finishTasks();
        assertEquals(toasts, ShadowToast.shownToastCount());

        setNetwork(false, true);
        broadcastNetwork();
        // Back online by Wi-Fi, the pull-up loads list_1, the page that failed, giving 15.
        pullUp(lv);
        waitUntil(() -> lv.getCount() == 15);
        assertRows(0, 1013, 1001);
    }

    @Test
    public void floatingMenuSwitchesChannelAndSlidesWithTheList() {
        MainActivity activity = startMain();
        ViewGroup frame = activity.findViewById(R.id.fab_frame);
        // With three channels, children 0 to 2 are the channel items and child 3 is the main
        // button: one child per channel plus one.
        View fab = frame.getChildAt(3);
        fab.performClick();
        idle(500);
        assertTrue(ContentView.isFabMenuOpen);
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
        assertEquals("视频", text(frame.getChildAt(2), R.id.fab_text));
        frame.getChildAt(2).findViewById(R.id.fab_item_fab).performClick();
        assertEquals("视频", text(activity.getWindow().getDecorView(), R.id.title_Bar));
        // The chosen channel's label is 20 and the others are 16.
        assertEquals(20f, ((TextView) frame.getChildAt(2).findViewById(R.id.fab_text)).getTextSize(), 0f);
        assertEquals(16f, ((TextView) frame.getChildAt(0).findViewById(R.id.fab_text)).getTextSize(), 0f);

        MyListView lv = ContentView.myFragments.get(2).lv;
        // A 50 px drag up closes the open menu.
        drag(lv, 300, 250);
        idle(500);
        assertFalse(ContentView.isFabMenuOpen);
        assertEquals(View.GONE, frame.getChildAt(2).getVisibility());

        // A second drag up slides the main button right by its own width and makes it unclickable;
        // a drag down brings it back to 0.
        drag(lv, 300, 250);
        idle(500);
        assertFalse(fab.isClickable());
        assertEquals(fab.getWidth(), slideX(fab), 0.5f);
        drag(lv, 250, 300);
        idle(500);
        assertTrue(fab.isClickable());
        assertEquals(0f, slideX(fab), 0.5f);
    }

    @Test
    public void mainButtonOfAnEighthChannelRestoredAsCurrentShowsTheFirstIcon() throws Exception {
        // Eight channels with ids 10 to 80, whose URL paths cycle as i % 3 * 10 + 10: channel 1
        // gets 20, 2 gets 30, 3 gets 10.
        StringBuilder json = new StringBuilder("{\"channel_list\":[");
        for (int i = 1; i <= 8; i++) {
            json.append(i > 1 ? "," : "").append("{\"channel_id\":").append(i * 10).append(",\"channel_title\":\"频道").append(i)
                    .append("\",\"channel_url\":\"http://news.example:80/").append(i % 3 * 10 + 10).append("/list_0.html\"}");
        }
        Files.write(file("sydNewsCache").toPath(), json.append("]}").toString().getBytes(UTF_8));
        // Holding the tasks lets the pager be set to item 7 before the channel load finishes.
        CountDownLatch gate = holdTasks();
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class)).get();
        ((ViewPager) activity.findViewById(R.id.id_viewpager)).setCurrentItem(7); // restored after a rotation
        gate.countDown();
        ViewGroup frame = activity.findViewById(R.id.fab_frame);
        // Eight items plus the main button.
        waitUntil(() -> frame.getChildCount() == 9);
        // When the eighth channel is current, the main button shows the gugong drawable.
        assertEquals(R.drawable.gugong, shadowOf(((ImageView) frame.getChildAt(8)).getDrawable()).getCreatedFromResId());
        // Lets the released tasks finish before tearDown ends the activity.
        finishTasks();
    }

    @Test
    public void backClosesMenusThenAsksTwiceWithinOneAndAHalfSeconds() {
        MainActivity activity = startMain();
        ViewGroup frame = activity.findViewById(R.id.fab_frame);
        frame.getChildAt(3).performClick();
        idle(500);
        // The first back closes the open floating menu without a toast.
        activity.onBackPressed();
        idle(500);
        assertFalse(ContentView.isFabMenuOpen);
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());

        activity.findViewById(R.id.btn_top_menu).performClick();
        idle(1000);
        assertTrue(ContentView.isTop);
        // The next back closes the top menu, still without a toast.
        activity.onBackPressed();
        idle(1000);
        assertFalse(ContentView.isTop);
        assertEquals(View.GONE, activity.findViewById(R.id.top_menu).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // Then back shows the exit toast. After 1600 ms, more than 1.5 s, the next back only shows
        // the toast again, and a back right after that finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        idle(1600);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    private <T extends ActivityController<?>> T start(T controller) {
        // Recorded before setup, so tearDown ends the controller even if setup throws.
        started.add(controller);
        controller.setup();
        return controller;
    }

    /** Splash, then the MainActivity it asks for, until every channel's list is filled. */
    private MainActivity startMain() {
        Object before = ReadDataTool.channelJson;
        start(Robolectric.buildActivity(LaunchActivity.class));
        // The splash has loaded the channels once the list object changes.
        waitUntil(() -> ReadDataTool.channelJson != before);
        // Passes the 5000 ms splash delay, after which the splash has started MainActivity.
        idle(5000);
        // Opens exactly the intent the splash started.
        return openMain(shadowOf(app).getNextStartedActivity());
    }

    private MainActivity openMain(Intent intent) {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class, intent)).get();
        waitUntil(MainScreenTest::pagesLoaded);
        // Runs the work the loads posted.
        idle(100);
        return activity;
    }

    private static boolean pagesLoaded() {
        if (ContentView.myFragments == null || ContentView.myFragments.size() != 3) {
            return false;
        }
        for (MainTab01 tab : ContentView.myFragments) {
            // At least 3 entries means a header, one row and a footer.
            if (tab.lv == null || tab.lv.getAdapter() == null || tab.lv.getAdapter().getCount() < 3) {
                return false;
            }
        }
        return true;
    }

    private static void assertRows(int page, int firstId, int lastId) {
        MyListView lv = ContentView.myFragments.get(page).lv;
        // Rows run without gaps from firstId down to lastId, so the count is firstId - lastId + 1
        // rows plus header and footer: 1013 to 1004 gives 12.
        assertEquals(firstId - lastId + 3, lv.getCount());
        for (int i = 1; i <= firstId - lastId + 1; i++) {
            // Row i, counted from 1 after the header, holds id firstId - i + 1.
            assertEquals(firstId - i + 1, ((ListNewsData) lv.getItemAtPosition(i)).getNewsId());
        }
    }

    private static void assertDots(ViewGroup dots, int current) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == current ? R.mipmap.circle_pressed : R.mipmap.circle, res);
        }
    }

    /** Holds back the AsyncTasks started from now on until the gate is passed to runHeldTasks. */
    private static CountDownLatch holdTasks() {
        CountDownLatch gate = new CountDownLatch(1);
        // The serial executor runs one job at a time, so this blocking job keeps every later task
        // queued behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of quietly letting the queue run.
                throw new AssertionError(e);
            }
        });
        return gate;
    }

    /** Lets the held tasks run in the background; their onPostExecute waits for the next idle. */
    private static void runHeldTasks(CountDownLatch gate) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queued after the held tasks, so done only counts down once they have all run.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        gate.countDown();
        // Fails after 10 seconds rather than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** One vertical finger stroke: down at the first y, a move to each next one, up at the last. */
    static void drag(View v, int... ys) {
        for (int i = 0; i < ys.length; i++) {
            // drag(v, 10) is just a down and an up at one point, which is a tap.
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i]);
        }
        touch(v, MotionEvent.ACTION_UP, 100, ys[ys.length - 1]);
    }

    /** One touch event, then a layout pass. */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // 20 ms of main looper time after each event lets posted work and layout run.
        idle(20);
    }

    /** Scrolls the list to its end and pushes it up once; returns the footer. */
    private static View pullUp(MyListView lv) {
        lv.setSelection(lv.getCount() - 1);
        // Lets the list lay out at its end before the drag.
        idle(20);
        drag(lv, 300, 200);
        // For the footer position, the list's adapter hands back the footer view itself, so its
        // text can be read later.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
    }

    /** AsyncTasks run one after another: once a task started now has finished, the earlier ones have too. */
    private static void finishTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // On the serial executor, this task's background step runs only after every task queued
        // before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done.set(true);
            }
        }.execute();
        waitUntil(done::get);
    }

    /** How far the view's current animation has moved it to the right. */
    private static float slideX(View v) {
        android.view.animation.Transformation t = new android.view.animation.Transformation();
        // Throws if the view has no current animation; the transform is read at the current
        // uptime.
        v.getAnimation().getTransformation(SystemClock.uptimeMillis(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // MTRANS_X is the horizontal translation entry of the 3x3 matrix.
        return m[android.graphics.Matrix.MTRANS_X];
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), UTF_8);
    }

    private String refreshTime() {
        SQLiteDatabase db = new SydDataBase(app, "sydUserDB.db", null, 2).getReadableDatabase();
        // Reads refreshTime from the first row of userData.
        try (Cursor c = db.query("userData", new String[] {"refreshTime"}, null, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    private void broadcastNetwork() {
        // Tells the app's connectivity receivers to look at the state set by setNetwork; idle(0)
        // delivers the broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }
}
