/*
 * Lists the news items saved in the collectionList table of sydUserDB.db and lets the user open or
 * delete them. refresh rebuilds myCollection through readDataBase and attaches a new
 * MyCollectionAdapter; onRestart calls it, so the list reloads when the user returns to this
 * screen. The top delete button toggles a selection mode that is held in isShowDelete, the
 * adapter's delete flag and each item's selected flag, and it slides a bottom confirm button in or
 * out. In selection mode a tap toggles an item; otherwise the tap opens OtherNewsActivity with
 * that item's fields and the display flags. Back leaves selection mode before it closes the
 * screen, and a rightward swipe on the list finishes the activity.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.adapter.MyCollectionAdapter;
import cn.com.altenor.sydnewsapp.data_class.CollectionData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;

import java.util.ArrayList;

/***

 Description:收藏界面
 1)收藏的新闻可直接点击跳转到新闻内容界面；
 2)可点击删除按钮启动编辑界面，选中要删除的新闻

 */

public class CollectionActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,View.OnTouchListener{

    private LinearLayout activityCollection;//布局ID
    private LinearLayout collectTopBar;//收藏界面顶部导航栏
    private TextView titleCollection;//收藏界面标题
    private ImageButton btnCollectionBack;//收藏界面返回按钮
    private TextView btnDelete;//删除收藏新闻按钮
    private ImageButton btnBottomDelete;//删除收藏新闻确认按钮
    private ListView collectionList;//收藏新闻列表
    private MyCollectionAdapter adapter;//收藏新闻适配器
    /**
     * Built in the cursor order of the table query, so a list position and a table row at the same
     * index refer to the same item; onItemClick and the delete loop rely on this.
     */
    private ArrayList<CollectionData> myCollection;//组合收藏新闻数据
    private TranslateAnimation translateUpAnimation;//设置动画
    private TranslateAnimation translateDownAnimation;//设置动画
    private TextView textNoContent;//没有收藏新闻显示内容

    /**
     * Overwritten on each ACTION_MOVE, so a swipe is measured between consecutive move events.
     */
    private float lastX;//滑动开始的X坐标
    private float lastY;//滑动开始的Y坐标

    /**
     * Kept in step with adapter.setIsDelete and btnDelete's text ("删除" off, "取消" on); each branch
     * that changes it also updates those two.
     */
    private boolean isShowDelete = false;//判断是否显示删除按钮标志
    private boolean isNight = false;//判断是否是夜间模式
    /**
     * Not used for display here; it is only forwarded to OtherNewsActivity.
     */
    private boolean isText = false;//判断是否是文字模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        //获取前一个activity传过来的参数
        Intent intent = getIntent();
        isNight = intent.getBooleanExtra("isNight",false);
        isText = intent.getBooleanExtra("isText",false);

        //设置显示界面屏幕亮度
        BrightnessTool myBrightness = new BrightnessTool();

        // Day mode passes -1 and night mode passes 0 to BrightnessTool, the same values
        // AboutSydActivity uses.
        if (isNight == false)
        {
            myBrightness.changeAppBrightness(this,-1);
        }
        else
        {
            myBrightness.changeAppBrightness(this,0);
        }

        activityCollection = (LinearLayout)findViewById(R.id.activity_collection);
        collectTopBar = (LinearLayout)findViewById(R.id.collect_top_bar);
        titleCollection = (TextView)findViewById(R.id.title_collection);
        textNoContent = (TextView)findViewById(R.id.text_no_content);
        btnCollectionBack = (ImageButton)findViewById(R.id.btn_collect_back);
        btnCollectionBack.setOnClickListener(this);
        btnDelete = (TextView)findViewById(R.id.btn_delete);
        btnDelete.setClickable(true);
        btnDelete.setOnClickListener(this);

        collectionList = (ListView)findViewById(R.id.collection_list);
        collectionList.setOnTouchListener(this);
        // readDataBase, called from refresh, sets the visibility of btnDelete and textNoContent,
        // so both must be looked up before this call.
        refresh();

        btnBottomDelete = (ImageButton)findViewById(R.id.btn_bottom_delete);
        btnBottomDelete.setOnClickListener(this);

        // Both animations are built once and reused on every toggle; they must exist before any
        // click or back press can start them.
        btnHideAnimation();
        btnShowAnimation();

