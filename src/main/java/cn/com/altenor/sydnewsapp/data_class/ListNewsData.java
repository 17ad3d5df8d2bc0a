package cn.com.altenor.sydnewsapp.data_class;

/**
 * One news item of a channel list, as AnalysisNewsJsonTool reads it from the news page JSON.
 * isGrey marks an item that has been read; it starts false and, once set, stays set.
 */
public class ListNewsData {
    private int newsId;
    private String newsTitle;
    private String newsDate;
    private String newsAbstract;
    private String newsUrl;
    // 导读图片的完整地址（hostName + 图片路径）
    private String newsImage;
    private String newsSource;
    private String newsAuthor;
    private String hostName;
    // 0 无图，1 有图，2 视频
    private int newsProperty;
    private int countComment;
    // 已阅读的新闻标题显示为灰色
    private boolean isGrey = false;

    /**
     * Eight String arguments follow one another (title through hostName), so a swapped pair still
     * compiles; image should already be the full address, and property is 0, 1 or 2 as noted
     * above.
     */
    public ListNewsData(int newsId, String title, String date, String abs, String url, String image,
                        String source, String author, String hostName, int property, int commentCount) {
        this.newsId = newsId;
        this.newsTitle = title;
        this.newsDate = date;
        this.newsAbstract = abs;
        this.newsUrl = url;
        this.newsImage = image;
        this.newsSource = source;
        this.newsAuthor = author;
        this.hostName = hostName;
        this.newsProperty = property;
        this.countComment = commentCount;
    }

    public int getNewsId() {
        return newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getNewsImage() {
        return newsImage;
    }

    public String getNewsSource() {
        return newsSource;
    }

    public String getHostName() {
        return hostName;
    }

    public int getNewsProperty() {
        return newsProperty;
    }

    public int getCountComment() {
        return countComment;
    }

    public boolean isGrey() {
        return isGrey;
    }

    /**
     * The read state lives only in this object, and each newly built item starts not grey.
     */
    public void setIsGrey(boolean isGrey) {
        this.isGrey = isGrey;
    }
}
