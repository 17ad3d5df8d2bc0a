/*
 * Overrides the screen brightness of the activity window behind the given Context: -1 returns
 * control to the system setting, and any other value sets one fixed low level.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessTool {

    public void changeAppBrightness(Context context, int brightness) {
        //夜间模式亮度，按255个亮度等级换算
        double nightBrightness = 1.02;
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        Log.d("changeAppBrightness","screenBrightness = " + attributes.screenBrightness);
        if (brightness == -1) {
            attributes.screenBrightness = -1;

        } else {
            // (float) 1.02 / 255 gives about 0.004 on the 0 to 1 scale screenBrightness uses; this
            // applies to every value except -1, so 0 and 200 give the same result.
            attributes.screenBrightness = (float) nightBrightness / 255.0F;
            Log.d("changeAppBrightness","screenBrightness1 = " + attributes.screenBrightness);
        }
        // The window only changes once setAttributes is called; editing the returned params alone
        // does not update it.
        window.setAttributes(attributes);

        WindowManager.LayoutParams attributes2 = window.getAttributes();
        Log.d("changeAppBrightness","screenBrightness2 = " + attributes2.screenBrightness);

    }

}
