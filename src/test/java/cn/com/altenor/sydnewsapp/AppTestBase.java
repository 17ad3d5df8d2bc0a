package cn.com.altenor.sydnewsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.altenor.sydnewsapp.activity.LaunchActivity;
import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the stubs/ news server for a test class and points the JVM's HTTP proxy at it. */
public abstract class AppTestBase {
    protected static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so several test classes cannot collide on
        // one.
        server = NewsServer.start(0);
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The proxy settings are JVM-wide; clear them so they do not outlive this class's server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Points the proxy setting at a server of the test's own that answers path with answer and any other
     * request with 404 (a fetch that fails); stop it and call server.useAsProxy() when done.
     */
    public static HttpServer proxyTo(String path, HttpHandler answer) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext(path, answer);
        other.start();
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        return other;
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length must be the UTF-8 byte count, not body.length(), because Chinese text takes
        // several bytes per character.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Runs the main looper until the condition holds; background threads (AsyncTask, Thread) go on meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        // A wall-clock deadline, because background threads run in real time and not on the paused
        // looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Run posted main-thread work before each check, so results handed over from
            // background threads are applied first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The splash fetches the channels and after 5 s opens MainActivity, whose first list then loads. */
    public static MainActivity openMainFromSplash() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Wait for the channel fetch before advancing time, or MainActivity would start without
        // channels.
        waitUntil(() -> !ReadDataTool.channelJson.isEmpty());
        // Advance the looper clock past the 5 s splash delay instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started Intent is only recorded, so the test builds MainActivity from it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitUntil(() -> ContentView.myFragments != null && !ContentView.myFragments.isEmpty()
                && ContentView.myFragments.get(0).lv != null
                && ContentView.myFragments.get(0).lv.getAdapter() != null);
        return activity;
    }

    /** What ConnectivityManager reports for mobile and Wi-Fi. */
    public static void setNetwork(boolean mobile, boolean wifi) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
    }

    private static NetworkInfo network(int type, boolean on) {
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
