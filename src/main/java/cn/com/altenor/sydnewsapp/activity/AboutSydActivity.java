/*
 * Shows a block of HTML content in a WebView, with colours set by the night-mode flag passed in
 * the intent. onCreate styles the views and sets the brightness. An AsyncTask then loads JSON
 * text, from a file in the app's files directory when that file exists and otherwise through
 * ReadDataTool from the "url" extra. onPostExecute passes the text through analysisContent and
 * hands the resulting HTML to setWebView. When the page finishes loading, the WebViewClient posts
 * a message to handler, which injects CSS that matches the mode. A rightward horizontal swipe over
 * the page or the activity closes the screen.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/***

 Description:关于大学生网页显示界面

 Use：Handler、WebView

 */

public class AboutSydActivity extends Activity {

    private LinearLayout activityAbout;//关于大学生界面布局
    private LinearLayout aboutTopBar;//关于大学生导航栏布局
    private TextView titleAboutSyd;//关于大学生界面标题
    private ImageButton btnAboutBack;//关于大学生界面返回按钮
    private WebView wvSyd;//WebView显示大学生信息内容
    /**
     * Key looked up in the parsed JSON object by analysisContent; it is read from a string
     * resource in onCreate, before the AsyncTask starts.
     */
    private String contentTitle;//请求文件参数
    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the main
     * thread, which runs only after doInBackground returns.
     */
    private String sydJsonContent;//JSON格式大学生信息数据
    private boolean isNight;//是否为夜间模式
    private String urlAbout;//关于大学生地址
    /**
     * Shared by the WebView touch listener and onTouchEvent. Every ACTION_MOVE overwrites it, so
     * the swipe test compares two consecutive move events, not the distance from the first press.
     */
    private float lastX;//获取滑动距离的起始点x
    private float lastY;//获取滑动距离的起始点y
    /**
     * Same name is used for the existence check under getFilesDir() and for both ReadDataTool
     * calls, so a file found here is what getFileJsonData reads.
     */
    private final String fileSydInfo = "sydInfo";//文件命名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_syd);

        //设置文件下载参数
        contentTitle = getResources().getString(R.string.content_title);

        //获取前一个activity传过来的参数
        Intent intent = getIntent();
        // Defaults to day mode when the caller sends no "isNight" extra.
        isNight = intent.getBooleanExtra("isNight",false);
        urlAbout = intent.getStringExtra("url");

        //获取布局ID
        activityAbout = (LinearLayout)findViewById(R.id.activity_about);
        aboutTopBar = (LinearLayout)findViewById(R.id.about_top_bar);
        titleAboutSyd = (TextView)findViewById(R.id.title_about_syd);
        btnAboutBack = (ImageButton)findViewById(R.id.btn_about_back);

