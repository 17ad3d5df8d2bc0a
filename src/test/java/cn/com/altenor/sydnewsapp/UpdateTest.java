package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.service.SydUpdateService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check, its dialog, the download service and the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SydUpdateService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        ContentView.myFragments = null;
    }

    /** ShowDialogTool's yes/no dialogs shown so far whose message starts so, the last first. */
    static Dialog dialogSaying(String start) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.dialog_content);
            found = content != null && content.getText().toString().startsWith(start) ? dialog : found;
        }
        return found;
    }

    static int dialogsSaying(String start) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.dialog_content);
            count += content != null && content.getText().toString().startsWith(start) ? 1 : 0;
        }
        return count;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    @Test
    public void startOffersUpdateThatDownloadsAndInstalls() {
        new File(Environment.getExternalStorageDirectory(), "SydNewsApp").mkdir(); // as the splash does
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> dialogSaying("发现新版本") != null);
        Dialog offer = dialogSaying("发现新版本");
        assertEquals("发现新版本为：v1.1，约.00M，是否现在更新？", message(offer));
        shadowOf(app).clearStartedServices();
        offer.findViewById(R.id.dialog_right).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SydUpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://phone.news.example/app/SydNewsApp.apk", start.getStringExtra("apkUrl"));
        assertEquals(216, start.getIntExtra("apkSize", 0));
        service = Robolectric.buildService(SydUpdateService.class, start).create().startCommand(0, 1);
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        assertEquals("开始下载", shadowOf(notices).getNotification(0).tickerText);

        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "SydNewsApp/SydNewsApp.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(216, apk.length());
        assertNull(shadowOf(notices).getNotification(0));
    }

    @Test
    public void serverVersionIsComparedWithTheInstalledOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> dialogsSaying("发现新版本") == 1); // server 2 > installed 1
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int version : new int[] {2, 3}) { // the same, then a newer one installed
            installed.versionCode = version;
            ShadowToast.reset();
            activity.checkVersion(true);
            waitUntil(() -> ShadowToast.showedToast("当前版本已为最新版本"));
        }
        assertEquals(1, dialogsSaying("发现新版本"));
    }

    @Test
    public void failedVersionFetchEndsTheCheck() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> dialogsSaying("发现新版本") == 1);
        HttpServer failing = proxyTo("/app/update.json", ex -> reply(ex, 404, ""));
        try {
            ShadowToast.reset();
            activity.checkVersion(true);
            waitUntil(() -> ShadowToast.showedToast("当前版本已为最新版本"));
        } finally {
            failing.stop(0);
            server.useAsProxy();
        }
        assertEquals(1, dialogsSaying("发现新版本"));
    }

    @Test
    public void firstDownloadMakesItsFolderAndARestartWithoutIntentStops() {
        File apk = new File(Environment.getExternalStorageDirectory(), "SydNewsApp/SydNewsApp.apk");
        assertFalse(apk.getParentFile().exists());
        Intent start = new Intent(app, SydUpdateService.class)
                .putExtra("apkUrl", "http://phone.news.example/app/SydNewsApp.apk").putExtra("apkSize", 216);
        service = Robolectric.buildService(SydUpdateService.class, start).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(216, apk.length());

        ServiceController<SydUpdateService> restarted = Robolectric.buildService(SydUpdateService.class).create();
        restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, 1); // sticky restart after a kill
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        restarted.destroy();
    }

    @Test
    public void failedDownloadSaysSoAndInstallsNothing() {
        Intent start = new Intent(app, SydUpdateService.class)
                .putExtra("apkUrl", "http://phone.news.example/app/missing.apk").putExtra("apkSize", 216);
        service = Robolectric.buildService(SydUpdateService.class, start).create().startCommand(0, 1);
        waitUntil(() -> ShadowToast.showedToast("下载失败，请检查网络是否连接"));
        assertEquals("下载失败", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0).tickerText);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
