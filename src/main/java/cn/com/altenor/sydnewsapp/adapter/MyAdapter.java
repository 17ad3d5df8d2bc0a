/*
 * Binds a list of news items to list rows, using a large top layout for the first row and a
 * compact layout for every other row. getView inflates a row or reuses a recycled one, keeping its
 * child views in a holder object stored as the view tag. It then fills text, images and colours
 * from the item and from the night and text-only flags. Those flags are set in the constructor and
 * through setMode, and rows pick up new values only when they are bound again. Images go through
 * the shared ImageLoader singleton with day or night placeholders, and clearAdapterCache empties
 * that loader's caches.
 */
package cn.com.altenor.sydnewsapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.data_class.ListNewsData;
import cn.com.altenor.sydnewsapp.tool.TimeCompareTool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter{
	/**
	 * View-type ids. ListView requires them to lie between 0 and getViewTypeCount()-1, which these
	 * four values do for a count of 4.
	 */
	final int TYPE_TOP=0;
	final int TYPE_ONE=1;	
	final int TYPE_TWO=2;
	final int TYPE_THREE=3;
	private Context context;
	private ArrayList<ListNewsData> newsList;
	private LayoutInflater lf;
	private boolean isNight;
	private boolean isText;
	private TimeCompareTool timeCompareTool;
	/**
	 * This is a process-wide singleton, and the library requires init(...) to be called on it
	 * before displayImage runs.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public MyAdapter(Context context,ArrayList<ListNewsData> newsList,boolean isNight,boolean isText){
		Log.d("MyAdapter", "MyAdapter");
		// Stores the caller's list reference, so later edits to that list appear once the adapter
		// is notified; the list must not be null because getCount dereferences it.
		this.newsList=newsList;
		this.context=context;
		this.isNight=isNight;
		this.isText=isText;
		lf=LayoutInflater.from(context);
		timeCompareTool=new TimeCompareTool();
		
	}	
	@Override
	public int getViewTypeCount() {
		// ListView keeps one pool of recycled views per type and hands back a convertView only
		// from the pool matching getItemViewType. That is why the holder cast in getView matches
		// the tag.
		return 4;
	}
	@Override
	public int getItemViewType(int position) {
		// Position 0 yields TYPE_TOP and every other position yields TYPE_ONE; for example,
		// positions 1 and 5 both come back as 1.
		int type=TYPE_ONE;		
		if(position==0){
			type=TYPE_TOP;
		}else if(position==1){
			type=TYPE_ONE;
		}
		return type;
	}
	@Override
	public int getCount() {
		return newsList.size();
	}
	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only updates the flags. Rows already on screen keep their old look until rebound, so the
	 * caller must refresh the list (for example with notifyDataSetChanged) afterwards.
	 */
	public void setMode(boolean isNight,boolean isText){
		this.isNight=isNight;
		this.isText=isText;
		Log.d("MyAdapter", "isNight = "+isNight);
		Log.d("MyAdapter", "isText = "+isText);
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("MyAdapter", "getView///////////");
		ViewTop vt=null;
		ViewLayout01 vh=null;
		ViewLayout02 vh2=null;
		ViewLayout03 vh3=null;
		int type=getItemViewType(position);
		boolean isTextMode=isText;
		boolean isNightMode=isNight;
		// A new row is inflated with its type's layout, and its children are looked up once and
		// kept in the tag; a recycled row only needs that holder fetched back.
		if(convertView==null){
			switch (type) {
			case TYPE_TOP:
				convertView=lf.inflate(R.layout.list_item_top,parent,false);
				vt=new ViewTop();
				vt.iv_top=(ImageView)convertView.findViewById(R.id.img_top_news);
				vt.tv_top=(TextView)convertView.findViewById(R.id.title_top_news);
				vt.abs_top=(TextView)convertView.findViewById(R.id.abs_top_news);
				vt.topLinearLayout=(LinearLayout)convertView.findViewById(R.id.list_item_top);
				vt.topTextLinear=(RelativeLayout)convertView.findViewById(R.id.top_text_linear);
				vt.tv_top_time=(TextView)convertView.findViewById(R.id.tv_top_time);
				vt.tv_top_source=(TextView)convertView.findViewById(R.id.tv_top_source);
				vt.tv_top_comment_count=(TextView)convertView.findViewById(R.id.tv_top_comment_count);
				vt.video_img_top=(ImageView)convertView.findViewById(R.id.video_img_top);
				convertView.setTag(vt);
				break;
			case TYPE_ONE:
				convertView=lf.inflate(R.layout.list_item01,parent,false);
				vh=new ViewLayout01();
				vh.iv_item01=(ImageView)convertView.findViewById(R.id.img_item01);
				vh.news_title_item01=(TextView)convertView.findViewById(R.id.news_title_item01);
				vh.firstLinearLayout=(LinearLayout)convertView.findViewById(R.id.list_item_first);
				vh.firstRelative=(RelativeLayout)convertView.findViewById(R.id.first_relative);
				vh.iv_flag_item01=(ImageView)convertView.findViewById(R.id.flag_img_item01);
				vh.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				vh.tv_source_item01=(TextView)convertView.findViewById(R.id.tv_item1_source);
				vh.video_img_item01=(ImageView)convertView.findViewById(R.id.video_img_item01);
				vh.tv_comment_count01=(TextView)convertView.findViewById(R.id.tv_item1_comment_count);
				convertView.setTag(vh);
				break;
			case TYPE_TWO:
				convertView=lf.inflate(R.layout.list_item02,parent,false);
				vh2=new ViewLayout02();
				vh2.tv03=(TextView)convertView.findViewById(R.id.tv03);
				vh2.iv02=(ImageView)convertView.findViewById(R.id.iv02);
				vh2.iv03=(ImageView)convertView.findViewById(R.id.iv03);
				vh2.iv04=(ImageView)convertView.findViewById(R.id.iv04);
				convertView.setTag(vh2);
				break;
			case TYPE_THREE:
				convertView=lf.inflate(R.layout.list_item03,parent,false);
				vh3=new ViewLayout03();
				vh3.tv04=(TextView)convertView.findViewById(R.id.tv04);
				vh3.iv05=(ImageView)convertView.findViewById(R.id.iv05);
				convertView.setTag(vh3);
				break;
			}
		}else{
			switch (type) {
			case TYPE_TOP:
				vt=(ViewTop)convertView.getTag();
				break;
			case TYPE_ONE:
				vh=(ViewLayout01)convertView.getTag();
				break;
			case TYPE_TWO:
				vh2=(ViewLayout02)convertView.getTag();
				break;
			case TYPE_THREE:
				vh3=(ViewLayout03)convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_TOP:
			// The picture is hidden in text-only mode or when the news property is 0; any other
			// value shows it and starts the load. Both branches set visibility because a recycled
			// row keeps whatever the previous item left.
			if(isTextMode||newsList.get(position).getNewsProperty()==0){
				vt.iv_top.setVisibility(View.GONE);
			}else{
				vt.iv_top.setVisibility(View.VISIBLE);
				setImageView(vt.iv_top, position);
			}
			// Property 2 shows the video marker unless text-only mode hides it again; any other
			// value hides it.
			if(newsList.get(position).getNewsProperty()==2){
				vt.video_img_top.setVisibility(View.VISIBLE);
				if(isTextMode){
					vt.video_img_top.setVisibility(View.GONE);
				}
			}else{
				vt.video_img_top.setVisibility(View.GONE);
			}
			vt.tv_top.setText(newsList.get(position).getNewsTitle());
			// The abstract is prefixed with the abs_space string resource.
			vt.abs_top.setText(context.getResources().getString(R.string.abs_space)+newsList.get(position).getNewsAbstract());
			Log.d("MyAdapter", "date = "+newsList.get(position).getNewsDate());
			vt.tv_top_time.setText(timeCompareTool.timeCompareTo(newsList.get(position).getNewsDate()));
			vt.tv_top_source.setText(newsList.get(position).getNewsSource());
			Log.d("MyAdapter", "getCountComment = "+newsList.get(position).getCountComment());
			// A zero count leaves the field blank rather than showing 0; for example, 12 comments
			// shows 12 followed by the suffix character.
			if(newsList.get(position).getCountComment()!=0){
				vt.tv_top_comment_count.setText(newsList.get(position).getCountComment()+"评");
			}else{
				vt.tv_top_comment_count.setText("");
			}
			// Sets night or day colours for the row background, text block and title; the title
			// colour set here is overwritten by the grey check further down.
			if(isNightMode){
				vt.topLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
				vt.tv_top.setTextColor(context.getResources().getColor(R.color.syd_grey));
				vt.abs_top.setTextColor(context.getResources().getColor(R.color.syd_grey));
				vt.topTextLinear.setBackgroundColor(context.getResources().getColor(R.color.syd_black));		
			}else{
				vt.topLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.news_list_bg));
				vt.tv_top.setTextColor(context.getResources().getColor(R.color.syd_red));
				vt.abs_top.setTextColor(context.getResources().getColor(R.color.syd_abs_black));
				vt.topTextLinear.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			break;
		case TYPE_ONE:
			if(isTextMode||newsList.get(position).getNewsProperty()==0){
				vh.iv_item01.setVisibility(View.GONE);
			}else{
				vh.iv_item01.setVisibility(View.VISIBLE);
				setImageView(vh.iv_item01,position);
			}
			if(newsList.get(position).getNewsProperty()==2){
				vh.video_img_item01.setVisibility(View.VISIBLE);
				if(isTextMode){
					vh.video_img_item01.setVisibility(View.GONE);
				}
			}else{
				vh.video_img_item01.setVisibility(View.GONE);
			}
			vh.news_title_item01.setText(newsList.get(position).getNewsTitle());
			vh.tv_time.setText(timeCompareTool.timeCompareTo(newsList.get(position).getNewsDate()));
			vh.tv_source_item01.setText(newsList.get(position).getNewsSource());
			Log.d("MyAdapter", "getCountComment = "+newsList.get(position).getCountComment());
			if(newsList.get(position).getCountComment()!=0){
				vh.tv_comment_count01.setText(newsList.get(position).getCountComment()+"评");
			}else{
				vh.tv_comment_count01.setText("");
			}
			
			// The title colour set here is the same in both modes, and the grey check below
			// replaces it anyway.
			if(isNightMode){
				vh.firstLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
				vh.firstRelative.setBackgroundColor(context.getResources().getColor(R.color.syd_black));
				vh.news_title_item01.setTextColor(context.getResources().getColor(R.color.syd_grey));
			}else{			
				vh.firstLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.news_list_bg));
				vh.firstRelative.setBackgroundColor(context.getResources().getColor(R.color.white));
				vh.news_title_item01.setTextColor(context.getResources().getColor(R.color.syd_grey));
			}
			break;
		case TYPE_TWO:
			// These two layouts get no mode handling, and each of their image views loads the same
			// item's image URL.
			vh2.tv03.setText(newsList.get(position).getNewsTitle());
			setImageView(vh2.iv02,position);
			setImageView(vh2.iv03,position);
			setImageView(vh2.iv04,position);
			break;
		case TYPE_THREE:
			vh3.tv04.setText(newsList.get(position).getNewsTitle());
			setImageView(vh3.iv05,position);
			break;
		default:
			break;
		}
		
		// Runs after the per-type block so its title colour is the one that stays. Non-grey items
		// get syd_red by day or syd_abs_grey by night on the top row, and syd_black or
		// syd_abs_grey on other rows. Grey items get syd_grey by day and syd_abs_night by night.
		// Other types are left untouched.
		if(!newsList.get(position).isGrey()){
			switch (type) {
			case TYPE_TOP:
				vt.tv_top.setTextColor(
						context.getResources().getColor(isNightMode?R.color.syd_abs_grey:R.color.syd_red));
				break;
			case TYPE_ONE:
				vh.news_title_item01.setTextColor(
						context.getResources().getColor(isNightMode?R.color.syd_abs_grey:R.color.syd_black));
				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case TYPE_TOP:
				vt.tv_top.setTextColor(
						context.getResources().getColor(isNightMode?R.color.syd_abs_night:R.color.syd_grey));
				break;
			case TYPE_ONE:
				vh.news_title_item01.setTextColor(
						context.getResources().getColor(isNightMode?R.color.syd_abs_night:R.color.syd_grey));
				break;
			default:
				break;
			}
		}
		Log.d("getView", "i"+position+" = "+newsList.get(position).isGrey());
		return convertView;
	}
	/**
	 * Options are rebuilt on every call, so the placeholder follows the current isNight value and
	 * one drawable serves for loading, empty URI and failure. Results are cached in memory and on
	 * disk, and RGB_565 decoding uses two bytes per pixel instead of the four of ARGB_8888.
	 */
	private void setImageView(ImageView iv,int position){
		String urlImg=newsList.get(position).getNewsImage();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(isNight?R.drawable.image_newslist_default_pic_night:R.drawable.image_newslist_default_pic_normal)
		.showImageForEmptyUri(isNight?R.drawable.image_newslist_default_pic_night:R.drawable.image_newslist_default_pic_normal)
		.showImageOnFail(isNight?R.drawable.image_newslist_default_pic_night:R.drawable.image_newslist_default_pic_normal)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader.displayImage(urlImg, iv,options);
	}
	/**
	 * Holder for the top-row layout, filled once when the row is inflated and reused on every
	 * rebind.
	 */
	class ViewTop{
		ImageView iv_top;
		TextView tv_top,abs_top;
		LinearLayout topLinearLayout;
		TextView tv_top_time;
		TextView tv_top_source;
		TextView tv_top_comment_count;		
		ImageView video_img_top;
		RelativeLayout topTextLinear;
	}
	/**
	 * Holder for the compact-row layout, filled the same way.
	 */
	class ViewLayout01{
		ImageView iv_item01;
		TextView news_title_item01;
		LinearLayout firstLinearLayout;
		ImageView iv_flag_item01;
		RelativeLayout firstRelative;
		TextView tv_time;
		TextView tv_source_item01;
		ImageView video_img_item01;		
		TextView tv_comment_count01;
	}
	class ViewLayout02{
		TextView tv03;
		ImageView iv02;
		ImageView iv03;
		ImageView iv04;
	}
	class ViewLayout03{
		TextView tv04;
		ImageView iv05;
	}
	/**
	 * Empties the disk and memory caches of the shared loader singleton, so images held for any
	 * other user of ImageLoader.getInstance() are dropped too and must be fetched again.
	 */
	public void clearAdapterCache(){
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
	}
}
