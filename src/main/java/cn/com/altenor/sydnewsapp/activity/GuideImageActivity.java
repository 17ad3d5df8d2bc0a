package cn.com.altenor.sydnewsapp.activity;

import android.app.Activity;

/**
 * 新闻内容界面 OtherNewsActivity 的父类。
 * 它本身没有成员，OtherNewsActivity 只通过它使用 Activity 的方法。
 */
public class GuideImageActivity extends Activity {
}
