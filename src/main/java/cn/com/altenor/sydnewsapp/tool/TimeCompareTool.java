/*
 * Both comparison methods build a SimpleDateFormat pattern and pass it to compareTime. compareTime
 * parses strictly, measures the gap to the device clock in milliseconds and picks a label by
 * whole-unit integer division. Each call creates its own formatter, so calls share no parse state.
 */
package cn.com.altenor.sydnewsapp.tool;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：取当前时间，以及把一个时间写成“多久以前”。
 * 规则：不到1分钟（含比现在晚的时间）为“刚刚”，不到1小时为“N分钟前”，不到1天为“N小时前”，
 * 不到30天为“N天前”，30天及以上显示原来的时间字符串；解析不了的时间也原样显示。
 */
public class TimeCompareTool {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    // 超过这个天数就直接显示时间本身
    private static final int MAX_DAYS = 30;

    public TimeCompareTool() {
    }

    /**
     * 当前时间，格式 "yyyy-MM-dd HH:mm:ss"（作为 userData.refreshTime 存储）
     */
    public String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date());
    }

    /**
     * date 为 "yyyy-MM-dd HH:mm:ss" 格式，返回距现在多久
     */
    public String timeCompareTo(String date) {
        return compareTime(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * date 的年月日之间用 separator 分隔（评论时间为 "/"），时分秒仍为 "HH:mm:ss"
     */
    public String getInputCompareTime(String date, String separator) {
        // 分隔符放在引号中，当作普通文字
        String sep = "'" + separator.replace("'", "''") + "'";
        // Example: with separator "/", the pattern becomes yyyy'/'MM'/'dd HH:mm:ss. A quote inside
        // the separator is doubled so it stays literal text.
        return compareTime(date, "yyyy" + sep + "MM" + sep + "dd HH:mm:ss");
    }

    private String compareTime(String date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 25 instead of
        // rolling them over into later dates.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date time = format.parse(date, position);
        // 解析失败或后面还有多余字符，原样返回
        if (time == null || position.getIndex() != date.length()) {
            return date;
        }

        // Example: a time 90 minutes ago gives diff 5,400,000 ms. That is at least HOUR but below
        // DAY, so 5,400,000 / 3,600,000 = 1 gives "1小时前", because division truncates rather than
        // rounds. A future time makes diff negative and lands in the first branch.
        long diff = System.currentTimeMillis() - time.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        } else if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        } else if (diff < MAX_DAYS * DAY) {
            return (diff / DAY) + "天前";
        } else {
            return date;
        }
    }
}
