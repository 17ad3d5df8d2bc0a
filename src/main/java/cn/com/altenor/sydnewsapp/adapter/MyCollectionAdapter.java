/*
 * Lists saved news items with an image, title, source, relative date and a selection mark used
 * when deleting. getView reuses the recycled view if one is passed, looks up its children on every
 * bind and fills them from the item at that position. Images load through the shared ImageLoader
 * with night or day placeholders. setIsDelete switches the selection marks on or off for rows
 * bound afterwards.
 */
package cn.com.altenor.sydnewsapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.data_class.CollectionData;
import cn.com.altenor.sydnewsapp.tool.TimeCompareTool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyCollectionAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<CollectionData> list;
	private LayoutInflater lf;
	private boolean night;
	/**
	 * Off by default. While false, the selection icon is hidden, though its checked or unchecked
	 * image is still set from the item.
	 */
	private boolean isDelete=false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public MyCollectionAdapter(Context context,ArrayList<CollectionData> list,boolean night){
		this.context=context;
		this.list=list;		
		this.night=night;
		lf=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			view=lf.inflate(R.layout.collection_item, parent,false);
		}
		ImageView iv=(ImageView)view.findViewById(R.id.collection_image);
		setImageView(iv,position);
		TextView title=(TextView)view.findViewById(R.id.collection_title);
		title.setText(list.get(position).getNewsTitle());
		TextView source=(TextView)view.findViewById(R.id.collection_source);
		source.setText(list.get(position).getNewsSource());
		TextView date=(TextView)view.findViewById(R.id.collection_date);
		// A new TimeCompareTool is created for each bound row.
		date.setText(new TimeCompareTool().timeCompareTo(list.get(position).getNewsDate()));
		ImageView img_selection=(ImageView)view.findViewById(R.id.img_selection);
		img_selection.setVisibility(isDelete?View.VISIBLE:View.GONE);		
		if(list.get(position).isSeleted()){
			img_selection.setImageResource(R.mipmap.push_selected);
		}else{
			img_selection.setImageResource(R.mipmap.push_no_selected);
		}
		
		if(night){
			title.setTextColor(context.getResources().getColor(R.color.syd_grey));
		}else{
			title.setTextColor(context.getResources().getColor(R.color.syd_black));	
		}
		return view;
	}
	/**
	 * Uses the same options as the news list: one placeholder per mode for loading, empty URI and
	 * failure, memory and disk caching, and RGB_565 bitmaps.
	 */
	private void setImageView(ImageView iv,int position){
		String urlImg=list.get(position).getNewsImage();		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(night?R.drawable.image_newslist_default_pic_night:R.drawable.image_newslist_default_pic_normal)
		.showImageForEmptyUri(night?R.drawable.image_newslist_default_pic_night:R.drawable.image_newslist_default_pic_normal)
		.showImageOnFail(night?R.drawable.image_newslist_default_pic_night:R.drawable.image_newslist_default_pic_normal)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader.displayImage(urlImg, iv,options);
	}
	
	/**
	 * Only stores the flag, so the caller must refresh the list (for example with
	 * notifyDataSetChanged) for visible rows to show or hide their selection icons.
	 */
	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
