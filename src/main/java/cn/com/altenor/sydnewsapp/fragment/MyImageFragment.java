/*
 * Shows one image, taken from the url argument, at full screen width in a MyImageView, and can
 * save it to external storage. onCreateView starts the image load and attaches a layout listener
 * that gives the view the screen width and the height below the status bar. When loading
 * completes, the bitmap is kept in bm and shown, and the view is resized to the screen width at
 * the image's aspect ratio. saveImageFile writes that same bitmap as a JPEG named after the URL's
 * last path segment.
 */
package cn.com.altenor.sydnewsapp.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.view.MyImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyImageFragment extends Fragment {

    //数据
    private int window_width;       //屏幕宽度
    private int window_height; //屏幕高度
    private int state_height;      //statusBar的高度
    private String fileName;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Bitmap bm;
    //控件
    private MyImageView iv;

    //对图片控件的布局进行监听
    private ViewTreeObserver viewTreeObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("MyImageFragment","onCreateView");
        String img_url = getArguments().getString("url");
        // Last path segment of the URL: for example, a/b/pic.jpg gives pic.jpg, and a URL with no
        // slash is used whole. saveImageFile names the saved file with it.
        fileName = img_url.substring(img_url.lastIndexOf("/")+1);
        //获取屏幕的宽度和高度
        WindowManager manager = getActivity().getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();
        Log.d("MyImageFragment","window_width = " + window_width);
        Log.d("MyImageFragment","window_height = " + window_height);
        Log.d("MyImageFragment","fileName = " + fileName);
        Log.d("MyImageFragment","getId = " + getId());

        //Xml布局获得子view
        View view = inflater.inflate(R.layout.img_view, container, false);
        //获取图片的控件
        iv = (MyImageView)view.findViewById(R.id.show_web_image);
        setImageView(iv,img_url);
        //设置图片控件所属的Activity
        iv.setmActivity(getActivity());

        /**
         * 布局完成后，将可用的屏幕宽高设置给图片控件
         */
        viewTreeObserver = iv.getViewTreeObserver();
        // The listener is never removed, so it runs after every layout pass and sends the sizes
        // again each time.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // The top of the visible frame is the status bar height; for example, a 1920-pixel
                // window with a 72-pixel bar gives the view 1848.
                state_height = frame.top;
                Log.d("MyImageFragment", "iv.getHeight() = " + iv.getHeight());
                Log.d("MyImageFragment", "iv.getWidth() = " + iv.getWidth());
                iv.setScreen_H(window_height - state_height);
                iv.setScreen_W(window_width);
            }
        });

        return view;
    }

    private void setImageView(final ImageView iv, String urlImg){
        //加载img变量的图片
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_newslist_default_pic_night)
                .showImageOnFail(R.drawable.image_newslist_default_pic_night)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Empty or failed URLs show the night placeholder; the image is cached in memory and on
        // disk and decoded as RGB_565, 2 bytes per pixel with no alpha. Only completion is
        // handled, so on failure bm stays null and setImageHeight and saveImageFile do nothing.
        imageLoader.displayImage(urlImg, iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                bm = bitmap;
                iv.setImageBitmap(bm);
                setImageHeight();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * 按屏幕宽度和图片宽高比设置图片控件的宽高
     */
    public void setImageHeight() {
        Log.d("MyImageFragment","iv = "+iv);
        // Both the view and the bitmap are needed, so resizing waits until onLoadingComplete.
        if(iv!=null && bm != null){
            // The cast assumes the view's parent is a LinearLayout; any other params type would
            // throw ClassCastException.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)iv.getLayoutParams();
            Log.d("MyImageFragment","linearParams = "+linearParams);
            // The height keeps the aspect ratio at screen width: an 800x600 bitmap on a 1080-pixel
            // screen gets 600 * 1080 / 800 = 810, truncated to an int.
            linearParams.height = (int)((float)bm.getHeight() * window_width / bm.getWidth());
            Log.d("MyImageFragment","linearParams.height = "+linearParams.height);
            linearParams.width = window_width;
            Log.d("MyImageFragment","linearParams.width = "+linearParams.width);
            iv.setLayoutParams(linearParams);

        }
    }

    /**
     * Writes bm at JPEG quality 100 into SydNewsApp on external storage, creating the folder if it
     * is missing. Does nothing while bm is null, that is until loading has completed.
     */
    public void saveImageFile(){
        if(bm == null) return;
        File file = new File(Environment.getExternalStorageDirectory()+ "/SydNewsApp/" + fileName);
        // mkdirs creates SydNewsApp and any missing parent. Its result is not checked, so a
        // failure surfaces as an IOException when the stream opens.
        file.getParentFile().mkdirs();

        Log.d("saveImageFile","path = "+Environment.getExternalStorageDirectory()+ "/SydNewsApp/" + fileName);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The toast sits outside the try, so it appears whether or not the write succeeded.
        Toast.makeText(
                getActivity(),
                "下载完毕，图片保存在"+Environment.getExternalStorageDirectory()+"/SydNewsApp文件夹中",
                Toast.LENGTH_SHORT).show();
    }
}
