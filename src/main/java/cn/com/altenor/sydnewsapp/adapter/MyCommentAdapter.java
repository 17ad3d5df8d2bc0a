/*
 * Binds comments to rows showing author, date and text in night or day colours. Each bind reuses a
 * recycled view when one is passed, looks up the four child views, sets all their colours and then
 * their text from the comment at that position. The night flag is fixed at construction, and one
 * TimeCompareTool instance serves every row.
 */
package cn.com.altenor.sydnewsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.data_class.CommentListData;
import cn.com.altenor.sydnewsapp.tool.TimeCompareTool;

import java.util.ArrayList;

public class MyCommentAdapter extends BaseAdapter  {
	private ArrayList<CommentListData> commentList;
	private Context context;
	private LayoutInflater lf;
	private boolean night=false;
	private TimeCompareTool timeTool;
	public MyCommentAdapter(Context context,ArrayList<CommentListData> commentList,boolean night){
		this.context=context;
		this.commentList=commentList;	
		this.night=night;
		lf=LayoutInflater.from(context);
		timeTool=new TimeCompareTool();
	}
	@Override
	public int getCount() {
		return commentList.size();
	}
	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			view=lf.inflate(R.layout.comment_list_item,parent,false);
		}
		LinearLayout commentLinear=(LinearLayout)view.findViewById(R.id.comment_item_line);
		TextView tvName=(TextView)view.findViewById(R.id.comment_name);
		TextView tvDate=(TextView)view.findViewById(R.id.comment_date);
		TextView tvContent=(TextView)view.findViewById(R.id.comment_text);
		// Night mode uses a dark background with grey name and text; day mode uses white with
		// black name and text. In each mode the date is one shade lighter than the name.
		if(night){
			commentLinear.setBackgroundColor(context.getResources().getColor(R.color.syd_abs_night));
			tvName.setTextColor(context.getResources().getColor(R.color.syd_grey));
			tvDate.setTextColor(context.getResources().getColor(R.color.syd_abs_grey));
			tvContent.setTextColor(context.getResources().getColor(R.color.syd_grey));
		}else{
			commentLinear.setBackgroundColor(context.getResources().getColor(R.color.white));	
			tvName.setTextColor(context.getResources().getColor(R.color.syd_black));	
			tvDate.setTextColor(context.getResources().getColor(R.color.syd_grey));	
			tvContent.setTextColor(context.getResources().getColor(R.color.syd_black));
		}
		
		tvName.setText(commentList.get(position).getNameComment());
		// Unlike the news and collection adapters, this calls getInputCompareTime with a "/"
		// argument rather than timeCompareTo, so the date text takes whatever form that method
		// produces.
		tvDate.setText(timeTool.getInputCompareTime(commentList.get(position).getDateComment(),"/"));
		tvContent.setText(commentList.get(position).getTextComment());
		return view;
	}

}
