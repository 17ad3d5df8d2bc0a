/*
 * Shows push-notification channels as rows with a title and a selected or unselected icon,
 * coloured for night or day. Each bind inflates push_list_item only when no recycled view is
 * passed. It then looks up both child views and overwrites their text, colour and icon from the
 * channel at that position.
 */
package cn.com.altenor.sydnewsapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.data_class.ChannelListData;

import java.util.ArrayList;

public class MyChannelAdapter extends BaseAdapter{
	private ArrayList<ChannelListData> channelList;
	private Context context;
	private LayoutInflater lf;
	/**
	 * Fixed at construction with no setter, so changing the mode means building a new adapter.
	 */
	private boolean night=false;
	public MyChannelAdapter(Context context,ArrayList<ChannelListData> channelList,boolean night){
		this.context=context;
		this.channelList=channelList;
		this.night=night;
		lf=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			view=lf.inflate(R.layout.push_list_item,parent,false);			
		}
		TextView pushChannel=(TextView)view.findViewById(R.id.push_channel);
		ImageView pushOption=(ImageView)view.findViewById(R.id.push_option);
		pushChannel.setText(channelList.get(position).getChannelTitle());
		pushChannel.setTextColor(context.getResources().getColor(
				night?R.color.syd_grey:R.color.syd_black));
		Log.d("MyChannelAdapter", "channelList.get(position).isPushOption() = "+channelList.get(position).isPushOption());
		// Both branches set an icon, so a recycled row never keeps the previous channel's state.
		if(!channelList.get(position).isPushOption()){
			pushOption.setImageResource(R.mipmap.push_no_selected);
		}else{
			pushOption.setImageResource(R.mipmap.push_selected);
		}
		return view;
	}

}
