/*
 * Checks FeedbackActivity's input rules through the toasts they show. It also checks that
 * AboutSydActivity loads the about page into its WebView and keeps a copy in the sydInfo file
 * under the app's files directory. submit fills both fields, taps commit and returns the latest
 * toast; openAbout builds the about screen and waits until the WebView has its data. Network
 * failure is made either by pointing http.proxyPort at a closed port or by scripted replies from
 * proxyTo, and the finally blocks call server.useAsProxy afterwards.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.altenor.sydnewsapp.activity.AboutSydActivity;
import cn.com.altenor.sydnewsapp.activity.FeedbackActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The feedback form's checks, and the about page with its sydInfo cache. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The about screen reads this cache first and writes it after a good fetch.
     */
    private final File cache = new File(app.getFilesDir(), "sydInfo");

    private String submit(FeedbackActivity feedback, String content, String contact) {
        ((EditText) feedback.findViewById(R.id.edit_content)).setText(content);
        ((EditText) feedback.findViewById(R.id.edit_contact)).setText(contact);
        feedback.findViewById(R.id.btn_commit).performClick();
        // The toast is read right after the click, so this only works for checks that show their
        // toast at once; with no new toast, an older one comes back.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackFormTellsWhatIsMissingOrWrong() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The checks run in order: content, then whether a contact was given, then its form.
        assertEquals("请输入反馈内容", submit(feedback, "", "reader@example.com"));
        assertEquals("请输入邮箱或手机号码", submit(feedback, "希望增加体育频道", ""));
        assertEquals("请输入正确的邮箱或手机号码", submit(feedback, "希望增加体育频道", "reader"));
        assertEquals("反馈意见提交成功", submit(feedback, "希望增加体育频道", "reader@example.com"));
    }

    @Test
    public void contactMustBeAnElevenDigitPhoneOrAnEmail() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Accepted: 11 digits, and addresses ending in .com or .cn, with letters, digits and
        // underscore before the @.
        for (String good : new String[] {"13800000000", "Reader_1@example.com", "reader@example.cn"}) {
            assertEquals(good, "反馈意见提交成功", submit(feedback, "好", good));
        }
        // Rejected: 10 and 12 digits, no @, a .org domain, a space, and dashes in the number. The
        // message argument names the failing value.
        for (String bad : new String[] {"1380000000", "138000000000", "reader.example.com",
                "reader@example.org", "reader @example.com", "138-0000-0000"}) {
            assertEquals(bad, "请输入正确的邮箱或手机号码", submit(feedback, "好", bad));
        }
    }

    private ShadowWebView.LoadDataWithBaseURL openAbout() {
        Intent open = new Intent(app, AboutSydActivity.class).putExtra("url", app.getString(R.string.url_about_us));
        AboutSydActivity about = Robolectric.buildActivity(AboutSydActivity.class, open).setup().get();
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.about_syd_web));
        waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL();
    }

    @Test
    public void aboutPageIsFetchedOnceThenReadFromItsCache() throws Exception {
        ShadowWebView.LoadDataWithBaseURL shown = openAbout();
        // The base URL is the url extra, taken from a string resource.
        assertEquals("http://news.example:80/app/about.htm", shown.baseUrl);
        assertTrue(shown.data.contains("<h1 class=\"title\">关于示例资讯</h1>"));
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("关于示例资讯"));

        // The cache holds a JSON array whose first content_title is shown as is, so the second
        // open shows the file's contents without a fetch.
        Files.write(cache.toPath(), "[{\"content_title\":\"<p>cached</p>\"}]".getBytes(StandardCharsets.UTF_8));
        assertEquals("<p>cached</p>", openAbout().data);
    }

    @Test
    public void aboutPageWithoutNetworkShowsTheNoticeAndCachesNothing() throws Exception {
        // Binding port 0 gets a free port; closing it leaves a port where connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            assertTrue(openAbout().data.contains("网络连接异常，请检查网络设置"));
            // A failed fetch writes no cache, so a later open while online fetches again.
            assertFalse(cache.exists());
        } finally {
            server.useAsProxy();
        }
    }

    @Test
    public void aboutPageOpensOnAWifiOnlyDeviceAndAfterErrorReplies() throws Exception {
        // Only Wi-Fi is present: the mobile info is removed altogether, not just disconnected.
        setNetwork(false, true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(openAbout().data.contains("关于示例资讯"));

        // Removing the cache makes the next two opens fetch.
        cache.delete();
        // First a 500, then a 200 whose body is HTML rather than the expected JSON; both show the
        // network notice.
        Queue<Integer> statuses = new ConcurrentLinkedQueue<>(List.of(500, 200));
        HttpServer local = proxyTo("/app/about.htm", ex -> reply(ex, statuses.poll(), "<html>busy</html>"));
        try {
            assertTrue(openAbout().data.contains("网络连接异常，请检查网络设置")); // 500
            assertTrue(openAbout().data.contains("网络连接异常，请检查网络设置")); // an HTML page
        } finally {
            local.stop(0);
            server.useAsProxy();
        }
    }
}
