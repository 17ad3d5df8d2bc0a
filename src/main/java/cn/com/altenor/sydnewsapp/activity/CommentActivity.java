/*
 * Shows the comment list for one news item and lets the user post a new comment. onCreate reads
 * the night flag and news id from the intent, wires the touch and click handlers, themes the views
 * and then calls loadData. loadData fetches page 0 off the main thread, parses it with
 * analysisListData into myCommentList and newsCommentCount, and installs a fresh adapter plus the
 * list's refresh and load-more callbacks. Load more builds each next page URL with getLoadingUrl,
 * which advances countLoading, and appends the results to the shared myCommentList. The comment
 * box is opened and closed through onClick, quitCommentLine and onBackPressed, which all keep the
 * static isCommentOpen flag in step; posting sends the encoded text in the background and maps the
 * integer reply to a toast.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.adapter.MyCommentAdapter;
import cn.com.altenor.sydnewsapp.data_class.CommentListData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;
import cn.com.altenor.sydnewsapp.tool.NetConnectionTool;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;
import cn.com.altenor.sydnewsapp.tool.TimeCompareTool;
import cn.com.altenor.sydnewsapp.view.MyFootView;
import cn.com.altenor.sydnewsapp.view.MyHeadView;
import cn.com.altenor.sydnewsapp.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick dispatches on view id for every button and
 * clickable text that onCreate registers.
 */
public class CommentActivity extends Activity implements View.OnClickListener {

    /**
     * Public and static, so it is one value for the class rather than per instance; tapping
     * tv_comment_big sets it, and quitCommentLine and onBackPressed clear it.
     */
    public static boolean isCommentOpen = false;

    private boolean isNight;

    private EditText editComment;
    private LinearLayout linearLayoutComment;
    /**
     * The last raw touch position, shared by all three touch listeners in onCreate; it stays -1
     * until the first touch.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * Read from the intent with -1 as the default; it ends the comment URL and is sent as
     * ArticleID when posting.
     */
    private int newsId;
    private String urlComment;
    /**
     * Written only by analysisListData: the server's count after a good parse, or -1 after a
     * failed one. onPostExecute and the error-text click branch on its sign.
     */
    private int newsCommentCount;
    private ReadDataTool readDataTool;
    private MyListView myListView;
    /**
     * Set while a load-more task is running, so a second onLoad during that time does nothing.
     */
    private boolean isLoading;
    /**
     * The page number of the latest load-more request. getLoadingUrl pre-increments it, so after
     * page 0 the first load more asks for page 1; a lost network decrements it again, and a fresh
     * page 0 resets it to 0.
     */
    private int countLoading;


    /**
     * The raw reply of the post request, written in doInBackground and parsed in onPostExecute.
     */
    private String code;


    /**
     * Set true only when stateNetwork reports no connection; it selects the error text and allows
     * a retry by tapping that text.
     */
    private boolean isNetError; // 评论列表网络异常
    /**
     * onLoad starts a request only while countLoading is at most 10. With countLoading at 10 the
     * check passes, getLoadingUrl raises it to 11, and onPostExecute then fails the same check and
     * shows the footer's all-loaded state, so pages 1 to 10 are the ones that can be appended.
     */
    private final int countMaxLoading = 10;

    private MyCommentAdapter commentAdapter;
    private TextView tvError;
    /**
     * Overwritten for every parsed comment, so after a parse it holds the id of the last one.
     */
    private int commentId;

    private TextView titleComment;

    private ArrayList<CommentListData> myCommentList; //评论列表
    /**
     * Holds the page from the latest load more; it is replaced on each request before being
     * appended to myCommentList.
     */
    private ArrayList<CommentListData> tempCommentList; //评论列表集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        isNight = getIntent().getBooleanExtra("isNight", false);
        newsId = getIntent().getIntExtra("newsId", -1);
        // getLoadingUrl rewrites this string by cutting after "page=" and resuming at the last
        // "&", so it must keep the page parameter before the ID parameter; for an id of 42 the
        // tail "page=0&ID=42" becomes "page=1&ID=42" for the first load more.
        urlComment = "http://app.news.example/comment/comment_json.aspx?page=0&ID=" + newsId;  // 获取评论接口

        myCommentList = new ArrayList<>();

