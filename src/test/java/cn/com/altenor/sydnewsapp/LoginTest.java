/*
 * Logs in through MainActivity's login button using ShareSDK's Wechat platform, then logs out
 * again. It checks row 1 of loginInfo in sydUserDB.db, the name label and the avatar.
 * setAccountForTest gives the platform an account to return; tearDown removes it and clears two
 * static fields so the next test starts logged out. Each login picks the Wechat button in the
 * dialog the login button opens, then runs the main looper so the result is handled.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.tool.ShowDialogTool;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login through the sign-in stand-in from the main screen, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @After
    public void tearDown() {
        // Static state survives between tests, so the account and both fields are cleared here.
        ShareSDK.getPlatform(null, Wechat.NAME).removeAccount();
        ShowDialogTool.currPlat = null;
        ContentView.myFragments = null;
    }

    private static String loginInfo() {
        // Opens the same database file, at version 2, that the app uses.
        SQLiteDatabase db = new SydDataBase(RuntimeEnvironment.getApplication(), "sydUserDB.db", null, 2)
                .getReadableDatabase();
        Cursor cursor = db.query("loginInfo", null, "id = 1", null, null, null, null);
        cursor.moveToFirst();
        // Joins isLogin, loginName and loginImageUrl with spaces. Before any login this gives "0
        // user " with an empty image URL, since a null would read "null".
        String row = cursor.getInt(cursor.getColumnIndex("isLogin")) + " "
                + cursor.getString(cursor.getColumnIndex("loginName")) + " "
                + cursor.getString(cursor.getColumnIndex("loginImageUrl"));
        cursor.close();
        db.close();
        return row;
    }

    private static void chooseWechat(View login) {
        login.performClick();
        // The latest dialog is the one the click just opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_login_weiXin).performClick();
        // Runs what the login posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginShowsTheNickNameAndLogoutForgetsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = activity.findViewById(R.id.btn_login);
        TextView name = activity.findViewById(R.id.tv_login);
        ImageView avatar = activity.findViewById(R.id.img_login);
        chooseWechat(login); // no account signed in: the platform cancels
        assertEquals("0 user ", loginInfo());
        assertEquals("登录", name.getText().toString());

        String icon = "http://news.example:80/pic/1001.jpg";
        // From here the platform returns this account, so the next choice succeeds.
        ShareSDK.setAccountForTest(Wechat.NAME, "1001", "小明", icon);
        chooseWechat(login);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1 小明 " + icon, loginInfo());
        assertEquals("小明", name.getText().toString());
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // The avatar is loaded from the icon URL in the background.
        waitUntil(() -> avatar.getDrawable() != null);

        login.performClick();
        // The right button of the confirm dialog logs out.
        UpdateTest.dialogSaying("您确定退出登录吗？").findViewById(R.id.dialog_right).performClick();
        // Only the flag is checked after logout.
        assertEquals(0, Integer.parseInt(loginInfo().substring(0, 1)));
        assertEquals("登录", name.getText().toString());
        assertEquals(View.GONE, avatar.getVisibility());
        // Logout also removes the platform's account.
        assertNull(ShareSDK.getPlatform(null, Wechat.NAME).getDb().getUserId());
    }
}
