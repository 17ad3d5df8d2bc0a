/*
 * Tests ShowWebImageActivity, opened either through the image bridge an article's WebView exposes
 * to its script, or straight from an intent. The first test opens article 1013 with ArticleTest
 * helpers and calls the bridge as the page's script would. It then checks the extras of the
 * started intent and drives the viewer's pager with touches. The other tests build the viewer
 * directly to check night brightness and downloading to external storage. reset clears two static
 * flags that outlive a test.
 */
package cn.com.altenor.sydnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.activity.OtherNewsActivity;
import cn.com.altenor.sydnewsapp.activity.ShowWebImageActivity;
import cn.com.altenor.sydnewsapp.tool.MyFloatingChannelLibrary;
import cn.com.altenor.sydnewsapp.view.MyImageView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The image viewer, opened from an article's image tap or directly. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest extends AppTestBase {
    /**
     * The two images of article 1013 end in 1.jpg and 2.jpg.
     */
    static final String PIC = "http://news.example/pic/1013_";

    @After
    public void reset() {
        MyImageView.isDragging = false;
        MyFloatingChannelLibrary.isAnimationRunning = false;
    }

    @Test
    public void articleImageTapOpensViewerAtThatImageAndPagingMovesCounter() throws Exception {
        // A one-element holder that ArticleTest.open fills with the activity it starts.
        OtherNewsActivity[] a = new OtherNewsActivity[1];
        ArticleTest.open(a, ArticleTest.article(1013, ArticleTest.TITLE_1013, false));
        // the page's script calls window.imageListShow.openImage(src) for a tapped image
        Object bridge = shadowOf((WebView) a[0].findViewById(R.id.wv01)).getJavascriptInterface("imageListShow");
        // The bridge's class is looked up at run time, and setAccessible allows the call even when
        // that class is not public.
        Method openImage = bridge.getClass().getMethod("openImage", String.class);
        openImage.setAccessible(true);
        openImage.invoke(bridge, PIC + "2.jpg");
        Intent intent = shadowOf(a[0]).getNextStartedActivity();
        assertEquals(ShowWebImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PIC + "2.jpg", intent.getStringExtra("image"));
        // The default passed here is true, so reading false means false was really sent.
        assertFalse(intent.getBooleanExtra("isNight", true));
        // The list holds both images of the article in page order, which is what the viewer pages
        // through.
        assertEquals(Arrays.asList(PIC + "1.jpg", PIC + "2.jpg"), intent.getStringArrayListExtra("imgUrlList"));

        ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup().get();
        // Runs the posted layout work so the pager has its size and position.
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = viewer.findViewById(R.id.tv_img_num);
        // The counter reads index+1/size: the second of two images gives 2/2.
        assertEquals("2/2", counter.getText().toString());
        View pager = viewer.findViewById(R.id.id_img_viewpager);
        // Page 1 of the pager sits one page width to the right.
        assertEquals(pager.getWidth(), pager.getScrollX());

        // a drag to the right shows the previous image
        ArticleTest.touch(pager, MotionEvent.ACTION_DOWN, 20, 100);
        // A drag almost the pager's full width to the right goes back one page: the counter reads
        // 1/2 and the scroll is 0.
        ArticleTest.touch(pager, MotionEvent.ACTION_MOVE, 60, 100);
        ArticleTest.touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() - 10, 100);
        ArticleTest.touch(pager, MotionEvent.ACTION_UP, pager.getWidth() - 10, 100);
        assertEquals("1/2", counter.getText().toString());
        assertEquals(0, pager.getScrollX());
        assertFalse(viewer.isFinishing());

        // a tap closes the viewer
        ArticleTest.touch(pager, MotionEvent.ACTION_DOWN, 50, 100);
        // The up comes at the same point with no move between, so this counts as a tap.
        ArticleTest.touch(pager, MotionEvent.ACTION_UP, 50, 100);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void downloadSavesShownImageToExternalStorage() {
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SydNewsApp").exists()); // never made: no splash ran
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebImageActivity.class);
        // The image extra is only a path while the list holds full URLs, yet the counter reads
        // 1/2.
        intent.putExtra("image", "/pic/1013_1.jpg");
        intent.putExtra("isNight", true);
        intent.putStringArrayListExtra("imgUrlList", new ArrayList<>(Arrays.asList(PIC + "1.jpg", PIC + "2.jpg")));
        ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup().get();
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_img_num)).getText().toString());
        // With isNight true, the window brightness is turned almost to zero.
        assertTrue(viewer.getWindow().getAttributes().screenBrightness < 0.01f);
        ImageView image = viewer.findViewById(R.id.show_web_image);
        // The download button saves the drawable on screen, so the test waits until it is loaded.
        waitUntil(() -> image.getDrawable() != null);

        viewer.findViewById(R.id.btn_download).performClick();
        // The file keeps the image's name, inside a SydNewsApp folder that the download made,
        // since it did not exist before.
        File saved = new File(Environment.getExternalStorageDirectory(), "SydNewsApp/1013_1.jpg");
        assertTrue(saved.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完毕"));
    }

    @Test
    public void downloadBeforeTheImageHasLoadedSavesNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebImageActivity.class);
        // This image never loads, so the tap comes while nothing is shown: no file is saved and no
        // toast appears.
        intent.putExtra("image", "/pic/missing.png");
        intent.putStringArrayListExtra("imgUrlList", new ArrayList<>(Arrays.asList("http://news.example/pic/missing.png")));
        ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup().get();
        viewer.findViewById(R.id.btn_download).performClick();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SydNewsApp/missing.png").exists());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
