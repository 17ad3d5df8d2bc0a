package cn.com.altenor.sydnewsapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the stubs/ news server for a test class and points the JVM's HTTP proxy at it. */
public abstract class AppTestBase {
    protected static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NewsServer.start(0);
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds; background threads (AsyncTask, Thread) go on meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
}
