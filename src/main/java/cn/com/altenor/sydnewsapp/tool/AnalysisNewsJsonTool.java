/*
 * Parses a news-list JSON reply into ListNewsData items, reading every JSON key name from string
 * resources loaded in the constructor. The instance keeps myList between calls. In mode 0, myList
 * is rewritten in place by position, trimmed to the new length, and returned as the same list
 * object. In mode 1, a fresh list holding only the parsed items is returned and myList's entries
 * are not replaced. Before a mode 0 rewrite, the ids of entries marked grey are gathered, and
 * afterwards every entry with one of those ids is marked grey again, so read state survives a
 * refresh.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.content.Context;
import android.util.Log;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.data_class.ListNewsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻列表Json数据解析工具类
 * 1、对解析的数据做最基本的清理
 * 2、返回数据的集合
 *
 * 实现的功能：
 *  1. mode = 0 时，用json数据刷新已有的新闻列表
 *  2. mode = 1 时（加载更多），返回新解析出的数据
 */
public class AnalysisNewsJsonTool {

    //新闻列表数据，标记为灰色（已读）的条目在刷新后保持灰色
    private ArrayList<ListNewsData> myList = new ArrayList<>();

    /**
     * Key of the array of news items in the reply; it and the key fields below come from string
     * resources in the constructor, so editing those resources changes which JSON keys are parsed.
     */
    private String json_title;
    private String news_id;
    private String news_title;
    private String news_date;
    private String news_abstract;
    private String news_url;
    private String news_guide_image;
    private String news_source;
    private String news_author;
    private String host_name;
    private String news_property;
    private String  news_comment_count;


    public AnalysisNewsJsonTool(Context context) {
        this.json_title = context.getResources().getString(R.string.json_title);

        this.news_id = context.getResources().getString(R.string.news_id);
        this.news_title = context.getResources().getString(R.string.news_title);
        this.news_date = context.getResources().getString(R.string.news_date);
        this.news_abstract = context.getResources().getString(R.string.news_abstract);
        this.news_url = context.getResources().getString(R.string.news_url);
        this.news_guide_image = context.getResources().getString(R.string.news_guide_image);
        this.news_source = context.getResources().getString(R.string.news_source);
        this.news_author = context.getResources().getString(R.string.news_authors);
        this.host_name = context.getResources().getString(R.string.news_host_name);
        this.news_property = context.getResources().getString(R.string.news_property);
        this.news_comment_count = context.getResources().getString(R.string.news_comment_count);
    }


