/*
 * Downloads JSON text over HTTP or reads it from an app-private file, caches it to a file and, for
 * the channel cache file, parses it into channel entries. getNetJsonData and getFileJsonData both
 * pass the text to analysisData. analysisData rewrites the file and, only for the file named
 * "sydNewsCache", calls analysisJsonData. analysisJsonData matches each channel against the
 * "pushOption" table, inserts rows for new channels, and then replaces the static channelJson
 * list.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.data_class.ChannelListData;
import cn.com.altenor.sydnewsapp.database.SydDataBase;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadDataTool {

	private Context context;

	/**
	 * Static, so every instance and every caller shares one list; analysisJsonData swaps in a new
	 * list rather than adding to this one.
	 */
	public static ArrayList<ChannelListData> channelJson = new ArrayList<ChannelListData>();
	
	public ReadDataTool(Context context) {
		this.context = context;
		
	}
	
	/**
	 * Returns the response body on HTTP 200, null on any other status, and "dataError" when an
	 * IOException is thrown. A null fileName skips caching and parsing.
	 */
	public String getNetJsonData(String httpUrl, String fileName) {
		Log.d("ReadDataTool", "getNetJsonData开始");
		String netJsonData = "dataError";
		HttpURLConnection connect = null;
		try {
			URL url = new URL(httpUrl);
			connect = (HttpURLConnection) url.openConnection();
			connect.connect();
			int responseCode = connect.getResponseCode();
			Log.d("ReadDataTool", "responseCode = "+responseCode);
			// The status is checked before any body is read, so a non-200 reply never reaches the
			// cache file.
			if ( responseCode != 200) {
				// 连接异常
				Log.d("ReadDataTool", "网络连接异常");
				return null;
			}
			Log.d("ReadDataTool", "连接成功");
			InputStream is = connect.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = is.read(buff)) != -1) {
				bos.write(buff, 0, len);
			}
			// The bytes are decoded with the platform default charset, not with any charset the
			// response declares.
			netJsonData = new String(bos.toByteArray());
			if ( fileName != null ) {
				analysisData(netJsonData, fileName);
			}
			bos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 出错或返回null时也断开连接
			if ( connect != null ) {
				connect.disconnect();
			}
		}
		Log.d("ReadDataTool", "getNetJsonData结束");
		return netJsonData;
	}
	
	/**
	 * Writes with MODE_PRIVATE, which replaces the whole file rather than appending, so the file
	 * always holds the latest text passed in.
	 */
	private void analysisData(String jsonString, String fileName) {
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(jsonString.getBytes());
			fos.close();
			String channelResource = "sydNewsCache";
			// The two contains checks together pass only when fileName equals "sydNewsCache"
			// exactly; "sydNewsCache" is parsed, while "sydNewsCache2" or "News" are only written
			// to disk.
			if ( fileName.contains(channelResource)&&
					channelResource.contains(fileName)) {
				Log.d("ReadDataTool", "分析");
				// The JSON key names are read from string resources, so renaming a key in the feed
				// means changing those resources, not this code.
				String channel_list = context.getResources().getString(R.string.channel_list);
				String channel_id = context.getResources().getString(R.string.channel_id);
				String channel_title = context.getResources().getString(R.string.channel_title);
				String channel_url = context.getResources().getString(R.string.channel_url);
				analysisJsonData(jsonString, channel_list, channel_id, channel_title, channel_url);
			}
			Log.d("ReadDataTool", "channelJson.size()"+channelJson.size());
			for (int i = 0; i < channelJson.size(); i++) {
				Log.d("ReadDataTool"+i, channelJson.get(i).getId()+"");
				Log.d("ReadDataTool"+i, channelJson.get(i).getChannelTitle()+"");
				Log.d("ReadDataTool"+i, channelJson.get(i).getChannelUrl()+"");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void analysisJsonData(
			String jsonData, 
			String channel_list,
			String channel_id,
			String channel_title,
			String channel_url
			) {
		Log.d("ReadDataTool", "analysisJsonData开始");
		Log.d("ReadDataTool", "jsonData = "+jsonData);
		ArrayList<ChannelListData> channel = new ArrayList<>();
		// On null or brace-less input channelJson is left as it was; it is only replaced once
		// parsing succeeds.
		if ( jsonData == null ) {
			return;
		}
		if ( !jsonData.contains("{")||
				!jsonData.contains("}")) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			
			// Only the text from the first "{" to the last "}" is parsed, so a wrapper such as
			// cb({...}); is reduced to {...}.
			JSONObject jsonObject = new JSONObject(jsonData.substring(jsonData.indexOf("{"), jsonData.lastIndexOf("}")+1));
			// The list field is fetched as a string and parsed again as an array, so it must hold
			// a JSON array.
			String channelArray = jsonObject.getString(channel_list);
			JSONArray jsonNewsArray = new JSONArray(channelArray);
			SydDataBase sydDB = new SydDataBase(context, "sydUserDB.db", null, 2); 
			db = sydDB.getWritableDatabase();
			for (int y = 0; y < jsonNewsArray.length(); y++) {
				JSONObject newsObject = jsonNewsArray.getJSONObject(y);
				int aId = newsObject.getInt(channel_id);
				String aTitle = newsObject.getString(channel_title);
				String aUrl = newsObject.getString(channel_url);
				boolean isChannelExist = false;
				// The whole "pushOption" table is queried again for each channel and scanned row
				// by row for a matching channelId.
				Cursor cursor = db.query("pushOption", null, null, null, null, null, null);
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					int channelId = cursor.getInt(cursor.getColumnIndex("channelId"));
					if ( channelId == aId ) {
						isChannelExist = true;
						Log.d("analysisJsonData", "频道已存在");
						Log.d("analysisJsonData", "index = "+channelId);
						Log.d("analysisJsonData", "isPush = "+cursor.getInt(cursor.getColumnIndex("isPush")));
						Log.d("analysisJsonData", "isRead = "+cursor.getInt(cursor.getColumnIndex("isRead")));
						ChannelListData channelListData = new ChannelListData(aId, aTitle, aUrl, 
								cursor.getInt(cursor.getColumnIndex("isPush")), 
								cursor.getInt(cursor.getColumnIndex("isRead")));
						channel.add(channelListData);
						cursor.close();
						break;
					}
					cursor.moveToNext();
				}
				Log.d("analysisJsonData", "cursor.getCount() = "+cursor.getCount());
				Log.d("analysisJsonData", "channel.size = "+channel.size());
				// A channel with no row yet gets a row with isPush and isRead both set to 1, and
				// its entry takes those same defaults. Rows inserted before a later JSONException
				// stay in the table.
				if ( !isChannelExist ) {
					ContentValues values = new ContentValues();
					values.put("channelId", aId);
					values.put("isPush", 1);
					values.put("isRead", 1);
					db.insert("pushOption", null, values);
					cursor.close();
					ChannelListData channelListData = new ChannelListData(aId, aTitle, aUrl,1,1);
					channel.add(channelListData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure keeps the channels known so far rather than publishing a partial list.
			return;
		} finally {
			if ( db != null ) {
				db.close();
			}
		}
		
		channelJson = channel;
		Log.d("ReadDataTool", "analysisJsonData结束");
	}

	/**
	 * Returns the file's text after passing it through analysisData, or "" when the file cannot be
	 * opened or read.
	 */
	public String getFileJsonData(String fileName) {
		String jsonString = "";
		
		try {
			FileInputStream fis = context.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = fis.read(buff)) != -1) {
				bos.write(buff, 0, len);
			}
			bos.close();
			fis.close();
			byte[] bs = bos.toByteArray();
			jsonString = new String(bs);
			// The text is written back to the same file it was read from, and parsed when that
			// file is "sydNewsCache".
			analysisData(jsonString, fileName);
			return jsonString;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}

}
