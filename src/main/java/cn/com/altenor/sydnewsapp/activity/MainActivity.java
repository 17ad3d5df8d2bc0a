/*
 * Hosts the main news screen. On creation it loads display settings from the local SQLite store,
 * registers a connectivity receiver and runs it once, sets brightness for night mode, builds a
 * sliding menu from a left-menu fragment and a content fragment, and starts a version check.
 * Fragments and helper tools call public methods here to save the text, night and isCircleStop
 * settings, read login data, move the floating button and start the update service. Settings
 * writes target only the userData row with id 1, while reads take the cursor's first row. The
 * login avatar downloads on a worker thread and reaches the main thread through myDrawable and
 * handler.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.application.MyApplication;
import cn.com.altenor.sydnewsapp.broadcast.NetStateReceiver;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.fragment.LeftMenuView;
import cn.com.altenor.sydnewsapp.service.SydUpdateService;
import cn.com.altenor.sydnewsapp.tool.AppUpdateTool;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;
import cn.com.altenor.sydnewsapp.tool.ShowDialogTool;
import cn.com.altenor.sydnewsapp.view.SlidingMenu;
import cn.sharesdk.framework.ShareSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class MainActivity extends FragmentActivity {

    private LeftMenuView leftMenuView;
    private ContentView contentView;
    private SlidingMenu mSlidingMenu;
    private boolean isTextMode = false;// 字体切换模式

    private boolean isNightMode = false;// 日夜间模式

    /**
     * Defaults to 1 and is reached only through getNetStateFlag and setNetStateFlag; nothing else
     * in this class changes it.
     */
    private int netStateFlag = 1;

    private boolean isHide = false;// 圆形按钮是否已隐藏，默认为未隐藏

    /**
     * Set by a first back press and cleared 1500 ms later or in onDestroy; a back press while it
     * is true finishes the activity.
     */
    private boolean isCanClose = false;
    private boolean isCircleStop = false;

    /**
     * Written by the avatar download thread just before it posts to handler, then read by handler
     * on the main thread.
     */
    private Drawable myDrawable;
    private NetStateReceiver receiver;
    /**
     * nickName, iconUrl and openId are refreshed as a side effect of each getIsLogin call.
     */
    private String nickName; // 登录名
    private String iconUrl; // 头像路径
    private int openId;

    /**
     * apkUrl and apkSize are filled by versionUpdate and read later by getApkSize and
     * openUpdateService.
     */
    private String apkUrl;// 待下载的apk路径
    private int apkSize;// 待下载的apk大小

    private String serviceVersionName;

    /**
     * Bound to the thread that creates the activity, so handleMessage runs there and may touch
     * contentView views; any message, whatever its what value, shows the current myDrawable.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            contentView.imgLogin
                    .setImageBitmap(((BitmapDrawable) myDrawable).getBitmap());
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MainActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);

        Log.d("MainActivity", "onCreate savedInstanceState = "
                + (savedInstanceState == null));
        Log.d("MainActivity", "onCreate isTaskRoot = " + isTaskRoot());

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 加载用户数据
        SydDataBase sydDataBase = new SydDataBase(this, "sydUserDB.db", null, 2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        Cursor cursor = db.query("userData", null, null, null, null, null, null);

        // A stored 1 means true and any other value means false for each flag read below.
        cursor.moveToFirst();

        Log.d("MainActivity", "cursor.getCount()" + cursor.getCount());

        isTextMode = cursor.getInt(cursor.getColumnIndex("isText")) == 1;
        isNightMode = cursor.getInt(cursor.getColumnIndex("isNight")) == 1;

        isCircleStop = cursor.getInt(cursor.getColumnIndex("isCircleStop")) == 1;

        cursor.close();
        db.close();

        // Copies night mode into the application-wide flag; setIsNightMode keeps this copy up to
        // date later.
        MyApplication.isNight = isNightMode;

        receiver = new NetStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
        // Calls onReceive directly with a null intent so the current network state is handled once
        // now, not only at the next connectivity broadcast.
        receiver.onReceive(this, null);

        setContentView(R.layout.activity_main);

        // Passes 0 in night mode and -1 otherwise; setIsNightMode and ModuleActivity use the same
        // mapping.
        changeAppBrightness(isNightMode ? 0 : -1);

        initView(savedInstanceState);

        checkVersion(false);

    }

    /**
     * Each call builds a new AppUpdateTool bound to this activity and passes isShow through
     * unchanged; onCreate passes false.
     */
    public void checkVersion(boolean isShow) {
        AppUpdateTool updateTool=new AppUpdateTool(this);
        updateTool.checkVersion(isShow);
    }

    /**
     * Copies the download size, URL and server version name from the given tool into fields, then
     * shows the update notice dialog, styled by the current night mode.
     */
    public void versionUpdate(AppUpdateTool updateTool) {

        Log.d("MainActivity", "需要更新版本");

        this.apkSize=updateTool.getApkDownloadSize();


        this.apkUrl=updateTool.getApkDownloadUrl();

        this.serviceVersionName=updateTool.getServiceVersionName();

        ShowDialogTool dialogTool = new ShowDialogTool(this, this);
        dialogTool.showNoticeDialog(ShowDialogTool.VERSION_UPDATE, this.isNightMode());

    }

    public String getVersionName() {
        return serviceVersionName;
    }

    /**
     * Converts bytes to megabytes with two decimals, e.g. 5,505,024 / 1,048,576 = 5.25 gives
     * "5.25". The ".00" pattern needs no integer digit, so 524,288 bytes gives ".50".
     */
    public String getApkSize() {
        float sizeMb = apkSize / (1024 * 1024F);
        DecimalFormat decimal = new DecimalFormat(".00");
        return decimal.format(sizeMb);
    }

    /**
     * Sends the URL and size stored by versionUpdate; before versionUpdate has run these are null
     * and 0.
     */
    public void openUpdateService() {
        Log.d("openUpdateService", "开启服务");
        Intent updateIntent = new Intent(this, SydUpdateService.class);
        updateIntent.putExtra("apkUrl", apkUrl);
        updateIntent.putExtra("apkSize", apkSize);
        startService(updateIntent);
    }

    /**
     * Both frames are inflated on every call, but new fragments are made only when there is no
     * saved state. After a restore, leftMenuView and contentView stay null here until
     * setLoseLeftMenuView and setLoseContentView supply the restored instances.
     */
    private void initView(Bundle savedInstanceState) {
        mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
        mSlidingMenu.setLeftView(getLayoutInflater().inflate(
                R.layout.left_frame, null));
        mSlidingMenu.setContentView(getLayoutInflater().inflate(
                R.layout.content_frame, null));

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            leftMenuView = new LeftMenuView();
            ft.replace(R.id.left_frame, leftMenuView);
            contentView = new ContentView();
            ft.replace(R.id.content_frame, contentView);
            ft.commit();
        }
    }

    public void setLoseContentView(ContentView currContentView) {
        this.contentView = currContentView;
    }

    public void setLoseLeftMenuView(LeftMenuView currLeftMenuView) {
        this.leftMenuView = currLeftMenuView;
    }

    /**
     * Checks run in order: close an open floating menu; else close the top menu when
     * ContentView.isTop is set and contentView.isTopRunning is false; else exit if a press came
     * within the last 1500 ms; else arm the exit and show a hint.
     */
    @Override
    public void onBackPressed() {
        if (ContentView.isFabMenuOpen) {
            contentView.closeFabMenu();

        } else if (ContentView.isTop && !contentView.isTopRunning) {
            contentView.closeTopMenu();

        } else if (isCanClose) {
            finish();
        } else {
            isCanClose = true;
            Toast.makeText(MainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT)
                    .show();
            // Disarms the exit after 1500 ms, so two presses further apart only show the hint
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCanClose = false;
                }
            }, 1500);
        }

    }

    public void showLeft() {
        mSlidingMenu.showLeftMenu();
    }

    /**
     * Reads the first loginInfo row, stores nickname, openId and avatar URL in fields, and returns
     * true only when isLogin is 1.
     */
    public boolean getIsLogin() {// 表示是否已经登陆
        SydDataBase sydDataBase = new SydDataBase(MainActivity.this,
                "sydUserDB.db", null, 2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        Cursor cursor = db.query("loginInfo", null, null, null, null, null,
                null);

        cursor.moveToFirst();

        int isLogin = cursor.getInt(cursor.getColumnIndex("isLogin"));
        nickName = cursor.getString(cursor.getColumnIndex("loginName"));
        openId = cursor.getInt(cursor.getColumnIndex("openId"));
        iconUrl = cursor.getString(cursor.getColumnIndex("loginImageUrl"));

        Log.d("MainActivity", "isLogin = " + isLogin);
        Log.d("MainActivity", "nickName = " + nickName);
        Log.d("MainActivity", "openId = " + openId);
        Log.d("MainActivity", "iconUrl = " + iconUrl);

        cursor.close();
        db.close();
        return isLogin == 1;
    }

    /**
     * Depends on getIsLogin running first so that nickName and iconUrl hold the current row.
     */
    public void showLoginIcon() {
        Log.d("MainActivity", "showLoginIcon");
        if (getIsLogin()) {
            contentView.tvLogin.setText(nickName);
            contentView.imgLogin.setVisibility(View.VISIBLE);
            setImageView(iconUrl);
        } else {
            contentView.tvLogin.setText(getString(R.string.btn_login_in));
            contentView.imgLogin.setVisibility(View.GONE);
        }

    }

    /**
     * Downloads on a new thread because Android forbids network access on the main thread. On
     * IOException only the stack trace is printed and no message is sent, so the image view keeps
     * what it showed before.
     */
    private void setImageView(final String urlImg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    myDrawable = loadImageFromUrl(urlImg);
                    handler.sendEmptyMessage(0);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * try-with-resources closes the stream on return and on exception; a malformed URL throws
     * MalformedURLException, a subclass of IOException.
     */
    public static Drawable loadImageFromUrl(String url) throws IOException {
        URL myUrl = new URL(url);

        try (InputStream is = myUrl.openStream()) {
            return Drawable.createFromStream(is, "src");
        }
    }


    /**
     * The field changes first, then the value is saved to the row with id 1; if that row is
     * missing, update changes nothing but the in-memory value still changes.
     */
    public void setIsTextMode(boolean isText) {// 设置是否使用大字模式
        this.isTextMode = isText;

        // 更新数据库
        SydDataBase sydDataBase = new SydDataBase(MainActivity.this,
                "sydUserDB.db", null, 2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isText", isText ? 1 : 0);

        db.update("userData", values, "id = ?", new String[]{"1"});

        db.close();
    }

    /**
     * Along with saving, updates the application-wide flag and applies brightness again (0 for
     * night, -1 for day).
     */
    public void setIsNightMode(boolean isNight) {
        this.isNightMode = isNight;
        MyApplication.isNight = this.isNightMode;

        // 更新数据库
        SydDataBase sydDataBase = new SydDataBase(MainActivity.this,
                "sydUserDB.db", null, 2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isNight", isNight ? 1 : 0);

        db.update("userData", values, "id = ?", new String[]{"1"});

        db.close();

        changeAppBrightness(!isNightMode ? -1 : 0);

    }

    /**
     * Only persisted; no field in this class holds the refresh time.
     */
    public void setRefreshTime(String refreshTime) {

        // 更新数据库
        SydDataBase sydDataBase = new SydDataBase(MainActivity.this,
                "sydUserDB.db", null, 2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("refreshTime", refreshTime);

        db.update("userData", values, "id = ?", new String[]{"1"});

        db.close();
    }

    public boolean isCircleStop() {
        return isCircleStop;
    }

    /**
     * Same pattern as setIsTextMode: the field is updated, then the value is written to row id 1
     * as 1 or 0.
     */
    public void setCircleStop(boolean isCircleStop) {
        this.isCircleStop = isCircleStop;

        // 更新数据库
        SydDataBase sydDataBase = new SydDataBase(MainActivity.this,
                "sydUserDB.db", null, 2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isCircleStop", isCircleStop ? 1 : 0);

        db.update("userData", values, "id = ?", new String[]{"1"});

        db.close();
    }

    public boolean isTextMode() {
        return isTextMode;
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    public void changeAppBrightness(int brightness) {// 单个Activity改变屏幕亮度

        BrightnessTool myBrightness = new BrightnessTool();
        myBrightness.changeAppBrightness(MainActivity.this, brightness);

    }

    /**
     * Releases what onCreate set up: stops ShareSDK and unregisters the receiver. It also removes
     * the account on ShowDialogTool.currPlat when that is set.
     */
    @Override
    protected void onDestroy() {
        Log.d("MainActivity", "onDestroy");

        super.onDestroy();
        if (ShowDialogTool.currPlat != null) {
            ShowDialogTool.currPlat.removeAccount();
        }
        ShareSDK.stopSDK(this);
        unregisterReceiver(receiver);
        isCanClose = false;
    }

    public int getNetStateFlag() {
        return netStateFlag;
    }

    public void setNetStateFlag(int netStateFlag) {
        this.netStateFlag = netStateFlag;
    }

    /**
     * Returns a fixed 10, independent of any state.
     */
    public int getLoadingCount() {
        return 10;
    }

    /**
     * Logs whether contentView is null before calling it, since after a restore it stays null
     * until setLoseContentView is called.
     */
    public void closeFabMainMenu() {
        Log.d("MainActivity", "closeFabMainMenu");
        Log.d("MainActivity", "contentView = " + (contentView == null));

        contentView.closeFabMenu();
    }

    /**
     * isHide makes hide and show idempotent: repeated hides move the button only once, and a show
     * does nothing unless a hide came before it.
     */
    public void hideFabMainMenu() {// 隐藏主圆形按钮

        Log.d("MainActivity", "hideFabMainMenu");
        Log.d("MainActivity", "contentView = " + (contentView == null));
        Log.d("MainActivity", "isHide = " + isHide);

        if (isHide)
            return;

        contentView.transRightFabButton();
        isHide = true;
    }

    public void showFabMainMenu() {// 显示主圆形按钮

        Log.d("MainActivity", "showFabMainMenu");

        if (!isHide)
            return;

        contentView.transLeftFabButton();
        isHide = false;

    }

    /**
     * The lifecycle overrides from here down only log.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MainActivity", "onNewIntent");
    }

}
