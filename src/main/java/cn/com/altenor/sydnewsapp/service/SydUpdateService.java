/*
 * Downloads an APK on a background thread while showing its progress in a custom notification,
 * then opens the system installer. onStartCommand takes the download URL and expected byte size
 * from the intent extras, posts the first notification and starts the thread. The thread streams
 * the response into a file on external storage and reports progress, completion or an IOException
 * to a main-thread Handler through three message codes. The Handler updates the same notification,
 * id 0, in place and, on completion, starts the installer and stops the service.
 */
package cn.com.altenor.sydnewsapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SydUpdateService extends Service {

    // 下载的apk写入SD卡，需要 WRITE_EXTERNAL_STORAGE 权限

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Message codes (what) sent from the download thread to handler.
     */
    private final int UPDATING = 0;
    private final int UPDATE_OK = 1;
    private final int UPDATE_ERROR = 2;

    private String savePath;
    /**
     * Percentage written by the download thread before each UPDATING message and read by handler;
     * the byte-count local with the same name inside run shadows it.
     */
    private int current;
    private String apkUrl;
    /**
     * Expected size in bytes from the intent, or -1 when the extra is missing; it sets both the
     * size label and the progress step.
     */
    private int apkSize;
    /**
     * Set at the end of the stream or by onDestroy; the download loop checks it after each chunk.
     */
    private volatile boolean quit = false;
    private File apkFile;

    public SydUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SydUpdateService", "更新服务启动");
        // 使用Environment.getExternalStorageDirectory()方法可以获取sd卡路径
        savePath = Environment.getExternalStorageDirectory()
                +"/SydNewsApp/SydNewsApp.apk";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // 进程被杀后系统重启服务时intent为空，没有下载地址，停止服务
            stopSelf();
            // START_NOT_STICKY tells the system not to restart the service again without an
            // intent.
            return START_NOT_STICKY;
        }
        apkUrl = intent.getStringExtra("apkUrl");
        apkSize = intent.getIntExtra("apkSize", -1);
        // 开启通知栏
        openNotification();
        // 线程下载更新
        downloadThread();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 更新RemoteView
     */
    private void openNotification() {
        Intent updateIntent = new Intent(this, LaunchActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(SydUpdateService.this,0,updateIntent,0);
        // Time label for the notification, such as 14:05.
        SimpleDateFormat format = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
        format.applyPattern("HH:mm");

        // Bytes to megabytes: 5242880 / 1048576 = 5.0, which the .00 pattern formats as "5.00"; a
        // value below 1, such as 0.5, shows as ".50".
        float temp = (float)apkSize / (1024*1024);
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String size = decimalFormat .format(temp);

        //实例化RemoteViews，并添加布局
        RemoteViews customView = new RemoteViews(getPackageName(),
                R.layout.notification_download);
        // 通知栏上的布局部分
        customView.setTextViewText(R.id.notificationTitle, "正在下载");
        customView.setTextViewText(R.id.currentTime, format.format(System.currentTimeMillis()));
        customView.setTextViewText(R.id.totalSize, size+"M");
        customView.setTextViewText(R.id.notificationPercent, "0%");
        // A determinate bar with maximum 100, starting at 0.
        customView.setProgressBar(R.id.progress, 100, 0, false);

        notificationManager = (NotificationManager) SydUpdateService.this.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification.Builder(SydUpdateService.this)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.logo)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker("开始下载").setContent(customView)
                .build();
        // Id 0 is reused by every later update and by the cancel in handler.
        notificationManager.notify(0, notification);
    }

    /**
     * 下载线程
     */
    private void downloadThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    byte[] buf = new byte[1024];
                    URL url = new URL(apkUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    apkFile = new File(savePath);
                    // Creates the SydNewsApp folder if needed; the APK file is overwritten on each
                    // download.
                    apkFile.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(apkFile);
                    int increase = 0; // 累加，每当大于总长度的百分之一时，更新一次
                    int current = 0; // 已下载的总长度
                    do {
                        int temp = inputStream.read(buf);
                        increase += temp;
                        current += temp;
                        // Posts progress each time about one percent of apkSize has arrived: for
                        // 1,000,000 bytes the step is 10,000, about every tenth 1024-byte read; at
                        // 250,000 bytes the percentage is 25.
                        if (increase >= apkSize/100 || current >= apkSize) {
                            SydUpdateService.this.current = (int) (((float)current / apkSize) * 100);
                            Log.d("downloadThread", "current = " + SydUpdateService.this.current);
                            handler.sendEmptyMessage(UPDATING);
                            increase = 0;
                        }

                        // 到达尾部
                        if (temp <= 0) {
                            handler.sendEmptyMessage(UPDATE_OK);
                            quit = true;
                            break;
                        }
                        outputStream.write(buf, 0, temp);
                    } while (!quit);
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from connecting, reading or creating the file ends the thread
                    // and reports UPDATE_ERROR.
                    handler.sendEmptyMessage(UPDATE_ERROR);
                }
            }
        }).start();
    }

    /**
     * 处理进度
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the main thread; each case changes the same notification's content view and
            // posts it again under id 0.
            switch (message.what) {
                case UPDATING:
                    notification.tickerText = "正在下载中...";
                    notification.contentView.setProgressBar(R.id.progress, 100, current, false);
                    Log.d("UPDATING","current = " + current);
                    notification.contentView.setTextViewText(R.id.notificationPercent, current + "%");
                    notificationManager.notify(0, notification );
                    break;

                case UPDATE_OK:
                    notification.tickerText = "下载完成准备安装";
                    notification.contentView.setTextViewText(R.id.notificationTitle, "下载完成准备安装");
                    notificationManager.notify(0, notification);
                    // installApk starts the installer activity, and the notification is then
                    // removed.
                    installApk();
                    notificationManager.cancel(0);
                    break;

                case UPDATE_ERROR:
                    notification.tickerText = "下载失败";
                    notification.contentView.setTextViewText(R.id.notificationTitle, "下载失败");
                    notificationManager.notify(0, notification);

                    Toast.makeText(getApplicationContext(), "下载失败，请检查网络是否连接", Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:

                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards; it is not overridden
            // here, so it does nothing.
            return false;
        }
    });

    /**
     * 安装APK,获取文件uri
     */
    private void installApk() {
        // Checks the path that the download thread wrote to.
        File apkFile = new File(savePath);
        if (!apkFile.exists()){
            // 文件不存在
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(
                    Uri.parse("file://" + apkFile.toString())
                    , "application/vnd.android.package-archive");
            startActivity(intent);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SydUpdateService", "更新服务关闭");
        // The download loop stops after its current chunk, once any blocked read has returned.
        quit = true;
        stopSelf();
    }

}
