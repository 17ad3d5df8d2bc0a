/*
 * Shows the web page named by the intent's "url" extra in a JavaScript-enabled WebView. A progress
 * bar and percentage label show while it loads, an inflated error page with tap-to-retry appears
 * on load errors, and a right swipe closes the screen. On URLs containing "content_", the page
 * sends its body HTML to imageNumber, which collects image URLs, and injected handlers make a
 * tapped image call openImage, which opens ShowWebImageActivity. Brightness follows the "isNight"
 * extra, and WebView timers pause and resume with the activity.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;

import java.util.ArrayList;

public class ModuleActivity extends Activity {
	private WebView wvModule;
	private String urlModule;
	private ProgressBar myProgressBar;
	private TextView tvLoading;
	private TextView textError;
	private View errorLayout;
	private boolean isNight;

	/**
	 * Rebuilt by each imageNumber call; openImage passes whatever list is current, which is null
	 * before imageNumber has run.
	 */
	private ArrayList<String> imgUrlList;

	/**
	 * Any message injects a script that sets onclick on every img present at that moment, routing
	 * the tapped src to openImage on the imageListShow bridge.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d("WebViewActivity", "进入Handler");
			wvModule.loadUrl("javascript:(function(){"
					+ "var objs = document.getElementsByTagName(\"img\"); "
					+ "for(var i=0;i<objs.length;i++)  {" 
					+ "    objs[i].onclick=function()  " 
					+ "    {  " 
					+ "        window.imageListShow.openImage(this.src);  "
					+ "    }  " 
					+ "}" 
					+ "})()");
			Log.d("WebViewActivity", "结束Handler");
			return false;
		}
	});

	/**
	 * Raw screen coordinates from the last ACTION_DOWN or ACTION_UP, used to measure a swipe.
	 */
	private float lastX;
	private float lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module);
		Log.d("ModuleActivity", "onCreate");

		urlModule = getIntent().getStringExtra("url");

		// Defaults to true; only an explicit false hides the back button.
		boolean isBack = getIntent().getBooleanExtra("back", true);

		isNight = getIntent().getBooleanExtra("isNight", false);

		ImageButton btnModuleBack = (ImageButton) findViewById(R.id.btn_module_back);

		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setClickable(true);
		tvLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wvModule.reload();
			}
		});

		if (!isBack)
			btnModuleBack.setVisibility(View.GONE);

		btnModuleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myProgressBar = (ProgressBar) findViewById(R.id.progress_module);
		wvModule = (WebView) findViewById(R.id.module_web_view);
		wvModule.getSettings().setJavaScriptEnabled(true);
		wvModule.loadUrl(urlModule);
		// Exposes InJavaScriptImageObj to page scripts as window.imageListShow, the name both
		// injected scripts call.
		wvModule.addJavascriptInterface(new InJavaScriptImageObj(),
				"imageListShow");

		wvModule.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("ModuleActivity", "onProgressChanged");
				Log.d("ModuleActivity", "newProgress = " + newProgress);
				// Shows the loading text followed by the percentage, e.g. progress 42 adds "42%".
				tvLoading.setText(getResources().getString(R.string.loading)
						+ newProgress + "%");
				myProgressBar.setProgress(newProgress);
				// At 100 the bar hides at once and the label after 300 ms; onPageStarted shows
				// both again for the next page.
				if (newProgress == 100) {
					myProgressBar.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							tvLoading.setVisibility(View.GONE);
						}
					}, 300);
				}
			}

		});

		wvModule.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ModuleActivity", "url = " + url);
				// Returns the superclass result, so the WebView still handles navigation itself;
				// this override only logs.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("ModuleActivity", "onPageStarted");
				super.onPageStarted(view, url, favicon);
				myProgressBar.setVisibility(View.VISIBLE);
				tvLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("ModuleActivity", "onPageFinished");
				Log.d("ModuleActivity", "url = " + url);

				// Only URLs containing "content_" get the image scan and click hooks. The first
				// script sends the body HTML to imageNumber, while the handler message queues the
				// onclick injection.
				if (url.contains("content_")) {
					view.loadUrl("javascript:window.imageListShow.imageNumber"
							+ "(document.getElementsByTagName('body')[0].innerHTML);");

					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("ModuleActivity", "onReceivedError de");

				// Stops loading, shows the error view if one exists, inserts the error page and
				// shows a network toast.
				view.stopLoading();
				if (errorLayout != null)
					errorLayout.setVisibility(View.VISIBLE);
				showErrorPage();
				Toast.makeText(ModuleActivity.this, "网络连接异常，请检查网络设置!",
						Toast.LENGTH_LONG).show();
			}

		});
		// Returns false so the WebView still scrolls and clicks as usual; only ACTION_UP acts on
		// the gesture.
		wvModule.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float currentX = event.getRawX();
				float currentY = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 当手指按下时记录当前位置x值，和y值
					Log.d("ModuleActivity", "ACTION_DOWN");

					lastX = currentX;
					lastY = currentY;

					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("ModuleActivity", "ACTION_MOVE");
					break;
				case MotionEvent.ACTION_UP:
					Log.d("ModuleActivity", "ACTION_UP");

					// lastX - currentX is negative for a rightward swipe. E.g. down at (100,300),
					// up at (220,320) gives increX -120 and increY -20, so the screen finishes.
					float increX = lastX - currentX;
					// 当手指向上移动y值增大
					float increY = lastY - currentY;
					// 设置当前点击的x值和y值为最后一次点击的x值，y值
					lastX = currentX;
					lastY = currentY;
					// increY的绝对值和increX进行比较
					if (Math.abs(increX) > Math.abs(increY)
							&& Math.abs(increX) >= 50) {
						// The outer test needs a mainly horizontal move of at least 50; this one
						// also needs a rightward move with vertical change of 50 or less. E.g.
						// increX -120 and increY -80 pass the outer test but fail here, so the
						// toast shows instead.
						if (increX < 0 && Math.abs(increX) >= 50
								&& Math.abs(increY) <= 50) {
							finish();
						} else {
							Toast.makeText(ModuleActivity.this,
									"右滑退出， 返回键返回上一页",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				return false;
			}
		});

		changeAppBrightness(isNight ? 0 : -1);
	}

	public void changeAppBrightness(int brightness) {// 单个Activity改变屏幕亮度
		BrightnessTool myBrightness = new BrightnessTool();
		myBrightness.changeAppBrightness(this, brightness);
	}

	/**
	 * Mobile is checked before Wi-Fi, so with both connected the result is 1.
	 */
	@SuppressLint("DefaultLocale")
	private int stateNetwork() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）

		// 3.获取NetworkInfo对象
		NetworkInfo netMOBILE = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo netWIFI = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		int state;// 0代表未获连接 1代表移动数据 2代表WIFI
		if (netMOBILE != null && netMOBILE.isConnected()) {
			state = 1;
		} else if (netWIFI != null && netWIFI.isConnected()) {
			state = 2;
		} else
			state = 0;
		return state;
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Steps back through the WebView history first and closes the screen only when there is no
		// earlier page.
		if (wvModule.canGoBack()) {

			wvModule.goBack();

		} else {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Applies the same brightness as onCreate again whenever the activity restarts.
		changeAppBrightness(isNight ? 0 : -1);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
		wvModule.resumeTimers();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		wvModule.pauseTimers();
	}

	/**
	 * Hides the WebView, makes sure errorLayout exists and is wired, then inserts it at index 0 of
	 * the WebView's parent, which must be a RelativeLayout for the cast to succeed.
	 */
	private void showErrorPage() {

		RelativeLayout webParentView = (RelativeLayout) wvModule.getParent();

		wvModule.setVisibility(View.GONE);

		Log.d("showErrorPage",
				"webParentView.getChildCount() = "
						+ webParentView.getChildCount());

		// 初始化自定义页面
		initErrorPage();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// A second error while the error page is still shown keeps the one already added.
		if (errorLayout.getParent() == null)
			webParentView.addView(errorLayout, 0, lp);
	}

	private void hideErrorPage() {
		Log.d("hideErrorPage", "hideErrorPage");
		RelativeLayout webParentView = (RelativeLayout) wvModule.getParent();

		// Removes children from index 0, where showErrorPage inserts the error page, until only 4
		// remain.
		while (webParentView.getChildCount() > 4) {
			webParentView.removeViewAt(0);
		}

		textError.setVisibility(View.GONE);
		wvModule.setVisibility(View.VISIBLE);
	}

	/**
	 * The layout is inflated once and reused; the text's visibility and retry listener are set
	 * again on each call.
	 */
	private void initErrorPage() { // 通过View infalte实例化我们自定义的网络加载失败按钮对应页面。
		Log.d("initErrorPage", "initErrorPage");
		if (errorLayout == null)
			errorLayout = View
					.inflate(this, R.layout.activity_net_errro, null);
		textError = (TextView) errorLayout.findViewById(R.id.text_error);
		textError.setVisibility(View.VISIBLE);
		textError.setClickable(true);
		textError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideErrorPage();
				wvModule.reload();
			}
		});
	}

	/**
	 * Its methods are called from page JavaScript on a WebView background thread, not the main
	 * thread.
	 */
	class InJavaScriptImageObj {
		@JavascriptInterface
		public void imageNumber(String html) {
			Log.d("InJavaScriptImageObj", "进入imageNumber");
			imgUrlList = new ArrayList<String>();
			// Each pass cuts html at the next "<img" and takes its src up to the closing quote.
			while (html.contains("<img")) {
				html = html.substring(html.indexOf("<img"));
				// For html starting `<img class="a" src="/p/1.jpg">`, indexOf("src=") + 5 skips
				// past `src="`, and the next double quote ends the value, giving "/p/1.jpg";
				// values in single quotes are not matched this way.
				String imgUrl = html.substring(html.indexOf("src=") + 5,
						html.indexOf("\"", html.indexOf("src=") + 5));
				Log.d("InJavaScriptImageObj", "imgUrl = " + imgUrl);
				// Adds the fixed host string in front of each extracted src.
				imgUrlList.add("http://news.example" + imgUrl);
				// Cuts html just past the extracted URL so the next loop pass finds the following
				// "<img".
				html = html.substring(html.indexOf("src=") + 5 + imgUrl.length());
			}

			Log.d("InJavaScriptImageObj",
					"imageNumber = " + imgUrlList.size());
		}

		@JavascriptInterface
		public void openImage(String img) {
			Log.d("InJavaScriptImageObj", "进入openImage");
			Log.d("InJavaScriptImageObj", "openImage imgUrl = " + img);

			Intent intent = new Intent(ModuleActivity.this,
					ShowWebImageActivity.class);
			intent.putExtra("image", img);
			intent.putStringArrayListExtra("imgUrlList", imgUrlList);

			startActivity(intent);
		}
	}

	/**
	 * Logging only; onStart and onDestroy change no state.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("ModuleActivity", "onStart");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("ModuleActivity", "onDestroy");
	}

}
