/*
 * Displays one news article inside a WebView and wraps it with a floating action menu, a comment
 * bar and swipe and pinch gestures. onCreate reads the article's fields from the Intent and opens
 * two SQLite databases. A background task then gets the article HTML, either from the
 * newsReadContent cache or by fetching JSON over the network. On the UI thread, imageNumber
 * rewrites the image list in that HTML, loadWebView loads it, and the menu and animations are
 * built. Page callbacks post messages to a Handler that injects JavaScript, and the page calls
 * back through the "imageListShow" bridge to resize the WebView, open images and supply the title,
 * date and source. Comments are posted in a second background task, and the numeric server reply
 * is mapped to a toast.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.database.SydNewsContentDataBase;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;
import cn.com.altenor.sydnewsapp.tool.MyFloatingChannelLibrary;
import cn.com.altenor.sydnewsapp.tool.NetConnectionTool;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;
import cn.com.altenor.sydnewsapp.view.waveview.WaveView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for both clicks and touches. onClick and onTouch switch on the view id, so a view
 * registered with this listener has no effect unless it has a matching case there.
 */
public class OtherNewsActivity extends GuideImageActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Article URL from the "newsUrl" extra. It is fetched as JSON, substring-matched against
     * stored collection URLs, and turned back into a browser URL for sharing by replacing
     * "json_content" with "content".
     */
    private String webViewUrl;
    private WebView wv;
    private WebSettings webSettings;
    private ImageButton btn_back;
    private FloatingActionButton fab;
    private TextView fontSizeText;
    private TextView textCollect;
    private TextView textError;
    private LinearLayout webTopBar;
    private FrameLayout video_fullView;
    private LinearLayout webLinear;
    private LinearLayout lineComment;
    private LinearLayout editCommentLine;
    private LinearLayout commentLineBg;
    private EditText editComment;
    private TextView tvLine;
    private TextView tvComment;
    private TextView tvCommentCount;
    private Button btnCommentCommit;
    private Button btnCommentExit;
    private TextView tvCommentFontCount;
    private View errorLayout;
    private ScrollView webScrollView;
    /**
     * Raw src values collected by imageNumber, in the order they appear in the HTML. Position i
     * matches imgUrlsArray[i] in the page and the "#i" placeholder used in text mode.
     */
    private ArrayList<String> imgUrlList = new ArrayList<>();
    /**
     * Comes from the "newsId" extra and is -1 when that extra is missing. It keys the cache table
     * and the collection table, and it is sent as ArticleID with comments.
     */
    private int newsId;
    /**
     * Raw screen coordinates of the last DOWN or MOVE. They are shared by the WebView and the
     * comment-bar touch branches, and an UP at exactly these coordinates is treated as a tap.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * Distance between the first two pointers, recorded when the second finger goes down and
     * compared when a finger lifts.
     */
    private float beginDistance;

    /**
     * Read from the fetched JSON only. When the HTML comes from the cache, the count stays 0,
     * because the cache stores only the HTML.
     */
    private int newsCommentCount;
    private boolean isMenuOpen = false;
    /**
     * True after the fab has slid out to the right on an upward swipe. A downward swipe, or a tap
     * on a label, brings it back.
     */
    private boolean isMenuHide = false;
    /**
     * Scratch flag for the collect toggle. It is set while scanning collectionList and reset after
     * each toggle.
     */
    private boolean isExist = false;
    /**
     * Set when the content could not be obtained. onPageFinished checks it together with the
     * about:blank URL before it shows the error page.
     */
    private boolean isJsonNull = false;
    /**
     * True while the comment input bar is visible. The back key closes the bar before doing
     * anything else.
     */
    private boolean isCommentOpen = false;

    private SQLiteDatabase db;
    private SQLiteDatabase dbContent;
    /**
     * The most recent content-loading task. A retry from the error page replaces it, and onDestroy
     * cancels whichever one is current.
     */
    private AsyncTask<Void,Void,Void> contentTask;

    /**
     * Text zoom percentage loaded from the userData table in init and applied in initSetting.
     */
    private int currentFontSize;
    /**
     * WebView height in pixels, last computed by setWebHeight.
     */
    private int currentHeight = 0;
    private TextView btnShowImage;
    private int countShowImage = 0;
    private boolean isShowImage = false;
    /**
     * Keeps openCommentActivity from starting CommentActivity more than once while a swipe
     * delivers many MOVE events. onResume clears it.
     */
    private boolean isCommentShow = false;

    /**
     * The translate pair slides the fab in from, or out to, one width of its own to the right. The
     * alpha pair fades the comment bar in or out. All four are created in onPostExecute.
     */
    private TranslateAnimation translLeftAnimation;
    private TranslateAnimation translRightAnimation;
    private AlphaAnimation translCommentLeftAnimation;
    private AlphaAnimation translCommentRightAnimation;

    private ImageView ivLogo;
    private TextView tvProgress;
    private WaveView waveView;

    private String newsImgUrl;
    private String newsTitle;
    private String newsDate;
    private String newsSource;

    /**
     * Raw server reply to a comment post. It is written on the background thread and parsed in
     * onPostExecute.
     */
    private String code;
    /**
     * Host prefix that openImage uses to make absolute image URLs. It is passed on unchanged to
     * linked articles.
     */
    private String newsHostName;
    private boolean isPush;

    //daynight Mode
    private boolean nightMode;
    /**
     * Text mode: images start as a local placeholder, and btnShowImage shows how many there are.
     */
    private boolean textMode;

    /**
     * The JSON key that holds the article HTML, read from a string resource.
     */
    private String contentTitle;

    /**
     * The article HTML, or "dataError" after a failure. imageNumber rewrites it, and loadWebView
     * then loads it.
     */
    private String contentHtml;

    private MyFloatingChannelLibrary myFloatingChannelLibrary;

    /**
     * The index order sets each menu item's action: 0 larger font, 1 smaller font, 2 share, 3
     * collect. btnNightImage must keep the same order and length, because addItemFab indexes both
     * arrays with a loop over this one.
     */
    private int[] btnDayImage = {R.mipmap.btn_font_big,R.mipmap.btn_font_small,
            R.mipmap.btn_share,R.mipmap.btn_collect};

    private int[] btnNightImage = {R.mipmap.btn_font_big_night,R.mipmap.btn_font_small_night,
            R.mipmap.btn_share_night,R.mipmap.btn_collect_night};

    /**
     * The order of calls matters. The databases open before init, because init reads userData.
     * init finds the views before initSetting wires them up. The task's results are applied only
     * after both have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WebViewActivity", "onCreate");
        Log.d("WebViewActivity", "" + (savedInstanceState == null));

        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        setContentView(R.layout.activity_web_view);
        ShareSDK.initSDK(this);

        // Both databases stay open for the life of the activity. db is closed in onDestroy, and
        // dbContent is closed either there or in the task's onCancelled.
        SydNewsContentDataBase myDataBase = new SydNewsContentDataBase(this,"SydNewsContent.db",null,1);
        dbContent = myDataBase.getWritableDatabase();

        SydDataBase sydDataBase = new SydDataBase(this,"sydUserDB.db",null,2);
        db = sydDataBase.getWritableDatabase();

        Intent intent = getIntent();

        newsId = intent.getIntExtra("newsId",-1);
        Log.d("OtherNewsActivity", "newsId = " + newsId);
        webViewUrl = intent.getStringExtra("newsUrl");
        Log.d("WebViewActivity", "webViewUrl = " + webViewUrl);

        newsImgUrl = intent.getStringExtra("imgUrl");
        newsTitle = intent.getStringExtra("newsTitle");
        newsHostName = intent.getStringExtra("newsHostName");
        newsSource = intent.getStringExtra("newsSource");
        newsDate = intent.getStringExtra("newsDate");
        isPush = intent.getBooleanExtra("isPush",false);

        nightMode = intent.getBooleanExtra("night",false);
        textMode = intent.getBooleanExtra("isText",false);

        contentTitle = getResources().getString(R.string.content_title);

        init();
        initSetting();

        // doInBackground keeps the database and network work off the main thread, and
        // onPostExecute applies the results on it. The floating menu and its four animations exist
        // only after onPostExecute has run.
        contentTask = new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                Log.d("WebViewActivity", "准备进入getContentData");
                getContentData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                imageNumber(contentHtml);
                loadWebView();
                setMyFloatButton();
                fabButtonLeftAnimation();
                fabButtonRightAnimation();
            }

            // Runs in place of onPostExecute once the task is cancelled. It closes the cache
            // database, which onDestroy leaves open while the task is still running.
            @Override
            protected void onCancelled() {
                dbContent.close();
            }
        }.execute((Void)null);
    }


    //判断是否由本地读出内容，否则从网络读取json
    private void getContentData(){
        Log.d("WebViewActivity","进入getContentData");
        // Walks every cached row in turn and stops at the first one whose newsId matches.
        boolean isRead = false;
        String content = null;
        Cursor cursor = dbContent.query("newsReadContent",null,null,null, null, null, null);
        cursor.moveToFirst();
        for(int i = 0;i < cursor.getCount();i++){
            int newsItemId = cursor.getInt(cursor.getColumnIndex("newsId"));
            if(newsItemId == newsId){

                isRead = true;

                content = cursor.getString(cursor.getColumnIndex("newsContent"));

                break;
            }else
                cursor.moveToNext();
        }
        cursor.close();
        Log.d("WebViewActivity", "isRead = " + isRead);
        // The network is used whenever the article is not cached, or whenever stateNetwork reports
        // a mobile or Wi-Fi connection. A cached article on Wi-Fi gets state 2, so it is fetched
        // again. The cached HTML is used only offline.
        if(!isRead || stateNetwork() != 0){
            ReadDataTool readDataTool = new ReadDataTool(OtherNewsActivity.this);
            analysisContent(readDataTool.getNetJsonData(webViewUrl,null),false);
        }else{

            // Cached HTML is passed with true, so analysisContent skips JSON parsing but still
            // runs its insert.
            contentHtml = content;
            analysisContent(contentHtml,true);
        }
    }

    /**
     * The isExist parameter shadows the field of the same name. When it is true, json is already
     * HTML and is only stored again.
     */
    private void analysisContent(String json,boolean isExist){
        Log.d("WebViewActivity", "json = " + json);
        // A body containing "dataError", or a null one (the answer was not 200), becomes
        // "dataError" in contentHtml and is flagged with isJsonNull. loadWebView later blanks it,
        // and onPageFinished then shows the error page.
        if(json == null || json.contains("dataError")){
            isJsonNull = true;
            contentHtml = "dataError";
        }else{
            isJsonNull = false;
            try {
                if(!isExist){

                    // A reply that starts with '[' loses its outer brackets before parsing, so
                    // [{"k":1}] is parsed as {"k":1}.
                    if(json.indexOf("[") == 0)
                        json = json.substring(json.indexOf("[")+1,json.lastIndexOf("]"));

                    JSONObject jsonObject = new JSONObject(json);
                    // A missing or non-integer count key throws JSONException, which sends the
                    // load to the error path below.
                    newsCommentCount = jsonObject.getInt(getString(R.string.news_comment_count));
                    contentHtml = jsonObject.getString(contentTitle);
                    Log.d("WebViewActivity", "contentHtml = " + contentHtml);
                    Log.d("WebViewActivity","newsId = " + newsId);
                }

                // The insert adds a row for newsId after every successful load without checking
                // for an existing one. getContentData reads the first matching row it finds.
                Cursor cursor = dbContent.query("newsReadContent",null,null,null,null,null,null);
                Log.d("WebViewActivity", "newsReadContent = " + cursor.getColumnCount());
                Log.d("WebViewActivity", "newsReadContent = " + cursor.getCount());
                ContentValues values = new ContentValues();
                cursor.moveToFirst();
                values.put("newsId",newsId);
                Log.d("WebViewActivity", "存储newsId = " + newsId);
                values.put("newsContent",contentHtml);
                dbContent.insert("newsReadContent",null,values);

                cursor.close();
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not the expected JSON shows the error page as well.
                isJsonNull = true;
                contentHtml = "dataError";
            }

        }

    }

    //获取图片数目
    public void imageNumber(String html) {
        Log.d("addImageUrl", "addImageUrl");
        Log.d("imageNumber", "html = " + html);
        // On failure the method leaves contentHtml as "dataError", and loadWebView blanks it.
        if(html.contains("dataError")){
        }else{
            // Each pass cuts html at the next "<img", takes the text from 5 chars after "src="
            // (past the opening quote) up to the closing quote, then drops everything through that
            // URL. For `<img src="/a/b.jpg">` this records "/a/b.jpg", and a .png or .gif the same.
            while(html.contains("<img")){
                html = html.substring(html.indexOf("<img"));
                String imgUrl = html.substring(html.indexOf("src=")+5,html.indexOf("\"",html.indexOf("src=")+5));
                Log.d("addImageUrl", "imgUrl = " + imgUrl);
                imgUrlList.add(imgUrl);
                html = html.substring(html.indexOf("src=")+5 + imgUrl.length());
            }

            Log.d("addImageUrl","imageNumber = " + imgUrlList.size());
            String s = "";
            // Each original URL becomes the placeholder asset with a "#i" fragment, so two images
            // get "...png#0" and "...png#1". The injected array keeps the originals, which the
            // click script from handler case 0 compares against.
            if(textMode){
                if(imgUrlList.size() > 0){
                    for(int i = 0;i<imgUrlList.size();i++){
                        contentHtml = contentHtml.replace(imgUrlList.get(i), "file:///android_asset/image_newslist_default_pic_normal.png#" + i);
                    }
                }
            }

            // The count shown on btnShowImage is the number of img tags found.
            btnShowImage.setText(imgUrlList.size() + "");

            // Builds a quoted, comma-separated list. For "/a.jpg" and "/b.jpg" the result is var
            // imgUrlsArray=new Array('/a.jpg','/b.jpg');
            for(int i = 0;i<imgUrlList.size();i++){
                s += "'"+imgUrlList.get(i) + "'";
                if(i != imgUrlList.size() - 1)
                    s += ",";

                Log.d("imageNumber", "s = " + s);
            }
            String arrayString = "var imgUrlsArray=new Array("+s+");";

            Log.d("imageNumber", "arrayString = "+ arrayString);

            // If the page has no marker, nothing is injected and imgUrlsArray stays undefined for
            // the page scripts.
            contentHtml = contentHtml.replace("/*#imgUrlsArray#*/", arrayString);
            Log.d("imageNumber","contentHtml = "+ contentHtml);
        }
    }

    private void setMyFloatButton(){

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fab_web_frame);
        myFloatingChannelLibrary = new MyFloatingChannelLibrary(this,2);
        // The items are added first and the main button last, so the FrameLayout draws the button
        // above the items it expands into.
        addItemFab(frameLayout,myFloatingChannelLibrary);
        addMainFab(frameLayout);
    }

    public void addMainFab(FrameLayout frameLayout){
        // Replaces the fab that init found by id. From here on, the field and every fab animation
        // refer to this inflated button.
        fab = (FloatingActionButton)LayoutInflater.from(this).inflate(R.layout.fab_web_main_button,frameLayout,false);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMainSwitch();
            }
        });
        frameLayout.addView(fab);
    }

    private void fabMainSwitch(){

        // Taps are ignored while the library's shared isAnimationRunning flag is set, so the menu
        // cannot be toggled in the middle of an animation.
        if (!MyFloatingChannelLibrary.isAnimationRunning) {
            if (isMenuOpen)
                closeFabMenu();
            else
                openFabMenu();
        }

    }

    public void closeFabMenu(){

        // Fades the comment bar out while the items collapse back into the fab.
        lineComment.startAnimation(translCommentRightAnimation);
        myFloatingChannelLibrary.closePromotedActions(fab).start();
        isMenuOpen = false;
    }

    private void openFabMenu(){

        // The flag is set before the animation starts, so touches during the expansion already see
        // the menu as open.
        isMenuOpen = true;

        myFloatingChannelLibrary.openPromotedActions(fab).start();

        lineComment.startAnimation(translCommentLeftAnimation);
    }

    /**
     * Slides the fab back from one of its own widths to the right over 300 ms. FillAfter keeps the
     * end position, and the fab accepts taps again only once the slide has ended.
     */
    private void fabButtonLeftAnimation(){
        translLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        translLeftAnimation.setFillAfter(true);
        translLeftAnimation.setFillEnabled(true);
        translLeftAnimation.setDuration(300);
        translLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fab.setClickable(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Fades the comment bar in over 500 ms. The bar becomes visible when the fade starts, but
        // the comment label becomes tappable only when it ends.
        translCommentLeftAnimation = new AlphaAnimation(0f,1f);
        translCommentLeftAnimation.setFillAfter(true);
        translCommentLeftAnimation.setFillEnabled(true);
        translCommentLeftAnimation.setDuration(500);
        translCommentLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lineComment.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                tvComment.setClickable(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private void fabButtonRightAnimation(){
        // Slides the fab out by one of its own widths over 300 ms, and stops it taking taps as
        // soon as the slide starts.
        translRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        translRightAnimation.setFillAfter(true);
        translRightAnimation.setFillEnabled(true);
        translRightAnimation.setDuration(300);
        translRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("fabButtonRightAnimation", "isMenuOpen = " + isMenuOpen);
                    fab.setClickable(false);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Fades the comment bar out. The label stops taking taps at the start, and the bar is
        // removed from the layout at the end.
        translCommentRightAnimation = new AlphaAnimation(1f,0f);
        translCommentRightAnimation.setFillAfter(true);
        translCommentRightAnimation.setFillEnabled(true);
        translCommentRightAnimation.setDuration(500);
        translCommentRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvComment.setClickable(false);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                lineComment.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });



    }

    public void addItemFab(FrameLayout frameLayout, MyFloatingChannelLibrary myLibrary){

        // Creates one hidden menu item per icon and registers it with the library, which shows and
        // hides the items when the menu opens or closes.
        for(int i = 0;i<btnDayImage.length;i++){
            final RelativeLayout fabItem = (RelativeLayout)LayoutInflater.from(this).
                    inflate(R.layout.fab_web_menu_item,frameLayout,false);
            fabItem.setVisibility(View.GONE);
            ImageButton fabBtnItem = (ImageButton) fabItem.findViewById(R.id.btn_web);
            final int index = i;
            if(nightMode)
                fabBtnItem.setImageResource(btnNightImage[i]);
            else
                fabBtnItem.setImageResource(btnDayImage[i]);

            fabBtnItem.setScaleX(1.3f);
            fabBtnItem.setScaleY(1.3f);
            fabBtnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Font steps are 25 percent and apply only while the menu is open. 100 becomes
                    // 125, growth stops once the zoom reaches 200, and shrinking stops at 75.
                    int current = webSettings.getTextZoom();
                    switch (index){
                        case 0:
                            if(isMenuOpen){
                                if(current < 200){
                                    current += 25;
                                    setFontSize(current);
                                }else
                                    Toast.makeText(OtherNewsActivity.this,"已是最大字体",Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 1:
                            if(isMenuOpen){
                                if(current > 75) {
                                    current -= 25;
                                    setFontSize(current);
                                }else
                                    Toast.makeText(OtherNewsActivity.this,"已是最小字体",Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            showShare();
                            break;
                        case 3:
                            Log.d("sydDataBase", "webViewUrl = " + webViewUrl);
                            // Collection state is looked up by newsId here. A match deletes every
                            // row with that id and hides the label; no match inserts a row and
                            // shows the label.
                            Cursor cursor = db.query("collectionList",null,null,null,null,null,null);
                            cursor.moveToFirst();
                            Log.d("sydDataBase", "cursor.getCount() = " + cursor.getCount());
                            if(cursor.getCount() > 0){
                                for(int i = 0;i < cursor.getCount();i++){
                                    int newsItemId = cursor.getInt(cursor.getColumnIndex("newsId"));
                                    Log.d("sydDataBase", " newsItemId = " + newsItemId);
                                    Log.d("sydDataBase", " newsId = " + newsId);
                                    if(newsItemId == newsId){
                                        isExist = true;
                                        break;
                                    }else
                                        cursor.moveToNext();
                                }
                            }
                            cursor.moveToFirst();
                            if(isExist){
                                db.delete("collectionList","newsId = ?",new String[]{newsId + ""});
                                Toast.makeText(OtherNewsActivity.this,"收藏已取消",Toast.LENGTH_SHORT).show();
                                isExist = false;
                                textCollect.setVisibility(View.INVISIBLE);
                            }else{

                                insertDataBase();

                                Toast.makeText(OtherNewsActivity.this, "收藏已成功", Toast.LENGTH_SHORT).show();
                                isExist = true;
                                textCollect.setVisibility(View.VISIBLE);
                            }
                            cursor.close();

                            break;
                    }
                }
            });
            myLibrary.addLayout(fabItem);
            frameLayout.addView(fabItem);
        }

    }

    /**
     * Stores the fields for the collection list. The title, date and source may have come from the
     * Intent or, for linked articles, from the page through the JavaScript callbacks.
     */
    private void insertDataBase(){
        Log.d("insertDataBase", "webViewUrl = " + webViewUrl);
        Log.d("insertDataBase", "newsTitle = " + newsTitle);
        ContentValues values = new ContentValues();

        values.put("newsId", newsId);
        values.put("newsUrl", webViewUrl);
        values.put("imgUrl", newsImgUrl);
        values.put("newsTitle",newsTitle);
        values.put("newsSource",newsSource);
        values.put("newsDate",newsDate);
        values.put("newsHostName",newsHostName);
        db.insert("collectionList", null, values);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(){

        // Registers the bridge object under the name "imageListShow", which every injected script
        // calls.
        wv.addJavascriptInterface(new InJavaScriptImageObj(), "imageListShow");
        wv.setWebViewClient(new MyWebViewClient());
        // Failed content becomes an empty page. With a null base URL the page reports about:blank,
        // so onPageFinished uses isJsonNull to tell this case apart from a normal load.
        if(contentHtml.contains("dataError"))
            contentHtml = "";
        Log.d("loadWebView", "contentHtml = " + contentHtml);
        myWebchromeclient = new MyWebChromeClient();
        wv.setWebChromeClient(myWebchromeclient);
        wv.loadDataWithBaseURL(null,contentHtml,"text/html", "utf-8",null);


    }

    private void init(){

        // Passes 0 to BrightnessTool in night mode and -1 otherwise.
        changeAppBrightness(nightMode ? 0 : -1);

        WindowManager windowManager = getWindow().getWindowManager();

        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();

        display.getSize(point);

        int screenWidth = point.x;
        int screenHeight = point.y;

        Log.d("WebViewActivity", "screenHeight" + screenHeight);
        Log.d("WebViewActivity", "screenWidth" + screenWidth);

        // userData must hold at least one row. The font size is read from its first row, and
        // setFontSize writes to the row whose id is 1.
        Cursor cursor = db.query("userData",null,null,null,null,null,null);
        cursor.moveToFirst();
        currentFontSize = cursor.getInt(cursor.getColumnIndex("fontSize"));
        Log.d("WebViewActivity", "currentFontSize" + cursor.getInt(cursor.getColumnIndex("fontSize")));

        cursor.close();
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        waveView = (WaveView)findViewById(R.id.wave_view);
        waveView.setVisibility(View.GONE);
        tvProgress = (TextView)findViewById(R.id.tv_progress);
        ivLogo = (ImageView)findViewById(R.id.iv_logo);
        webScrollView = (ScrollView) findViewById(R.id.scroll_web);
        webLinear = (LinearLayout)findViewById(R.id.webLinear);

        wv = (WebView) findViewById(R.id.wv01);
        webSettings = wv.getSettings();
        webTopBar = (LinearLayout) findViewById(R.id.web_top_bar);
        btn_back = (ImageButton) findViewById(R.id.btn_web_back);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fontSizeText = (TextView) findViewById(R.id.font_size);
        fontSizeText.setClickable(true);
        textCollect = (TextView) findViewById(R.id.text_collect);
        textCollect.setClickable(true);
        // The label reads "collected". checkIsCollection and the collect toggle decide whether it
        // shows.
        textCollect.setText("已收藏");
        textCollect.setVisibility(View.GONE);
        btnShowImage = (TextView) findViewById(R.id.btn_show_img);
        btnShowImage.setClickable(true);

        lineComment = (LinearLayout) findViewById(R.id.line_comment);
        editCommentLine = (LinearLayout) findViewById(R.id.edit_text_line);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        editComment = (EditText) findViewById(R.id.edit_comment);
        tvLine = (TextView) findViewById(R.id.line);
        commentLineBg = (LinearLayout) findViewById(R.id.comment_bg_line);
        btnCommentCommit = (Button) findViewById(R.id.btn_comment_commit);
        btnCommentExit = (Button) findViewById(R.id.btn_comment_quit);
        tvCommentFontCount = (TextView) findViewById(R.id.comment_font_count);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);

    }

    private void initSetting(){


        // The scroll view and the WebView share this activity's onTouch, which returns false for
        // both so that native scrolling and zoom keep working.
        webScrollView.setOnTouchListener(this);
        wv.setOnTouchListener(this);


        // A transparent background lets the day or night color of the surrounding layouts show
        // through.
        wv.setBackgroundColor(0); // 设置背景色

        webTopBar.setClickable(true);
        webTopBar.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        fontSizeText.setOnClickListener(this);
        btnShowImage.setOnClickListener(this);
        textCollect.setOnClickListener(this);
        checkIsCollection();
        if(textMode)
            btnShowImage.setVisibility(View.VISIBLE);
        else
            btnShowImage.setVisibility(View.GONE);

        tvLine.setVisibility(textMode ? View.VISIBLE : View.GONE);
        tvComment.setClickable(true);
        tvComment.setOnClickListener(this);
        tvCommentCount.setClickable(true);
        tvCommentCount.setOnClickListener(this);

        editCommentLine.setOnTouchListener(this);
        btnCommentExit.setOnClickListener(this);
        btnCommentCommit.setOnClickListener(this);

        webSettings.setSupportZoom(true);                 //支持缩放
        webSettings.setTextZoom(currentFontSize);
        // JavaScript must stay enabled, because the bridge callbacks and every Handler script
        // depend on it.
        webSettings.setJavaScriptEnabled(true);//让webview支持js访问
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setLoadWithOverviewMode(true);      // overview mode, 打开页面时， 自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("UTF-8");// define the code

        if(nightMode){

            webTopBar.setBackgroundColor(getResources().getColor(R.color.black));
            btn_back.setImageResource(R.mipmap.btn_news_back_night);
            webScrollView.setBackgroundColor(getResources().getColor(R.color.syd_black));

            webLinear.setBackgroundColor(getResources().getColor(R.color.syd_black));
            commentLineBg.setBackgroundColor(getResources().getColor(R.color.syd_black));
            editComment.setBackground(getResources().getDrawable(R.drawable.feed_back_edit_text_night));
            editComment.setTextColor(getResources().getColor(R.color.syd_grey));
        }else {
            webTopBar.setBackgroundColor(getResources().getColor(R.color.white));
            btn_back.setImageResource(R.mipmap.btn_news_back);
            webScrollView.setBackgroundColor(getResources().getColor(R.color.syd_white));

            webLinear.setBackgroundColor(getResources().getColor(R.color.syd_white));
            commentLineBg.setBackgroundColor(getResources().getColor(R.color.white));
            editComment.setBackground(getResources().getDrawable(R.drawable.feed_back_edit_text));
            editComment.setTextColor(getResources().getColor(R.color.black));

        }



        // The counter shows the current length after each change, for example 12 characters gives
        // "12/1000".
        tvCommentFontCount.setText("0/1000");
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("beforeTextChanged","s = " + s);
                Log.d("beforeTextChanged","start = " + start);
                Log.d("beforeTextChanged","count = " + count);
                Log.d("beforeTextChanged","after = " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("onTextChanged","s = " + s);
                Log.d("onTextChanged","start = " + start);
                Log.d("onTextChanged","count = " + count);
                Log.d("onTextChanged","before = " + before);
                int total = s.length();
                tvCommentFontCount.setText(total + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("afterTextChanged","s = " + s);

            }
        });


    }

    /**
     * Matches by URL containment rather than by newsId: any stored newsUrl that contains
     * webViewUrl marks the article as collected.
     */
    private void checkIsCollection(){
        boolean isCollected = false;
        Cursor cursor = db.query("collectionList",null,null,null, null, null, null);
        cursor.moveToFirst();
        for(int i = 0;i < cursor.getCount();i++){
            String url = cursor.getString(cursor.getColumnIndex("newsUrl"));
            if(url.contains(webViewUrl))
                isCollected = true;
            cursor.moveToNext();
        }
        cursor.close();

        if(isCollected){
            textCollect.setVisibility(View.VISIBLE);
        }else{
            textCollect.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("WebViewActivity", "onRestart");

        // Applies the brightness again when the user returns to this activity.
        changeAppBrightness(nightMode ? 0 : -1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the guard lets a new swipe open comments again after returning from
        // CommentActivity.
        isCommentShow = false;
        try {
            wv.getClass().getMethod("onResume").invoke(wv,(Object[])null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        wv.onResume();
        // resumeTimers balances the pauseTimers in onPause. WebView timers are shared by every
        // WebView in the process.
        wv.resumeTimers();

        // Forces portrait unless landscape was requested for full-screen video.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            wv.getClass().getMethod("onPause").invoke(wv,(Object[])null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        wv.onPause();
        wv.pauseTimers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.web_top_bar:
                // Tapping the top bar scrolls the article back to its top.
                webScrollView.scrollTo(0,0);
                break;
            case R.id.btn_web_back:
                finish();
                break;
            case R.id.text_collect:
            case R.id.font_size:
                // Tapping either label toggles the menu. Opening it rotates the fab, which replaces
                // the animation that hid it, so a hidden fab must take taps again as after sliding in.
                if(isMenuHide) {
                    isMenuHide = false;
                    fab.setClickable(true);
                }
                fabMainSwitch();
                break;
            case R.id.tv_comment_count:
                openCommentActivity();
                break;
            case R.id.tv_comment:

                // Shows the input bar, forces the soft keyboard up, focuses the field and
                // collapses the menu.
                editCommentLine.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

                editComment.setFocusable(true);
                editComment.setFocusableInTouchMode(true);
                editComment.requestFocus();
                isCommentOpen = true;

                closeFabMenu();
                break;
            case R.id.btn_comment_quit:

                quitCommentLine();
                break;
            case R.id.btn_comment_commit:
                // The text is read on the UI thread before the background task starts.
                final String commentText = editComment.getText().toString();

                new AsyncTask<Void,Void,Void>(){

                    @Override
                    protected Void doInBackground(Void... params) {
                        NetConnectionTool netConnectionTool = new NetConnectionTool(OtherNewsActivity.this);
                        Log.d("OtherNewsActivity","newsId = " + newsId);
                        // The comment is URL-encoded into the form body, so characters such as
                        // '&', '=' or '+' stay inside the comment field.
                        String content;
                        try {
                            content = "comment=" + URLEncoder.encode(commentText, "UTF-8") + "&ArticleID=" +newsId;
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        Log.d("WebViewActivity", "发送信息content = " + content);
                        code = netConnectionTool.getNetData(content);
                        Log.d("WebViewActivity","code = " + code);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // code is the raw server reply. Replies 0 to 5 have their own messages, and
                        // any other number, or a null or non-numeric reply, shows a generic failure.
                        int index;
                        try {
                            index = Integer.parseInt(code);
                        } catch (NumberFormatException e) {
                            index = -1;
                        }
                        Log.d("WebViewActivity","index = " + index);
                        switch (index){
                            case 0:
                                Toast.makeText(OtherNewsActivity.this,"评论提交失败, 请重新提交评论",Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                quitCommentLine();
                                openCommentActivity();
                                Toast.makeText(OtherNewsActivity.this,"评论提交成功",Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(OtherNewsActivity.this,"此稿件不存在，无法进行评论",Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(OtherNewsActivity.this,"该新闻评论功能已关闭，无法进行评论",Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(OtherNewsActivity.this,"您填写的评论内容中含有敏感词，请重新填写评论内容",Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(OtherNewsActivity.this,"评论频次过高，请稍后再进行评论",Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(OtherNewsActivity.this,"评论失败",Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }.execute((Void)null);
                break;

        }
    }

    /**
     * The guard stays set until onResume, so a second swipe or a successful post does not start a
     * second CommentActivity.
     */
    private void openCommentActivity(){

        if(!isCommentShow){
            isCommentShow = true;
            Intent commentIntent = new Intent(this, CommentActivity.class);
            commentIntent.putExtra("isNight",nightMode);
            commentIntent.putExtra("newsId",newsId);
            startActivity(commentIntent);
        }
    }

    private void quitCommentLine(){
        // The decor view can be null before the window is set up, and the keyboard is hidden only
        // when there is a window token to hide it from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        editCommentLine.setVisibility(View.GONE);
        isCommentOpen = false;
    }

    /**
     * Applies the zoom, saves it, then asks the page for its new height so that setWebHeight can
     * resize the WebView to match the changed text length.
     */
    private void setFontSize(int size){
        webSettings.setTextZoom(size);
        ContentValues values = new ContentValues();
        values.put("fontSize", size);
        db.update("userData", values, "id = ?", new String[]{"1"});
        wv.loadUrl("javascript:window.imageListShow.setWebHeight(document.body.getBoundingClientRect().height)");
    }

    public void changeAppBrightness(int brightness) {
        BrightnessTool myBrightness = new BrightnessTool();
        myBrightness.changeAppBrightness(this, brightness);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns false for the scroll view and the WebView, so they still handle the gesture
        // themselves. It returns true only for DOWN on the comment bar, which keeps the matching
        // UP coming to this listener.
        int current = webSettings.getTextZoom();
        float currX = event.getRawX();
        float currY = event.getRawY();
        switch (v.getId()) {
            case R.id.scroll_web: // webscroll view
            case R.id.wv01:
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // 第一个手指按下
                    case MotionEvent.ACTION_DOWN:
                        lastX = currX;
                        lastY = currY;
                        Log.d("WebViewActivity", "ACTION_DOWN2");
                        Log.d("WebViewActivity", "lastX" + lastX);
                        Log.d("WebViewActivity", "lastY" + lastY);

                        break;
                    // 最后一个手指抬起
                    case MotionEvent.ACTION_UP:
                        Log.d("WebViewActivity", "ACTION_UP2");

                        // MOVE also updates lastX and lastY, so an UP at the position of the last
                        // MOVE counts as a tap as well as an UP at the DOWN point.
                        if (lastX == currX && lastY == currY) {
                            // 如果触碰的位置相同，并且菜单开启的情况下，关闭菜单
                            if (isMenuOpen) {
                                closeFabMenu();
                            }
                        }
                        break;
                    // 触屏后移动
                    case MotionEvent.ACTION_MOVE:
                        Log.d("WebViewActivity", "ACTION_MOVE2");
                        Log.d("WebViewActivity", "event.getPointerCount() = " + event.getPointerCount());
                        // Each increment is measured from the previous event, so the 50-pixel
                        // limits apply to a single MOVE step. A step from x 300 to 360 gives
                        // increX -60, which closes the activity; a step from 360 to 300 opens the
                        // comments.
                        float increX = lastX - currX;
                        float increY = lastY - currY;
                        lastX = currX;
                        lastY = currY;
                        // 判断移动X较大一边
                        if (Math.abs(increX) > Math.abs(increY)) {
                            if (isMenuOpen) closeFabMenu();

                            if (increX < 0 && Math.abs(increX) >= 50
                            && Math.abs(increY) <= 50) {
                                // 如果手指向右滑动，回退到上一个Activity
                                finish();
                                Log.d("WebViewActivity", "ACTION_MOVE2左右");
                            }
                            // 手指向左滑动，打开评论
                            if(increX > 0 && Math.abs(increX) >= 50
                                    && Math.abs(increY) <= 50)
                                openCommentActivity();
                        }

                        // A vertical step of more than 10 pixels that outweighs the horizontal one
                        // counts. Moving the finger down (increY below 0) brings a hidden fab
                        // back, and moving it up hides an idle fab.
                        if (Math.abs(increY) > Math.abs(increX) && Math.abs(increY) > 10) {
                            Log.d("WebViewActivity","上下滑动");
                            if (increY < 0) {
                                // 如果手指向下滑动，显示隐藏的悬浮按钮
                                if(isMenuOpen){
                                    Log.d("WebViewActivity","菜单此时开启");
                                    closeFabMenu();
                                }else{
                                    if(isMenuHide){
                                        fab.startAnimation(translLeftAnimation);
                                        isMenuHide = false;

                                    }
                                }


                            } else if (increY > 0) {
                                if (isMenuOpen){
                                    closeFabMenu();
                                    Log.d("WebViewActivity", "菜单此时开启");
                                }
                                else if(!isMenuOpen && !MyFloatingChannelLibrary.isAnimationRunning && !isMenuHide){
                                    fab.startAnimation(translRightAnimation);
                                    isMenuHide = true;
                                }


                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.d("WebViewActivity", "ACTION_POINTER_DOWN");
                        Log.d("WebViewActivity", "event.getPointerCount() = " + event.getPointerCount());
                        // Records the starting distance only when the second finger arrives.
                        if(event.getPointerCount() == 2)
                           beginDistance = getDistance(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.d("WebViewActivity", "ACTION_POINTER_UP");
                        Log.d("WebViewActivity", "event.getPointerCount() = " + event.getPointerCount());
                        // The pointer count still includes the lifting finger, so this is the end
                        // of a two-finger pinch. A spread from 200 to 300 pixels gives a scale of
                        // 1.5 and adds 25 to the zoom.
                        if(event.getPointerCount() == 2){
                            float endDistance = getDistance(event);
                            float scale = endDistance / beginDistance;
                            if(scale >1){
                                if(current < 200){
                                    current += 25;
                                    setFontSize(current);
                                }else
                                    Toast.makeText(this,"已是最大字体",Toast.LENGTH_SHORT).show();
                            }
                            else if(scale < 1){
                                if(current > 75) {
                                    current -= 25;
                                    setFontSize(current);
                                }else
                                    Toast.makeText(this,"已是最小字体",Toast.LENGTH_SHORT).show();
                            }

                        }

                        break;
                }
                break;
            case R.id.edit_text_line:
                Log.d("WebViewActivity","edit_text_line");
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("WebViewActivity","edit_text_line ACTION_DOWN");
                        lastX = currX;
                        lastY = currY;
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Tapping the area around the input closes the comment bar.
                        if (lastX == currX && lastY == currY) quitCommentLine();
                }
                break;
        }
        return false;
    }

    // 取得两指之间的距离
    float getDistance(final MotionEvent event) {

        // Euclidean distance between pointer indices 0 and 1, so offsets of 3 and 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Non-null while a full-screen video view is shown. inCustomView and onBackPressed rely on
     * that.
     */
    private View myCustomView;
    private WebChromeClient.CustomViewCallback myCustomViewCallback;
    private MyWebChromeClient myWebchromeclient;

    /**
     * Bridge methods are called on a WebView thread rather than the UI thread, so any view change
     * is passed through runOnUiThread.
     */
    class InJavaScriptImageObj {
        @JavascriptInterface
        public void setWebHeight(final int height){
            Log.d("InJavaScriptImageObj", "进入setWebHeight");
            Log.d("InJavaScriptImageObj", "wv.getHeight() = " + wv.getHeight());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenHeight = dm.heightPixels;

                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)wv.getLayoutParams();
                    // The height comes from the page's CSS height scaled by wv.getScale(). On a
                    // 1920-pixel screen with a 150-pixel top bar, a 600 page at scale 2 gives 1200
                    // + 150 < 1920, so the WebView gets 1770. A 1500 page gets 3000.
                    if ((int) (height * wv.getScale())
                            +webTopBar.getHeight() < screenHeight)
                        currentHeight = screenHeight - webTopBar.getHeight();
                    else
                        currentHeight = (int) (height * wv.getScale());

                    if(isShowImage){
                        Log.d("InJavaScriptImageObj", "height = " + height);
                        Log.d("InJavaScriptImageObj","wv.getHeight() = " + wv.getHeight());
                        if(height * 2 <= wv.getHeight())
                            countShowImage ++;
                        else
                            countShowImage = 0;
                    }
                    linearParams.height = currentHeight;
                    wv.setLayoutParams(linearParams);
                }
            });
            Log.d("InJavaScriptImageObj", "countShowImage = " + countShowImage);
            // While isShowImage is set, the height is asked for again every 300 ms through message
            // 4, until countShowImage goes above 4.
            if(isShowImage && countShowImage<=4){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(4);
                        Log.d("InJavaScriptImageObj", "countShowImage = " + countShowImage);
                    }
                },300);
            }else{
                isShowImage = false;
                countShowImage = 0;
            }

        }

        @JavascriptInterface
        public void openImage(String img) {
            Log.d("InJavaScriptImageObj", "进入openImage");
            Log.d("InJavaScriptImageObj", "openImage imgUrl = " + img);
            ArrayList<String> imgUrlAll = new ArrayList<String>();
            for(int i = 0;i<imgUrlList.size();i++){
                imgUrlAll.add(newsHostName.substring(0,newsHostName.lastIndexOf(":80")) + imgUrlList.get(i));
            }
            Intent intent = new Intent(OtherNewsActivity.this,
                    ShowWebImageActivity.class);
            intent.putExtra("image", img);
            intent.putExtra("isNight",nightMode);
            intent.putStringArrayListExtra("imgUrlList",imgUrlAll);
            startActivity(intent);
        }

        @JavascriptInterface
        public void setNewsTitle(final String title){
            Log.d("setNewsTitle", "title = " + title);
            newsTitle = title;
        }

        @JavascriptInterface
        public void setNewsDate(final String date){
            Log.d("setNewsDate", "date = " + date);
            // Keeps the date text from its first '2' onward, which drops any label in front of it.
            newsDate = date.substring(date.indexOf("2"));
        }

        @JavascriptInterface
        public void setNewsSource(final String source){
            Log.d("setNewsSource", "source = " + source);
            newsSource = source;
        }
    }


    /**
     * Created with the activity on the main thread, so every case runs on the UI thread. The cases
     * are 0 image clicks, 1 night colors, 2 day colors, 4 height, and 5 to 7 the title, date and
     * source. The scripts need jQuery in the page.
     */
    Handler handler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {
            Log.d("OtherNewsActivity","进入Handler");
            switch (msg.what){
                case 0:
                    Log.d("WebViewActivity","msg.what = 0");

                    // The first tap on an image whose src differs from imgUrlsArray[index] loads
                    // the original image and keeps its aspect ratio: a 400x300 image shown 200
                    // wide gets height 150. A tap on an image already showing its original opens
                    // the viewer through openImage.
                    wv.loadUrl("javascript:($('.text img')." +
                            "each(function(index){" +
                            "$(this).click(function(){" +
                            "if($(this).attr('src') != imgUrlsArray[index]){" +
                            "$(this)[0].src = imgUrlsArray[index];" +
                            "var currentImg = $(this);$(this).load(function(){" +
                            "$('<img/>').attr('src',imgUrlsArray[index]).load(function(){" +
                            "currentImg.css('height',this.height*currentImg.width()/this.width);});});" +
                            "}else{" +
                            "window.imageListShow.openImage(this.src);" +
                            "}" +
                            "})" +
                            "}))");

                    break;
                case 1://night
                    Log.d("WebViewActivity","msg.what = 1");
                    Log.d("WebViewActivity","handle nightMode = " + nightMode);

                    wv.loadUrl("javascript:(function (){" +
                            "$('html').css({'background-color':'#202020','color':'#6C6C6C'});" +
                            "$('.articleList').css({'background-color':'#202020','color':'#6C6C6C'});" +
                            "$('.articleList .title').css({'color':'#868698'});" +
                            "$('.articleList h2').css({'color':'#6C6C6C'});" +
                            "})()");

                    break;
                case 2://day
                    Log.d("WebViewActivity","msg.what = 2");
                    wv.loadUrl("javascript:(function (){" +
                            "$('html').css({'background-color':'#EEEEEE','color':'#202020'});" +
                            "$('.articleList').css({'background-color':'#EEEEEE','color':'#202020'});" +
                            "$('.articleList .title').css({'color':'#202020'});" +
                            "$('.articleList h2').css({'color':'#B9B9B9'});" +
                            "})()");
                    break;
                case 4://webview height
                    Log.d("WebViewActivity", "msg.what = 4");
                    wv.loadUrl("javascript:window.imageListShow.setWebHeight(document.body.getBoundingClientRect().height)");
                    break;
                case 5:
                    wv.loadUrl("javascript:window.imageListShow.setNewsTitle(document.getElementsByClassName('title')[0].innerHTML);");
                    break;
                case 6:
                    wv.loadUrl("javascript:window.imageListShow.setNewsDate(document.getElementsByClassName('time')[0].innerHTML);");
                    break;
                case 7:
                    wv.loadUrl("javascript:window.imageListShow.setNewsSource(document.getElementsByClassName('source')[0].innerHTML);");
                    break;
            }
            Log.d("OtherNewsActivity","结束Handler");
            return false;
        }
    });





    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("shouldOverrideUrlLoad", "url = " + url);
            // Only a link of the article form ".../content_123.htm" opens another article; any
            // other link loads in this WebView as usual.
            if(!url.matches(".*/content_\\d+\\.htm"))
                return super.shouldOverrideUrlLoading(view, url);
            // Every "content" in a tapped link becomes "json_content" to reach the JSON endpoint.
            // The id is the digits between "content_" and the last '.', so
            // ".../json_content_123.htm" gives 123.
            url = url.replace("content", "json_content");
            Log.d("shouldOverrideUrlLoad", "newsUrl = "+url);
            int otherNewsId = Integer.parseInt(url.substring(url.indexOf("content_") + 8, url.lastIndexOf(".")));

            Log.d("shouldOverrideUrlLoad", "otherNewsId = " + otherNewsId);

            // The new activity gets no title, date or source extras, so its onPageFinished fills
            // them from the page through messages 5 to 7.
            Intent otherIntent = new Intent(OtherNewsActivity.this, OtherNewsActivity.class);
            otherIntent.putExtra("newsId", otherNewsId);
            otherIntent.putExtra("newsUrl", url);
            otherIntent.putExtra("newsHostName",newsHostName);

            otherIntent.putExtra("night",nightMode);
            otherIntent.putExtra("isText",textMode);
            otherIntent.putExtra("isPush",isPush);
            startActivity(otherIntent);
            // Every article link opens a new OtherNewsActivity, and the WebView does not navigate.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebChromeClient", "onPageStarted中改变颜色1");
            super.onPageStarted(view, url, favicon);
            Log.d("onPageStarted","url = " + url);
            Log.d("WebChromeClient", "onPageStarted中改变颜色2");
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Asks for the page height after every load, so the WebView is sized to its content.
            wv.loadUrl("javascript:window.imageListShow.setWebHeight(document.body.getBoundingClientRect().height)");
            Log.d("onPageFinished","url = " + url);
            setProgressBarIndeterminateVisibility(false);
            super.onPageFinished(view, url);

            // The error page appears only for the blank page loaded after a failure, not for a
            // normal about:blank load.
            if (url.contains("about:blank") && isJsonNull) {
                view.stopLoading();
                if(errorLayout != null)
                    errorLayout.setVisibility(View.VISIBLE);
                showErrorPage();
                Toast.makeText(OtherNewsActivity.this, "网络连接异常，请检查网络设置!", Toast.LENGTH_LONG)
                        .show();
            }

            // The click script is injected after every load. The metadata is asked for only when
            // the Intent did not supply a title.
            handler.sendEmptyMessage(0);
            if(newsTitle == null){
                handler.sendEmptyMessage(5);
                handler.sendEmptyMessage(6);
                handler.sendEmptyMessage(7);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d("onReceivedError","error = " + error);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d("WebChromeClient", "newProgress = " + newProgress);
            if(textError != null)
                textError.setVisibility(View.GONE);
            // At 100 percent it injects the color script, asks for the height, and 600 ms later
            // shows the WebView and the comment count and hides the loading view.
            if(newProgress == 100){
                handler.sendEmptyMessage(nightMode ? 1 : 2);
                handler.sendEmptyMessage(4);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvCommentCount.setText(newsCommentCount + "评");

                        wv.setVisibility(View.VISIBLE);
                        tvProgress.setVisibility(View.GONE);
                        ivLogo.setVisibility(View.GONE);
                        waveView.setVisibility(View.GONE);
                        if(textError != null)
                            textError.setVisibility(View.VISIBLE);
                    }
                }, 600);
            }
            else {
                wv.setVisibility(View.INVISIBLE);
                tvProgress.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.VISIBLE);
            }

            tvProgress.setText(getResources().getString(R.string.loading) + newProgress + "%");

            // The wave is clamped to 20 to 90, so 5 shows as 20 and both 95 and 100 show as 90.
            // The text label keeps the real value.
            if (newProgress < 20)
                newProgress = 20;
            else if (newProgress > 90)
                newProgress = 90;
            waveView.setProgress(newProgress);

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Turns the screen to landscape and hides the WebView. A second custom view while one
            // is showing is rejected through its callback.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.d("WebViewActivity","onShowCustomView");
            wv.setVisibility(View.INVISIBLE);
            if (myCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            video_fullView.addView(view);
            myCustomView = view;
            myCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            Log.d("WebViewActivity", "onHideCustomView");
            // Restores portrait, removes the full-screen container and shows the WebView again. It
            // does nothing when no custom view is showing.
            if (myCustomView != null) {
                Log.d("WebViewActivity","onHideCustomView全屏播放状态");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                myCustomView.setVisibility(View.GONE);
                myCustomView = null;
                video_fullView.setVisibility(View.GONE);
                myCustomViewCallback.onCustomViewHidden();
                wv.setVisibility(View.VISIBLE);
            }

        }
    }

    public void hideCustomView() {
        myWebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean inCustomView() {
        return (myCustomView != null);
    }

    private void showErrorPage() {
        // Inserts the error layout at index 0 of the WebView's parent, above the hidden WebView.
        // hideErrorPage must run before the next call, because a view can have only one parent.
        LinearLayout webParentView = (LinearLayout) wv.getParent();
        wv.setVisibility(View.GONE);

        Log.d("showErrorPage", "webParentView.getChildCount() = " + webParentView.getChildCount());
        initErrorPage();// 如果第一次使用， 则初始化ErrorPage
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(errorLayout, 0, lp);

    }

    private void hideErrorPage() {
        Log.d("hideErrorPage","hideErrorPage");
        LinearLayout webParentView = (LinearLayout) wv.getParent();
        // Removes children from the front until one is left, which relies on the WebView being the
        // last child. With children [error, wv], only the error layout goes.
        while(webParentView.getChildCount() > 1){
            webParentView.removeViewAt(0);
        }
        textError.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
    }

    private void initErrorPage() { // 通过inflate的方式加载网络错误页面布局
        Log.d("initErrorPage", "initErrorPage");
        // The layout is inflated once and reused, but the retry listener is set again on each
        // call.
        if (errorLayout == null) {
            errorLayout = View.inflate(this, R.layout.activity_net_errro, null);
        }
        textError = (TextView) errorLayout.findViewById(R.id.text_error);// 刷新按钮
        textError.setClickable(true);
        textError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorPage();
                // The retry fetches and loads the content again but does not rebuild the floating
                // menu or the animations, which already exist.
                contentTask = new AsyncTask<Void,Void,Void>(){

                    @Override
                    protected Void doInBackground(Void... params) {
                        getContentData();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        imageNumber(contentHtml);
                        loadWebView();
                    }

                    @Override
                    protected void onCancelled() {
                        dbContent.close();
                    }
                }.execute((Void)null);

            }
        });
    }






    @Override
    public void onBackPressed() {

        // An open comment bar is closed first. Otherwise the menu collapses, and the back key then
        // leaves full-screen video or closes the activity.
        if(isCommentOpen){
            editCommentLine.setVisibility(View.GONE);
            isCommentOpen = false;
        }else{
            if (isMenuOpen)
                closeFabMenu();
            if (inCustomView()) {
                hideCustomView();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("WebViewActivity", "onDestroy");

        // db is closed here, and the content task is cancelled without interrupting it.
        db.close();
        // A content load that is still running keeps dbContent open and closes it when it ends
        // (onCancelled); its onPostExecute is skipped, so it never reaches the destroyed WebView.
        contentTask.cancel(false);
        // A task that has already finished will not run onCancelled, so the cache database is
        // closed here instead.
        if(contentTask.getStatus() == AsyncTask.Status.FINISHED)
            dbContent.close();
        ShareSDK.stopSDK(this);
        video_fullView.removeAllViews();

        // Loads a blank page, stops loading and detaches both clients before destroy, so no
        // callback reaches the activity after this point.
        wv.loadUrl("about:blank");
        wv.stopLoading();
        wv.setWebChromeClient(null);
        wv.setWebViewClient(null);
        wv.destroy();
        wv = null;
    }

    // 分享
    private void showShare() {

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.disableSSOWhenAuthorize(); // 关闭sso授权

        // Turns the JSON endpoint back into the article page, so ".../json_content_123.htm" is
        // shared as ".../content_123.htm".
        String newsUrl = webViewUrl.replace("json_content","content");

        Log.d("showShare","newsUrl = " + newsUrl);

        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl(newsUrl);
        oks.setText(newsTitle);
        oks.setImageUrl(newsImgUrl);
        oks.setUrl(newsUrl);
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.news-site.example/");

        oks.show(this);
    }

    // 分享接口设置
    public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        public ShareContentCustomizeDemo() {
        }

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // For WechatMoments the shared title is replaced with the article title.
            if (WechatMoments.NAME.equals(platform.getName())) {
                // 改写二次分享参数
                paramsToShare.setTitle(newsTitle);
            }
        }

    }

    private int stateNetwork() {   //检测当前网络的状态：0 无网络，1 移动网络，2 WIFI
        int state = 0;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo netMOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Mobile is checked first, so a device connected to both mobile and Wi-Fi reports 1.
        if (netMOBILE != null && netMOBILE.isConnected())
            state = 1;

        else if (netWIFI != null && netWIFI.isConnected())
            state = 2;
        return state;
    }
}