        //给返回按钮加监听
        btnAboutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束该Activity
                finish();
            }
        });

        //获取WebView以便后续设置样式
        wvSyd = (WebView)findViewById(R.id.about_syd_web);
        //去除WebView背景，使WebView显示背景与界面背景一致
        wvSyd.setBackgroundColor(0);
        //设置WebView字体大小
        wvSyd.getSettings().setTextZoom(125);

        //设置显示界面屏幕亮度
        BrightnessTool myBrightness = new BrightnessTool();

        if (isNight == true)
        {
            myBrightness.changeAppBrightness(this,0);
        }
        else
        {
            myBrightness.changeAppBrightness(this,-1);
        }

        //AsyncTask异步任务
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {

                ReadDataTool readDataTool = new ReadDataTool(AboutSydActivity.this);
                File file = new File(AboutSydActivity.this.getFilesDir() + "/" + fileSydInfo);
                Log.d("AboutSydActivity","file.exists() = " + file.exists());
                // Once the file exists it is always preferred, so this screen contacts the network
                // only when no local copy is present.
                if (file.exists())//文件存在，读取本地文件
                {
                    sydJsonContent = readDataTool.getFileJsonData(fileSydInfo);
                    Log.d("AboutSydActivity","sydJsonContent = " + sydJsonContent);
                }
                else//文件不存在，下载到本地，并显示
                {
                    sydJsonContent = readDataTool.getNetJsonData(urlAbout,fileSydInfo);
                }

                // The result travels through the sydJsonContent field, not the return value, so
                // Void is returned.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread, which allows the WebView to be touched here.
                setWebView(analysisContent(sydJsonContent));
            }
        }.execute();

        //根据各界面显示模式，设置不同界面样式
        if (isNight)
        {
            activityAbout.setBackgroundColor(getResources().getColor(R.color.black));
            aboutTopBar.setBackgroundColor(getResources().getColor(R.color.syd_black));
            titleAboutSyd.setTextColor(getResources().getColor(R.color.syd_grey));
            btnAboutBack.setImageResource(R.mipmap.btn_news_back_night);
            btnAboutBack.setBackgroundColor(getResources().getColor(R.color.syd_black));
        }
        else
        {
            activityAbout.setBackgroundColor(getResources().getColor(R.color.syd_white));
            aboutTopBar.setBackgroundColor(getResources().getColor(R.color.white));
            titleAboutSyd.setTextColor(getResources().getColor(R.color.syd_black));
            btnAboutBack.setImageResource(R.mipmap.btn_news_back);
            btnAboutBack.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /***

     @method:设置WebView样式
     @param content:String型格式的关于大学生信息内容

     */
    private void setWebView(String content)
    {
        WebSettings settings;//设置WebView样式
        WebViewClient webViewClient;//控制在WebView显示重定向网页
        WebChromeClient webChromeClient;//显示网页加载进度

        Log.d("AboutSydActivity","content = " + content);

        //WebView加载网页
        //获取WebSettings对象
        settings = wvSyd.getSettings();
        //支持Js功能
        settings.setJavaScriptEnabled(true);
        //判断网络情况
        if (stateNetwork() == 0)
        {
            // stateNetwork() returns 0 when neither mobile nor Wi-Fi reports connected, so
            // resources come from the WebView cache even when stale. Any other result uses normal
            // cache rules.
            wvSyd.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        else
        {
            wvSyd.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // Using urlAbout as the base URL lets relative links, images and scripts in the HTML
        // resolve against the source address. With a null history URL, the base URL is the one
        // recorded in history.
        wvSyd.loadDataWithBaseURL(urlAbout,content,"text/html","utf-8",null);

        //显示网页加载进度
        webChromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("AboutSydActivity","onProgressChanged");
                Log.d("AboutSydActivity","newProgress = " + newProgress);
                // Only logs; the styling step is triggered from onPageFinished, not from reaching
                // 100.
                if (newProgress == 100)
                {
                    Log.d("AboutSydActivity","加载完成");
                }
            }
        };
        wvSyd.setWebChromeClient(webChromeClient);

        //控制在WebView上加载重定向网页
        webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("AboutSydActivity","shouldOverrideUrlLoading");
                Log.d("AboutSydActivity","url = " + url);
                // The superclass returns false, so the WebView itself loads the new URL instead of
                // handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("AboutSydActivity","onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("AboutSydActivity","onPageFinished");
                // Night mode sends 1 and day mode sends 2. Posting through handler defers the CSS
                // injection to a later pass of the main message loop, after the finished page is
                // in place.
                handler.sendEmptyMessage(isNight?1:2);
                super.onPageFinished(view, url);
            }
        };
        wvSyd.setWebViewClient(webViewClient);

        //WebView加滑动关闭事件
        wvSyd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used, so scrolling the WebView content does not shift
                // the measured positions.
                float currentX = event.getRawX();
                float currentY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = currentX;
                        lastY = currentY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float increX = lastX - currentX;
                        float increY = lastY - currentY;
                        lastX = currentX;
                        lastY = currentY;
                        // Worked example: previous point (100,200), current point (170,210) gives
                        // increX = -70 and increY = -10. The move is mostly horizontal, negative
                        // means the finger moved right, 70 >= 50 and 10 <= 50, so the screen
                        // closes. The extra vertical cap keeps diagonal scrolls from closing the
                        // page.
                        if (Math.abs(increX) > Math.abs(increY) && increX < 0 && (Math.abs(increX) >= 50) && (Math.abs(increY) <= 50)) {
                            AboutSydActivity.this.finish();
                        }
                        break;
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work.
                return false;
            }
        });
    }

    /***

     @method:判断当前网络状况
     @return:0-无网络；1-数据网络；2-WIFI网络

     */
    private int stateNetwork()
    {
        // The mobile connection is checked first, so 1 is returned when both mobile and Wi-Fi are
        // connected. The result stays 0 when getNetworkInfo returns null for both.
        int netType = 0;//设置为无网络
        //创建连接管理者
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取Mobile网络状况
        NetworkInfo netMOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //获取WIFI网络状况
        NetworkInfo netWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //判断网络状况
        if (netMOBILE != null && netMOBILE.isConnected())
        {
            netType = 1;
        }
        else if (netWIFI != null && netWIFI.isConnected())
        {
            netType = 2;
        }
        return netType;
    }

    /***

     @method:解析JSON数据
     @param:content为从网络或本地读取的内容
     @return:要显示的关于大学生内容

     */
    private String analysisContent(String content)
    {
        // Stays empty if JSON parsing fails, so the WebView then shows a blank page instead of the
        // error notice.
        String sydContent = "";//要显示的关于大学生内容
        //判断数据获取是否正常
        // A null reply (not 200) or one without the closing "]" (an error page) has no content
        // to parse and gets the same notice.
        if (content == null || content.contains("dataError") || !content.contains("]"))
        {
            //显示的数据错误提示
            sydContent = "<div align=\"center\" style=\"width:100%;margin-top:30px;color:#aaaaaa;\">网络连接异常，请检查网络设置</div>";
        }
        else
        {
            //JSON解析数据
            String contentJson = content.substring(content.indexOf("[") + 1,content.lastIndexOf("]"));
            try {
                // Example: content [{"k":"<p>Hi</p>"}] is cut between the first "[" and the last
                // "]" into {"k":"<p>Hi</p>"}, which is parsed as a single object.
                JSONObject dataNews = new JSONObject(contentJson);
                // getString throws JSONException when the key is missing; the catch leaves
                // sydContent as "".
                sydContent = dataNews.getString(contentTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("AboutSydActivity","sydContent = " + sydContent);
        }
        return sydContent;
    }

    //创建Handler对象，通过handleMessage（）处理数据
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d("AboutSydActivity","进入Handler");
            // msg.what 1 applies dark colours and 2 applies light colours; any other value changes
            // nothing. The script calls $(...).css, so it works only if the loaded page defines $.
            switch (msg.what)
            {
                case 1://夜间模式
                    //加载JS代码，修改页面风格
                    wvSyd.loadUrl("javascript:(function (){" +
                            "$(\'html\').css({\'background-color\':\'#202020\',\'color\':\'#6C6C6C\'});" +
                            "$(\'.articleList\').css({\'background-color\':\'#202020\',\'color\':\'#6C6C6C\'});" +
                            "$(\'.articleList .title\').css({\'color\':\'#868698\'});" +
                            "$(\'.articleList h2\').css({\'color\':\'#6C6C6C\'});" +
                            "})()");
                    break;
                case 2://日间模式
                    wvSyd.loadUrl("javascript:(function (){" +
                            "$(\'html\').css({\'background-color\':\'#EEEEEE\',\'color\':\'#202020\'});" +
                            "$(\'.articleList\').css({\'background-color\':\'#EEEEEE\',\'color\':\'#202020\'});" +
                            "$(\'.articleList .title\').css({\'color\':\'#202020\'});" +
                            "$(\'.articleList h2\').css({\'color\':\'#B9B9B9\'});" +
                            "})()");
                    break;
            }
            Log.d("AboutSydActivity","结束Handler");
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing by default.
            return false;
        }
    });

    /***

     @method:给关于大学生界面增加滑动返回事件

     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getRawX();//当前X值
        float currentY = event.getRawY();//当前Y值
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                float increX = lastX - currentX;//X增量
                float increY = lastY - currentY;//Y增量
                lastX = currentX;
                lastY = currentY;
                // Receives only touches that no child view consumed. It uses the same
                // rightward-swipe rule as the WebView listener but without the 50-pixel vertical
                // limit.
                if (Math.abs(increX) > Math.abs(increY) && increX < 0 && (Math.abs(increX) >= 50))
                {
                    AboutSydActivity.this.finish();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        // resumeTimers and pauseTimers act on all WebViews in the process, not only wvSyd, so they
        // are paired across onResume and onPause.
        super.onResume();
        //恢复WebView的JS代码、音视频、动画的播放
        wvSyd.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //挂起WebView的JS代码、音视频、动画的播放
        wvSyd.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("AboutSydActivity","onDestroy");
    }
}
