package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.altenor.sydnewsapp.data_class.ChannelListData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ReadDataTool against the stubs/ news server: its three answers, the cache files and the channel merge. */
@RunWith(RobolectricTestRunner.class)
public class ReadDataToolTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetChannels() {
        ReadDataTool.channelJson = new ArrayList<>();
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
    }

    @Test
    public void netJsonGivesNullErrorOrTheBodyWrittenToItsFile() throws Exception {
        ReadDataTool tool = new ReadDataTool(context);
        assertNull(tool.getNetJsonData("http://news.example:80/10/nothing.htm", "sydNewsCacheTab10"));
        assertFalse(new File(context.getFilesDir(), "sydNewsCacheTab10").exists());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("dataError", tool.getNetJsonData("http://127.0.0.1:" + closedPort + "/x", "sydNewsCacheTab10"));

        String body = tool.getNetJsonData("http://news.example:80/10/list_1.html", "sydNewsCacheTab10");
        assertTrue(body, body.startsWith("{") && body.contains("\"news_id\":1003"));
        assertEquals(body, file("sydNewsCacheTab10"));
        assertTrue(ReadDataTool.channelJson.isEmpty());
        assertEquals("", tool.getFileJsonData("missing"));
    }

    @Test
    public void channelListMergesWithPushOptions() throws Exception {
        SydDataBase helper = new SydDataBase(context, "sydUserDB.db", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("channelId", 20);
        values.put("isPush", 0);
        values.put("isRead", 1);
        db.insert("pushOption", null, values);
        db.close();
        ArrayList<ChannelListData> before = ReadDataTool.channelJson;

        ReadDataTool tool = new ReadDataTool(context);
        String body = tool.getNetJsonData(context.getString(R.string.json_url), "sydNewsCache");
        assertEquals(body, file("sydNewsCache"));
        assertNotSame(before, ReadDataTool.channelJson);
        assertEquals(3, ReadDataTool.channelJson.size());
        ChannelListData news = ReadDataTool.channelJson.get(0);
        ChannelListData local = ReadDataTool.channelJson.get(1);
        assertEquals("10 要闻 http://news.example:80/10/list_0.html",
                news.getId() + " " + news.getChannelTitle() + " " + news.getChannelUrl());
        assertTrue(news.isPushOption() && news.isReadOption());
        assertEquals(20, local.getId());
        assertFalse(local.isPushOption());
        assertTrue(local.isReadOption());

        ReadDataTool.channelJson = new ArrayList<>();
        assertEquals(body, tool.getFileJsonData("sydNewsCache"));
        assertEquals(3, ReadDataTool.channelJson.size());
        assertFalse(ReadDataTool.channelJson.get(1).isPushOption());

        db = helper.getReadableDatabase();
        Cursor rows = db.rawQuery("select channelId, isPush, isRead from pushOption order by channelId", null);
        StringBuilder stored = new StringBuilder();
        while (rows.moveToNext()) {
            stored.append(rows.getInt(0)).append(':').append(rows.getInt(1)).append(rows.getInt(2)).append(' ');
        }
        rows.close();
        db.close();
        assertEquals("10:11 20:01 30:11 ", stored.toString());
    }
}
