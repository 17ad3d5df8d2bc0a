/*
 * Exercises CommentActivity and OtherNewsActivity under Robolectric. It checks the comment list
 * with its count title and paging, the three error messages with retry, and posting with every
 * reply code. Each test opens a screen for a newsId and waits for its first load. The helpers then
 * read rows, drag the list up to ask for the next page, or type and send a comment and hand back
 * the toast it produced. Tests that need scripted replies install a local HttpServer through
 * proxyTo and keep it in answers; reset stops that server and puts back the static state that
 * survives between tests.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.CommentActivity;
import cn.com.altenor.sydnewsapp.activity.OtherNewsActivity;
import cn.com.altenor.sydnewsapp.view.MyListView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The comment screen (list, count, messages, retry, more pages) and posting from both screens. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppTestBase {
    /**
     * Null unless a test scripts its own replies; JUnit makes a new instance for each test, so
     * every test starts with it null.
     */
    private HttpServer answers;

    @After
    public void reset() {
        // Static fields keep their values across tests in the same JVM, so the posted comments and
        // both flags are put back before the next test.
        server.clearPostedComments();
        CommentActivity.isCommentOpen = false;
        MyListView.isLoadingNow = false;
        // Only the two tests that call proxyTo set answers. stop(0) ends the local server with no
        // grace period, and useAsProxy is called after it.
        if (answers != null) {
            answers.stop(0);
            server.useAsProxy();
        }
    }

    /** Opens the comment screen of an article and waits for its first load. */
    private static CommentActivity open(int newsId) {
        // The newsId picks what the server answers in these tests: 1001 has two pages of comments,
        // 1013 has none and 9999 gives the failed-load message.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("newsId", newsId);
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, it).setup().get();
        ListView list = a.findViewById(R.id.my_comment_list);
        // The adapter is set even when the load ends in an error message, which is why open also
        // returns for 1013 and 9999.
        waitUntil(() -> list.getAdapter() != null);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a comment row on screen (position 0 is the pull header). */
    private static String row(ListView list, int position, int id) {
        // getChildAt counts only rows on screen, so the first visible position is subtracted. For
        // example, adapter position 12 with position 5 at the top is child 7. A row that is off
        // screen gives a NullPointerException.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    /** Scrolls to the end of the list and drags up by 100 px. */
    private static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        // The drag below only reaches the footer once the last row is really laid out on screen.
        waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        long t = SystemClock.uptimeMillis();
        // Each pair is {action, y} at x = 100: down at 300, then move and up at 200, which is an
        // upward drag of 100 px. All three events share one down time t.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Taps the send button and returns the toast it brings. */
    private static String send(Activity a, int edit, int button, String comment) {
        // Counting first makes the wait end only on a new toast, not on an earlier one that
        // happens to say the same thing.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) a.findViewById(edit)).setText(comment);
        a.findViewById(button).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static OtherNewsActivity article(int newsId) {
        // The article URL carries the newsId, so the screen loads that article before posting is
        // tried.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OtherNewsActivity.class).putExtra("newsId", newsId)
                .putExtra("newsUrl", "http://news.example:80/10/json_content_" + newsId + ".htm");
        OtherNewsActivity a = Robolectric.buildActivity(OtherNewsActivity.class, it).setup().get();
        WebView page = a.findViewById(R.id.wv01);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null); // the article is loaded
        return a;
    }

    @Test
    public void listsCommentsWithCountAndLoadsMorePagesToTheEnd() {
        CommentActivity a = open(1001);
        ListView list = a.findViewById(R.id.my_comment_list);
        // 12 is the total over all pages: page 0 brings 10 rows and page 1 two more, giving 14
        // entries once header and footer are counted.
        assertEquals("评论(12)", text(a, R.id.title_comment));
        assertEquals(12, list.getCount()); // header + page 0 (10) + footer
        assertEquals("网友丑", row(list, 1, R.id.comment_name));
        assertEquals("为家乡点赞！", row(list, 1, R.id.comment_text));

        // Page 1 adds the remaining 2 comments: 1 header + 12 rows + 1 footer = 14.
        pullUp(list); // page=1
        waitUntil(() -> list.getCount() == 14);
        pullUp(list); // page=2 is empty
        // An empty page leaves the count at 14 and only changes the footer text.
        waitUntil(() -> text(a, R.id.foot_text).equals("已全部加载"));
        assertEquals(14, list.getCount());
        // Positions 11 and 12 are the two rows that came with page 1.
        assertEquals("网友乙", row(list, 11, R.id.comment_name));
        assertEquals("祝运动会圆满成功！", row(list, 12, R.id.comment_text));

        list.setSelection(0);
        MainScreenTest.drag(list, 100, 140, 180, 220, 260, 300, 340, 380); // page 0 replaces the list; the next load more asks page 1 again
        waitUntil(() -> list.getCount() == 12);
        // Advancing the main looper clock one second lets the refresh's delayed work run before
        // the next pull-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pullUp(list);
        // Reaching 14 again, rather than staying at 12 after an empty page 2, shows the page
        // counter went back to 1 with the refresh.
        waitUntil(() -> list.getCount() == 14);
    }

    @Test
    public void showsNoneUnknownAndOfflineMessagesAndRetriesOnTap() {
        // Article 1013 has no comments, so the message shows and the list is hidden.
        CommentActivity none = open(1013);
        TextView error = none.findViewById(R.id.comment_error_text);
        assertEquals("暂时还没有相关评论", error.getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.my_comment_list).getVisibility());
        error.performClick(); // no retry on "none"
        assertEquals(View.VISIBLE, error.getVisibility());

        // Unlike the "none" message, this one offers a reload on tap.
        assertEquals("无法获取到相关评论, 点击重新加载", text(open(9999), R.id.comment_error_text));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The connected mobile NetworkInfo is kept so it can be put back for the retry.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The arguments are detailed state, type, subtype 0, available true and state; with mobile
        // disconnected, the next open shows the offline message.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // 1001 loads fine online, so the message here comes only from the network check.
        CommentActivity offline = open(1001);
        ListView list = offline.findViewById(R.id.my_comment_list);
        assertEquals("网络连接异常，点击重新加载", text(offline, R.id.comment_error_text));
        assertEquals(View.GONE, list.getVisibility());

        // With mobile back, tapping the offline message reloads, and the list replaces the
        // message.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        offline.findViewById(R.id.comment_error_text).performClick();
        waitUntil(() -> list.getCount() == 12);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.comment_error_text).getVisibility());
        assertEquals("评论(12)", text(offline, R.id.title_comment));
    }

    @Test
    public void postsFromCommentScreenAndTheCommentComesBack() {
        // After the post the title reads 3 and the new comment is row 1, right under the header.
        CommentActivity a = open(1011);
        // The big input line stays hidden until this tap.
        a.findViewById(R.id.tv_comment_big).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_text_line_big).getVisibility());
        // The & and + in the text must survive the trip to the server, which the row read back on
        // a new screen proves.
        assertEquals("评论提交成功", send(a, R.id.edit_comment_big, R.id.btn_comment_commit_big, "菊花真美 & 1+1=2"));
        // On success the field is emptied and the input line hidden; on failure the text stays, as
        // the last check of everyAnswerCodeGivesItsToastOnBothScreens shows.
        assertEquals("", text(a, R.id.edit_comment_big));
        assertEquals(View.GONE, a.findViewById(R.id.edit_text_line_big).getVisibility());

        // A fresh screen loads from the server again; the posted comment stays there until reset
        // clears it.
        CommentActivity next = open(1011);
        assertEquals("评论(3)", text(next, R.id.title_comment));
        assertEquals("菊花真美 & 1+1=2", row(next.findViewById(R.id.my_comment_list), 1, R.id.comment_text));
    }

    @Test
    public void postsFromArticleScreenAndOpensTheCommentsWithIt() {
        OtherNewsActivity a = article(1011);
        // Same flow as on the comment screen, but with the article screen's small input line.
        a.findViewById(R.id.tv_comment).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_text_line).getVisibility());
        assertEquals("评论提交成功", send(a, R.id.edit_comment, R.id.btn_comment_commit, "去看过了 & 5+5=10"));
        assertEquals(View.GONE, a.findViewById(R.id.edit_text_line).getVisibility());

        // A successful post from the article starts CommentActivity for the same newsId.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1011, next.getIntExtra("newsId", -1));
        // Built from the started intent rather than through open, so the extras the article screen
        // put in are what gets tested.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        ListView list = comments.findViewById(R.id.my_comment_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("去看过了 & 5+5=10", row(list, 1, R.id.comment_text));
    }

    @Test
    public void everyAnswerCodeGivesItsToastOnBothScreens() throws Exception {
        // Both screens finish their first loads before answers takes over the commit address.
        CommentActivity comments = open(1011);
        OtherNewsActivity article = article(1011);

        // The handler runs on the HttpServer's own thread, hence a concurrent queue; each request
        // takes one code.
        Queue<String> codes = new ConcurrentLinkedQueue<>();
        answers = proxyTo("/comment/commit.aspx", ex -> {
            // The post body is read to its end before the reply is written.
            ex.getRequestBody().readAllBytes();
            reply(ex, 200, codes.poll());
        });

        // Each pair maps a reply body to the expected toast. The unlisted code 9 and the
        // non-numeric body both end in the same generic failure toast.
        String[][] expected = {{"0", "评论提交失败, 请重新提交评论"}, {"2", "此稿件不存在，无法进行评论"},
                {"3", "该新闻评论功能已关闭，无法进行评论"}, {"4", "您填写的评论内容中含有敏感词，请重新填写评论内容"},
                {"5", "评论频次过高，请稍后再进行评论"}, {"9", "评论失败"}, {"busy", "评论失败"}};
        for (String[] e : expected) {
            // One code is queued before each send because each send makes exactly one commit
            // request, so both screens see every code.
            codes.add(e[0]);
            assertEquals(e[1], send(comments, R.id.edit_comment_big, R.id.btn_comment_commit_big, "好"));
            codes.add(e[0]);
            assertEquals(e[1], send(article, R.id.edit_comment, R.id.btn_comment_commit, "好"));
        }
        assertEquals("好", text(comments, R.id.edit_comment_big)); // kept for another try
    }

    @Test
    public void errorRepliesEndTheLoadAndKeepTheList() throws Exception {
        Queue<String> pages = new ConcurrentLinkedQueue<>();
        answers = proxyTo("/comment/comment_json.aspx", ex -> {
            // The query has the form page=N&ID=newsId, for example page=0&ID=1001.
            String query = ex.getRequestURI().getQuery();
            pages.add(query);
            // Any page=1 request and every request for 1013 get status 500. Page 0 of 1001 gets a
            // one-comment JSON, and everything else gets an HTML page with status 200.
            reply(ex, query.startsWith("page=1") || query.endsWith("1013") ? 500 : 200, query.equals("page=0&ID=1001")
                    ? "{\"comment_json\":[{\"comment_user_name\":\"网友甲\",\"comment_date\":\"2015/10/01 09:00:00\","
                    + "\"comment_content\":\"好\",\"comment_id\":1}],\"comment_json_count\":1}" : "<html>busy</html>");
        });

        open(1013); // the first load answers 500
        // With one comment the list holds 3 entries: header, the comment and the footer.
        CommentActivity a = open(1001);
        ListView list = a.findViewById(R.id.my_comment_list);
        String loading = a.getString(R.string.foot_loading);
        for (int page = 1; page <= 2; page++) { // page=1 answers 500, page=2 an HTML page
            pullUp(list);
            // The footer leaves its loading text once the failed load has ended.
            waitUntil(() -> !text(a, R.id.foot_text).equals(loading));
            // Neither error adds rows or clears the comment already shown.
            assertEquals(3, list.getCount());
            assertEquals("好", row(list, 1, R.id.comment_text));
        }
        // A failed page still moves the counter on: the pull after the 500 on page 1 asks for page
        // 2.
        assertTrue(pages.contains("page=2&ID=1001"));
    }
}
