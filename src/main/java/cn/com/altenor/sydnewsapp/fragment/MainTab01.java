/*
 * Shows one news channel as a pull-to-refresh list: the fragment arguments give the channel URL
 * and a tab number, and that number names the tab's cache files. onCreateView hands the list to
 * loadData, whose background task reads the cache or the network and parses the page. Back on the
 * main thread, the same task builds a MyAdapter and installs the refresh, load-more, scroll and
 * touch listeners. Load-more fetches further pages, whose URL and cache name come from
 * countLoading, and appends them to myList until the activity's page limit is passed or a page
 * comes back empty. Tapping a row opens OtherNewsActivity with that item's fields, and setMode
 * pushes the night and text-only settings into the adapter, retrying through handler until the
 * adapter exists.
 */
package cn.com.altenor.sydnewsapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.activity.OtherNewsActivity;
import cn.com.altenor.sydnewsapp.adapter.MyAdapter;
import cn.com.altenor.sydnewsapp.data_class.ListNewsData;
import cn.com.altenor.sydnewsapp.tool.AnalysisNewsJsonTool;
import cn.com.altenor.sydnewsapp.tool.MyFloatingChannelLibrary;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;
import cn.com.altenor.sydnewsapp.tool.TimeCompareTool;
import cn.com.altenor.sydnewsapp.view.MyFootView;
import cn.com.altenor.sydnewsapp.view.MyHeadView;
import cn.com.altenor.sydnewsapp.view.MyListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;

public class MainTab01 extends Fragment implements AdapterView.OnItemClickListener {

    //普通数据
    private String myUrl;
    private String fileName;
    /**
     * Tab index from the "i" argument; it names the first-page cache file and, together with
     * countLoading, the load-more cache files.
     */
    private int number;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean netState= true;
    /**
     * Number of extra pages fetched so far; it also becomes the page suffix in getLoadingUrl and
     * the cache file name, and is rolled back by one when a fetch finds the network down. A
     * reload of the first page starts it again at 0.
     */
    private int countLoading = 0;
    /**
     * True while a load-more task runs; onLoad starts no second task until onPostExecute clears
     * it, which each of its branches does.
     */
    private boolean isLoading = false;
    /**
     * Written by the background tasks and read in their onPostExecute: true when the activity
     * reports no network. A first load with no cache file leaves it unchanged.
     */
    private boolean isNetError = false;
    /**
     * Set once a load-more returns no items or passes the page limit, and cleared when the first
     * page is loaded again; onItemClick then ignores taps on the footer row.
     */
    private boolean isAllContent = false;



    /**
     * 表示单击了item
     */
    public static boolean isItemClick = false;


    //控件
    public MyListView lv;
    /**
     * Error notice above the list; after a first-page load it is shown only when the cached page
     * was used because the network was down.
     */
    private TextView textErrorNotice;

    //适配器
    private MyAdapter myAdapter;


    //存储数据的集合
    private ArrayList<ListNewsData> myList;
    /**
     * Result of the latest load-more fetch: set in doInBackground and read in onPostExecute; it
     * stays empty when the network is down.
     */
    private ArrayList<ListNewsData> tempList;
    private ReadDataTool readDataTool;
    private AnalysisNewsJsonTool analysis;

    //记录上次触摸屏幕的位置(x,y)
    private float lastX;
    /**
     * With lastX, the raw screen position of the previous touch event, updated on ACTION_DOWN and
     * ACTION_MOVE so each move is measured against the event just before it.
     */
    private float lastY;

