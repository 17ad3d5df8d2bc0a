package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.com.altenor.sydnewsapp.data_class.ListNewsData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.tool.AnalysisNewsJsonTool;
import cn.com.altenor.sydnewsapp.tool.DataCleanTool;
import cn.com.altenor.sydnewsapp.tool.TimeCompareTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Rules of the tools the screens rest on: news JSON parsing, the database upgrade, times, cache cleaning. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String item(int id, String title, String abs, String source) {
        return "{news_id:" + id + ",news_title:\"" + title + "\",news_date:\"2015-10-26 09:00:00\","
                + "news_abstract:\"" + abs + "\",news_url:\"http://news.example:80/10/json_content_" + id + ".htm\","
                + "news_guide_image:\"/pic/" + id + ".jpg\",news_source:\"" + source + "\",news_authors:\"a\","
                + "news_host_name:\"http://news.example:80\",news_property:1,news_comment_count:" + id % 10 + "}";
    }

    private static String page(String... items) {
        return "{json_title:[" + String.join(",", items) + "]}";
    }

    @Test
    public void newsJsonCleansItemsAndFillsSourceAndImage() {
        ArrayList<ListNewsData> list = new AnalysisNewsJsonTool(context).analysisJsonData(
                "var x = " + page(item(1, "   Title one\\r\\nsecond line", "  Abstract\\r\\nmore", ""),
                        item(2, "Title\\ntwo", "abs", "Src")) + ";", 0);
        assertEquals(2, list.size());
        ListNewsData first = list.get(0);
        assertEquals("Title one", first.getNewsTitle());
        assertEquals("Abstract", first.getNewsAbstract());
        assertEquals("示例资讯", first.getNewsSource());
        assertEquals("http://news.example:80/pic/1.jpg", first.getNewsImage());
        assertEquals("http://news.example:80", first.getHostName());
        assertEquals("http://news.example:80/10/json_content_1.htm", first.getNewsUrl());
        assertEquals(1, first.getCountComment());
        assertEquals("Title\ntwo", list.get(1).getNewsTitle());
        assertEquals("Src", list.get(1).getNewsSource());
    }

    @Test
    public void newsJsonReloadKeepsGreyByIdAndLoadMoreLeavesListAlone() {
        AnalysisNewsJsonTool tool = new AnalysisNewsJsonTool(context);
        ArrayList<ListNewsData> list = tool.analysisJsonData(page(item(1, "a", "a", "s"), item(2, "b", "b", "s"),
                item(3, "c", "c", "s")), 0);
        list.get(1).setIsGrey(true); // what a tap on the row does (MainTab01)

        ArrayList<ListNewsData> more = tool.analysisJsonData(page(item(7, "g", "g", "s"), item(2, "b", "b", "s")), 1);
        assertEquals(7, more.get(0).getNewsId());
        assertEquals(2, more.size());
        assertEquals(3, list.size());

        ArrayList<ListNewsData> reloaded = tool.analysisJsonData(page(item(2, "b", "b", "s"), item(5, "e", "e", "s"),
                item(6, "f", "f", "s")), 0);
        assertSame(list, reloaded);
        assertEquals(5, reloaded.get(1).getNewsId());
        assertTrue(reloaded.get(0).isGrey());
        assertFalse(reloaded.get(1).isGrey());
        assertFalse(reloaded.get(2).isGrey());

        assertEquals(0, new AnalysisNewsJsonTool(context).analysisJsonData(null, 0).size());
    }

    @Test
    public void newsJsonWithoutBracesKeepsTheList() {
        AnalysisNewsJsonTool tool = new AnalysisNewsJsonTool(context);
        ArrayList<ListNewsData> list = tool.analysisJsonData(page(item(1, "a", "a", "s")), 0);
        assertSame(list, tool.analysisJsonData("dataError", 0)); // ReadDataTool's answer when the network fails
        assertEquals(1, list.size());
        assertEquals(0, tool.analysisJsonData("", 1).size());
    }

    @Test
    public void upgradeFromVersionOneAddsLoginInfo() {
        File path = context.getDatabasePath("sydUserDB.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table userData (id integer primary key autoincrement, isText integer, isNight integer, "
                + "fontSize integer, pullFlag integer, refreshTime String, isCircleStop integer)");
        old.execSQL("insert into userData values (1, 0, 0, 150, 0, '0', 0)");
        old.execSQL("create table pushOption (id integer primary key autoincrement, channelId integer, isPush integer, isRead integer)");
        old.execSQL("create table collectionList (id integer primary key autoincrement, newsId integer, newsUrl String, "
                + "imgUrl String, newsTitle String, newsSource String, newsDate String, newsHostName String)");
        old.execSQL("create table pushNewsList (id integer primary key autoincrement, channelId integer, newsId integer, time String)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new SydDataBase(context, "sydUserDB.db", null, 2).getWritableDatabase();
        Cursor login = db.rawQuery("select id, isLogin, openId, loginName, loginImageUrl from loginInfo", null);
        Cursor user = db.rawQuery("select fontSize from userData", null);
        assertEquals(1, login.getCount());
        login.moveToFirst();
        assertEquals("1 0 0 user ", login.getInt(0) + " " + login.getInt(1) + " " + login.getInt(2) + " "
                + login.getString(3) + " " + login.getString(4));
        assertTrue(user.moveToFirst());
        assertEquals(150, user.getInt(0));
        assertEquals(2, db.getVersion());
        login.close();
        user.close();
        db.close();
    }

    @Test
    public void timesAreShownAsHowLongAgo() throws Exception {
        TimeCompareTool tool = new TimeCompareTool();
        SimpleDateFormat dash = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat slash = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        String current = tool.getCurrentTime();
        assertTrue(current, current.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(Math.abs(dash.parse(current).getTime() - now) < 5000);

        long minute = 60 * 1000L;
        assertEquals("刚刚", tool.timeCompareTo(dash.format(new Date(now - 10000))));
        assertEquals("刚刚", tool.timeCompareTo(dash.format(new Date(now + 3600000))));
        assertEquals("5分钟前", tool.timeCompareTo(dash.format(new Date(now - 5 * minute))));
        assertEquals("3小时前", tool.timeCompareTo(dash.format(new Date(now - 185 * minute))));
        assertEquals("2天前", tool.timeCompareTo(dash.format(new Date(now - 50 * 60 * minute))));
        String old = dash.format(new Date(now - 40L * 24 * 60 * minute));
        assertEquals(old, tool.timeCompareTo(old));
        assertEquals("not a date", tool.timeCompareTo("not a date"));

        assertEquals("7分钟前", tool.getInputCompareTime(slash.format(new Date(now - 7 * minute)), "/"));
        String dashed = dash.format(new Date(now - 7 * minute));
        assertEquals(dashed, tool.getInputCompareTime(dashed, "/"));
    }

    @Test
    public void sizesAreFormattedInUnits() {
        assertEquals("0.0Byte", DataCleanTool.getFormatSize(0));
        assertEquals("0.0Byte", DataCleanTool.getFormatSize(-5));
        assertEquals("512.0Byte", DataCleanTool.getFormatSize(512));
        assertEquals("15.5KB", DataCleanTool.getFormatSize(15872));
        assertEquals("2.0MB", DataCleanTool.getFormatSize(2 * 1024 * 1024));
        assertEquals("3.0GB", DataCleanTool.getFormatSize(3.0 * 1024 * 1024 * 1024));
    }

    private static File write(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void cleaningEmptiesCacheFoldersAndKeepsFilesAndDatabases() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = new File(context.getCacheDir(), "web");
        write(cache, "a", 100);
        File sub = new File(cache, "sub");
        write(sub, "b", 1000);
        write(new File(sub, "deeper"), "c", 2000);
        assertEquals(3100, DataCleanTool.getFolderSize(cache));
        assertEquals("3.0KB", DataCleanTool.getCacheSize(cache));

        DataCleanTool.deleteFolderFile(sub.getPath(), false);
        assertTrue(sub.isDirectory());
        assertEquals(0, sub.list().length);
        DataCleanTool.deleteFolderFile(sub.getPath(), true);
        assertFalse(sub.exists());

        File external = write(context.getExternalCacheDir(), "e", 10);
        File kept = write(context.getFilesDir(), "sydNewsCache", 10);
        File db = write(context.getDatabasePath("x").getParentFile(), "sydUserDB.db", 10);
        DataCleanTool.cleanApplicationData(context);
        assertTrue(context.getCacheDir().isDirectory());
        assertEquals(0, context.getCacheDir().list().length);
        assertFalse(external.exists());
        assertTrue(context.getExternalCacheDir().isDirectory());
        assertTrue(kept.exists());
        assertTrue(db.exists());
    }
}
