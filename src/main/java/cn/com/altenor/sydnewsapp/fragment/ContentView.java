/*
 * Builds the main news screen: a ViewPager with one MainTab01 tab per channel, a row of dot
 * indicators, and a title bar that fades between channel titles during a swipe. It also builds a
 * slide-down top menu holding a circular settings menu, and a floating button that expands into
 * one item per channel. onCreateView inflates the layout and checks whether the sydNewsCache file
 * exists. It then starts a background read whose onPostExecute builds the tabs, pager, dots and
 * floating buttons in that order. Static fields such as myFragments, channelContent, isTop and
 * isFabMenuOpen hold shared state. The host must be a MainActivity, because modes, network flag
 * and login state are read from it through casts. Tapping the error text when no cache existed
 * fetches the channel data over the network and runs the same build sequence.
 */
package cn.com.altenor.sydnewsapp.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.CollectionActivity;
import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.activity.PushOptionActivity;
import cn.com.altenor.sydnewsapp.data_class.ChannelListData;
import cn.com.altenor.sydnewsapp.tool.DataCleanTool;
import cn.com.altenor.sydnewsapp.tool.MyFloatingChannelLibrary;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;
import cn.com.altenor.sydnewsapp.tool.ShowDialogTool;
import cn.com.altenor.sydnewsapp.view.CircleMenuLayout;
import cn.com.altenor.sydnewsapp.view.RoundImageView;
import cn.com.altenor.sydnewsapp.view.SlidingMenu;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that onClick can serve the login button, error text, left
 * menu button, title bar and top menu button, all of which initViewSetting registers with this
 * instance.
 */
public class ContentView extends Fragment implements View.OnClickListener {
	/**
	 * Static list of channel tabs. onCreate recreates it empty and setMyFragments fills it in
	 * channelContent order. The pager adapter reads it directly, so pager page i, dot i and
	 * floating item i all belong to channel i.
	 */
	public static ArrayList<MainTab01> myFragments;
	public FrameLayout fabFrame;
	public RoundImageView imgLogin;
	public TextView tvLogin;
	/**
	 * Set in onPageSelected to whether the current page is index 0. It starts true because the
	 * pager opens on the first page.
	 */
	public static boolean isFirst = true;
	/**
	 * True from the start to the end of the top menu's show or hide animation.
	 */
	public boolean isTopRunning = false;
	/**
	 * Whether the floating channel items are expanded. openFabMenu sets it and closeFabMenu clears
	 * it. The main button reads it to decide whether a tap opens or closes the menu, and the top
	 * menu button reads it to close the floating menu first.
	 */
	public static boolean isFabMenuOpen;
	/**
	 * Becomes true when the top menu's show animation ends and false when closeTopMenu's hide
	 * animation ends. It picks the up or more icon, decides open versus close on the top button,
	 * and makes the pager's touch listener consume touches.
	 */
	public static boolean isTop = false;
	/**
	 * Recorded when the top menu finishes opening, together with circleMenuHeight. That value is
	 * the circle menu height plus this height; for example 300 + 56 gives 356 pixels.
	 */
	public static int topBarHeight = 0;
	public static int circleMenuHeight;
	private CircleMenuLayout mCircleMenuLayout;
	private ViewPager myViewPager;
	private RelativeLayout contentRelative;
	private LinearLayout linearLayout;
	private LinearLayout btnLogin;
	private TextView titleBar;
	private TextView textError;
	/**
	 * Whether channel data is available. It starts from the cache file check in onCreateView and
	 * becomes true after a successful network load. It gates the build in onPostExecute, the title
	 * tap and the top menu button.
	 */
	private boolean isHaveFile;

	private ImageButton btnLeftView;
	private ImageButton btnTopView;
	private LinearLayout topMenu;
	private View myView;
	
	private LinearLayout topBar;

	private TranslateAnimation translLeftAnimation;
	private TranslateAnimation translRightAnimation;

	private ArrayList<ImageView> imgList;
	private FloatingActionButton fabMain;
	private ArrayList<TextView> fabTextList;
	private MyFloatingChannelLibrary myLibrary;
	/**
	 * Static channel list, reassigned to ReadDataTool.channelJson after each load. Its size and
	 * order drive the tabs, dots, floating items and title texts.
	 */
	public static ArrayList<ChannelListData> channelContent = new ArrayList<ChannelListData>();
	private ShowDialogTool dialog;

	/**
	 * isQuit marks a touch that began below the top menu while it or the sliding menu was open.
	 * lastX and lastY hold the last tracked raw position for the move test in the pager's touch
	 * listener.
	 */
	private boolean isQuit = false;
	private float lastX = 0;
	private float lastY = 0;

	/**
	 * Seven drawables cycled by index modulo the array length. Channel 9, for example, uses
	 * imagesId[2]. The main floating button shows the image of the current page.
	 */
	private int[] imagesId = new int[] { R.drawable.gugong, R.drawable.taiyangniao,
			R.drawable.moudasha, R.drawable.baiheta, R.drawable.fenghuangta,
			R.drawable.fangyuandasha, R.drawable.caidianta };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("ContentView", "onCreate");
		Log.d("ContentView", "onCreate getActivity " + (getActivity() == null));
		Log.d("ContentView", "onCreate isAdd = " + isAdded());
		Log.d("ContentView", "onCreate getName = " + getActivity().getClass().getName());
		// A retained instance keeps its fields and is not created again on a configuration change,
		// so this onCreate runs only for a new instance.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

		// The dialog helper receives this fragment as well as the activity.
		dialog = new ShowDialogTool(getActivity(), this);
		// A fresh empty list is created on every create, so tabs held by an earlier instance leave
		// the static list.
		myFragments = new ArrayList<>();