    /**
     * Receives the retry that setMode posts while the adapter is missing: arg1 and arg2 carry
     * isNight and isText as 1 or 0, and the callback calls setMode again, so the retry repeats
     * every 100 ms until an adapter exists. It is built without a Looper argument, so it runs on
     * the thread that constructs the fragment.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean isNight;
            boolean isText;
            if(msg.arg1 == 1){
                isNight = true;
            }else{
                isNight = false;
            }
            if(msg.arg2 == 1){
                isText = true;
            }else{
                isText = false;
            }
            Log.d("MainTab01","handlerhandleMessage");
            Log.d("MainTab01","isNight = "+isNight);
            Log.d("MainTab01","isText = "+isText);
            setMode(isNight,isText);
            return false;
        }
    });


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MainTab01","onCreate"+number);
        Log.d("MainTab01","onCreate"+ getId());
        super.onCreate(savedInstanceState);

        // Both arguments must be present, and getArguments() returning null makes this throw. The
        // url is the first page; load-more derives the later pages from it.
        myUrl = getArguments().getString("url");
        number = getArguments().getInt("i");
        // For example, tab 2 caches its first page as sydNewsCacheTab2 in the app's files
        // directory, the path doInBackground checks.
        fileName ="sydNewsCacheTab"+number;
        Log.d("MainTab01","fileName = "+fileName);

        //初始化成员变量
        readDataTool = new ReadDataTool(getActivity());
        analysis = new AnalysisNewsJsonTool(getActivity());

        Log.d("MainTab01","MainActivity isNight = "+((MainActivity)getActivity()).isNightMode());
        Log.d("MainTab01","MainActivity isText = "+((MainActivity)getActivity()).isTextMode());


        // Only a restored fragment (savedInstanceState set) adds itself to ContentView.myFragments
        // here; a newly created one is not added by this method.
        if(savedInstanceState!=null){
            Log.d("MainTab01","onCreate"+number+" add");
            ContentView.myFragments.add(this);
        }



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("MainTab01", "onCreateView"+number);
        View view = inflater.inflate(R.layout.main_tab_01, container, false);
        lv = (MyListView)view.findViewById(R.id.list);
        // A new empty list for each view, so myList.size() is valid before the first load;
        // loadData replaces it when the page arrives.
        myList = new ArrayList<>();
        textErrorNotice = (TextView)view.findViewById(R.id.text_error_notice);
        textErrorNotice.setVisibility(View.GONE);

        Log.d("MainTab01","onCreateView lv = "+lv);
        loadData(lv);

        return view;
    }


    /**
     * Fetches and parses the first page off the main thread, then binds the adapter and installs
     * the refresh, load-more, scroll and touch listeners. Pull-to-refresh calls this again, which
     * builds a new adapter and new listeners each time. The tasks keep the activity of the call,
     * since the tab may be detached while they run.
     */
    public void loadData(final MyListView mylv) {
        Log.d("MainTab01","loadData"+number);
        final String url = myUrl;
        final MainActivity activity = (MainActivity)getActivity();


        //下载并解析原始Json数据的异步任务
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
            // The parsed page, copied because the tool merges later loads into the list it returns;
            // myList takes it only when the new adapter shows it.
            private ArrayList<ListNewsData> newList;

            @Override
            protected Void doInBackground(Void... params) {
                Log.d("MainTab01","doInBackground"+number);

                //读取缓存或者网络数据
                String s;
                // Whether a cache file exists decides the path: without one the page comes
                // straight from the network; with one it is read first and replaced by a network
                // fetch only when getNetStateFlag() is non-zero.
                File file = new File(activity.getFilesDir()+"/"+fileName);
                if(!file.exists()){
                    //1、缓存文件不存在
                    s = readDataTool.getNetJsonData(url, fileName);
                }else{
                    //2、缓存文件存在
                    s = readDataTool.getFileJsonData(fileName);
                    // Zero means no network: the cached text stays in s, and isNetError makes
                    // onPostExecute show the notice.
                    if(activity.getNetStateFlag() != 0){
                        s = readDataTool.getNetJsonData(url,fileName);

                        //更新刷新时间
                        TimeCompareTool timeTool = new TimeCompareTool();
                        String refreshTime = timeTool.getCurrentTime();
                        Log.d("MainTab01","(MainActivity)getActivity() = "+getActivity());
                        // The refresh time is recorded only when a network fetch follows a cached
                        // read; a first fetch with no cache does not set it.
                        activity.setRefreshTime(refreshTime);
                        isNetError = false;
                    }else {
                        isNetError = true;
                    }
                }
                //解析数据
                newList = new ArrayList<>(analysis.analysisJsonData(s,0));

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.d("MainTab01", "onPostExecute" + number);
                // The tab left its activity while loading: there is no list to show the page in.
                if(getActivity() == null) return;
                // Swapping the list and resetting countLoading and isAllContent here makes a
                // refresh start paging again from page 1, with the footer active.
                myList = newList;
                countLoading = 0;
                isAllContent = false;
                //自定义的适配器
                myAdapter = new MyAdapter(getActivity(), myList, ((MainActivity)getActivity()).isNightMode(),((MainActivity)getActivity()).isTextMode());

                //将数据集合中的数据显示到ListView上
               Log.d("MainTab01","onPostExecute myAdapter = "+myAdapter);
                // Each load binds a new adapter; the previous adapter and its list are dropped.
                mylv.setAdapter(myAdapter);

                mylv.setOnItemClickListener(MainTab01.this);       // MainTab01对应的ListView设置Item的点击事件
                mylv.setOnMyListViewListener(new MyListView.OnMyListViewListener() {

                    //下拉刷新时回调的方法
                    @Override
                    public void onRefresh(final MyHeadView refreshView) {
                        //正在加载数据
                        Log.d("MainTab01", "上拉刷新");
                        // loadData runs asynchronously, so the notify below acts on the adapter
                        // that is still bound. The header is reset after 1 s whether or not the
                        // new page has arrived.
                        loadData(mylv);
                        textErrorNotice.setVisibility(View.GONE);
                        myAdapter.notifyDataSetChanged();
                        //延迟1秒后复位下拉组件
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //下拉组件初始化为0
                                refreshView.setVisiableHeight(0);
                                //下拉组件回归闲置状态
                                refreshView.setState(MyHeadView.STATE_NORMAL);
                                //标记下拉刷新完成
                                mylv.isRefreshing = false;
                            }
                        }, 1000);
                    }

                    //加载更多时回调的方法
                    @Override
                    public void onLoad(final MyFootView footView) {
                        //正在加载数据
                        Log.d("MainTab01", "加载更多");
                        // The page limit comes from the activity. With getLoadingCount() at 3,
                        // calls pass while countLoading is 0 to 3; the call at 3 fetches page 4,
                        // whose result is discarded as past the limit, so at most 3 extra pages
                        // are appended.
                        if((countLoading <= ((MainActivity)getActivity()).getLoadingCount())  && isLoading == false)
                        {
                            isLoading = true;
                            AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    tempList = new ArrayList<ListNewsData>();
                                    // Pre-increment: the first load-more uses page 1, so tab 2
                                    // caches it as SydLoading21, and getLoadingUrl below reads the
                                    // new value.
                                    String fileLoad = "SydLoading"+number+(++countLoading);
                                    Log.d("onLoad","fileLoad = "+fileLoad);
                                    String urlLoad = getLoadingUrl(url);
                                    Log.d("onLoad","urlLoad = "+urlLoad);
                                    Log.d("onLoad", "前myList.size = " + myList.size());

                                    // The fetch runs before the network flag is checked; when the
                                    // flag is zero the returned text is not parsed.
                                    String s = readDataTool.getNetJsonData(urlLoad,fileLoad);
                                    Log.d("MainTab01","s = "+s);
                                    if(activity.getNetStateFlag() != 0 ){
                                        //网络连接正常
                                        tempList = analysis.analysisJsonData(s,1);
                                        isNetError = false;
                                    }else{
                                        //网络异常
                                        Log.d("MainTab01", "网络连接异常");
                                        isNetError = true;
                                        countLoading--;
                                    }
                                    Log.d("onLoad", "后myList.size = " + myList.size());
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // A network failure only resets the footer and leaves
                                    // isAllContent false, so the user can pull for more again.
                                    if(isNetError){
                                        footView.setState(MyFootView.STATE_NORMAL);
                                        isLoading = false;
                                    }else{
                                        // Past the limit, or an empty page, means the end of the
                                        // list: the footer goes to STATE_ALL and stops offering
                                        // more.
                                        if(countLoading > activity.getLoadingCount()  ||  tempList.size() == 0)
                                        {
                                            footView.setState(MyFootView.STATE_ALL);
                                            isAllContent = true;
                                            isLoading = false;

                                        }else
                                        {
                                            // Appended in order at the end of myList, the list the
                                            // adapter shows, so notifyDataSetChanged draws the new
                                            // rows below the old ones.
                                            for(int i = 0;i < tempList.size();i++){
                                                myList.add(tempList.get(i));
                                            }
                                            myAdapter.notifyDataSetChanged();
                                            footView.setState(MyFootView.STATE_NORMAL);
                                            isLoading = false;

                                            Log.d("onLoad", "isLoadingNow = false");
                                        }

                                    }
                                }

                            };
                            mTask.execute();
                        }





                    }
                });

                // lv must point at this list before setNewsListNight below runs, because that
                // method reads the header through the field.
                lv = mylv;
                //listview快速滑动时暂停加载图片，避免卡顿
                lv.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

                Log.d("MainTab01","onCreateView lv = "+lv);

                lv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.d("MainTab01", "lv.setOnTouchListener");
                        float currX = event.getRawX();//相对于屏幕的x位置
                        float currY = event.getRawY();//相对于屏幕的y位置
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d("MainTab01", "lv.setOnTouchListener ACTION_DOWN");
                                lastX = event.getRawX();
                                lastY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("MainTab01", "lv.setOnTouchListener ACTION_UP");
                                break;
                            case MotionEvent.ACTION_MOVE:
                                Log.d("MainTab01", "lv.setOnTouchListener ACTION_MOVE");
                                // Each delta is previous minus current, so a finger moving down
                                // the screen gives a negative increY. Example: lastY 500 and currY
                                // 520 give increY -20, which passes the check below when |increX|
                                // is under 20.
                                float increX = lastX - currX;
                                float increY = lastY - currY;
                                lastX = currX;
                                lastY = currY;
                                //纵向移动距离大于横向且大于10个像素时才处理悬浮按钮
                                if (Math.abs(increY) > Math.abs(increX)&&Math.abs(increY)>10) {
                                    //手指向下移动时
                                    if (increY < 0) {
                                        // Downward drag: an open menu is closed; otherwise the
                                        // floating menu is shown.
                                        if(ContentView.isFabMenuOpen){
                                            ((MainActivity)getActivity()).closeFabMainMenu();
                                        }else{
                                            ((MainActivity)getActivity()).showFabMainMenu();
                                        }
                                        //手指向上移动时
                                    } else if (increY > 0) {
                                        // Upward drag closes an open menu, or otherwise hides the
                                        // button unless its animation is still running.
                                        if(ContentView.isFabMenuOpen){
                                            ((MainActivity)getActivity()).closeFabMainMenu();
                                        }else {
                                            //若悬浮按钮动画没有进行，才隐藏
                                            if (MyFloatingChannelLibrary.isAnimationRunning == false){
                                                ((MainActivity)getActivity()).hideFabMainMenu();
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        // Returning false leaves the event to the list, so scrolling, refresh and
                        // load-more still work.
                        return false;
                    }
                });

                //设置夜间模式
                setNewsListNight(((MainActivity)getActivity()).isNightMode());

                // Offline with a cache (isNetError), the list shows the error notice.
                if (isNetError) {
                    textErrorNotice.setVisibility(View.VISIBLE);
                } else {
                    textErrorNotice.setVisibility(View.GONE);
                }
            }
        };
        mTask.execute();

    }

    //加载更多时的url变化
    private String getLoadingUrl(String url) {
        String jsonList=url.substring(url.lastIndexOf("/")+1,url.lastIndexOf(".html")-1);

        url = url.substring(0,url.lastIndexOf("/")+1);
        url = url+jsonList+countLoading+".html";

        Log.d("getLoadingUrl","jsonList = "+jsonList);
        return url;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        Log.d("MainTab01", "onItemClick"+number);
        Log.d("MainTab01","position = "+position);
        Log.d("MainTab01","id = "+id);
        Log.d("MainTab01","myList.size() = "+myList.size());
        // 忽略加载更多时的点击事件和headview的事件
        if( id == -1 ||  (isAllContent  && myList.size() == (position - 1) ) ) return;

        // While the floating menu is open, a tap only closes it and opens nothing.
        if(ContentView.isFabMenuOpen){
            ((MainActivity)getActivity()).closeFabMainMenu();
        }else {
            // This class only ever sets it to true.
            isItemClick = true;

            // Greyed on the data item so the adapter draws the read state; the redraw is delayed 1
            // s so it happens after OtherNewsActivity has opened.
            myList.get(position - 1).setIsGrey(true);    //点击后文字变灰

            Intent i = new Intent(getActivity(), OtherNewsActivity.class);
            i.putExtra("newsId", myList.get(position - 1).getNewsId());
            i.putExtra("newsUrl", myList.get(position - 1).getNewsUrl());
            i.putExtra("imgUrl", myList.get(position - 1).getNewsImage());
            i.putExtra("newsTitle", myList.get(position - 1).getNewsTitle());
            i.putExtra("newsHostName", myList.get(position - 1).getHostName());
            i.putExtra("newsSource", myList.get(position - 1).getNewsSource());
            i.putExtra("newsDate", myList.get(position - 1).getNewsDate());
            i.putExtra("night", ((MainActivity)getActivity()).isNightMode());        //传递当前的是否是夜间模式
            i.putExtra("isText", ((MainActivity)getActivity()).isTextMode());            //传递当前的是否是无图模式
            i.putExtra("isPush",false);
            startActivity(i);
            //延迟1秒刷新列表，显示变灰内容
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1 s later on a Handler of the calling thread and notifies whichever
                    // adapter is bound at that time.
                    myAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }



    /**
     * 设置夜间模式
     *
     * @param isNight 是否是夜间模式
     */
    private void setNewsListNight(boolean isNight) {
        // Only the header's progress ring colours change here; the row settings reach the adapter
        // through setMode. lv must already be set, since it is read directly.
        Log.d("MainTab01","setNewsListNight"+number);
        Log.d("MainTab01","setNewsListNight lv = "+lv);
        Log.d("MainTab01","setNewsListNight Id = "+getId());
        if (isNight) {
            lv.refreshHeadView.myProgressBar.setCricleColor(getResources().getColor(R.color.black));
            lv.refreshHeadView.myProgressBar.setCricleProgressColor(getResources().getColor(R.color.syd_grey));
        } else {

            lv.refreshHeadView.myProgressBar.setCricleColor(getResources().getColor(R.color.news_list_bg));
            lv.refreshHeadView.myProgressBar.setCricleProgressColor(getResources().getColor(R.color.syd_red));
        }



    }


    /**
     * 设置夜间,无图模式
     * @param isNight   是否夜间
     * @param isText    是否无图
     */

    public void setMode(final boolean isNight,final boolean isText){
        setNewsListNight(isNight);
        Log.d("MainTab01","isNight = "+isNight);
        Log.d("MainTab01","isText = "+isText);
        Log.d("MainTab01","myAdapter"+number+" = "+myAdapter);
        // The sleep runs on a new thread so the caller is not blocked, and the booleans travel as
        // 1 or 0 because Message carries them in its int fields arg1 and arg2.
        if(myAdapter == null) {
            //适配器尚未创建，100毫秒后通过handler重试
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        Message msg = Message.obtain();
                        msg.arg1 = (isNight == true ? 1: 0);
                        msg.arg2 = (isText == true ? 1: 0);
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else {
            // Passes the flags to the adapter, then notifyDataSetChanged makes the list redraw its
            // rows.
            myAdapter.setMode(isNight,isText);
            myAdapter.notifyDataSetChanged();
        }


    }


    /**
     * 释放适配器中的图片缓存
     */
    public void clearCache() {
        // Needs a bound adapter: before the first page is shown myAdapter is null, and this call
        // throws.
        myAdapter.clearAdapterCache();
    }



    /**
     * This and the remaining lifecycle overrides only log the tab number (and, in some, lv) before
     * delegating to super.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("MainTab01","onActivityCreated"+number);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainTab01","onActivityResult"+number);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        Log.d("MainTab01","onAttach"+number);
        super.onAttach(context);
    }


    @Override
    public void onStart() {
        Log.d("MainTab01","onStart"+number);
        Log.d("MainTab01","onStart"+number+"lv = "+lv);
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d("MainTab01","onResume"+number);
        Log.d("MainTab01","onResume"+number+"lv = "+lv);
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d("MainTab01","onStop"+number);
        Log.d("MainTab01","onStop"+number+"lv = "+lv);
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.d("MainTab01","onPause"+number);
        Log.d("MainTab01","onPause"+number+"lv = "+lv);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("MainTab01","onDestroy"+number);
        Log.d("MainTab01","onDestroy"+number+"lv = "+lv);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d("MainTab01","onDestroyView"+number);
        Log.d("MainTab01","onDestroyView"+number+"lv = "+lv);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d("MainTab01","onDetach"+number);
        Log.d("MainTab01","onDetach"+number+"lv = "+lv);
        super.onDetach();
    }
}
