/*
 * Polls a server every ten minutes on a background thread and turns newly published news items
 * into status-bar notifications. Each pass checks connectivity, fetches a flag document and
 * compares its value with the pullFlag stored in the first userData row; only when they differ is
 * the news list fetched. isAcceptPush stages the new flag in pullFlagValues and pullFlagId, and
 * addPushNews writes it only after a non-empty list arrives, so a failed fetch is retried on the
 * next pass. addPushNews keeps items whose channel, cut from the URL, is enabled in pushOption and
 * whose newsId is not yet in pushNewsList. It records those items there and posts their positions
 * in the shared pullNewsList to a Handler, which builds one notification per item.
 */
package cn.com.altenor.sydnewsapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.OtherNewsActivity;
import cn.com.altenor.sydnewsapp.application.MyApplication;
import cn.com.altenor.sydnewsapp.data_class.ListNewsData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.tool.AnalysisNewsJsonTool;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务：
 *      推送获取流程：
 *      1、推送服务判断用户是否接受推送；
 *      2、如果可以推送，获取推送列表；
 * 推送对比流程：
 *      1、遍历查询推送列表中的url是否在指定的推送channel中；
 *      2、如果该推送新闻在指定推送channel中，则遍历已推送过的列表中是否存在该推送；
 *      3、如果未在已推送列表(本地记录下已推送的条目)中找到，证明为新的推送；
 *      4、将未推送的推送条目，设置为本地推送，并加入已推送列表中；
 *      5、sleep（10分钟）下一次推送；
 */
public class SydPullService extends Service {

    // Handler中用来确定发送到那条新闻
    private ArrayList<ListNewsData> pullNewsList;

    /**
     * Endpoint strings loaded from resources in onCreate: urlNews returns the news list, urlPull
     * the flag document, and pullTitle is the JSON key under which the flag value is read.
     */
    private String urlNews;
    private String urlPull;
    private String pullTitle;
    // 服务器上新的pullFlag及其所在行，推送新闻获取成功后才写入数据库
    private ContentValues pullFlagValues;
    /**
     * Single-element selection arguments holding the userData row id, set together with
     * pullFlagValues in isAcceptPush and consumed by the update in addPushNews.
     */
    private String[] pullFlagId;

    // 传递模式、文字大小
    private boolean isNight;
    /**
     * Both are refreshed by readMode before each notification and passed to the opened activity as
     * extras.
     */
    private boolean isText;

    /**
     * Incremented after every notification so each one, and its PendingIntent request code, gets
     * its own id; it starts again at 0 whenever a new service object is created.
     */
    private int notifyId = 0;
    /**
     * Opened in onCreate and used by all queries on the polling thread; it is closed when that
     * thread leaves its loop.
     */
    private SQLiteDatabase db;

    /**
     * volatile because onDestroy clears it on the main thread while the polling thread reads it;
     * the loop sees the change only at its next check, which can be up to one sleep later.
     */
    private volatile boolean isRunning = true;

    public SydPullService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SydPullService", "推送服务开启");
        // stopSelf only asks the system to stop the service; the rest of onCreate below still runs
        // in this call.
        if (MyApplication.isServiceClose) {
            // 如果推送功能未开启，则立即停止
            stopSelf();
        }

        // The same database name and version 2 are also used by readMode.
        SydDataBase dataBase = new SydDataBase(this, "sydUserDB.db",
                null, 2);

        db = dataBase.getWritableDatabase();

