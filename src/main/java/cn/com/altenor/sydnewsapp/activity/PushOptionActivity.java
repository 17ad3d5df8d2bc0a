/*
 * Shows the channel list as push options and flips a channel's push flag on tap. It writes the new
 * flag into the pushOption table, then sets MyApplication.isServiceClose to whether every stored
 * row is now off. The list and the adapter share one ArrayList, so a toggle made in onItemClick
 * reaches the adapter through notifyDataSetChanged and reaches any other code holding
 * ReadDataTool.channelJson. Night mode, read from the launching intent, chooses the colours, the
 * back image and the value passed to BrightnessTool, and a quick rightward drag on the activity
 * closes it.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.adapter.MyChannelAdapter;
import cn.com.altenor.sydnewsapp.application.MyApplication;
import cn.com.altenor.sydnewsapp.data_class.ChannelListData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import java.util.ArrayList;

//推送选项
public class PushOptionActivity extends Activity implements AdapterView.OnItemClickListener{
    /**
     * Holds the same list object as ReadDataTool.channelJson, not a copy, so setPushOption calls
     * here change that shared list in place, and list positions match adapter positions.
     */
    private ArrayList<ChannelListData> channel=ReadDataTool.channelJson;//标签列表json
    private MyChannelAdapter myAdapter;//自定义适配器
    /**
     * Raw screen coordinates of the previous touch event, refreshed on every down and move, so
     * each move is measured against the one just before it.
     */
    private float lastX,lastY;//屏幕坐标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_push_option);

        // Defaults to false when the caller sends no "isNight" extra, which selects the day
        // styling below.
        boolean isNight=getIntent().getBooleanExtra("isNight",false);

        //亮度
        BrightnessTool myBrightness=new BrightnessTool();
        myBrightness.changeAppBrightness(PushOptionActivity.this,isNight?0:-1);

        LinearLayout activityPush = (LinearLayout) findViewById(R.id.activity_push);
        LinearLayout push_top_bar = (LinearLayout) findViewById(R.id.push_top_bar);
        TextView title_push = (TextView) findViewById(R.id.title_push);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_push_back);//返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushOptionActivity.this.finish();
            }
        });

        ListView channelList = (ListView) findViewById(R.id.channel_list);//频道列表
        myAdapter = new MyChannelAdapter(PushOptionActivity.this, channel,isNight);
        channelList.setAdapter(myAdapter);
        channelList.setOnItemClickListener(PushOptionActivity.this);

        if(isNight){
            //本活动的背景
            activityPush.setBackgroundColor(getResources().getColor(R.color.black));
            //返回按钮的背景
            btnBack.setBackgroundColor(getResources().getColor(R.color.syd_black));
            btnBack.setImageResource(R.mipmap.btn_news_back_night);//返回按钮的图片
            //整个顶部的背景
            push_top_bar.setBackgroundColor(getResources().getColor(R.color.syd_black));
            //顶部文字
            title_push.setTextColor(getResources().getColor(R.color.syd_grey));
            //推送标签列表背景
            channelList.setBackgroundColor(getResources().getColor(R.color.syd_black));

        }else{
            //本活动的背景
            activityPush.setBackgroundColor(getResources().getColor(R.color.syd_white));
            //返回按钮的背景
            btnBack.setBackgroundColor(getResources().getColor(R.color.white));
            btnBack.setImageResource(R.mipmap.btn_news_back);//返回按钮的图片
            //整个顶部的背景
            push_top_bar.setBackgroundColor(getResources().getColor(R.color.white));
            //顶部文字
            title_push.setTextColor(getResources().getColor(R.color.syd_black));
            //推送标签列表背景
            channelList.setBackgroundColor(getResources().getColor(R.color.white));
        }

    }
    //频道列表监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("PushOptionActivity","isPushOption = "+channel.get(position).isPushOption());
        //更新标签项的状态
        channel.get(position).setPushOption(!channel.get(position).isPushOption());
        // Called right after the in-memory toggle so the adapter redraws the row from the changed
        // object.
        myAdapter.notifyDataSetChanged();
        Log.d("PushOptionActivity","isPushOption1 = "+channel.get(position).isPushOption());
        // Each tap opens its own helper and writable connection, and both are closed at the end of
        // this method.
        SydDataBase sydDataBase=new SydDataBase(PushOptionActivity.this,"sydUserDB.db",null,2);
        SQLiteDatabase sqLiteDatabase=sydDataBase.getWritableDatabase();//获取可写的数据库
        //查询表中所有数据
        Cursor cursor = sqLiteDatabase.query("pushOption", null, null, null, null, null, null);
        // With an empty table the count is zero, so neither loop reads from the cursor and no row
        // is updated.
        cursor.moveToFirst();//将光标指向第一个
        for (int i = 0; i < cursor.getCount(); i++) {
            Log.d("PushOptionActivity","id = "+cursor.getInt(cursor.getColumnIndex("id")));
            //找到对应频道，更新数据库中的isPush
            if(cursor.getInt(cursor.getColumnIndex("channelId"))==channel.get(position).getId()){
                ContentValues values=new ContentValues();
                values.put("isPush",channel.get(position).isPushOption()?1:0);
                // Updates by channelId rather than by cursor position, and the break ends the scan
                // at the first match. A channel with no row in the table is left unwritten. For
                // example, turning on the channel with id 5 writes isPush 1 where channelId = "5".
                sqLiteDatabase.update("pushOption",values,"channelId = ?",new String[]{channel.get(position).getId()+""});
                break;
            }
            //将光标指向下一个
            cursor.moveToNext();
        }
        // Read again after the update, so this pass sees the toggled isPush value.
        cursor.close();
        cursor = sqLiteDatabase.query("pushOption", null, null, null, null, null, null);
        cursor.moveToFirst();//将光标指向第一个
        // Starts true and is cleared only by a row with isPush 1, so rows 0,1,0 give false, while
        // all-zero rows or an empty table give true.
        boolean allPushClosed=true;//所有栏目推送全部关闭的标记
        for (int i = 0; i < cursor.getCount(); i++) {
            Log.d("PushOptionActivity","isPush = "+cursor.getInt(cursor.getColumnIndex("isPush")));
            if(cursor.getInt(cursor.getColumnIndex("isPush"))==1){
                //只要有一个推送则全部关闭的标记置为 false
                allPushClosed=false;
            }
            //将光标指向下一个
            cursor.moveToNext();
        }
        //标记
        MyApplication.isServiceClose =allPushClosed;
        cursor.close();
        sqLiteDatabase.close();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    //页面滑动监听，监听侧滑关闭当前页面
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x=event.getRawX(),y=event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                lastX=x;
                lastY=y;
                break;
            case MotionEvent.ACTION_MOVE://移动
                // Positive values mean the finger moved left or up since the previous event, so a
                // rightward drag gives a negative disX.
                float disX=lastX-x;//X的变化
                float disY=lastY-y;//Y的变化
                lastX=x;
                lastY=y;
                //向右滑动-->返回上一级
                if (Math.abs(disX) > Math.abs(disY) && disX < 0 && Math.abs(disX) >= 50) {
                    // Fires when a single move step is mostly horizontal, rightward and at least
                    // 50 pixels. For example, lastX 100 to x 160 with a 10 pixel vertical change
                    // gives disX -60 and closes the page. A slow drag made of smaller steps never
                    // reaches the threshold.
                    finish();
                }
                break;
            case MotionEvent.ACTION_UP://抬起
                break;
        }
        return super.onTouchEvent(event);
    }

}
