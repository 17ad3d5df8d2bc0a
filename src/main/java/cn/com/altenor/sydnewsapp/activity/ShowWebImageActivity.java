/*
 * Shows every image URL passed in the intent as one MyImageFragment page in a swipeable pager,
 * opening on the image whose URL contains the "image" extra. A counter shows the 1-based index
 * over the total, and a tap on the pager with no movement closes the activity. The download button
 * asks the fragment on the current page to save its file. After each page change, once scrolling
 * settles, every fragment is asked to reset its image height, and night mode only changes the
 * value passed to BrightnessTool.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.fragment.MyImageFragment;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;
import cn.com.altenor.sydnewsapp.view.MyViewPager;

import java.util.ArrayList;

//查看新闻所有图片
public class ShowWebImageActivity extends FragmentActivity implements View.OnTouchListener{
    private MyViewPager viewPager;//fragment装载
    /**
     * Built once in onCreate in the same order as imgUrlList, so a pager position, a list index
     * and the counter all refer to the same image.
     */
    private ArrayList<MyImageFragment> myFragments=new ArrayList<MyImageFragment>();//图片加载碎片
    /**
     * Set by onPageSelected and cleared once heights are reset, so the resize pass in
     * onPageScrolled runs once per page change instead of on every idle scroll callback.
     */
    private boolean isChange;//高度是否改变
    /**
     * View-local coordinates of the last ACTION_DOWN on the pager, used to tell a tap from a
     * swipe.
     */
    private float lastX,lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ShowWebImageActivity","onCreate");
        Log.d("ShowWebImageActivity",(savedInstanceState==null)+"");

        //去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_show_web_image);

        boolean isNight=getIntent().getBooleanExtra("isNight",false);
        final String imagePath=getIntent().getStringExtra("image");
        // The "imgUrlList" extra must be present, since its size is read below. With a non-empty
        // list the "image" extra must be non-null, because String.contains throws on null.
        ArrayList<String> imgUrlList=getIntent().getStringArrayListExtra("imgUrlList");

        //亮度
        BrightnessTool myBrightness=new BrightnessTool();
        myBrightness.changeAppBrightness(ShowWebImageActivity.this,isNight?0:-1);

        ImageButton btn_back= (ImageButton) findViewById(R.id.btn_img_back);//返回按钮，退出图片浏览
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWebImageActivity.this.finish();
            }
        });
        // Sharing the activity's onTouch gives the button its pressed colouring. The click
        // listener above still closes the page because onTouch returns false.
        btn_back.setOnTouchListener(ShowWebImageActivity.this);

        final TextView tv_img_num= (TextView) findViewById(R.id.tv_img_num);//图片张数

        viewPager = (MyViewPager) findViewById(R.id.id_img_viewpager);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x=event.getX(),y=event.getY();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN://按下
                        Log.d("ShowWebImageActivity","onTouch = "+"ACTION_DOWN");
                        lastX=x;
                        lastY=y;
                        break;
                    // Only an up at exactly the down coordinates counts as a tap, so any movement,
                    // even one pixel, counts as a drag and keeps the page open.
                    case MotionEvent.ACTION_UP://抬起
                        //位置未变,认为是点击操作
                        if(lastX==x&&lastY==y){
                            //作关闭页面操作
                            ShowWebImageActivity.this.finish();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false passes the event on to the pager, so swiping still works
                // alongside the tap check.
                return false;
            }
        });

        int position=0;//当前显示图片的位置
        for (int i = 0; i < imgUrlList.size(); i++) {
            Log.d("ShowWebImageActivity","imgUrlList = "+imgUrlList.get(i));
            Log.d("ShowWebImageActivity","imagePath = "+imagePath);
            //创建Fragment对象
            MyImageFragment myImageFragment= new MyImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", imgUrlList.get(i));
            myImageFragment.setArguments(bundle);
            //将fragment碎片增然到list集合中
            myFragments.add(myImageFragment);
            // There is no break, so if several URLs contain imagePath the last one is chosen, and
            // with no match the pager starts at index 0.
            if(imgUrlList.get(i).contains(imagePath)){
                //找到当前浏览的图片索引
                position=i;
                Log.d("ShowWebImageActivity","i = "+i);
            }

        }

        // Pages come from the prebuilt list rather than new instances, so getItem returns the
        // fragment whose arguments hold that position's URL.
        FragmentPagerAdapter myAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return myFragments.get(position);
            }
            @Override
            public int getCount() {
                return myFragments.size();
            }
        };
        viewPager.setAdapter(myAdapter);//ViewPager适配器

        final int size=imgUrlList.size();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("ShowWebImageActivity","position = "+position);
                Log.d("ShowWebImageActivity","positionOffsetPixels = "+positionOffsetPixels);
                Log.d("ShowWebImageActivity","positionOffset = "+positionOffset);
                //当不滚动的时候-设置高度
                if(positionOffsetPixels==0&&isChange) {
                    Log.d("onPageScrolled","myFragments.size() = "+myFragments.size());
                    for (int i = 0; i < myFragments.size(); i++) {
                        myFragments.get(i).setImageHeight();
                        isChange=false;
                    }
                }
            }
            @Override
            public void onPageSelected(int position) {
                // Only marks the resize as pending, and the resize itself waits until
                // onPageScrolled reports a zero pixel offset.
                isChange=true;
                Log.d("onPageSelected","position = "+position);
                tv_img_num.setText((position+1)+"/"+size);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //预加载所有图片页面
        viewPager.setOffscreenPageLimit(myFragments.size());
        //设置当前页是选中当前页
        viewPager.setCurrentItem(position);
        // The counter shows a 1-based index. For example, position 2 with 5 images shows
        // "3/5".
        tv_img_num.setText((position+1)+"/"+size);

        ImageButton btnDownload=(ImageButton) findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pager's current item as an index into myFragments, which matches
                // because both follow imgUrlList order.
                myFragments.get(viewPager.getCurrentItem()).saveImageFile();
            }
        });
        btnDownload.setOnTouchListener(ShowWebImageActivity.this);
    }

    //顶部按钮变色
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast happens before the id check, so this listener must only be attached to
        // ImageButtons, here the back and download buttons.
        ImageButton imgBtn=(ImageButton)v;
        if(v.getId()==R.id.btn_img_back||v.getId()==R.id.btn_download){
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                imgBtn.setBackgroundColor(getResources().getColor(R.color.syd_yellow));
            }else if(event.getAction()==MotionEvent.ACTION_UP){
                imgBtn.setBackgroundColor(this.getResources().getColor(R.color.black));
            }
        }
        // Returning false lets each button's click listener still run after the colour change.
        return false;
    }
}
