/*
 * Plain holder for one collected news entry. The seven constructor values never change after
 * construction, and the selection flag is the only state that can be updated afterwards.
 */
package cn.com.altenor.sydnewsapp.data_class;

/**
 * One collected news item, as CollectionActivity reads it from the collectionList table.
 * isSeleted (spelled so) marks the item as chosen in delete mode.
 */
public class CollectionData {
    private int newsId;
    private String newsTitle;
    private String newsDate;
    private String newsUrl;
    private String newsImage;
    private String newsSource;
    private String newsHostName;
    // 删除模式下是否被选中
    private boolean isSeleted = false;

    public CollectionData(int newsId, String newsTitle, String newsDate, String newsUrl,
                          String newsImage, String newsSource, String newsHostName) {
        this.newsId = newsId;
        this.newsTitle = newsTitle;
        this.newsDate = newsDate;
        this.newsUrl = newsUrl;
        this.newsImage = newsImage;
        this.newsSource = newsSource;
        this.newsHostName = newsHostName;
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

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getNewsImage() {
        return newsImage;
    }

    public String getNewsSource() {
        return newsSource;
    }

    public String getNewsHostName() {
        return newsHostName;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    /**
     * Every new instance starts unselected (false), so objects rebuilt from stored rows carry no
     * earlier selection.
     */
    public void setIsSeleted(boolean isSeleted) {
        this.isSeleted = isSeleted;
    }
}
