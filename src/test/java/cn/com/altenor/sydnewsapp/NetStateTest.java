/*
 * Tests the network notices MainActivity gives at launch and when a connectivity broadcast
 * arrives, and the net state flag it keeps. The flag reads 1 with the first setNetwork argument
 * set, 2 with the second and 0 with neither. A launch on mobile data in image mode, or on WIFI in
 * text mode, asks to switch modes. Losing the connection gives one toast, not one per broadcast.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.fragment.ContentView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The network state notices of the main screen and NetStateReceiver's flag. */
@RunWith(RobolectricTestRunner.class)
public class NetStateTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ContentView.myFragments = null;
    }

    /**
     * Finds the network dialog by its shared opening text, checks its whole message and confirms
     * it, which stores the offered mode.
     */
    private static void acceptNotice(String text) {
        Dialog notice = UpdateTest.dialogSaying("您正在使用");
        assertEquals(text, UpdateTest.message(notice));
        notice.findViewById(R.id.dialog_right).performClick();
    }

    /**
     * Sends the connectivity broadcast and runs the main looper so the receiver has acted before
     * the asserts.
     */
    private void broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mobileInImageModeAndWifiInTextModeOfferTheOtherMode() {
        setNetwork(true, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, activity.getNetStateFlag());
        acceptNotice("您正在使用手机流量，是否切换到文字模式？");
        assertEquals(1, MenuTest.userData("isText"));

        setNetwork(false, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.getNetStateFlag());
        acceptNotice("您正在使用WIFI网络，是否切换到图片模式？");
        assertEquals(0, MenuTest.userData("isText"));
    }

    @Test
    public void noNoticeWhenTheModeFitsAndLostConnectionIsToldOnce() {
        setNetwork(false, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Text mode is stored, so the next launch on mobile data already fits. The WIFI launch
        // above started in image mode and fit too, so neither launch may show a notice.
        activity.setIsTextMode(true);
        setNetwork(true, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, UpdateTest.dialogsSaying("您正在使用"));

        setNetwork(false, false);
        broadcast();
        assertEquals(0, activity.getNetStateFlag());
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the second broadcast, with the network still down, can be
        // shown to raise no toast at all.
        ShadowToast.reset();
        broadcast();
        assertEquals(0, ShadowToast.shownToastCount());
        // Coming back on mobile data brings the flag of the existing activity back to 1.
        setNetwork(true, false);
        broadcast();
        assertEquals(1, activity.getNetStateFlag());
    }
}
