/*
 * Builds and shows the app's custom alert dialogs and handles third-party login through ShareSDK.
 * showNoticeDialog inflates either a login layout or a yes/cancel layout, depending on the mode,
 * and its positive button dispatches on the mode. Some modes call back into ContentView, others
 * into MainActivity, and others write the "loginInfo" row with id 1 in the SQLite database opened
 * by the constructor. A login button passes its Platform to authorize. The listener's onComplete
 * then stores the user's details and posts a message, and the Handler uses it to show a toast and
 * refresh the login icon on its own thread.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShowDialogTool {

	/**
	 * Mode values for showNoticeDialog. Each one picks the dialog's text and what the "是的" button
	 * does.
	 */
	public static final int MOBILE_STATE = 1;
	public static final int WIFI_STATE = 2;
	public static final int MOBILE_IMAGE = 3;
	public static final int CLEAN_CACHE = 4;
	public static final int VERSION_UPDATE = 5;
	public static final int LOGIN_CLICK = 6;
	public static final int LOGIN_EXIT = 7;
 	
	private Context context;
	private MainActivity mainActivity;
	private ContentView contentView;
	private SQLiteDatabase db;
	/**
	 * Use this constructor for MOBILE_STATE, WIFI_STATE, MOBILE_IMAGE and CLEAN_CACHE, whose text
	 * or actions call contentView. mainActivity stays null here, so VERSION_UPDATE needs the other
	 * constructor.
	 */
	public ShowDialogTool(Context context, ContentView contentView) {
		this.context = context;
		this.contentView = contentView;
		SydDataBase sydDB = new SydDataBase(context, "sydUserDB.db", null, 2);
		// The writable database stays open for this object's lifetime, because LOGIN_EXIT and
		// paListener's onComplete write to it later.
		db = sydDB.getWritableDatabase();
	}
	
	/**
	 * Use this constructor for VERSION_UPDATE, which reads the version name and apk size from
	 * mainActivity and starts the update service. contentView stays null here.
	 */
	public ShowDialogTool(Context context, MainActivity mainActivity) {
		this.context = context;
		this.mainActivity = mainActivity;
		SydDataBase sydDB = new SydDataBase(context, "sydUserDB.db", null, 2);
		db = sydDB.getWritableDatabase();
	}
	
	/**
	 * isNight only picks background colours: syd_grey when true, white when false. LOGIN_EXIT and
	 * a successful login cast context to MainActivity, so context must be that activity for those
	 * paths.
	 */
	public void showNoticeDialog(final int mode, final boolean isNight) {
		Log.d("MainActivity", "netState"+mode);
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		final View myView;
		// The login dialog has no yes or cancel buttons. Each platform button starts authorization
		// and closes the dialog, and the exit text closes it without logging in.
		if ( mode == LOGIN_CLICK ) {
			myView = View.inflate(context, R.layout.login_dialog, null);
			LinearLayout login_dialog_line = (LinearLayout) myView.findViewById(R.id.login_dialog_line);
			ImageButton btnWeiXin = (ImageButton) myView.findViewById(R.id.btn_login_weiXin);
			ImageButton btnWeiBo = (ImageButton) myView.findViewById(R.id.btn_login_weiBo);
			ImageButton btnQQ = (ImageButton) myView.findViewById(R.id.btn_login_qq);
			TextView btnLoginExit = (TextView) myView.findViewById(R.id.btn_login_exit);
			btnLoginExit.setClickable(true);
			btnLoginExit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			btnWeiXin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
					authorize(platform);
					// The chosen platform is stored statically so that a later LOGIN_EXIT dialog,
					// even one from another ShowDialogTool instance, can remove that account.
					currPlat = platform;
					myDialog.dismiss();
				}
			});
			btnWeiBo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Platform platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
					authorize(platform);
					currPlat = platform;
					myDialog.dismiss();
				}
			});
			btnQQ.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Platform platform = ShareSDK.getPlatform(context, QZone.NAME);
					authorize(platform);
					currPlat = platform;
					myDialog.dismiss();
				}
			});
			if ( isNight ) {
				login_dialog_line.setBackgroundColor(context.getResources().getColor(R.color.syd_grey));
			} else {
				login_dialog_line.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		} else {
			
			myView = View.inflate(context, R.layout.mydialog, null);
		
			LinearLayout dialog_menu = (LinearLayout) myView
					.findViewById(R.id.dialog_menu);
			TextView dialog_content = (TextView) myView
					.findViewById(R.id.dialog_content);
			Button btn_positive = (Button) myView.findViewById(R.id.dialog_right);
			Button btn_negative = (Button) myView.findViewById(R.id.dialog_left);
			dialog_content.setTextColor(context.getResources().getColor(R.color.syd_blue));
			btn_positive.setTextColor(context.getResources().getColor(R.color.dialog_red));
			btn_negative.setTextColor(context.getResources().getColor(R.color.syd_green));
			if ( isNight ) {
				dialog_menu.setBackgroundColor(context.getResources().getColor(R.color.syd_grey));
				btn_positive.setBackgroundColor(context.getResources().getColor(R.color.syd_grey));// 夜间模式背景
				btn_negative.setBackgroundColor(context.getResources().getColor(R.color.syd_grey));
			}else {
				dialog_menu.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_positive.setBackgroundColor(context.getResources().getColor(R.color.white));// 白天模式背景
				btn_negative.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			// Only the message differs per mode here. A mode value outside these cases keeps
			// whatever text the layout defines.
			switch (mode) {
			case MOBILE_STATE:
				dialog_content.setText("您正在使用手机流量，是否切换到文字模式？");
				break;

			case WIFI_STATE:
				dialog_content.setText("您正在使用WIFI网络，是否切换到图片模式？");
				break;

			case MOBILE_IMAGE:
				dialog_content.setText("您正在使用手机流量，是否切换到图片模式？");
				break;

			case CLEAN_CACHE:
				dialog_content.setText("缓存文件可以用来帮您节省流量，当前缓存约为"+contentView.getCacheSize()+"，确定清理吗？");
				break;

			case VERSION_UPDATE:
				// Builds the message from the new version's name and the apk size in M, for
				// example "发现新版本为：v2.1，约5M，是否现在更新？".
				dialog_content.setText("发现新版本为：v"+mainActivity.getVersionName()+"，约"+mainActivity.getApkSize()+"M，是否现在更新？");
				break;

			case LOGIN_EXIT:
				dialog_content.setText("您确定退出登录吗？");
				break;
			}

			btn_positive.setText("是的");
			btn_positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("showNoticeDialog", "contentView = "+contentView);
					switch (mode) {
					case MOBILE_STATE:
						contentView.imgOrTextMode(false);
						break;

					case WIFI_STATE:
						contentView.imgOrTextMode(true);
						break;

					case MOBILE_IMAGE:
						contentView.imgOrTextMode(true);
						break;

					case CLEAN_CACHE:
						contentView.clearCache();
						break;
						
					case VERSION_UPDATE:
						Log.d("showNoticeDialog", "准备开启服务");
						mainActivity.openUpdateService();
						break;

					// Logging out clears isLogin in the same "loginInfo" row that onComplete
					// fills. It then refreshes the activity's login icon and removes the stored
					// platform account, if one was chosen.
					case LOGIN_EXIT:
						ContentValues values = new ContentValues();
						values.put("isLogin", 0);
						db.update("loginInfo", values, "id = ?", new String[]{"1"});
						((MainActivity) context).showLoginIcon();
						if ( currPlat != null ) {
							currPlat.removeAccount();
						}
						break;
					}
					myDialog.dismiss();
				}
			});
			// Returning false leaves the event unconsumed, so the click listener still fires.
			// ACTION_DOWN shows white text on red, and ACTION_UP restores red text on the day or
			// night background.
			btn_positive.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Button btn_positive = (Button) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
						btn_positive
								.setTextColor(context.getResources().getColor(
										R.color.white));// 按下字体
						btn_positive
								.setBackgroundColor(context.getResources()
										.getColor(R.color.dialog_red));// 按下背景
					} else if (event.getAction() == MotionEvent.ACTION_UP) {// 放开
						btn_positive
								.setTextColor(context.getResources().getColor(
										R.color.dialog_red));
						btn_positive
								.setBackgroundColor(context
										.getResources()
										.getColor(
												isNight ? R.color.syd_grey
														: R.color.white));
					}
					return false;
				}
			});
			btn_negative.setText("取消");
			btn_negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			// Same press effect as the positive button, in green instead of red.
			btn_negative.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Button btn_negative = (Button) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
						btn_negative
								.setTextColor(context.getResources().getColor(
										R.color.white));// 按下字体
						btn_negative.setBackgroundColor(context
								.getResources().getColor(
										R.color.syd_green));// 按下背景
					} else if (event.getAction() == MotionEvent.ACTION_UP) {// 放开
						btn_negative.setTextColor(context.getResources().getColor(
								R.color.syd_green));
						btn_negative.setBackgroundColor(context.getResources().getColor(
										isNight ? R.color.syd_grey: R.color.white));
					}
					return false;
				}
			});
		}
		myDialog.setView(myView);
		myDialog.show();
	}
	
	public static Platform currPlat;
	/** 授权 */
	private void authorize(Platform plat) {
		// Without a platform there is nothing to authorize, so the method returns before setting
		// the listener.
		if(plat == null) {
			Log.d("ShowDialogTool", "authorize 平台为空");
			return;
		}
		// The listener must be set before showUser(null), because the result of that user-info
		// request is delivered to paListener.
		plat.setPlatformActionListener(paListener);
		plat.showUser(null);
	}
	/**
	 * Only onComplete changes state. onError and onCancel only log, so a failed or cancelled login
	 * leaves the database and the UI unchanged.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Log.d("ShowDialogTool", "PlatformActionListener onError");
		}
		
		@Override
		public void onComplete(Platform platform, int what, HashMap<String, Object> hashMap) {
			Log.d("ShowDialogTool", "PlatformActionListener onComplete");
			Log.d("ShowDialogTool", "hashMap = "+hashMap);
			
			// For QZone the avatar URL is taken from the "figureurl_qq_2" entry of the returned
			// map. Other platforms use the icon from the platform's stored user data.
			String url = (String) hashMap.get("figureurl_qq_2");
			Log.d("ShowDialogTool", "********url = "+url);
			// arg1 = 1 selects the success branch of the Handler, which shows the toast and
			// refreshes the login icon.
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = what;
			msg.obj = platform;
			handler.sendMessage(msg);
			
			ContentValues values = new ContentValues();
			values.put("isLogin", 1);
			values.put("openId", platform.getDb().getUserId());
			values.put("loginName", platform.getDb().getUserName());
			if ( QZone.NAME.equals(platform.getName())) {
				values.put("loginImageUrl", url);
			} else {
				values.put("loginImageUrl", platform.getDb().getUserIcon());
			}
			// Overwrites the single "loginInfo" row with id 1, so only one logged-in user is kept
			// at a time.
			db.update("loginInfo", values, "id = ?", new String[]{"1"});
			
			Log.d("ShowDialogTool", "PlatformActionListener getUserName = "+platform.getDb().getUserName());
			Log.d("ShowDialogTool", "PlatformActionListener getUserId = "+platform.getDb().getUserId());
			Log.d("ShowDialogTool", "PlatformActionListener getUserIcon = "+platform.getDb().getUserIcon());
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			Log.d("ShowDialogTool", "PlatformActionListener onCancel");
		}
	};
	
	/**
	 * Created without an explicit Looper, so messages run on the thread that built this object.
	 * The success case casts context to MainActivity before refreshing the login icon.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
				((MainActivity) context).showLoginIcon();
				Log.d("ShowDialogTool", "PlatformActionListener 成功");
				break;

			case 2:
				Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
				Log.d("ShowDialogTool", "PlatformActionListener 失败");
				break;

			case 3:
				Toast.makeText(context, "取消··········", Toast.LENGTH_SHORT).show();
				Log.d("ShowDialogTool", "PlatformActionListener 取消");
				break;
			}
			return false;
		}
	});
}