    /**
     * Returns an empty new list when json is null. A missing key or a wrong type in any item
     * throws a JSONException, which is caught; in mode 0 myList then comes back with only the
     * items before the failure replaced, untrimmed and without grey flags restored.
     */
    public ArrayList<ListNewsData> analysisJsonData(String json,int mode) {

        ArrayList<ListNewsData> tempList = new ArrayList<>();

        Log.d("MainTab01", "json = " + json);
        //增加json数据的解析
        if (json != null) {
            try {
                /*取第一个"{"到最后一个"}"之间的内容*/
                int rnIndex = json.indexOf("{");
                int bigIndex = json.lastIndexOf("}");
                // This drops any text before the first "{" and after the last "}". Without both
                // braces the text is parsed as it is and throws the JSONException caught below.
                if (rnIndex != -1 && bigIndex > rnIndex) {
                    json = json.substring(rnIndex, bigIndex + 1);
                }

                //解析出新闻数组
                JSONObject jsonObject = new JSONObject(json);
                // The array value is read as a string and parsed again, so this works whether the
                // key holds a JSON array or a string containing one.
                String newsArray = jsonObject.getString(json_title);
                JSONArray jsonNewsArray = new JSONArray(newsArray);

                /*首先，获取myList的灰色字体的新闻id*/
                ArrayList<Integer> checkGrey = new ArrayList<>();
                // Grey ids have to be collected before the loop below overwrites myList, because
                // once an entry is replaced its old flag is gone.
                for (int i = 0 ; i < myList.size() ; i++) {
                    Log.d("myList.grey", i+ " isGrey = " + myList.get(i).isGrey());
                    if (myList.get(i).isGrey() == true) {
                        checkGrey.add(myList.get(i).getNewsId());
                    }

                }

                for (int i = 0; i < jsonNewsArray.length(); i++) {
                    JSONObject newsObject = jsonNewsArray.getJSONObject(i);
                    int newsId = newsObject.getInt(news_id);

                    /*title中可能包含"\r\n"等字符，故这里做了处理*/
                    String stringTitle = newsObject.getString(news_title);
                    stringTitle = stringClean(stringTitle);

                    String newsDate = newsObject.getString(news_date);
                    /* 摘要同样需要做清理 */
                    String abs = newsObject.getString(news_abstract);
                    abs = stringClean(abs);

                    String newsUrl = newsObject.getString(news_url);
                    String newsImage = newsObject.getString(news_guide_image);
                    String newsSource = newsObject.getString(news_source);
                    Log.d("AnalysisNewsJsonTool","newsSource = " + newsSource);
                    // An empty source string is shown as the fixed label instead.
                    if (newsSource.length() == 0) {
                        newsSource = "示例资讯";
                    }
                    String newsAuthor = newsObject.getString(news_author);
                    String newsHostName = newsObject.getString(host_name);
                    int newsProperty = newsObject.getInt(news_property);
                    int newsCommentCount = newsObject.getInt(news_comment_count);
                    Log.d("AnalysisNewsJsonTool","newsCommentCount = " + newsCommentCount);

                    // The guide image is stored as the host name and image path joined with no
                    // separator: host "h/" and image "a.jpg" give "h/a.jpg".
                    ListNewsData listNewsData = new ListNewsData(newsId,stringTitle,newsDate,abs,newsUrl,newsHostName + newsImage,newsSource,newsAuthor,newsHostName,newsProperty,newsCommentCount);

//              mode = 0 第一次load
//              mode = 1 加载更多
                    if (mode == 0) {
                        // Entries are replaced by position, not by id; old entries past the new
                        // array's end are dropped after the loop.
                        if (i < myList.size()) {
                            myList.remove(i);
                            myList.add(i,listNewsData);
                        }
                        else {
                            myList.add(listNewsData);
                        }
                    } else {
                        tempList.add(listNewsData);
                    }


                }
                // Trims from the end: if myList held 20 items and the new array has 15, items 15
                // to 19 are removed, leaving indices 0 to 14.
                if (mode == 0) {
                    while (myList.size() > jsonNewsArray.length()) {
                        myList.remove(myList.size() - 1);
                    }
                }
            /*更新灰色字体部分*/
                /*通过对比，取newsId相同的内容,isGrey为true*/
                for (int i = 0 ; i < myList.size() ; i++) {
                    // Matching is by id, not by position, so an item read before the refresh stays
                    // grey wherever it moves, and a duplicated id greys every entry carrying it;
                    // this loop only sets flags, it never clears them.
                    for (int j = 0 ; j < checkGrey.size() ; j++) {
                        if (myList.get(i).getNewsId() == checkGrey.get(j)) {
                            myList.get(i).setIsGrey(true);

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mode == 1) {

            } else {
                // Mode 0 hands back myList itself, so the caller and this tool share one list and
                // later mode 0 calls change what the caller holds.
                tempList = myList;
            }
        }

        return tempList;
    }

    /*
                   对所传递的数据做清理
                   1 去掉开头的空格
                   2 以"\r\n"做分割，取之前的内容
                */
    private String stringClean(String abs) {
        // Counts leading ' ' characters only; tabs and other whitespace are kept. The loop stops
        // before the last character, so an all-space string keeps one space: "   " gives a count
        // of 2 and becomes " ". An empty string passes through unchanged.
        int count = 0;
        for (int index = 0; index < abs.length() - 1 ; index++) {
            String w = abs.substring(index, index + 1);
            if (w.charAt(0) == ' ') {
                count++;
            } else {
                break;
            }

        }
        abs = abs.substring(count);

        // Only the first "\r\n" matters and everything from it on is dropped, so "Hi\r\nmore"
        // becomes "Hi"; a lone "\n" does not cut the text.
        int indexRight = abs.indexOf("\r\n");
        if (indexRight != -1) {
            abs = abs.substring(0,indexRight);
        }
        return abs;
    }
}
