/*
 * Configures the process-wide image loader and then starts the push service, in that order,
 * whenever the application process is created. The two public static flags hold app-wide switches
 * as plain fields, so both go back to false each time the process starts anew.
 */
package cn.com.altenor.sydnewsapp.application;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import cn.com.altenor.sydnewsapp.service.SydPullService;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口（清单中的 android:name）：
 *      1、初始化图片加载器 Universal Image Loader，之后各界面才能 displayImage；
 *      2、开启推送服务 SydPullService（其他地方都不启动它）。
 */
public class MyApplication extends Application {

    // 是否为夜间模式，由 MainActivity 写入
    public static boolean isNight = false;
    // 推送服务是否关闭，由 PushOptionActivity 写入；为 true 时 SydPullService 自行停止
    public static boolean isServiceClose = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyApplication", "onCreate");

        // ImageLoader.getInstance() must be initialised before any displayImage call. Doing it in
        // Application.onCreate places it ahead of every activity and service created in this
        // process.
        initImageLoader();

        // 开启推送服务
        startService(new Intent(this, SydPullService.class));
    }

    /**
     * 初始化图片加载器：内存缓存与外存缓存都开启
     */
    private void initImageLoader() {
        // 默认显示参数，调用方传入自己的参数时以调用方为准
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .bitmapConfig(Bitmap.Config.RGB_565) // 使用 RGB_565 解码
                .build();

        // Caps the memory cache at 4 × 1024 × 1024 = 4,194,304 bytes and the disk cache at 50 MB.
        // Md5FileNameGenerator names each disk file after a hash of the image URI, so any URL
        // becomes a valid file name.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(4 * 1024 * 1024) // 内存缓存 4MB
                .diskCacheSize(50 * 1024 * 1024) // 外存缓存 50MB
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }
}