		// On restore from saved state, this instance is handed to the host through
		// setLoseContentView. The matching savedInstanceState check in onPostExecute then skips
		// building tabs.
		if (savedInstanceState != null) {
			((MainActivity) getActivity()).setLoseContentView(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("ContentView", "onCreateView");
		// Inflated with attachToRoot false: the view is returned, and the container attaches it.
		myView = inflater.inflate(R.layout.content_page, container, false);

		//查找缓存是否存在
		File file = new File(getActivity().getFilesDir() + "/sydNewsCache");
		Log.d("ContentView", "file.exists() = " + file.exists());
		// With a cache file present, channelContent takes whatever ReadDataTool.channelJson holds
		// at this moment, before the background read below runs. The call to size() requires that
		// list to be non-null here.
		if (file.exists()) {//如果存在
			isHaveFile = true;
			channelContent = ReadDataTool.channelJson;
			Log.d("ContentView", "channelContent.size() = " + channelContent.size());
		} else {//不存在
			isHaveFile = false;
		}
		Log.d("ContentView", "onCreateView isAdd = " + isAdded());
		// initView must run first, because initViewSetting and setBackgroundNight use the views it
		// looks up.
		initView(myView);
		initViewSetting();
		setBackgroundNight(((MainActivity) getActivity()).isNightMode());

		// doInBackground reads the cached JSON off the UI thread. onPostExecute then runs on the
		// UI thread, where it may touch views.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String fileName = "sydNewsCache";
				Log.d("ContentView", "开始从网络读取数据");
				ReadDataTool readDataTool = new ReadDataTool(getActivity());
				readDataTool.getFileJsonData(fileName);
				return null;
			}

			protected void onPostExecute(Void result) {
				// After the read, channelContent is reassigned, so setMyFragments, loadData and
				// addItemFab all use the freshly read list.
				channelContent = ReadDataTool.channelJson;
				// Without a cache file nothing is built here. The error text stays visible, and
				// tapping it starts the network load in onClick.
				if (isHaveFile) {
					// On restore, tabs are not created again, and loadData builds the pager from
					// whatever myFragments holds.
					if (savedInstanceState == null) {
						setMyFragments();
					}
					// setMyFloatButton follows loadData, so the current pager item it reads for
					// highlighting and the main image comes from the pager set up just before.
					loadData();
					setMyFloatButton(myView);
				}
			}
		}.execute((Void) null);

		// Both slide animations are built synchronously, so they exist before transLeftFabButton
		// or transRightFabButton can be called.
		setFabButtonRightAnimation();// 第一步右滑
		setFabButtonLeftAnimation();// 第二部滑出

		setCircleMenu(myView);

		// Runs on each onCreateView but shows a notice only when the network flag differs from the
		// last one seen by this instance.
		setNoticeDialog();// 显示提示框

