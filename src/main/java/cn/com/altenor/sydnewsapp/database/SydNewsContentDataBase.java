package cn.com.altenor.sydnewsapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//已阅读新闻内容数据库（SydNewsContent.db）
public class SydNewsContentDataBase extends SQLiteOpenHelper {
    /**
     * One row per stored article: newsId and the article's HTML, as OtherNewsActivity saves it.
     */
    private static String createNewsReadContent =
            "create table newsReadContent ("
            +"id integer primary key autoincrement, "
            +"newsId integer, "
            +"newsContent String)";

    /**
     * onUpgrade below only logs, so raising version leaves an existing newsReadContent table as it
     * is.
     */
    public SydNewsContentDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Called once, when the database file is first created; an existing file keeps its table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建已阅读新闻内容表
        db.execSQL(createNewsReadContent);
        Log.d("SydNewsContentDataBase", "创建数据库newsReadContent完毕");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists, so there is nothing to change.
        Log.d("SydNewsContentDataBase", "onUpgrade");
        Log.d("SydNewsContentDataBase", "oldVersion = " + oldVersion);
        Log.d("SydNewsContentDataBase", "newVersion = " + newVersion);
    }
}
