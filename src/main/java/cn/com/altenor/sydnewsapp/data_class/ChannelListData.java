package cn.com.altenor.sydnewsapp.data_class;

/**
 * One channel: its id, title and list url, with the push and read options. In the constructor
 * (and in the pushOption table) 1 means on and any other value off.
 */
public class ChannelListData {
    private int id;
    private String channelTitle;
    private String channelUrl;
    // 是否推送该栏目
    private boolean pushOption;
    // 是否阅读（显示）该栏目
    private boolean readOption;

    /**
     * isPush and isRead come as ints; only 1 becomes true, so 0, 2 or -1 all read as off.
     */
    public ChannelListData(int id, String title, String url, int isPush, int isRead) {
        this.id = id;
        this.channelTitle = title;
        this.channelUrl = url;
        this.pushOption = (isPush == 1);
        this.readOption = (isRead == 1);
    }

    public int getId() {
        return id;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public boolean isPushOption() {
        return pushOption;
    }

    /**
     * The setters change only this object; writing the change back to the pushOption table is up
     * to the caller.
     */
    public void setPushOption(boolean pushOption) {
        this.pushOption = pushOption;
    }

    public boolean isReadOption() {
        return readOption;
    }

    public void setReadOption(boolean readOption) {
        this.readOption = readOption;
    }
}