		((MainActivity) getActivity()).showLoginIcon();
		return myView;
	}

	/**
	 * Applies day or night colours to the pager, top bar, buttons, title and login button.
	 * onCreateView calls it once with the activity's current mode. It matches setNightView, except
	 * that night mode paints contentRelative white, not syd_abs_black, and the circle menu buttons
	 * are left unchanged.
	 */
	private void setBackgroundNight(boolean isNight){
		if (isNight) {
			myViewPager.setBackgroundColor(getResources().getColor(R.color.black));// 黑色
			topBar.setBackgroundColor(getResources().getColor(R.color.black));
			contentRelative.setBackgroundColor(getResources().getColor(R.color.white));
			// The icon follows isTop, so an open top menu keeps its up arrow through a colour
			// change.
			if (isTop) {
				btnTopView.setImageResource(R.mipmap.btn_up_menu_night);
			} else {
				btnTopView.setImageResource(R.mipmap.btn_more_night);
			}
			btnTopView.setBackgroundColor(getResources().getColor(R.color.black));
			btnLeftView.setImageResource(R.mipmap.btn_syd_night);
			btnLeftView.setBackgroundColor(getResources().getColor(R.color.black));
			titleBar.setBackgroundColor(getResources().getColor(R.color.black));// 设置标题背景色
			titleBar.setTextColor(getResources().getColor(R.color.syd_grey));// 设置标题title色
			titleBar.setBackgroundColor(getResources().getColor(R.color.black));// 设置标题背景色
			btnLogin.setBackground(getResources().getDrawable(R.drawable.login_button_night));
			tvLogin.setTextColor(getResources().getColor(R.color.syd_grey));
			// myFragments is non-null here because onCreate always creates it before onCreateView
			// runs.
			Log.d("ContentView", "setNightView myFragments = " + myFragments);
			Log.d("ContentView", "setNightView myFragments.size() = " + myFragments.size());
		} else {
			myViewPager.setBackgroundColor(getResources().getColor(R.color.syd_white));// 白色
			topBar.setBackgroundColor(getResources().getColor(R.color.white));
			contentRelative.setBackgroundColor(getResources().getColor(R.color.black));
			if (isTop) {
				btnTopView.setImageResource(R.mipmap.btn_up_menu);
			} else {
				btnTopView.setImageResource(R.mipmap.btn_more);
			}
			btnLeftView.setImageResource(R.mipmap.btn_syd);
			btnTopView.setBackgroundColor(getResources().getColor(R.color.white));
			btnLeftView.setBackgroundColor(getResources().getColor(R.color.white));
			titleBar.setBackgroundColor(getResources().getColor(R.color.white));// 设置标题背景色
			titleBar.setTextColor(getResources().getColor(R.color.syd_red));// 设置标题title色
			btnLogin.setBackground(getResources().getDrawable(R.drawable.login_button));
			tvLogin.setTextColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * Last network flag for which notices were considered. It starts at 0, so a first call with
	 * flag 0 shows nothing and leaves it unchanged.
	 */
	private int lastState;
	private void setNoticeDialog() {//用于设置提示框
		// Entered only when the flag has changed. For example, a first call with flag 1 enters and
		// records 1, and a later call still at 1 skips everything.
		if (lastState != ((MainActivity) getActivity()).getNetStateFlag()) {// 状态改变时进入
			Log.d("MainActivity", "isNight = " + ((MainActivity) getActivity()).isNightMode());
			Log.d("MainActivity", "isText = " + ((MainActivity) getActivity()).isTextMode());
			// The MOBILE_STATE notice is shown only for flag 1 in image mode, the WIFI_STATE one
			// only for flag 2 in text mode. Any other combination shows nothing.
			if (((MainActivity) getActivity()).getNetStateFlag() == 1 && !((MainActivity) getActivity()).isTextMode()) {// 检测是否需要弹窗提示
				dialog.showNoticeDialog(ShowDialogTool.MOBILE_STATE, ((MainActivity) getActivity()).isNightMode());
			}
			if (((MainActivity) getActivity()).getNetStateFlag() == 2 && ((MainActivity) getActivity()).isTextMode()) {// 检测是否需要弹窗提示
				dialog.showNoticeDialog(ShowDialogTool.WIFI_STATE, ((MainActivity) getActivity()).isNightMode());
			}
			// Recorded after both checks, so the next call compares against the flag just handled.
			lastState = ((MainActivity) getActivity()).getNetStateFlag();
		}
	}
	/*------------------转盘开始------------------*/
	private void setCircleMenu(View view) {
		// 获得圆形转盘的某些属性
		mCircleMenuLayout = (CircleMenuLayout) view.findViewById(R.id.id_menulayout);
		// The circle's spin-stop setting is restored from the value stored in the activity.
		mCircleMenuLayout.setStopFling(((MainActivity) getActivity()).isCircleStop());
		// Icons and texts are chosen from the activity's text and night modes.
		mCircleMenuLayout.setMenuItemIconsAndTexts(((MainActivity) getActivity()).isTextMode()
				, ((MainActivity) getActivity()).isNightMode());// 设置转盘模式

		// Menu positions 0 to 5 map to mode toggle, day/night, cache clearing, push options,
		// version check and collections. The centre tap toggles spinning.
		mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
			@Override
			public void itemClick(View view, int pos) {
				switch (pos) {
				case 0:// 文图模式
					boolean isText = ((MainActivity) getActivity()).isTextMode();
					// With flag 1, leaving text mode goes through the MOBILE_IMAGE dialog instead of
					// switching at once.
					if (((MainActivity) getActivity()).getNetStateFlag() == 1 && isText) {
						dialog.showNoticeDialog(ShowDialogTool.MOBILE_IMAGE, ((MainActivity) getActivity()).isNightMode());
					} else {
						// imgOrTextMode receives the current mode and switches to its inverse.
						imgOrTextMode(isText);
					}
					break;
				case 1:// 昼夜模式转换
					boolean isNight = ((MainActivity) getActivity()).isNightMode();
					((MainActivity) getActivity()).setIsNightMode(!isNight);
					// The activity is updated first, because setNightView reads isTextMode and
					// isNightMode back from it for the circle buttons.
					setNightView(!isNight);
					// 将昼夜信息传入fragment
					for (int i = 0; i < myFragments.size(); i++) {
						// Each tab gets the new night value and the unchanged text mode.
						myFragments.get(i).setMode(!isNight, ((MainActivity) getActivity()).isTextMode());
					}
					break;
				case 2:
					// Only a confirmation dialog is shown here; clearCache does the actual
					// deletion.
					dialog.showNoticeDialog(ShowDialogTool.CLEAN_CACHE, ((MainActivity) getActivity()).isNightMode());
					break;
				case 3:
					// The push options screen receives the night flag so it can draw matching
					// colours.
					Intent pushIntent = new Intent(getActivity(), PushOptionActivity.class);
					pushIntent.putExtra("isNight", ((MainActivity) getActivity()).isNightMode());
					startActivity(pushIntent);
					break;
				// Version check with true as its argument.
				case 4:
					((MainActivity) getActivity()).checkVersion(true);
					break;
				case 5:
					// The collection screen receives both the night and text flags.
					Intent collectIntent = new Intent(getActivity(), CollectionActivity.class);
					collectIntent.putExtra("isNight", ((MainActivity) getActivity()).isNightMode());
					collectIntent.putExtra("isText", ((MainActivity) getActivity()).isTextMode());
					startActivity(collectIntent);
					break;
				}
			}
			@Override
			public void itemCenterClick(View view) {
				// Reads the stored stop flag and applies its inverse to both the circle and the
				// activity. The toast uses the old value, so isStop true means spinning is now on.
				boolean isStop = ((MainActivity) getActivity()).isCircleStop();
				mCircleMenuLayout.setStopFling(!isStop);
				((MainActivity) getActivity()).setCircleStop(!isStop);
				String s = isStop ? "转盘开启" : "转盘关闭";
				Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Items are added before the main button, so the main button is the last child of the
	 * FrameLayout and is drawn above them. The library is created with 1 as its second argument.
	 */
	private void setMyFloatButton(View view) {
		fabFrame = (FrameLayout) view.findViewById(R.id.fab_frame);// 实例化framelayout
		myLibrary = new MyFloatingChannelLibrary(getActivity(), 1);// 实例化FloatingChannelLibrary
		addItemFab(fabFrame, myLibrary);
		addMainFab(fabFrame);
	}
	public void addItemFab(FrameLayout frameLayout, MyFloatingChannelLibrary myLibrary) {// 添加按钮集合
		// fabTextList is replaced on every call, and the same frame receives new views each time.
		fabTextList = new ArrayList<>();

		Log.d("addItemFab", "channelContent.size = " + channelContent.size());
		Log.d("addItemFab", "ReadDataTool.channelJson.size = " + ReadDataTool.channelJson.size());
		for (int i = 0; i < channelContent.size(); i++) {
			// Final copy of the index for the two click listeners below.
			final int channelIndex = i;//用于在myViewPager添加监听时获取下标值
			RelativeLayout fabItem = (RelativeLayout) LayoutInflater.from(getActivity()).
					inflate(R.layout.fab_channel_item, frameLayout, false);// 展开的子菜單
			// Each item starts hidden.
			fabItem.setVisibility(View.GONE);
			FloatingActionButton fabBtnItem = (FloatingActionButton) fabItem.findViewById(R.id.fab_item_fab);// 按钮
			// Images cycle through the seven drawables; channel 8, for example, gets imagesId[1].
			fabBtnItem.setImageResource(imagesId[i % imagesId.length]);// 按钮设置Image
			TextView fabText = (TextView) fabItem.findViewById(R.id.fab_text);// 文本
			fabText.setClickable(true);
			fabText.setText("" + channelContent.get(i).getChannelTitle());

			// The current page's text is red, size 20, on the current background. Others are
			// white, size 16, matching the styling in setFabTextColor.
			if (i == myViewPager.getCurrentItem()) {// 如果是当前页
				fabText.setBackground(getActivity().getResources().getDrawable(R.drawable.fab_text_bg_current));
				fabText.setTextColor(getActivity().getResources().getColor(R.color.syd_red));
				fabText.setTextSize(20);
			} else {
				fabText.setBackground(getActivity().getResources().getDrawable(R.drawable.fab_text_bg_else));
				fabText.setTextColor(getActivity().getResources().getColor(R.color.white));
				fabText.setTextSize(16);
			}
			fabBtnItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while the library's static isAnimationRunning flag is set,
					// so no page switch starts during an open or close animation.
					if (!MyFloatingChannelLibrary.isAnimationRunning) {// 判断动画是否运行中，如果不在运行中则切换
						myViewPager.setCurrentItem(channelIndex);
						// setFabTextColor restyles by myViewPager.getCurrentItem(), which
						// setCurrentItem has just changed to channelIndex.
						setFabTextColor(channelIndex);
					}
				}
			});
			fabText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!MyFloatingChannelLibrary.isAnimationRunning) {
						myViewPager.setCurrentItem(channelIndex);
						setFabTextColor(channelIndex);
					}

				}
			});
			// The item is registered with the library and added to the frame, and its text is
			// stored at index i of fabTextList.
			myLibrary.addLayout(fabItem);
			frameLayout.addView(fabItem);
			fabTextList.add(fabText);
		}
		// The text list is handed to the library once all channels have been added.
		myLibrary.setFabTextList(fabTextList);
	}
	/**
	 * Starts the animator returned by closePromotedActions and then clears the open flag.
	 * openFabMenu sets the flag before starting its animator.
	 */
	public void closeFabMenu() {
		myLibrary.closePromotedActions(fabMain).start();
		isFabMenuOpen = false;
	}
	private void openFabMenu() {
		isFabMenuOpen = true;
		myLibrary.openPromotedActions(fabMain).start();
	}
	public void addMainFab(FrameLayout frameLayout) {// 添加主按鈕
		fabMain = (FloatingActionButton) LayoutInflater.from(getActivity()).
				inflate(R.layout.fab_main_button, frameLayout, false);// 主按鈕
		// The main button shows the image of the current page, using the same modulo rule as the
		// items.
		fabMain.setImageResource(imagesId[myViewPager.getCurrentItem() % imagesId.length]);
		fabMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While no animation runs, a tap toggles the menu. Opening first closes the top
				// menu if it is showing.
				if (!MyFloatingChannelLibrary.isAnimationRunning) {
					if (isFabMenuOpen)
						closeFabMenu();
					else {
						if(isTop){
							closeTopMenu();
						}
						openFabMenu();
					}
				}
			}
		});
		frameLayout.addView(fabMain);
	}
	/**
	 * Slides the main button from one of its own widths to the right back into place over 300 ms.
	 * Clicks are re-enabled at the end.
	 */
	public void transLeftFabButton() {// 右滑可见
		fabMain.startAnimation(translLeftAnimation);
		translLeftAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				fabMain.setClickable(true);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
	/**
	 * Slides the main button one width to the right. fillAfter keeps it there, and clicks are
	 * disabled at the animation start so the moved button does not respond.
	 */
	public void transRightFabButton() {// 右滑消失
		Log.d("transRightFabButton", "fabMain = " + fabMain);
		Log.d("transRightFabButton", "translRightAnimation = " + translRightAnimation);
		fabMain.startAnimation(translRightAnimation);
		translRightAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				fabMain.setClickable(false);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
	/**
	 * X goes from 1 to 0 of the view's own width while Y stays put. fillAfter with fillEnabled
	 * keeps the end position after 300 ms.
	 */
	private void setFabButtonLeftAnimation() {
		translLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		translLeftAnimation.setFillAfter(true);
		translLeftAnimation.setFillEnabled(true);
		translLeftAnimation.setDuration(300);
	}
	/**
	 * The reverse move: X goes from 0 to 1 of its own width over 300 ms, and the end position is
	 * kept.
	 */
	private void setFabButtonRightAnimation() {
		translRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		translRightAnimation.setFillAfter(true);
		translRightAnimation.setFillEnabled(true);
		translRightAnimation.setDuration(300);
	}
	/*----------------------转盘结束----------------------*/

	private void setMyFragments(){
		// Appends one MainTab01 per channel, passing "url" as the channel URL and "i" as the
		// channel id. The list is not cleared first.
		for (int i = 0; i < channelContent.size(); i++) {// 添加fragment至集合中
			Log.d("onPostExecute", "i = " + i);
			MainTab01 tab = new MainTab01();
			Bundle args = new Bundle();
			args.putString("url", channelContent.get(i).getChannelUrl());
			args.putInt("i", channelContent.get(i).getId());
			tab.setArguments(args);
			myFragments.add(tab);
		}
	}
	/**
	 * Dots come before the pager because onPageSelected indexes imgList. Colours are applied last,
	 * after the views exist.
	 */
	private void loadData() {// 给页面内容赋值
		Log.d("ContentView", "loadData");
		imgList = new ArrayList<>();// 创建图片集合
		addChannel(myFragments);// 添加小圆点
		setMyViewPager(myFragments);// 设置myViewPager
		setNightView(((MainActivity) getActivity()).isNightMode());//设置昼夜
	}
	/*------------------myViewPager开始------------------*/
	private float lastPosition = -1;
	private void setMyViewPager(ArrayList<MainTab01> fragments) {// myViewpager
		// The adapter returns list entries directly and reports the list size as its count, so the
		// pager shows exactly the tabs in myFragments.
		FragmentPagerAdapter myAdapter = new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		for (int i = 0; i < myFragments.size(); i++) {
			Log.d("ContentView", "setMyViewPager myFragments" + i + " " + myFragments.get(i));
			Log.d("ContentView", "setMyViewPager myFragments" + i + " " + myFragments.get(i).getId());
		}

		myViewPager.setAdapter(myAdapter);

		myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * onPageScrolled方法用于左右滑动标题及小圆点变化
			 * @param position 页面下标值
			 * @param positionOffset 页面左右位移百分比
			 * @param positionOffsetPixels 左右位移像素
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d("onPageScrolled", "开始滚动");
				// 滑动title
				if (lastPosition == -1){
					lastPosition = positionOffsetPixels;
				}
				// The title fades out over the first half of a swipe and back in over the second.
				// Offset 0.25 gives 1 − 0.5 = 0.5, offset 0.75 gives 1 − 0.25·2 = 0.5, and offset
				// 0.5 gives 0, which is where the text changes.
				if (positionOffset <= 0.5f) {
					float titleAlpha = 1.0f - (positionOffset * 2);
					titleBar.setAlpha(titleAlpha);

					// First half: an offset below the stored value shows the previous page's
					// title, otherwise the current one. In the second half, an offset above it
					// shows the next page's title.
					if (positionOffsetPixels < lastPosition) {
						Log.d("onPageScrolled", "currPosition1 = " + position);
						titleBar.setText(channelContent.get(position - 1).getChannelTitle());
					} else {
						Log.d("onPageScrolled", "channelContent = " + channelContent);
						titleBar.setText(channelContent.get(position).getChannelTitle());
					}
				} else {
					float titleAlpha = 1.0f - ((1.0f - positionOffset) * 2);
					titleBar.setAlpha(titleAlpha);

					if (positionOffsetPixels > lastPosition) {
						Log.d("onPageScrolled", "currPosition2 = " + position);
						titleBar.setText(channelContent.get(position + 1).getChannelTitle());
					} else {
						titleBar.setText(channelContent.get(position).getChannelTitle());
					}
				}
			}
			@Override
			public void onPageSelected(int position) {// 在页面选择时及时更换标题及小圆点
				Log.d("onPageSelected", "onPageSelected");
				titleBar.setText(channelContent.get(position).getChannelTitle()); // 同步标题
				initImageView();// 初始化小圆点
				imgList.get(position).setImageResource(R.mipmap.circle_pressed); // 设置当前页面对应小圆点为选中状态
				isFirst = myViewPager.getCurrentItem() == 0;// 判断是否为第一条

				fabMain.setImageResource(imagesId[myViewPager.getCurrentItem() % imagesId.length]);
				setFabTextColor(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("PageScrollStateChanged", "PageScrollStateChanged");
			}
		});

		// The offscreen limit equals the tab count, so every tab stays created once it has been
		// shown.
		myViewPager.setOffscreenPageLimit(myFragments.size());
		// Touches are handled only while the top menu or the sliding menu is open. Returning true
		// then consumes them, so the pager does not swipe. Otherwise false passes them on.
		myViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final float currX = event.getRawX();// 得到一个movevent
				final float currY = event.getRawY();
				if (isTop || SlidingMenu.isOpen) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = event.getRawX();
						lastY = event.getRawY();
						// getY is relative to the pager. A press lower than the top menu's height
						// marks the touch as one that closes the menu on release.
						if (event.getY() > topMenu.getHeight()) {
							isQuit = true;
						}
						Log.d("mCircleMenuLayout", "mCircleMenuLayout.getHeight() = " + mCircleMenuLayout.getHeight());
						break;
					case MotionEvent.ACTION_UP:
						if (isQuit) {
							closeTopMenu();
						}
						isQuit = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// Tracking updates unless isQuit is set and the move is mostly upward.
						// From (100,500) to (110,480), dy is −20 and |dy| > |dx|, so nothing
						// changes. From (100,500) to (130,510), both deltas are non-zero, so
						// isQuit clears.
						if (!isQuit || !(currY - lastY < 0
								&& Math.abs(currY - lastY) > Math.abs(currX - lastX))) {
							if (!(currX - lastX == 0) && !(currY - lastY == 0)) {
								isQuit = false;
							}
							lastY = currY;
							lastX = currX;
						}
						break;
					}
					// Consumed while either menu is open.
					return true;
				}
				Log.d("myViewPager", "setOnTouchListener");
				return false;
			}
		});
	}
	/*------------------myViewPager结束------------------*/
	private void setFabTextColor(int position){
		// The position argument is only logged. Highlighting follows myViewPager.getCurrentItem().
		Log.d("setFabTextColor", "position = " + position);
		for (int i = 0; i < fabTextList.size(); i++) {
			Log.d("setFabTextColor", "i = " + i);
			Log.d("setFabTextColor", "myViewPager.getCurrentItem() = " + myViewPager.getCurrentItem());
			if (i == myViewPager.getCurrentItem()) {
				Log.d("setFabTextColor", "当前页");
				fabTextList.get(i).setBackground(getActivity().getResources().
						getDrawable(R.drawable.fab_text_bg_current));
				fabTextList.get(i).setTextColor(getActivity().getResources().getColor(R.color.syd_red));
				fabTextList.get(i).setTextSize(20);
			} else {
				Log.d("setFabTextColor", "其他");
				fabTextList.get(i).setBackground(getActivity().getResources().
						getDrawable(R.drawable.fab_text_bg_else));
				fabTextList.get(i).setTextColor(getActivity().getResources().getColor(R.color.white));
				fabTextList.get(i).setTextSize(16);
			}
		}
	}
	/**
	 * Adds one dot per channel with 2-pixel side margins and stores it in imgList. The fragments
	 * argument is only logged.
	 */
	private void addChannel(ArrayList<MainTab01> fragments) {// 添加栏目方法
		Log.d("ContentView", "addChannel");
		for (int i = 0; i < channelContent.size(); i++) {// 为每个栏目添加小圆点
			Log.d("onPostExecute", "i = " + i);
			ImageView imageView = new ImageView(getActivity());// 设置小圆点
			// The first dot starts pressed because the pager opens on page 0.
			if (i == 0) {// 如果默认为第一个则将小圆点设为选中状态
				imageView.setImageResource(R.mipmap.circle_pressed);
			} else {
				imageView.setImageResource(R.mipmap.circle);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(2, 0, 2, 0);
			linearLayout.addView(imageView, lp);
			imgList.add(imageView);

			LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_text.setMargins(20, 20, 20, 20);

			Log.d("onPostExecute", "fragments.size() = " + fragments.size());
			Log.d("onPostExecute", "imgList.size() = " + imgList.size());
		}
	}
	/*------------------设置控件开始------------------*/
	/**
	 * 此方法用于初始化页面控件
	 */
	private void initView(View view) {
		// Looks up every view the fragment uses. It must run before any method that touches these
		// fields.
		contentRelative = (RelativeLayout) view.findViewById(R.id.content_relative);
		topBar = (LinearLayout) view.findViewById(R.id.news_list_top);
		topMenu = (LinearLayout) view.findViewById(R.id.top_menu);
		Log.d("ContentView", "initView topMenu");
		btnLeftView = (ImageButton) view.findViewById(R.id.btn_left_menu);
		btnTopView = (ImageButton) view.findViewById(R.id.btn_top_menu);
		linearLayout = (LinearLayout) view.findViewById(R.id.circle_linear);
		myViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
		titleBar = (TextView) view.findViewById(R.id.title_Bar);
		textError = (TextView) view.findViewById(R.id.text_error);
		btnLogin = (LinearLayout) view.findViewById(R.id.btn_login);
		imgLogin = (RoundImageView) view.findViewById(R.id.img_login);
		tvLogin = (TextView) view.findViewById(R.id.tv_login);
	}
	/**
	 * The error text is shown only when no channel data is available. This instance handles clicks
	 * for all five controls.
	 */
	private void initViewSetting() {
		Log.d("ContentView", "initViewSetting");
		if (isHaveFile) {
			textError.setVisibility(View.GONE);
		} else {
			textError.setVisibility(View.VISIBLE);
		}
		btnLeftView.setOnClickListener(this);
		btnTopView.setOnClickListener(this);
		titleBar.setClickable(true);
		titleBar.setOnClickListener(this);
		textError.setClickable(true);
		textError.setOnClickListener(this);
		btnLogin.setClickable(true);
		btnLogin.setOnClickListener(this);
	}
	/**
	 * Restores the more icon and plays R.anim.hidden on the top menu. At the start, the pager
	 * fades from 0.4 back to 1 over 250 ms and the top button is disabled, so it cannot be tapped
	 * twice.
	 */
	public void closeTopMenu() {
		final AlphaAnimation alpha = new AlphaAnimation(0.4f, 1f);// 顶部弹窗动画透明度
		alpha.setDuration(250);
		alpha.setFillAfter(true);
		if (((MainActivity) getActivity()).isNightMode()) {
			btnTopView.setImageResource(R.mipmap.btn_more_night);// 设置更换操作栏按钮图片
		} else {
			btnTopView.setImageResource(R.mipmap.btn_more);// 设置更换操作栏按钮图片
		}
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.hidden);
		topMenu.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				btnTopView.setEnabled(false);
				myViewPager.startAnimation(alpha);
				isTopRunning = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Moves the menu's real layout above the view (top −height, bottom 0) before
				// clearing the animation, then hides it and resets the flags.
				topMenu.layout(topMenu.getLeft(), -topMenu.getHeight(), topMenu.getRight(), 0);
				topMenu.clearAnimation();
				topMenu.setVisibility(View.GONE);
				btnTopView.setEnabled(true);
				isTop = false;
				isTopRunning = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
	/*------------------设置控件结束------------------*/

	/**
	 * 初始化小圆点
	 */
	private void initImageView() {// 初始化circles集合
		// Resets every dot to the unpressed image. The caller then marks the selected one.
		for (int i = 0; i < imgList.size(); i++) {
			imgList.get(i).setImageResource(R.mipmap.circle);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// A logged-in user gets the logout dialog, others the login dialog.
			if(((MainActivity) getActivity()).getIsLogin()) {
				dialog.showNoticeDialog(ShowDialogTool.LOGIN_EXIT, ((MainActivity) getActivity()).isNightMode());
			}else{
				dialog.showNoticeDialog(ShowDialogTool.LOGIN_CLICK, ((MainActivity) getActivity()).isNightMode());
			}
			break;
		case R.id.text_error:
			Log.d("text_error", "getNetStateFlag() = " + ((MainActivity) getActivity()).getNetStateFlag());
			// Hidden at once. It is shown again only when the network flag is 0, meaning no
			// connection.
			textError.setVisibility(View.GONE);
			if (((MainActivity) getActivity()).getNetStateFlag() != 0) {
				Log.d("text_error", "网络连接");
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The URL comes from the json_url string resource and is passed with the
						// cache name to getNetJsonData.
						String url = getActivity().getResources().getString(R.string.json_url);
						ReadDataTool readDataTool = new ReadDataTool(getActivity());
						readDataTool.getNetJsonData(url, "sydNewsCache");
						// Assigned on the background thread here, whereas the file path assigns it
						// in onPostExecute.
						channelContent = ReadDataTool.channelJson;
						return null;
					}
					protected void onPostExecute(Void result) {
						// The build runs without the savedInstanceState check, with the same order
						// as the cache path.
						isHaveFile = true;
						setMyFragments();
						loadData();
						setMyFloatButton(myView);
					}
				}.execute((Void) null);
			} else {
				Toast.makeText(getActivity(), "请检查网络设置", Toast.LENGTH_LONG).show();
				textError.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_left_menu:
			((MainActivity) getActivity()).showLeft();
			break;
		case R.id.title_Bar:
			// Without channel data, a toast asking to check the network is shown.
			if (isHaveFile) {
				Log.d("onPageSelected", "myViewPager = " + myViewPager);
				// Scrolls the current tab's list to the top. This needs built tabs: with a cache file
				// the background load builds them, so a tap before it has finished does nothing.
				if (!myFragments.isEmpty()) {
					myFragments.get(myViewPager.getCurrentItem()).lv.setSelection(0);
				}
			} else {
				Toast.makeText(getActivity(), "请检查网络设置", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_top_menu:
			if (isHaveFile) {
				Log.d("ContentView", "isAdd = " + isAdded());
				if (!isTop) {
					// The pager dims from 1 to 0.4 over 250 ms. fillAfter keeps it dimmed until
					// closeTopMenu fades it back.
					final AlphaAnimation alpha = new AlphaAnimation(1f, 0.4f);
					alpha.setDuration(250);
					alpha.setFillAfter(true);

					if (((MainActivity) getActivity()).isNightMode()) {
						btnTopView.setImageResource(R.mipmap.btn_up_menu_night);
					} else {
						btnTopView.setImageResource(R.mipmap.btn_up_menu);    // 设置更换操作栏按钮图片
					}
					// The floating menu is closed before the top menu opens.
					if (isFabMenuOpen) {
						closeFabMenu();
					}
					// At the start of R.anim.show, the menu becomes visible, the button is
					// disabled and the pager dims.
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.show);
					topMenu.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							topMenu.setVisibility(View.VISIBLE);// 设置顶部弹窗显示
							btnTopView.setEnabled(false);// 设置按钮不可点击
							myViewPager.startAnimation(alpha);// 设置myviewpager透明度动画
							isTopRunning = true;
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Fixes the menu's layout at top 0 through its height, so its real
							// position matches where the animation ended.
							topMenu.layout(topMenu.getLeft(), 0, topMenu.getRight(), topMenu.getHeight());
							btnTopView.setEnabled(true);// 设置按钮可点击
							isTop = true;
							// 得到圆形转盘距离顶部得距离
							topBarHeight =  topBar.getHeight();
							// Recorded now because heights are known only after layout. For
							// example, a 300-pixel circle under a 56-pixel top bar gives 356.
							circleMenuHeight = mCircleMenuLayout.getHeight() + topBarHeight;
							Log.d("mCircleMenuLayout", "mCircleMenuLayout.getHeight() = " + mCircleMenuLayout.getHeight());
							Log.d("mCircleMenuLayout", "circleMenuHeight = " + circleMenuHeight);
							topMenu.clearAnimation();
							// The circle starts spinning once the menu is fully open.
							mCircleMenuLayout.autoFling();
							isTopRunning = false;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
				} else {
					closeTopMenu();
				}
			} else {
				Toast.makeText(getActivity(), "请检查网络设置", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	/**
	 * The argument is the current mode. The activity, the circle buttons and every tab get its
	 * inverse; for example, true switches everything to image mode.
	 */
	public void imgOrTextMode(boolean isText) {
		((MainActivity) getActivity()).setIsTextMode(!isText);

		mCircleMenuLayout.setButtonMode(!isText, ((MainActivity) getActivity()).isNightMode());

		for (int i = 0; i < myFragments.size(); i++) {
			myFragments.get(i).setMode(((MainActivity) getActivity()).isNightMode(), !isText);
		}
	}

	/**
	 * Called from loadData and from the day/night menu item. It reads modes back from the
	 * activity, so the activity must already hold the new value.
	 */
	private void setNightView(boolean isNight) {// 设置切换昼夜模式
		// 设置不同的昼夜颜色
		if (isNight) {
			myViewPager.setBackgroundColor(getResources().getColor(R.color.black));// 黑色
			topBar.setBackgroundColor(getResources().getColor(R.color.black));
			contentRelative.setBackgroundColor(getResources().getColor(R.color.syd_abs_black));
			if (isTop) {
				btnTopView.setImageResource(R.mipmap.btn_up_menu_night);
			} else {
				btnTopView.setImageResource(R.mipmap.btn_more_night);
			}
			btnTopView.setBackgroundColor(getResources().getColor(R.color.black));
			btnLeftView.setImageResource(R.mipmap.btn_syd_night);
			btnLeftView.setBackgroundColor(getResources().getColor(R.color.black));
			titleBar.setBackgroundColor(getResources().getColor(R.color.black));// 设置标题背景色
			titleBar.setTextColor(getResources().getColor(R.color.syd_grey));// 设置标题title色
			titleBar.setBackgroundColor(getResources().getColor(R.color.black));// 设置标题背景色
			btnLogin.setBackground(getResources().getDrawable(R.drawable.login_button_night));
			tvLogin.setTextColor(getResources().getColor(R.color.syd_grey));
			Log.d("ContentView", "setNightView myFragments = " + myFragments);
			Log.d("ContentView", "setNightView myFragments.size() = " + myFragments.size());
		} else {
			myViewPager.setBackgroundColor(getResources().getColor(R.color.syd_white));// 白色
			topBar.setBackgroundColor(getResources().getColor(R.color.white));
			contentRelative.setBackgroundColor(getResources().getColor(R.color.black));
			if (isTop) {
				btnTopView.setImageResource(R.mipmap.btn_up_menu);
			} else {
				btnTopView.setImageResource(R.mipmap.btn_more);
			}
			btnLeftView.setImageResource(R.mipmap.btn_syd);
			btnTopView.setBackgroundColor(getResources().getColor(R.color.white));
			btnLeftView.setBackgroundColor(getResources().getColor(R.color.white));
			titleBar.setBackgroundColor(getResources().getColor(R.color.white));// 设置标题背景色
			titleBar.setTextColor(getResources().getColor(R.color.syd_red));// 设置标题title色
			btnLogin.setBackground(getResources().getDrawable(R.drawable.login_button));
			tvLogin.setTextColor(getResources().getColor(R.color.white));
		}
		// Circle button mode is read from the activity rather than taken from the argument.
		mCircleMenuLayout.setButtonMode(((MainActivity) getActivity()).isTextMode(), ((MainActivity) getActivity()).isNightMode());
	}

	/**
	 * Clears application data through DataCleanTool, then each tab's cache. It then empties
	 * app_webview and webviewCacheChromium when they exist, and finally shows a toast with the
	 * remaining size from getCacheSize.
	 */
	public void clearCache() {
		Log.d("ContentView", "cleanData");
		DataCleanTool.cleanApplicationData(getActivity());    //清除缓存
		for (int i = 0; i < myFragments.size(); i++) {
			myFragments.get(i).clearCache();
			Log.d("clearListCache", "i = " + i);
		}
		File webview = new File(getActivity().getApplicationInfo().dataDir + "/app_webview");
		if (webview.exists()) {
			DataCleanTool.deleteFolderFile(getActivity().getApplicationInfo().dataDir + "/app_webview", false);
		}
		File webviewCache = new File(getActivity().getCacheDir() + "/webviewCacheChromium");
		if (webviewCache.exists()) {
			DataCleanTool.deleteFolderFile(getActivity().getCacheDir() + "/webviewCacheChromium", false);
		}

		String restCache = getCacheSize();
		Toast.makeText(getActivity(), "清理完毕，剩余缓存" + restCache, Toast.LENGTH_LONG).show();
	}

	/**
	 * Result is the app data directory size minus the data kept by the app: channel cache,
	 * per-channel tab files, sydInfo and the user database with its journal. For example,
	 * 5,000,000 total with 1,200,000 kept formats 3,800,000 bytes.
	 */
	public String getCacheSize() {//获得缓存大小
		double cache = 0;
		double externalCache = 0;
		String restCache = "0.0Byte";
		try {
			externalCache = DataCleanTool.getFolderSize(new File("" + getActivity().getExternalCacheDir()));
			cache = DataCleanTool.getFolderSize(new File(getActivity().getApplicationInfo().dataDir));
			double myFileSize = DataCleanTool.getFolderSize(new File(getActivity().getFilesDir() + "/" + "sydNewsCache"));
			double mySydInfoSize = DataCleanTool.getFolderSize(new File(getActivity().getFilesDir() + "/" + "sydInfo"));
			double myDataBaseSize = DataCleanTool.getFolderSize(new File(getActivity().getApplicationInfo().dataDir + "/databases/" + "sydUserDB.db"));
			myDataBaseSize += DataCleanTool.getFolderSize(new File(getActivity().getApplicationInfo().dataDir + "/databases/" + "sydUserDB.db-journal"));
			// One tab file per channel id, for example id 3 gives sydNewsCacheTab3 in the files
			// directory.
			for (int i = 0; i < ReadDataTool.channelJson.size(); i++) {
				myFileSize += DataCleanTool.getFolderSize(new File(getActivity().getFilesDir() + "/" + "sydNewsCacheTab" + ReadDataTool.channelJson.get(i).getId()));
				Log.d("MainActivity", "myFileSize = " + myFileSize + "" + i);
			}
			myFileSize += myDataBaseSize + mySydInfoSize;
			restCache = DataCleanTool.getFormatSize(cache - myFileSize);
			Log.d("MainActivity", "getDownloadCacheDirectory = " + Environment.getDownloadCacheDirectory());
			Log.d("MainActivity", "getExternalStorageDirectory = " + Environment.getExternalStorageDirectory());
			Log.d("MainActivity", "externalCache = " + getActivity().getExternalCacheDir());
			Log.d("MainActivity", "externalCache = " + DataCleanTool.getCacheSize(new File("" + getActivity().getExternalCacheDir())));
			Log.d("MainActivity", "app = " + DataCleanTool.getCacheSize(new File("/data/data/" + getActivity().getPackageName())));
			Log.d("MainActivity", "" + DataCleanTool.getFormatSize(myFileSize));
			Log.d("MainActivity", "" + restCache);

			Log.d("MainActivity", "cache = " + DataCleanTool.getCacheSize(new File("" + getActivity().getCacheDir())));
			Log.d("MainActivity", "app_webview = " + DataCleanTool.getCacheSize(new File("/data/data/" + getActivity().getPackageName() + "/app_webview")));
			Log.d("MainActivity", "lib = " + DataCleanTool.getCacheSize(new File("/data/data/" + getActivity().getPackageName() + "/lib")));
			Log.d("MainActivity", "databases = " + DataCleanTool.getCacheSize(new File("/data/data/" + getActivity().getPackageName() + "/databases")));
			Log.d("MainActivity", "shared_prefs = " + DataCleanTool.getCacheSize(new File("/data/data/" + getActivity().getPackageName() + "/shared_prefs")));
			Log.d("MainActivity", "files = " + DataCleanTool.getCacheSize(new File("" + getActivity().getFilesDir())));
			Log.d("MainActivity", "assets = " + getActivity().getAssets());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return restCache;
	}
}
