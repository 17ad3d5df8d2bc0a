/*
 * Robolectric tests of the collection screen, CollectionActivity, with no server involved. A
 * @Before method writes three articles straight into collectionList of sydUserDB.db and then opens
 * the screen in text mode. Tests tap rows, toggle delete mode with btn_delete and press
 * btn_bottom_delete. They check both the list's views and the ids left in the table, which
 * storedIds reads back in id order.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.CollectionActivity;
import cn.com.altenor.sydnewsapp.activity.OtherNewsActivity;
import cn.com.altenor.sydnewsapp.database.SydDataBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The collection screen lists, opens and deletes the collected articles. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private CollectionActivity activity;
    private ListView list;

    /** Three collected articles, stored as OtherNewsActivity stores them, then the screen. */
    @Before
    public void collectAndOpen() {
        SQLiteDatabase db = new SydDataBase(app, "sydUserDB.db", null, 2).getWritableDatabase();
        // Each row holds newsId, the channel number used as the URL's path segment, and the title.
        // The other columns are the same for all rows.
        String[][] rows = {{"1013", "10", "地铁二号线试运行"}, {"2004", "20", "本地小吃节周末开幕"}, {"3003", "30", "视频：新建大桥合龙"}};
        for (String[] r : rows) {
            ContentValues values = new ContentValues();
            values.put("newsId", Integer.parseInt(r[0]));
            values.put("newsUrl", "http://news.example:80/" + r[1] + "/json_content_" + r[0] + ".htm");
            values.put("imgUrl", "http://news.example:80/pic/" + r[0] + ".jpg");
            values.put("newsTitle", r[2]);
            values.put("newsSource", "示例日报");
            values.put("newsDate", "2015-10-14 10:30:00");
            values.put("newsHostName", "http://news.example:80");
            db.insert("collectionList", null, values);
        }
        db.close();
        // isText is passed in so the test can check that opening an article forwards it.
        Intent textMode = new Intent(app, CollectionActivity.class).putExtra("isText", true);
        activity = Robolectric.buildActivity(CollectionActivity.class, textMode).setup().get();
        list = activity.findViewById(R.id.collection_list);
    }

    private List<Integer> storedIds() {
        SQLiteDatabase db = new SydDataBase(app, "sydUserDB.db", null, 2).getReadableDatabase();
        List<Integer> ids = new ArrayList<>();
        // Ordering by the id column lets assertions compare lists such as [1013, 3003] in a fixed
        // order.
        try (Cursor c = db.query("collectionList", new String[] {"newsId"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        db.close();
        return ids;
    }

    private void tap(int... positions) {
        for (int p : positions) {
            // Child index, position and row id are all p. This holds only while every row is laid
            // out from the top, as it is with these three rows.
            list.performItemClick(list.getChildAt(p), p, p);
        }
        // Runs any work the screen posted to the main looper in response to the taps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.collection_title)).getText().toString();
    }

    @Test
    public void listsOpensAndDeletesSelectedArticles() {
        assertEquals(3, list.getChildCount());
        assertEquals("本地小吃节周末开幕", title(1));
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_content).getVisibility());

        // Outside delete mode a tap opens the article with its stored fields and the screen's text
        // mode.
        tap(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2004, open.getIntExtra("newsId", -1));
        assertEquals("http://news.example:80/20/json_content_2004.htm", open.getStringExtra("newsUrl"));
        assertEquals("本地小吃节周末开幕", open.getStringExtra("newsTitle"));
        assertEquals("http://news.example:80", open.getStringExtra("newsHostName"));
        assertTrue(open.getBooleanExtra("isText", false));

        TextView delete = activity.findViewById(R.id.btn_delete);
        // Entering delete mode switches the button label to the cancel text.
        delete.performClick();
        assertEquals("取消", delete.getText().toString());
        // In delete mode taps select rows and show their marks, and they start nothing.
        tap(0, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_selection).getVisibility());
        // Deleting removes the selected rows from both the table and the list, and leaves delete
        // mode.
        activity.findViewById(R.id.btn_bottom_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3003), storedIds());
        assertEquals(1, list.getChildCount());
        assertEquals("视频：新建大桥合龙", title(0));
        assertEquals("删除", delete.getText().toString());

        // Deleting the last row shows the empty-state text and hides the delete button.
        delete.performClick();
        tap(0);
        activity.findViewById(R.id.btn_bottom_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), storedIds());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_content).getVisibility());
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    @Test
    public void cancelAndBackLeaveDeleteModeAndForgetTheSelection() {
        TextView delete = activity.findViewById(R.id.btn_delete);
        View bottomDelete = activity.findViewById(R.id.btn_bottom_delete);
        delete.performClick();
        tap(0);
        // Cancelling must drop the selection of row 0, so only row 1 (2004) is deleted next. The
        // table is read without an idle, so the deletion is already stored when the click returns.
        delete.performClick(); // cancel
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        tap(1);
        bottomDelete.performClick();
        assertEquals(List.of(1013, 3003), storedIds());

        delete.performClick();
        tap(0);
        // Back in delete mode only leaves the mode: the screen stays open and the marks are
        // cleared.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("删除", delete.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_selection).getVisibility());
        // Out of the mode again, row 1 is now 3003, and a tap opens it.
        tap(1);
        assertEquals(3003, shadowOf(activity).getNextStartedActivity().getIntExtra("newsId", -1));
        // Deleting with nothing selected removes nothing.
        delete.performClick();
        bottomDelete.performClick();
        assertEquals(List.of(1013, 3003), storedIds());
    }
}