        tvError = (TextView) findViewById(R.id.comment_error_text);
        tvError.setClickable(true);
        tvError.setOnClickListener(this);
        // Closes the screen on a rightward swipe over the error text. The deltas are measured
        // between two consecutive events, not from the touch-down point, so a single move event
        // must cover at least 50 px to the right and at most 50 px vertically: down at (100, 200)
        // and a move to (160, 210) give increX -60 and increY -10, which finishes. Returning false
        // leaves the event unconsumed, so the click listener still receives taps.
        tvError.setOnTouchListener(new View.OnTouchListener() { // error_text的事件监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("CommentActivity", "tvError");
                float currX = event.getRawX(); // 获取事件点
                float currY = event.getRawY();
                switch (event.getAction()) {   // 获取事件行为
                    case MotionEvent.ACTION_DOWN:
                        Log.d("CommentActivity", "tvError ACTION_DOWN");
                        lastX = currX;
                        lastY = currY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("CommentActivity", "tvError ACTION_MOVE");
                        float increX = lastX - currX; // 获取差值
                        float increY = lastY - currY;
                        lastX = currX;
                        lastY = currY;

                        if (Math.abs(increX) > Math.abs(increY) && increX < 0 && // 判定为右滑
                                Math.abs(increX) >= 50.0f && Math.abs(increY) <= 50.0f) { // 手指基本为水平滑动
                            finish();
                        }
                        break;
                }
                return false;
            }
        });

        myListView = (MyListView) findViewById(R.id.my_comment_list);
        // Same swipe-to-close rule as on the error text; returning false lets the list keep its
        // own scrolling and pull handling.
        myListView.setOnTouchListener(new View.OnTouchListener() { // myListView的事件滑动监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("CommentActivity", "myListView");
                float currX = event.getRawX(); // 获取事件点
                float currY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("CommentActivity", "myListView ACTION_DOWN");
                        lastX = currX;
                        lastY = currY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("CommentActivity", "myListView ACTION_MOVE");
                        float increX = lastX - currX; // 获取差值
                        float increY = lastY - currY;
                        lastX = currX;
                        lastY = currY;

                        if (Math.abs(increX) > Math.abs(increY) && increX < 0 && // 判定为右滑
                                Math.abs(increX) >= 50.0f && Math.abs(increY) <= 50.0f) { // 手指基本为水平滑动
                            finish();
                        }
                        break;
                }
                return false;
            }
        });

        ImageButton btnCommentBack = (ImageButton) findViewById(R.id.btn_comment_back);
        btnCommentBack.setOnClickListener(this);

        Button btnCommentQuit = (Button) findViewById(R.id.btn_comment_quit_big);
        Button btnCommentCommit = (Button) findViewById(R.id.btn_comment_commit_big);
        btnCommentQuit.setOnClickListener(this);
        btnCommentCommit.setOnClickListener(this);


        TextView tvComment = (TextView) findViewById(R.id.tv_comment_big);
        tvComment.setClickable(true);
        tvComment.setOnClickListener(this);
        titleComment = (TextView) findViewById(R.id.title_comment);
        titleComment.setText(getString(R.string.comment_title));
        titleComment.setClickable(true);
        titleComment.setOnClickListener(this);

        RelativeLayout activityComment = (RelativeLayout) findViewById(R.id.activity_comment);

        LinearLayout commentTopBar = (LinearLayout) findViewById(R.id.comment_top_bar);

        linearLayoutComment = (LinearLayout) findViewById(R.id.edit_text_line_big);
        // Returns true, so this layout consumes every event it receives. A touch that lifts at
        // exactly the raw point where it went down counts as a tap and closes the comment box; any
        // movement at all is not a tap.
        linearLayoutComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float currX = event.getRawX();
                float currY = event.getRawY();
                Log.d("CommentActivity", "edit_text_line");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("CommentActivity", "edit_text_line ACTION_DOWN");
                        lastX = currX;
                        lastY = currY;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastX == currX && lastY == currY) {  // 近似点击事件
                            quitCommentLine();
                        }
                        break;
                }
                return true;
            }
        });


        LinearLayout linearLayoutEditBg = (LinearLayout) findViewById(R.id.comment_bg_line_big);

        final TextView tvFontCount = (TextView) findViewById(R.id.comment_font_count_big);
        editComment = (EditText) findViewById(R.id.edit_comment_big);
        editComment.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int total = s.length();
                // For example, 12 typed characters show "12/1000"; the counter updates on every
                // text change, including the clearing after a successful post.
                tvFontCount.setText(total + "/1000");
            }

            public void afterTextChanged(Editable s) {
            }
        });

        changeAppBrightness(isNight ? 0 : -1);//更改界面亮度

        // Each themed view gets a night or a day color here; the list's head view and its progress
        // bar are reached through public fields of MyListView.
        if (isNight) {
            activityComment.setBackgroundColor(getResources().getColor(R.color.syd_black));
            commentTopBar.setBackgroundColor(getResources().getColor(R.color.black));
            titleComment.setTextColor(getResources().getColor(R.color.syd_grey));
            btnCommentBack.setImageResource(R.mipmap.btn_news_back_night);
            editComment.setBackground(getResources().getDrawable(R.drawable.feed_back_edit_text_night));
            editComment.setTextColor(getResources().getColor(R.color.syd_grey));
            linearLayoutEditBg.setBackgroundColor(getResources().getColor(R.color.black));

            myListView.headView.setBackgroundColor(getResources().getColor(R.color.black));
            myListView.refreshHeadView.myProgressBar.setCricleColor(getResources().getColor(R.color.black));
            myListView.refreshHeadView.myProgressBar.setCricleProgressColor(getResources().getColor(R.color.syd_grey));
            tvError.setTextColor(getResources().getColor(R.color.syd_grey));
        } else {
            activityComment.setBackgroundColor(getResources().getColor(R.color.syd_white));
            commentTopBar.setBackgroundColor(getResources().getColor(R.color.white));
            titleComment.setTextColor(getResources().getColor(R.color.syd_black));
            btnCommentBack.setImageResource(R.mipmap.btn_news_back);
            editComment.setBackground(getResources().getDrawable(R.drawable.feed_back_edit_text));
            editComment.setTextColor(getResources().getColor(R.color.syd_black));
            linearLayoutEditBg.setBackgroundColor(getResources().getColor(R.color.white));

            myListView.headView.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
            myListView.refreshHeadView.myProgressBar.setCricleColor(getResources().getColor(R.color.news_list_bg));
            myListView.refreshHeadView.myProgressBar.setCricleProgressColor(getResources().getColor(R.color.syd_red));
            tvError.setTextColor(getResources().getColor(R.color.syd_black));
        }

        loadData(myListView);
    }


    /**
     * Each call starts a new background task and, when it ends, a new adapter and a new set of
     * list callbacks, so a pull to refresh simply calls this method again.
     */
    private void loadData(final MyListView lv) {

        new AsyncTask<Void, Void, Void>() {
            // Page 0 of this load; myCommentList takes it only when the new adapter shows it.
            private ArrayList<CommentListData> newList;

            @Override
            protected Void doInBackground(Void... params) {

                // Created here on every load and reused by load more. The load-more callback is
                // installed only in onPostExecute below, so it always finds this object set.
                readDataTool = new ReadDataTool(CommentActivity.this); // readDataTool对象

                // When offline nothing is fetched: newList stays null, so the old list and the
                // page counter are kept and only the error text changes.
                if (stateNetwork() != 0) { // 网络有效联通

                    String json = readDataTool.getNetJsonData(urlComment, null);  //json数据

                    Log.d("CommentActivity", "urlComment = " + urlComment);
                    Log.d("CommentActivity", "json = " + json);
                    Log.d("CommentActivity", "" + readDataTool.getNetJsonData(urlComment, null));

                    // This is a rough check that the response holds a JSON object. Without a
                    // brace, or with a null response (not 200), myCommentList and isNetError keep
                    // their values from the last load.
                    if (json != null && (json.contains("{") || json.contains("}"))) {
                        TimeCompareTool timeTool = new TimeCompareTool();
                        // The refresh time is stored only for a response that passed the brace
                        // check above, and this runs on the background thread.
                        setRefreshTime(timeTool.getCurrentTime());

                        // Page 0 replaces the whole list in onPostExecute, where the new adapter
                        // shows it and not the pages appended before, so the next load more asks
                        // page 1 again.
                        newList = analysisListData(json);
                        isNetError = false;
                    }
                } else {
                    isNetError = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Only a fetched page 0 replaces the list and resets the page counter; a failed or
                // skipped fetch keeps both.
                if (newList != null) {
                    myCommentList = newList;
                    countLoading = 0;
                }
                // The branches are tested in this order: network error first, then a positive
                // count, which also puts the count in the title, for example "(12)". A count of 0
                // with an empty list shows the no-comments text, and a count of -1 shows the
                // reload text. A count of 0 with a non-empty list matches none of them and leaves
                // visibility as it was.
                if (isNetError) {
                    lv.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("网络连接异常，点击重新加载");
                } else if (newsCommentCount > 0) {
                    lv.setVisibility(View.VISIBLE);
                    titleComment.setText(getString(R.string.comment_title) + "(" + newsCommentCount + ")");
                    tvError.setVisibility(View.GONE);
                } else if (newsCommentCount == 0 && myCommentList.size() == 0) {
                    lv.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("暂时还没有相关评论");
                } else if (newsCommentCount < 0) {
                    lv.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("无法获取到相关评论, 点击重新加载");
                }


                // Load more appends to myCommentList and then notifies this adapter, so the
                // adapter and the list must be set together here.
                commentAdapter = new MyCommentAdapter(CommentActivity.this, myCommentList, isNight); //将数据传到Adapter适配器
                lv.setAdapter(commentAdapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });

                lv.setOnMyListViewListener(new MyListView.OnMyListViewListener() {
                    @Override
                    public void onRefresh(final MyHeadView refreshView) {
                        Log.d("CommentActivity", "上拉刷新");
                        loadData(lv);
                        commentAdapter.notifyDataSetChanged();

                        // The header is collapsed and isRefreshing cleared after a fixed 1000 ms,
                        // not when the new loadData task completes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.setVisiableHeight(0);
                                refreshView.setState(MyHeadView.STATE_NORMAL);
                                myListView.isRefreshing = false;
                            }
                        }, 1000);
                    }

                    @Override
                    public void onLoad(final MyFootView footView) {
                        Log.d("CommentActivity", "加载更多");

                        // Both the page limit and the running flag are checked before a task
                        // starts; when they block the request, the footer state is left unchanged.
                        if (countLoading <= countMaxLoading && !isLoading) {
                            isLoading = true;
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {

                                    tempCommentList = new ArrayList<>();

                                    // getLoadingUrl also increments countLoading as a side effect,
                                    // here on the background thread.
                                    String urlLoad = getLoadingUrl(urlComment); //url
                                    Log.d("onLoad", "urlLoad = " + urlLoad);

                                    Log.d("onLoad", "前myList.size = " + myCommentList.size());
                                    // The fetch happens before the network check; its result is
                                    // parsed only when a connection exists.
                                    String s = readDataTool.getNetJsonData(urlLoad, null);
                                    Log.d("MainTab01", "s = " + s); // 获取数据


                                    if (stateNetwork() != 0) { //网络有效连接
                                        // analysisListData also overwrites newsCommentCount with
                                        // this page's count, or with -1 and an empty list if the
                                        // page fails to parse.
                                        tempCommentList = analysisListData(s);
                                        isNetError = false;
                                    } else {
                                        Log.d("MainTab01", "网络连接异常");
                                        isNetError = true;
                                        // Undoes the increment made by getLoadingUrl, so the same
                                        // page is requested next time: countLoading 2 becomes 3
                                        // for the URL and returns to 2.
                                        countLoading--;
                                    }
                                    Log.d("onLoad", "后myList.size = " + myCommentList.size());
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Three outcomes: a network error resets the footer so the
                                    // user can retry the same page; a non-empty page within the
                                    // limit is appended; an empty page or a counter past the limit
                                    // shows the footer's all-loaded state. The static
                                    // MyListView.isLoadingNow flag is cleared on the append path.
                                    if (isNetError) {
                                        footView.setState(MyFootView.STATE_NORMAL);
                                        isLoading = false;
                                    } else if (countLoading <= countMaxLoading && tempCommentList.size() != 0) {
                                        // Items are appended in server order after the existing
                                        // ones.
                                        for (int i = 0; i < tempCommentList.size(); i++) {
                                            myCommentList.add(tempCommentList.get(i));
                                        }

                                        commentAdapter.notifyDataSetChanged();
                                        footView.setState(MyFootView.STATE_NORMAL);
                                        isLoading = false;
                                        MyListView.isLoadingNow = false;
                                        Log.d("onLoad", "isLoadingNow = false");
                                    } else {
                                        footView.setState(MyFootView.STATE_ALL);
                                        isLoading = false;
                                    }
                                }
                            }.execute((Void) null);
                        }
                    }
                });
            }
        }.execute((Void) null);
    }


    /**
     * Builds one CommentListData per element of the comment array, using JSON key names taken from
     * string resources. It returns an empty list, never null, on failure, and it also writes the
     * fields newsCommentCount and commentId.
     */
    private ArrayList<CommentListData> analysisListData(String json) {
        ArrayList<CommentListData> tempList = new ArrayList<>();
        try {
            // Parsing keeps only the text from the first "{" to the last "}", so any prefix or
            // suffix around the JSON object is dropped. A reply without a "{" before a "}" (an
            // error page, an empty body, or null when the answer was not 200) fails like bad JSON.
            // Any JSONException, including a missing key, is only printed, and the comments
            // parsed before it are still returned.
            if (json == null || json.indexOf("{") < 0 || json.lastIndexOf("}") < json.indexOf("{"))
                throw new JSONException("no JSON object");
            JSONObject jsonObject = new JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1));
            // The comment list is read as text under its resource key and parsed into a JSONArray
            // further down.
            String array = jsonObject.getString(getResources().getString(R.string.comment_json));
            // This also sets the field newsCommentCount that onPostExecute reads to choose which
            // view to show. It is only updated when the object and its comment array parse; on
            // failure it is set to -1, so the screen offers to load again.
            newsCommentCount = jsonObject.getInt(getString(R.string.comment_json_count));

            JSONArray jsonCommentArray = new JSONArray(array);

            // Each element must carry the name, date, content and id keys; the list keeps the
            // server's order.
            for (int y = 0; y < jsonCommentArray.length(); y++) {
                JSONObject commentObject = jsonCommentArray.getJSONObject(y);

                String name = commentObject.getString(getResources().getString(R.string.comment_user_name));
                String date = commentObject.getString(getResources().getString(R.string.comment_date));
                String content = commentObject.getString(getResources().getString(R.string.comment_content));
                // Only the last element's id survives in the field; CommentListData itself
                // receives just the name, date and content.
                commentId = commentObject.getInt(getString(R.string.comment_id));

                Log.d("CommentActivity", "name = " + name);
                Log.d("CommentActivity", "date = " + date);
                Log.d("CommentActivity", "content = " + content);
                Log.d("CommentActivity", "commentId = " + commentId);

                CommentListData commentData = new CommentListData(name, date, content);

                tempList.add(commentData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            newsCommentCount = -1;
        }
        return tempList;
    }




    /**
     * Returns 0 for no connection, 1 for mobile and 2 for WiFi. Mobile is tested first, so 1 is
     * returned when both are connected; callers here only compare the result with 0.
     */
    private int stateNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netMOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        int state = 0;
        if (netMOBILE != null && netMOBILE.isConnected()) {  //判断移动信号是否有效
            state = 1;
        } else if (netWIFI != null && netWIFI.isConnected()) {  //判断WiFi是否有效
            state = 2;
        }
        return state;
    }

    /**
     * Keeps everything up to and including "page=", inserts the incremented countLoading, then
     * appends from the last "&" onward. With countLoading 0 and a tail of "page=0&ID=42", the
     * result ends in "page=1&ID=42" and countLoading becomes 1.
     */
    private String getLoadingUrl(String url) {
        String loadingUrl = url;
        loadingUrl = loadingUrl.substring(0, loadingUrl.indexOf("page=") + 5) +
                (++countLoading) + loadingUrl.substring(loadingUrl.lastIndexOf("&"));
        Log.d("getLoadingUrl", "loadingUrl = " + loadingUrl);
        return loadingUrl;
    }

    /**
     * Opens the SydDataBase helper on the file sydUserDB.db at version 2 and sets refreshTime only
     * in the userData row whose id is 1; if that row does not exist, the SQLite update changes
     * nothing. The database is closed before returning.
     */
    public void setRefreshTime(String time) {
        SydDataBase sydDataBase = new SydDataBase(this, "sydUserDB.db", null, 2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("refreshTime", time);
        db.update("userData", values, "id = ?", new String[]{"1"});
        db.close();
    }


    @Override
    public void onClick(View v) {
        // The input manager is used only by the branch that opens the comment box.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.title_comment:
                // Tapping the title scrolls the list back to its first row.
                myListView.setSelection(0);
                break;
            case R.id.btn_comment_back:
                finish();
                break;
            case R.id.comment_error_text:
                // Only the network-error and failed-parse states reload on tap; the no-comments
                // text ignores taps.
                if (newsCommentCount < 0 || isNetError == true) {
                    tvError.setVisibility(View.GONE);
                    myListView.setVisibility(View.VISIBLE);
                    loadData(myListView);
                }
                break;
            case R.id.tv_comment_big:
                linearLayoutComment.setVisibility(View.VISIBLE);
                // toggleSoftInput flips the keyboard's current state, and the focus calls that
                // follow give the edit box the input.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                editComment.setFocusable(true);
                editComment.setFocusableInTouchMode(true);
                editComment.requestFocus();
                // The flag makes the next back press close the box instead of leaving the screen.
                isCommentOpen = true;
                break;
            case R.id.btn_comment_quit_big:
                quitCommentLine();
                break;
            case R.id.btn_comment_commit_big:

                // The text is read on the main thread before the background task starts.
                final String commentText = editComment.getText().toString();

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        NetConnectionTool netConnectionTool = new NetConnectionTool(CommentActivity.this);
                        // The comment text is URL-encoded, so any "&", "=" or "+" the user types
                        // stays inside the comment field.
                        String content;
                        try {
                            content = "comment=" + URLEncoder.encode(commentText, "UTF-8") + "&ArticleID=" + newsId;
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 must be supported by every Java platform, so this wrap is not
                            // reached in practice.
                            throw new RuntimeException(e);
                        }
                        Log.d("WebViewActivity", "发送信息content = " + content);
                        // The reply string is stored in the field so onPostExecute can read it
                        // after the request.
                        code = netConnectionTool.getNetData(content);
                        Log.d("WebViewActivity", "code = " + code);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The server reply should be an integer string. Known codes are 0 to 5;
                        // any other number, and a null or non-numeric reply, falls to the generic
                        // failure toast.
                        int index;
                        try {
                            index = Integer.parseInt(code);
                        } catch (NumberFormatException e) {
                            index = -1;
                        }
                        Log.d("WebViewActivity", "index = " + index);
                        switch (index) {
                            case 1:
                                // Only success closes the box and clears the text; every failure
                                // keeps the text so the user can edit it and send again.
                                quitCommentLine();
                                Toast.makeText(CommentActivity.this, "评论提交成功", Toast.LENGTH_SHORT).show();
                                editComment.setText("");
                                break;
                            case 0:
                                Toast.makeText(CommentActivity.this, "评论提交失败, 请重新提交评论", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(CommentActivity.this, "此稿件不存在，无法进行评论", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(CommentActivity.this, "该新闻评论功能已关闭，无法进行评论", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(CommentActivity.this, "您填写的评论内容中含有敏感词，请重新填写评论内容", Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(CommentActivity.this, "评论频次过高，请稍后再进行评论", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }.execute((Void) null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open comment box and the next one leaves the screen.
        if (isCommentOpen) {
            linearLayoutComment.setVisibility(View.GONE);
            isCommentOpen = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared by a tap on the box's background, the quit button and a successful post.
     * peekDecorView returns null while the window's view does not yet exist, so the keyboard is
     * hidden only when there is a window token to pass.
     */
    private void quitCommentLine() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        linearLayoutComment.setVisibility(View.GONE);
        isCommentOpen = false;
    }

    /**
     * The value is passed unchanged to BrightnessTool together with this activity; onCreate sends
     * 0 in night mode and -1 otherwise.
     */
    public void changeAppBrightness(int brightness) {
        BrightnessTool myBrightness = new BrightnessTool();
        myBrightness.changeAppBrightness(this, brightness);
    }
}
