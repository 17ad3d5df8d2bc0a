package cn.com.altenor.sydnewsapp;

import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.data_class.ChannelListData;
import cn.com.altenor.sydnewsapp.data_class.ListNewsData;
import cn.com.altenor.sydnewsapp.fragment.ContentView;
import cn.com.altenor.sydnewsapp.tool.ReadDataTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (mvn -Pstart test): Robolectric hosts it, the stubs/ news server feeds it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = openMainFromSplash();

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title_Bar)).getText());
        for (ChannelListData channel : ReadDataTool.channelJson) {
            System.out.println("Channel " + channel.getId() + ": " + channel.getChannelTitle());
        }
        ListAdapter rows = ContentView.myFragments.get(0).lv.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ListNewsData) {
                ListNewsData news = (ListNewsData) rows.getItem(i);
                System.out.println("  " + news.getNewsDate() + "  " + news.getNewsTitle());
            }
        }
    }
}
