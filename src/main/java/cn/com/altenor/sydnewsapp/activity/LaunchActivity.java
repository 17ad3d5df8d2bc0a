/*
 * Splash screen that shows a remote image and starts a background fetch of JSON data when a mobile
 * or Wi-Fi connection is up. It also records whether this is the app's first run and, after 5
 * seconds, opens MainActivity with that flag. It creates a SydNewsApp directory on external
 * storage as well. The delayed Runnable is the only code here that finishes this activity.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class LaunchActivity extends Activity {
    /**
     * Universal Image Loader requires this singleton to be initialised before displayImage is
     * called.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ReadDataTool readDataTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launch_page);

        LinearLayout launchActivity = (LinearLayout)findViewById(R.id.launch_activity);
        launchActivity.setBackgroundColor(getResources().getColor(R.color.white));

        ImageView launchImage = (ImageView)findViewById(R.id.launch_image);

        DisplayImageOptions options;
        // 配置显示参数
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .bitmapConfig(Bitmap.Config.RGB_565) // 使用 RGB_565 解码
                .build();
        // 显示图像
        imageLoader.displayImage("http://phone.news.example/app/20151026.jpg", launchImage, options);

        // Only a nonzero status matters here; whether mobile or Wi-Fi is the connected type does
        // not change the behaviour.
        if (stateNetwork() != 0) {
            // 从网络上获取数据
            getJsonData();
        }

        // Read before posting the Runnable and held in a final local so the Runnable can capture
        // it. The call also stores false, so later launches pass false.
        final boolean isFirst = isFirstRun();
        // 停留的时间
        int loadingTime = 5000;
        // The Handler is created on the main thread, so run() executes there after 5000 ms; the
        // delay does not wait for the JSON fetch to finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(LaunchActivity.this, MainActivity.class);
                mainIntent.putExtra("isFirstRun", isFirst);
                LaunchActivity.this.startActivity(mainIntent);
                LaunchActivity.this.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
                LaunchActivity.this.finish();
            }
        }, loadingTime); // 5 秒跳转到主界面

        // 创建文件夹
        File myDir = new File(Environment.getExternalStorageDirectory() + "/SydNewsApp");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
    }

    // 判断是否为第一次运行
    private boolean isFirstRun() {
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The default of true makes a missing key count as a first run. apply() writes
        // asynchronously, and the method returns the value read before the write.
        if (isFirstRun) {
            Log.d("isFirstRun", "第一次运行");
            editor.putBoolean("isFirstRun", false);
            editor.apply();
        } else {
            Log.d("isFirstRun", "不是第一次运行");
        }
        return isFirstRun;
    }

    // 读取 Json 对象
    private void getJsonData() {
        final String url = getResources().getString(R.string.json_url);
        // readDataTool is assigned on the main thread before the worker starts, so the Runnable
        // sees a non-null instance, and the network read happens off the main thread.
        readDataTool = new ReadDataTool(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 连接网络，读取网络数据
                readDataTool.getNetJsonData(url, "sydNewsCache");
            }
        }).start();
    }

    // 判断网络状态
    private int stateNetwork () {
        // 得到 ConnectivityManager 对象
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        // 分别判断 MOBILE 和 WIFI 的状态
        NetworkInfo netMOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 如果 MOBILE 连接上网络
        if (netMOBILE != null && netMOBILE.isConnected()) {
            // Mobile is checked first, so when both are connected the result is 1. A null
            // NetworkInfo for either type counts as not connected.
            return 1;
        } else if (netWIFI != null && netWIFI.isConnected()) {
            // 如果 WIFI 连接上网络
            return 2;
        }
        return 0;
    }

}
