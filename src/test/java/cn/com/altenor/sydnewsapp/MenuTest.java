/*
 * Robolectric tests that drive MainActivity's turntable menu and left sliding menu, then check the
 * settings those taps store in the userData table, the intents they start and the dialogs and
 * toasts they show. ModuleActivity's WebView is covered too: its image list bridge and its error
 * page. userData reads stored flags back, nextStarted pops and checks the next started screen, and
 * UpdateTest's dialog helpers find and confirm dialogs by their text. tearDown puts the static
 * state of ContentView, ReadDataTool, MyApplication and SlidingMenu back after each test so that
 * one test's menu, mode or channel state does not carry into the next.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.AboutSydActivity;
import cn.com.altenor.sydnewsapp.activity.CollectionActivity;
import cn.com.altenor.sydnewsapp.activity.FeedbackActivity;
import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.activity.ModuleActivity;
import cn.com.altenor.sydnewsapp.activity.PushOptionActivity;
import cn.com.altenor.sydnewsapp.application.MyApplication;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;
import cn.com.altenor.sydnewsapp.view.SlidingMenu;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The turntable menu of the main screen and the left menu's screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each static field is restored to the value the next MainActivity launch starts from; without
     * this a later test could see three stale fragments, an open top menu or night mode already
     * on.
     */
    @After
    public void tearDown() {
        ContentView.myFragments = null;
        ContentView.channelContent = new ArrayList<>();
        ContentView.isTop = false;
        ContentView.isFabMenuOpen = false;
        ContentView.isFirst = true;
        ContentView.topBarHeight = 0;
        ContentView.circleMenuHeight = 0;
        ReadDataTool.channelJson = new ArrayList<>();
        MyApplication.isNight = false;
        SlidingMenu.isOpen = false;
    }

    /**
     * Opens its own handle to sydUserDB.db at version 2 and returns the given column of the first
     * userData row as an int, so it sees whatever the activity stored. It needs at least one row,
     * because getInt after a failed moveToFirst throws. It is static so that NetStateTest can use
     * it too.
     */
    static int userData(String column) {
        SQLiteDatabase db = new SydDataBase(RuntimeEnvironment.getApplication(), "sydUserDB.db", null, 2)
                .getReadableDatabase();
        Cursor cursor = db.query("userData", new String[] {column}, null, null, null, null, null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Taps the menu item, then finds the dialog showing the question and presses its dialog_right
     * button, which the tests use as the confirming answer.
     */
    private void tapAndConfirm(View item, String question) {
        item.performClick();
        UpdateTest.dialogSaying(question).findViewById(R.id.dialog_right).performClick();
    }

    /** A size as DataCleanTool writes it ("13.1KB") in bytes. */
    private static double bytes(String size) {
        return Double.parseDouble(size.replaceAll("[^0-9.]", ""))
                * Math.pow(1024, List.of("Byte", "KB", "MB", "GB").indexOf(size.replaceAll("[0-9.]", "")));
    }

    /**
     * Counts only the rows the ListView has laid out, not the adapter's items. A row with no
     * img_item01 view, or one that is hidden or gone, adds 0.
     */
    private static int shownImages(ListView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.img_item01);
            shown += image != null && image.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /**
     * Takes the next queued activity intent from the application's shadow, which also removes it
     * from the queue. A test that expects no intent here would fail with a null intent.
     */
    private Intent nextStarted(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void turntableItemsSwitchModesClearCacheAndOpenScreens() throws Exception {
        // Fills ReadDataTool's channel list and cache before launch, because the main screen
        // builds its fragments from that data.
        new ReadDataTool(app).getNetJsonData(app.getString(R.string.json_url), "sydNewsCache"); // as the splash does
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for three channel fragments, more than two rows in the first list and exactly one
        // update dialog from the launch-time version check. The later count of 2 relies on that
        // one.
        waitUntil(() -> ContentView.myFragments.size() == 3 && ContentView.myFragments.get(0).lv != null
                && ContentView.myFragments.get(0).lv.getChildCount() > 2 && UpdateTest.dialogsSaying("发现新版本") == 1);
        activity.findViewById(R.id.btn_top_menu).performClick();
        // The menu opens after an animation, so the looper is advanced 400 ms before isTop is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ContentView.isTop);
        ViewGroup menu = activity.findViewById(R.id.id_menulayout);
        TextView mode = (TextView) menu.getChildAt(0);
        ListView list = ContentView.myFragments.get(0).lv;
        assertTrue(shownImages(list) > 0);

        mode.performClick(); // image -> text mode at once
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shownImages(list));
        assertEquals(1, userData("isText"));
        assertEquals("图片模式", mode.getText().toString());
        tapAndConfirm(mode, "您正在使用手机流量，是否切换到图片模式？"); // back to images on mobile data asks first
        assertEquals(0, userData("isText"));
        assertEquals("文字模式", mode.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownImages(list) > 0);

        // The second item switches night mode, stores isNight 1 and relabels itself so that it
        // offers the day mode.
        menu.getChildAt(1).performClick();
        assertEquals(1, userData("isNight"));
        assertTrue(MyApplication.isNight);
        assertEquals("日间模式", ((TextView) menu.getChildAt(1)).getText().toString());

        // A 20000-byte file in the cache directory makes the reported cache at least that large,
        // whatever else is cached.
        File cached = new File(app.getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[20000]);
        menu.getChildAt(2).performClick();
        Dialog ask = UpdateTest.dialogSaying("缓存文件可以用来帮您节省流量，当前缓存约为");
        // The regex strips everything up to the text before the size and the trailing question,
        // leaving a size such as "19.6KB", which bytes turns into 19.6 × 1024 = 20070.4.
        double before = bytes(UpdateTest.message(ask).replaceAll(".*约为|，确定清理吗？", ""));
        assertTrue(before >= 20000);
        ask.findViewById(R.id.dialog_right).performClick();
        assertFalse(cached.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清理完毕，剩余缓存"));
        // The toast ends with the size left after clearing, which must be below the size reported
        // before.
        assertTrue(bytes(ShadowToast.getTextOfLatestToast().replace("清理完毕，剩余缓存", "")) < before);

        // Night mode is still on from the earlier tap, so the push options screen is started with
        // isNight true.
        menu.getChildAt(3).performClick();
        assertTrue(nextStarted(PushOptionActivity.class).getBooleanExtra("isNight", false));
        menu.getChildAt(4).performClick();
        // The fifth item runs the update check again, so a second update dialog appears beside the
        // one from launch.
        waitUntil(() -> UpdateTest.dialogsSaying("发现新版本为：v1.1") == 2);
        // Going from images to text asks nothing, so one tap is enough, and the collection intent
        // below then carries isText true.
        mode.performClick(); // text mode again
        menu.getChildAt(5).performClick();
        Intent collection = nextStarted(CollectionActivity.class);
        assertTrue(collection.getBooleanExtra("isNight", false));
        assertTrue(collection.getBooleanExtra("isText", false));

        // The seventh item toggles the turntable: the first tap stores isCircleStop 1 and the
        // second stores 0 again, each with its own toast.
        menu.getChildAt(6).performClick();
        assertEquals("转盘关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(1, userData("isCircleStop"));
        menu.getChildAt(6).performClick();
        assertEquals("转盘开启", ShadowToast.getTextOfLatestToast());
        assertEquals(0, userData("isCircleStop"));
    }

    @Test
    public void leftMenuButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_left_menu).performClick();
        // The sliding menu animates open, so 500 ms pass before SlidingMenu.isOpen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(SlidingMenu.isOpen);

        // The read paper button opens ModuleActivity with back false. Building that activity from
        // the same intent shows it loading the paper page with its back button gone.
        activity.findViewById(R.id.btn_read_paper).performClick();
        Intent paper = nextStarted(ModuleActivity.class);
        assertFalse(paper.getBooleanExtra("back", true));
        ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, paper).setup().get();
        assertEquals("http://news.example:80/app/paper.htm",
                shadowOf((WebView) module.findViewById(R.id.module_web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, module.findViewById(R.id.btn_module_back).getVisibility());

        // The write button passes back true, so the same screen loads the write page and keeps its
        // back button visible.
        activity.findViewById(R.id.btn_write_email).performClick();
        Intent write = nextStarted(ModuleActivity.class);
        assertTrue(write.getBooleanExtra("back", false));
        module = Robolectric.buildActivity(ModuleActivity.class, write).setup().get();
        assertEquals("http://news.example:80/app/write.htm",
                shadowOf((WebView) module.findViewById(R.id.module_web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, module.findViewById(R.id.btn_module_back).getVisibility());

        activity.findViewById(R.id.btn_feedback).performClick();
        nextStarted(FeedbackActivity.class);
        activity.findViewById(R.id.btn_syd).performClick();
        assertEquals("http://news.example:80/app/about.htm", nextStarted(AboutSydActivity.class).getStringExtra("url"));
    }

    @Test
    public void moduleScreenListsEveryImageAndShowsOneErrorPage() throws Exception {
        // An explicit intent with only the url extra, so the screen is built as the left menu
        // would build it.
        Intent paper = new Intent(app, ModuleActivity.class).putExtra("url", app.getString(R.string.url_read_paper));
        ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, paper).setup().get();
        WebView wv = module.findViewById(R.id.module_web_view);
        // The page object registered under imageListShow is reached through reflection, since the
        // test calls its bridge methods as the page's JavaScript would, without using its type.
        Object page = shadowOf(wv).getJavascriptInterface("imageListShow");
        for (String call : new String[] {"imageNumber", "openImage"}) {
            Method method = page.getClass().getMethod(call, String.class);
            method.setAccessible(true);
            // imageNumber gets page HTML with one script and two img tags whose sources are
            // relative paths; openImage then gets the second image's full URL.
            method.invoke(page, call.equals("openImage") ? "http://news.example/pic/1_2.jpg"
                    : "<script src=\"/js/page.js\"></script><p><img src=\"/pic/1_1.png\"><img src=\"/pic/1_2.jpg\"></p>");
        }
        // The started image viewer gets both images, in page order and made absolute against the
        // news host; the script's src is not listed.
        assertEquals(List.of("http://news.example/pic/1_1.png", "http://news.example/pic/1_2.jpg"),
                shadowOf(module).getNextStartedActivity().getStringArrayListExtra("imgUrlList"));

        ViewGroup root = (ViewGroup) wv.getParent();
        // Two load errors for the same page are reported in a row.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "offline", app.getString(R.string.url_read_paper));
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "offline", app.getString(R.string.url_read_paper));
        // Five children after two errors mean the error view was added once, not once per error.
        // Tapping it removes it (four left) and shows the WebView again.
        assertEquals(5, root.getChildCount());
        module.findViewById(R.id.text_error).performClick();
        assertEquals(4, root.getChildCount());
        assertEquals(View.VISIBLE, wv.getVisibility());
    }
}