        urlPull = getString(R.string.pull_url_check);
        urlNews = getString(R.string.pull_url_news);
        pullTitle = getString(R.string.pull_title);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Network, database work and the long sleep run off the main thread; each onStartCommand
        // call starts a new thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    Log.d("SydPullService", "推送服务运行中...");
                    // 一直检查是否需要推送
                    if (!MyApplication.isServiceClose) {
                        // 0 means neither mobile nor Wi-Fi is connected; either other value lets
                        // the pass go ahead.
                        if (stateNetwork() != 0) {
                            ReadDataTool dataTool = new ReadDataTool(SydPullService.this);
                            String textJson = dataTool.getNetJsonData(urlPull, null);

                            Log.d("SydPullService", "textJson = " + textJson);

                            // 如果服务器未返回数据或者连接超时，不等待直接重试
                            if (textJson == null || textJson.isEmpty()) {
                                Log.d("SydPullService", "服务器连接超时");
                                // continue skips the sleep below, so an empty or failed flag fetch
                                // is retried at once.
                                continue;
                            } else {
                                // 解析推送数据并写入数据库
                                if (isAcceptPush(textJson)) {
                                    String pushNews = dataTool.getNetJsonData(urlNews, null);
                                    Log.d("SydPullService", "pushNews = " + pushNews);
                                    addPushNews(pushNews);
                                } else {
                                    Log.d("SydPullService", "当前推送新闻已有");
                                }
                            }
                        } else {
                            Log.d("SydPullService", "stateNetwork() = " + stateNetwork());
                            Log.d("SydPullService", "网络异常");
                        }
                        try {
                            // 600000 ms is 10 minutes between passes, whether or not news was
                            // fetched.
                            Thread.sleep(600000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Push was switched off while running: request a stop and leave the loop
                        // so the database is closed after it.
                        stopSelf();
                        isRunning = false;
                        break;
                    }
                }
                // 轮询结束（服务已关闭），释放onCreate中打开的数据库
                db.close();
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 解析推送新闻，进行对比、推送；
     *
     * @param newsJson
     */
    private void addPushNews(String newsJson) {
        // 两个ArrayList分别读取各个数据库中的内容

        Log.d("SydPullService", "开始addPushNews");

        // Recreated on each call; the index carried by each handler message is a position in this
        // list.
        pullNewsList = new ArrayList<ListNewsData>();

        ArrayList<Integer> channelPush = new ArrayList<Integer>();

        Cursor channelCursor = db.query("pushOption", null, null, null, null, null, null);
        channelCursor.moveToFirst();

        Log.d("SydPullService", "channelCursor.getCount() = " + channelCursor.getCount());

        Log.d("SydPullService", "channelCursor.getColumnCount() = " + channelCursor.getColumnCount());
        // 获取所有指定了channel
        for (int x = 0; x < channelCursor.getCount(); x++) {
            Log.d("SydPullService", "isPush = " + channelCursor.getInt(channelCursor.getColumnIndex("isPush")));
            Log.d("SydPullService", "channelIdDB = " + channelCursor.getInt(channelCursor.getColumnIndex("channelId")));
            // Collects the channelId of every pushOption row whose isPush is 1; for example rows
            // (channel 3, isPush 1), (5, 0), (7, 1) give [3, 7].
            if (channelCursor.getInt(channelCursor.getColumnIndex("isPush")) == 1) {
                channelPush.add(channelCursor.getInt(channelCursor.getColumnIndex("channelId")));
            }
            channelCursor.moveToNext();
        }
        channelCursor.close();
        AnalysisNewsJsonTool analysisNewsJsonTool = new AnalysisNewsJsonTool(SydPullService.this);
        ArrayList<ListNewsData> list = analysisNewsJsonTool.analysisJsonData(newsJson, 0);
        if (list.isEmpty()) {
            // 推送新闻获取失败或为空，不覆盖pullFlag，下次轮询重新获取
            return;
        }
        // 推送新闻已获取，覆盖已阅读的pullFlag
        db.update("userData", pullFlagValues, "id = ?", pullFlagId);

        // 读取已经推送的Id
        Cursor newsCursor = db.query("pushNewsList", null, null, null, null, null, null);
        newsCursor.moveToFirst();
        // 首先一条条读取新闻列表实体类，拿去url，与channelPush中的比较
        for (int i = 0; i < list.size(); i++) {
            // The channel is the two characters just before /json_content_ in the item URL; see
            // getChannelId.
            int channelId = getChannelId(list.get(i).getNewsUrl());
            boolean hasChannel = false;
            // 首先挑选出被指定推送的新闻条目
            for (int j = 0; j < channelPush.size(); j++) {
                // The Integer from the list is unboxed here, so the ids are compared by value.
                if (channelId == channelPush.get(j)) {
                    hasChannel = true;
                    break;
                }
            }
            Log.d("SydPullService", "hasChannel = " + hasChannel);
            // 对比已推送列表和当前的推送新闻，若在本地未有记录过，则添加到将要推送的列表中
            if (hasChannel) {
                boolean isExist = false;
                // The cursor is shared across all outer iterations, so it is rewound before each
                // linear scan of the already-pushed rows.
                newsCursor.moveToFirst();
                for (int j = 0; j < newsCursor.getCount(); j++) {
                    if (list.get(i).getNewsId() ==
                            newsCursor.getInt(newsCursor.getColumnIndex("newsId"))) {
                        isExist = true;
                        break;
                    }
                    newsCursor.moveToNext();
                }
                Log.d("SydPullService", "isExist = " + isExist);
                if (!isExist) {
                    pullNewsList.add(list.get(i));
                }
            }
        }
        Log.d("SydPullService", " pullNewsList.size() = " + pullNewsList.size());
        // 至此，PullNewsList中，为将要推送的新闻，将他们写入已推送列表
        for (int i = 0; i < pullNewsList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("channelId", getChannelId(pullNewsList.get(i).getNewsUrl()));
            values.put("newsId", pullNewsList.get(i).getNewsId());
            values.put("time", pullNewsList.get(i).getNewsDate());

            // 加入已推送数据库
            db.insert("pushNewsList", null, values);

            Log.d("SydPullService", "开始发送handler");
            //  推送Handler
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            message.setData(bundle);
            // The handler is built while the service object is constructed on the main thread, so
            // sendNotification runs there and not on the polling thread.
            handler.sendMessage(message);

        }

        newsCursor.close();
    }

    /**
     * 获取ChannelId
     */
    private int getChannelId(String url) {
        // Takes the two characters before the first /json_content_; for example
        // .../12/json_content_99 gives "12" and returns 12. Integer.parseInt throws
        // NumberFormatException if those characters are not digits.
        String str = url.substring(url.indexOf("/json_content_") - 2, url.indexOf("/json_content_"));
        Log.d("SydPullService", "getChannelId = " + str);
        return Integer.parseInt(str);
    }

    /**
     * 对比pullFlag，判断是否需要获取推送新闻；
     *
     * @param textJson
     */
    private boolean isAcceptPush(String textJson) {
        boolean isPull = false;
        try {
            // The document must be a JSON object with the flag stored as a string under the
            // pull_title key; it is then parsed to an int.
            JSONObject jsonAll = new JSONObject(textJson);
            String titleStr = jsonAll.getString(pullTitle);
            Log.d("SydPullService", "title = " + titleStr);
            int title = Integer.parseInt(titleStr);
            Cursor cursor = db.query("userData", null, null, null, null, null, null);
            // Only the first userData row is read; its id is kept so that the later update targets
            // the same row.
            cursor.moveToFirst();
            int pullFlag = cursor.getInt(cursor.getColumnIndex("pullFlag"));
            Log.d("SydPullService", "pullFlag = " + pullFlag);
            Log.d("SydPullService", "information = " + title);
            // For example, stored 5 and server 6 stage 6 and return true; equal values return
            // false and stage nothing.
            if (pullFlag != title) {
                // 记下新的pullFlag，推送新闻获取成功后（addPushNews）再覆盖已阅读的pullFlag
                pullFlagValues = new ContentValues();
                pullFlagValues.put("pullFlag", title);
                pullFlagId = new String[]{cursor.getInt(cursor.getColumnIndex("id")) + ""};
                isPull = true;
            }
            cursor.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isPull;

    }

    /**
     * 判断当前网络是否可用
     * 返回 0 表示不可用的网络，1 表示 2G/3G 网络，2 表示 WIFI 网络
     */
    private int stateNetwork() {
        int flag;
        ConnectivityManager conn = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Mobile is checked first, so when both networks are connected the result is 1.
        NetworkInfo infoMOBILE = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo infoWIFI = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 没有该类网络的设备（如只有WIFI的平板）上getNetworkInfo返回null
        if (infoMOBILE != null && infoMOBILE.isConnected()) {
            flag = 1;
        } else if (infoWIFI != null && infoWIFI.isConnected()) {
            flag = 2;
        } else {
            flag = 0;
        }
        return flag;
    }

    /**
     *
     * Handler，调整传递数据
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Bundle bundle = message.getData();
            int index = bundle.getInt("index");
            Log.d("SydPullService", "index = " + index);
            sendNotification(index);
            // Returning true marks the message as fully handled.
            return true;
        }
    });

    /**
     * 开启通知栏推送，与用户交互
     */
    private void sendNotification(int index) {
        // The display settings are read from the database before every notification, so the opened
        // article follows the current settings.
        readMode();
        // 调试信息，开始通知栏推送
        Log.d("SydPullService", "通知栏推动开始");
        Log.d("SydPullService", "index = " + index);

        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setClass makes the target explicit, so OtherNewsActivity opens whatever the action and
        // category; the extras carry every field of the item it shows.
        notifyIntent.setClass(SydPullService.this, OtherNewsActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notifyIntent.putExtra("newsId", pullNewsList.get(index).getNewsId());
        notifyIntent.putExtra("newsUrl", pullNewsList.get(index).getNewsUrl());
        notifyIntent.putExtra("imgUrl", pullNewsList.get(index).getNewsImage());
        notifyIntent.putExtra("newsTitle", pullNewsList.get(index).getNewsTitle());
        notifyIntent.putExtra("newsHostName", pullNewsList.get(index).getHostName());
        notifyIntent.putExtra("newsSource", pullNewsList.get(index).getNewsSource());
        notifyIntent.putExtra("newsDate", pullNewsList.get(index).getNewsDate());
        notifyIntent.putExtra("night", isNight);
        notifyIntent.putExtra("isText", isText);
        notifyIntent.putExtra("isPush", true);

        Log.d("SydPullService", "**url" + pullNewsList.get(index).getNewsUrl());
        // Using notifyId as the request code keeps each PendingIntent distinct; with the same code
        // and flags 0 the system would hand back the earlier one with its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                SydPullService.this,
                notifyId,
                notifyIntent,
                0
        );

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification.Builder(SydPullService.this)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.logo)
                .setTicker(pullNewsList.get(index).getNewsTitle())
                .setContentTitle(pullNewsList.get(index).getNewsTitle())
                .setContentText(pullNewsList.get(index).getNewsAbstract())
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();

        // Post-increment: this notification uses the current id and the next one uses the id after
        // it.
        notificationManager.notify(notifyId++, notification);

    }

    /**
     * 读取模式
     */
    private void readMode() {
        // Opens its own helper and connection instead of using the db field, and closes only this
        // local one.
        SydDataBase dataBase = new SydDataBase(this, "sydUserDB.db",
                null, 2);

        SQLiteDatabase db = dataBase.getWritableDatabase();
        Cursor cursor = db.query("userData", null, null, null, null, null, null);
        cursor.moveToFirst();
        // The flags are stored as integers, where 1 means true.
        isNight = (cursor.getInt(cursor.getColumnIndex("isNight")) == 1);
        isText = (cursor.getInt(cursor.getColumnIndex("isText")) == 1);
        cursor.close();
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SydPullService", "推送服务关闭");
        // The polling thread sees this at its next loop check and then closes db.
        isRunning = false;
    }

}