        //判断各界面显示模式，设置不同界面样式
        setNightMode();
    }

    /***

     @method：判断界面显示模式，并设置不同界面样式
     @return：空
     @param：空

     */
    private void setNightMode()
    {
        //根据各界面显示模式，设置不同界面样式
        if (isNight)
        {
            activityCollection.setBackgroundColor(getResources().getColor(R.color.black));
            collectTopBar.setBackgroundColor(getResources().getColor(R.color.syd_black));
            btnCollectionBack.setImageResource(R.mipmap.btn_news_back_night);
            btnCollectionBack.setBackgroundColor(getResources().getColor(R.color.syd_black));
            titleCollection.setTextColor(getResources().getColor(R.color.syd_grey));
            collectionList.setBackgroundColor(getResources().getColor(R.color.black));
            btnDelete.setBackgroundColor(getResources().getColor(R.color.syd_black));
            textNoContent.setTextColor(getResources().getColor(R.color.syd_grey));
        }
        else
        {
            activityCollection.setBackgroundColor(getResources().getColor(R.color.white));
            collectTopBar.setBackgroundColor(getResources().getColor(R.color.white));
            btnCollectionBack.setImageResource(R.mipmap.btn_news_back);
            btnCollectionBack.setBackgroundColor(getResources().getColor(R.color.white));
            titleCollection.setTextColor(getResources().getColor(R.color.syd_black));
            collectionList.setBackgroundColor(getResources().getColor(R.color.white));
            btnDelete.setBackgroundColor(getResources().getColor(R.color.white));
            textNoContent.setTextColor(getResources().getColor(R.color.syd_abs_grey));
        }
    }

    /***

     @method:重新加载数据
     @return:空
     @param:空

     */
    private void refresh()
    {
        // A fresh list and a new adapter are built on every call, so rows deleted or added
        // elsewhere never linger, and the adapter starts with delete mode off.
        myCollection = new ArrayList<CollectionData>();
        readDataBase();
        adapter = new MyCollectionAdapter(this,myCollection,isNight);
        collectionList.setAdapter(adapter);
        collectionList.setOnItemClickListener(this);
        collectionList.setOnTouchListener(this);
    }

    /***

     @method:重写生命周期，在返回到该页面时更新数据
     @return:空
     @param:空

     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the database each time the activity comes back into view, for example after
        // returning from an opened news item.
        refresh();
    }

    /***

     @method:从本地数据库读取收藏新闻数据
     @return:空
     @param:空

     */
    private void readDataBase()
    {
        Log.d("CollectionActivity","readDataBase");
        SydDataBase sydDataBase = new SydDataBase(this,"sydUserDB.db",null,2);
        SQLiteDatabase db = sydDataBase.getWritableDatabase();

        Cursor cursor = db.query("collectionList",null,null,null,null,null,null);
        // On an empty table moveToFirst returns false and the loop below runs zero times.
        // Otherwise the loop reads exactly getCount rows, advancing with moveToNext.
        cursor.moveToFirst();
        Log.d("CollectionActivity","cursor.getCount() = " + cursor.getCount());

        // INVISIBLE hides the delete button but keeps its space in the top bar, while GONE removes
        // the "no content" text from the layout entirely.
        if (cursor.getCount() == 0)
        {
            btnDelete.setVisibility(View.INVISIBLE);
            textNoContent.setVisibility(View.VISIBLE);
        }
        else
        {
            btnDelete.setVisibility(View.VISIBLE);
            textNoContent.setVisibility(View.GONE);
        }

        for (int i=0;i<cursor.getCount();i++)
        {
            //从本地读取收藏新闻数据
            int newsId = cursor.getInt(cursor.getColumnIndex("newsId"));
            String newsTitle = cursor.getString(cursor.getColumnIndex("newsTitle"));
            String newsDate = cursor.getString(cursor.getColumnIndex("newsDate"));
            String newsUrl = cursor.getString(cursor.getColumnIndex("newsUrl"));
            String newsImage = cursor.getString(cursor.getColumnIndex("imgUrl"));
            String newsSource = cursor.getString(cursor.getColumnIndex("newsSource"));
            String newsHostName = cursor.getString(cursor.getColumnIndex("newsHostName"));

            Log.d("CollectionActivity","newsTitle = " + newsTitle);

            CollectionData myData = new CollectionData(newsId,newsTitle,newsDate,newsUrl,newsImage,newsSource,newsHostName);

            //收藏数据传入集合
            myCollection.add(myData);
            cursor.moveToNext();
        }
        // The cursor and database are closed on every call, because each call opens a new
        // SydDataBase.
        cursor.close();
        db.close();
    }


    /***

     @method:重写返回键回调函数，处于删除状态时退出删除状态，否则关闭该界面
     @return:空
     @param:空

     */
    @Override
    public void onBackPressed() {
        if (isShowDelete)
        {
            // Every item's selection is cleared on leaving, so the next time selection mode is
            // entered, nothing starts out selected.
            btnBottomDelete.startAnimation(translateDownAnimation);
            for (int i=0;i<myCollection.size();i++)
            {
                    myCollection.get(i).setIsSeleted(false);
            }
            adapter.setIsDelete(false);
            adapter.notifyDataSetChanged();

            isShowDelete = false;
            btnDelete.setText("删除");
        }
        else
        {
            finish();
        }
    }

    /***

     @method:新闻列表的点击事件监听设置
     @return:空
     @param:空

     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isShowDelete)
        {
            // In selection mode a tap only flips the item's selected flag; notifyDataSetChanged
            // redraws its row.
            myCollection.get(position).setIsSeleted(!myCollection.get(position).isSeleted());
            adapter.notifyDataSetChanged();
        }
        else
        {
            Intent it = new Intent(this,OtherNewsActivity.class);//显示指定新闻内容界面
            //将指定新闻的数据打包传到OtherNewsActivity
            it.putExtra("newsId",myCollection.get(position).getNewsId());
            it.putExtra("newsUrl",myCollection.get(position).getNewsUrl());
            it.putExtra("imgUrl",myCollection.get(position).getNewsImage());
            it.putExtra("newsTitle",myCollection.get(position).getNewsTitle());
            it.putExtra("newsHostName",myCollection.get(position).getNewsHostName());
            it.putExtra("newsSource",myCollection.get(position).getNewsSource());
            it.putExtra("newsDate",myCollection.get(position).getNewsDate());
            //将该页的动态参数传到OtherNewsActivity
            it.putExtra("night",isNight);
            it.putExtra("isText",isText);
            startActivity(it);
        }
    }

    /***

     @method:各项按钮点击事件监听
     @return:空
     @param:空

     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_collect_back:
                //返回按钮，从内存中删除该界面资源，并回到上一次显示界面
                finish();
                break;
            case R.id.btn_delete:
                //点击删除按钮切换显示和隐藏删除按钮
                if (isShowDelete)
                {
                    for (int i=0;i<myCollection.size();i++)
                    {
                        myCollection.get(i).setIsSeleted(false);
                    }
                    adapter.setIsDelete(false);
                    btnBottomDelete.startAnimation(translateDownAnimation);
                    isShowDelete = false;
                    btnDelete.setText("删除");
                }
                else
                {
                    adapter.setIsDelete(true);
                    btnBottomDelete.startAnimation(translateUpAnimation);
                    isShowDelete = true;
                    btnDelete.setText("取消");
                }
                // Runs for both branches, so rows redraw with or without their selection controls.
                adapter.notifyDataSetChanged();
                break;
            // Walks the table in the same query order as readDataBase, pairing the i-th row with
            // myCollection.get(i). Each selected row is deleted by its "id" column. Example: rows
            // with ids 4, 7 and 9 where only the second item is selected delete only id 7.
            case R.id.btn_bottom_delete:
                SydDataBase sydDataBase = new SydDataBase(this,"sydUserDB.db",null,2);
                SQLiteDatabase db = sydDataBase.getWritableDatabase();

                Cursor cursor = db.query("collectionList",null,null,null,null,null,null);
                cursor.moveToFirst();

                for (int i=0;i<cursor.getCount();i++)
                {
                    if (myCollection.get(i).isSeleted())
                    {
                        db.delete("collectionList","id = ?",new String[]{cursor.getInt(cursor.getColumnIndex("id")) + ""});
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();

                readDataBase();
                Log.d("CollectionActivity","myCollection.size() = " + myCollection.size());

                adapter.setIsDelete(false);
                btnBottomDelete.startAnimation(translateDownAnimation);
                isShowDelete = false;
                btnDelete.setText("删除");
                // Rebuilds the list and the adapter from the updated table, so the deleted rows
                // disappear and no selection carries over.
                refresh();
                break;
            default:
                break;
        }
    }

    /***

     @method:设置该按钮隐藏动画
     @return:空
     @param:空

     */
    private void btnHideAnimation()
    {
        // The Y offset goes from 0 to 1.0 of the button's own height, sliding it down out of place
        // over 200 ms. Fill-after keeps the end position until onAnimationEnd sets the button to
        // GONE.
        translateDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
        translateDownAnimation.setFillAfter(true);
        translateDownAnimation.setFillEnabled(true);
        translateDownAnimation.setDuration(200);

        translateDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnBottomDelete.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /***

     @method:设置该按钮显示动画
     @return:空
     @param:空

     */
    private void btnShowAnimation()
    {
        // The button starts one height below its place and slides up over 200 ms. Visibility is
        // set in onAnimationStart so the slide itself can be seen.
        translateUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        translateUpAnimation.setFillAfter(true);
        translateUpAnimation.setFillEnabled(true);
        translateUpAnimation.setDuration(200);

        translateUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnBottomDelete.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float currentX = event.getRawX();//当前X值
        float currentY = event.getRawY();//当前Y值
        Log.d("CollectionActivity","onTouchEvent");
        // Only touches on the news list are handled; any other view falls through and returns
        // false.
        switch(v.getId()) {
            case R.id.collection_list:
                Log.d("CollectionActivity","onTouchEvent");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = currentX;
                        lastY = currentY;
                        Log.d("CollectionActivity","ACTION_DOWN");
                        // Returning false on press lets the ListView still track taps and
                        // scrolling.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("CollectionActivity","ACTION_MOVE");
                        float increX = lastX - currentX;//X增量
                        float increY = lastY - currentY;//Y增量
                        lastX = currentX;
                        lastY = currentY;
                        // Worked example: (300,500) followed by (360,520) gives increX = -60 and
                        // increY = -20. The move is mostly horizontal, rightward and at least 50
                        // pixels, so the screen closes. No vertical limit applies here.
                        if (Math.abs(increX) > Math.abs(increY) && increX < 0 && (Math.abs(increX) >= 50)) {
                            CollectionActivity.this.finish();
                        }
                        // Returning false keeps the list scrollable and item clicks working after
                        // the move is measured.
                        return false;
                }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
