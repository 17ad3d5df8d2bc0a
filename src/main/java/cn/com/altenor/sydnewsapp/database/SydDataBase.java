/*
 * Creates and upgrades the app's SQLite schema, which covers user settings, per-channel push and
 * read options, saved news, pushed news and login info. onCreate builds all five tables and seeds
 * one userData row and one loginInfo row, each with id 1. onUpgrade acts only when the stored
 * version is 1, and then it adds and seeds loginInfo. Callers construct the helper with a file
 * name and version, and SQLiteOpenHelper decides which of the two methods runs when the database
 * is first opened.
 */
package cn.com.altenor.sydnewsapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//用户数据库
public class SydDataBase extends SQLiteOpenHelper {
    /**
     * userData holds the single settings row that onCreate seeds.
     */
    private static String createUserData =
            "create table userData ("
            +"id integer primary key autoincrement, "
            +"isText integer, "
            +"isNight integer, "
            +"fontSize integer, "
            +"pullFlag integer, "
            +"refreshTime String, "
            +"isCircleStop integer)";
    /**
     * pushOption is created empty, so its rows must be inserted before anything can update them.
     */
    private static String createPushOption =
            "create table pushOption ("
            +"id integer primary key autoincrement, "
            +"channelId integer, "
            +"isPush integer, "
            +"isRead integer)";
    private static String createCollectionList =
            "create table collectionList ("
            +"id integer primary key autoincrement,"
            +"newsId integer, "
            +"newsUrl String, "
            +"imgUrl String, "
            +"newsTitle String, "
            +"newsSource String, "
            +"newsDate String, "
            +"newsHostName String)";
    private static String createPushNewsList =
            "create table pushNewsList ("
            +"id integer primary key autoincrement, "
            +"channelId integer, "
            +"newsId integer, "
            +"time String)";
    private static String createLoginInfo =
            "create table loginInfo ("
            +"id integer primary key autoincrement, "
            +"isLogin integer, "
            +"openId integer, "
            +"loginName String, "
            +"loginImageUrl String)";

    public SydDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One ContentValues is reused for both seed rows, so it must be cleared between the two
        // inserts.
        ContentValues values = new ContentValues();
        //创建用户配置表
        db.execSQL(createUserData);
        values.put("id", 1);
        values.put("isText", 0);
        values.put("isNight", 0);
        values.put("fontSize", 125);
        values.put("pullFlag", 0);
        values.put("refreshTime", "0");
        values.put("isCircleStop", 0);
        db.insert("userData", null, values);
        // Without this clear, the userData keys would be carried into the loginInfo insert.
        values.clear();
        Log.d("SydDataBase", "创建数据库userData完毕");
        db.execSQL(createPushOption);
        db.execSQL(createCollectionList);
        db.execSQL(createPushNewsList);
        db.execSQL(createLoginInfo);
        //插入用户登录信息表初始
        values.put("id", 1);
        values.put("isLogin", 0);
        values.put("openId", 0);
        values.put("loginName", "user");
        values.put("loginImageUrl", "");
        db.insert("loginInfo", null, values);
        values.clear();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SydDataBase", "onUpgrade");
        Log.d("SydDataBase", "oldVersion = " + oldVersion);
        Log.d("SydDataBase", "newVersion = " + newVersion);
        // Only an old version of 1 is handled: it gets loginInfo with the same seed row as
        // onCreate, and any other old version changes nothing.
        if(oldVersion == 1){
            ContentValues values = new ContentValues();
            db.execSQL(createLoginInfo);
            //插入用户登录信息表初始
            values.put("id", 1);
            values.put("isLogin", 0);
            values.put("openId", 0);
            values.put("loginName", "user");
            values.put("loginImageUrl", "");
            db.insert("loginInfo", null, values);
            values.clear();
        }
    }
}
