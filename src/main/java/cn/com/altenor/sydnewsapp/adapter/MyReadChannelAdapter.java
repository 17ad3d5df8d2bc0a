/*
 * Backs a list of channels where each row shows a channel title and an icon for that channel's
 * read option. getView binds each row from the shared channelList, which is kept by reference, so
 * changes made here show up in the caller's list. Tapping the icon flips the flag in that list,
 * writes the new value to the pushOption table through saveDataBase, and then redraws the icon.
 */
package cn.com.altenor.sydnewsapp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.data_class.ChannelListData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;

import java.util.ArrayList;

public class MyReadChannelAdapter extends BaseAdapter {
    private ArrayList<ChannelListData> channelList;
    private Context context;
    private LayoutInflater inflater;
    private int readOrPush;

    public MyReadChannelAdapter(Context context, ArrayList<ChannelListData> channelList, int readOrPush) {
        this.context = context;
        this.channelList = channelList;
        this.readOrPush = readOrPush;
        inflater= LayoutInflater.from(context);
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
        // The item id is just the row position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as is, so every field and listener on it must be set again
        // below.
        if (convertView == null) {
            view = inflater.inflate(R.layout.read_list_item, parent, false);
        } else {
            view = convertView;
        }

        TextView readChannel = (TextView) view.findViewById(R.id.read_channel);
        readChannel.setText(channelList.get(position).getChannelTitle());
        final ImageView readOption = (ImageView) view.findViewById(R.id.read_option);
        if (channelList.get(position).isReadOption()) {
            readOption.setImageResource(R.mipmap.push_selected);
        } else {
            readOption.setImageResource(R.mipmap.push_no_selected);
        }
        readOption.setClickable(true);
        // A new listener replaces any old one on each bind, so a recycled row's icon acts on its
        // current position and not the position it showed before.
        readOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before saving so that saveDataBase reads and stores the new
                // value.
                channelList.get(position).setReadOption(!channelList.get(position).isReadOption());
                saveDataBase(position);
                Log.d("MyReadChannelAdapter", "hello everyone");
                if (channelList.get(position).isReadOption()) {
                    readOption.setImageResource(R.mipmap.push_selected);
                } else {
                    readOption.setImageResource(R.mipmap.push_no_selected);
                }
            }
        });
        return view;
    }

    private void saveDataBase(int position){
        // Opening with version 2 lets SydDataBase run onCreate on a fresh install, or onUpgrade
        // when the stored database is at version 1.
        SydDataBase dataBase = new SydDataBase(context, "sydUserDB.db", null, 2);
        SQLiteDatabase db = dataBase.getWritableDatabase();
        //更新数据
        Cursor cursor = db.query("pushOption", null, null, null, null, null, null);
        cursor.moveToFirst();
        // Rows are scanned in query order, and the loop stops at the first matching title; if no
        // row matches, nothing is written.
        for(int i = 0; i < cursor.getCount(); i++){
            if(cursor.getString(cursor.getColumnIndex("channelName")).equals(channelList.get(position).getChannelTitle())){
                ContentValues values = new ContentValues();
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                values.put("isRead", (channelList.get(position).isReadOption()) ? 1 : 0);
                // The row is addressed by its cursor position plus one: for example, a match on
                // the fourth row read (i = 3) updates id "4".
                db.update("pushOption", values, "id = ?", new String[]{""+(i + 1)});
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }
}
