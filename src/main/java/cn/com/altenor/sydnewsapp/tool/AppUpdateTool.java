/*
 * Checks a server for a newer app build and hands itself to MainActivity when one exists.
 * checkVersion fetches the version JSON on an AsyncTask background thread. There,
 * analysisVersionJson stores the server version code, APK link, size and display name in fields.
 * onPostExecute then runs on the main thread and compares that code with the installed
 * versionCode. When the server version is higher, this instance is passed to
 * activity.versionUpdate, and the getters expose the stored values.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件版本更新工具类
 * 1. 获取服务器上的软件版本信息，若有更新，提供下载链接
 * 2. 保存更新后的版本信息供升级功能调用
 */
public class AppUpdateTool {

    private MainActivity activity;
    private int localVersion;//本地版本信息
    /**
     * Stays 0 until a reply with a matching name is parsed; at that value localVersion <
     * serviceVersion is false for any versionCode of 0 or more.
     */
    private int serviceVersion;//远程版本信息
    private String apkDownloadUrl;
    private int apkDownloadSize;
    /*更新到用户看的版本信息*/
    private String serVersionName;

    public AppUpdateTool(MainActivity activity) {
        this.activity = activity;
    }

    //参数isShow为已是最新版本时是否弹出提示
    public void checkVersion(final boolean isShow) {
        // isShow only decides whether the up-to-date toast appears; a higher server version always
        // calls versionUpdate. The URL is read here so the background task only needs the captured
        // final string.
        final String updateUrl = activity.getApplicationContext().getString(R.string.update_url);

        // doInBackground writes the fields and onPostExecute reads them; AsyncTask runs the two in
        // that order, so the comparison sees the parsed values.
        AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ReadDataTool readDataTool = new ReadDataTool(activity.getApplicationContext());
                String json = readDataTool.getNetJsonData(updateUrl,null);
                analysisVersionJson(json);

                return null;
            }
            /*
                function:
                1. 解析完之后，比较版本信息
                2. 取出本地版本信息，进行比较
            */
            @Override
            protected void onPostExecute(Void aVoid) {
                // Example: installed 12 and server 13 calls versionUpdate, while server 12 shows
                // the toast only if isShow. If the fetch or parse failed, serviceVersion keeps its
                // earlier value, so no update is offered and with isShow the toast still appears.
                // A NameNotFoundException from getPackageInfo lands in the broad catch below.
                try {
                    localVersion = activity.getApplicationContext()
                                            .getPackageManager()
                                            .getPackageInfo(activity.getApplicationContext()
                                            .getPackageName(),0).versionCode;
                    Log.d("AppUpdateTool","localVersion = " + localVersion);
                    Log.d("AppUpdateTool", "serviceVersion = " + serviceVersion);
                    Log.d("AppUpdateTool","isUpdate = " + (localVersion < serviceVersion));

                    if (localVersion < serviceVersion) {
                        activity.versionUpdate(AppUpdateTool.this);



                    } else if (isShow) {
                        Toast.makeText(activity.getApplicationContext(),"当前版本已为最新版本",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        asyncTask.execute((Void)null);


    }


    /*analysisVersionJson()
    * 1. 获取传递过来的json数据
    * 2. 软件名称一致时，读取对应的版本号、apk下载链接、apk大小、版本名称，给对应变量赋值
    * 异常情况：json数据和实际软件名称不符合时不赋值
    * 参数：json：服务器返回的版本信息
    * */
    private void analysisVersionJson(String json) {
        Log.d("analysisVersionJson","json = " + json);
        final String title = activity.getApplicationContext().getString(R.string.update_title);
        final String appName = activity.getApplicationContext().getString(R.string.update_name);
        final String version = activity.getApplicationContext().getString(R.string.update_version);
        final String apkUrl = activity.getApplicationContext().getString(R.string.update_app_url);
        final String apkSize = activity.getApplicationContext().getString(R.string.update_app_size);
        final String serviceVersionName = activity.getApplicationContext().getString(R.string.update_version_name);

        // A failed fetch gives null; like a non-JSON reply it leaves every field unchanged.
        if (json == null) {
            return;
        }
        try {
            // A non-JSON reply throws JSONException here and leaves every field unchanged.
            // A non-numeric version or size throws NumberFormatException, which is not caught
            // here.
            JSONObject jsonObject = new JSONObject(json);
            String titleUpdate = jsonObject.getString(appName);
            /*判断返回数据和软件名一致*/
            if (titleUpdate.contains(title) && title.contains(titleUpdate)) {
                // Version and size arrive as strings and are parsed to int; the assignments run in
                // order, so a bad size after a good version leaves serviceVersion and
                // apkDownloadUrl already updated.
                serviceVersion = Integer.parseInt(jsonObject.getString(version));
                apkDownloadUrl = jsonObject.getString(apkUrl);
                apkDownloadSize = Integer.parseInt(jsonObject.getString(apkSize));
                serVersionName = jsonObject.getString(serviceVersionName);
                Log.d("analysisVersionJson","serviceVersion = " + serviceVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getServiceVersionName() {
        return serVersionName;
    }

    public void setServiceVersionName(String serVersionName) {
        this.serVersionName = serVersionName;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }

    public int getApkDownloadSize() {
        return apkDownloadSize;
    }

    public void setApkDownloadSize(int apkDownloadSize) {
        this.apkDownloadSize = apkDownloadSize;
    }

    public int getServiceVersion() {
        return serviceVersion;
    }

    public void setServiceVersion(int serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

}
