/*
 * Handles connectivity broadcasts and reports a network state to MainActivity: 0 for no
 * connection, 1 for mobile, 2 for Wi-Fi. A state is reported only when it differs from the last
 * one sent, and a toast is shown only on a change to no connection.
 */
package cn.com.altenor.sydnewsapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.activity.MainActivity;

public class NetStateReceiver extends BroadcastReceiver {
    private MainActivity activity;
    /**
     * Starts at -1 so the first broadcast always reports, whatever the state.
     */
    private int lastState = -1;

    public NetStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NetStateReceiver", "网络监听广播");
        //网络变化执行的代码
        // 获得网络连接服务
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取GPRS状态
        NetworkInfo netMOBILE = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //获取WIFI状态
        NetworkInfo netWIFI = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo gives null on a device without that network type, and this counts as not
        // connected.
        boolean mobileConnected = netMOBILE != null && netMOBILE.isConnected();
        boolean wifiConnected = netWIFI != null && netWIFI.isConnected();

        //0表示网络异常，1表示已连接网络，2表示wifi连接
        if (!mobileConnected && !wifiConnected) {
            int state = 0;
            Log.d("NetStateReceiver", "state = " + state);
            Log.d("NetStateReceiver", "lastState = " + lastState);
            // For example, two disconnect broadcasts in a row: the first sets lastState to 0 and
            // shows the toast, and the second is skipped.
            if (lastState != state) {
                activity.setNetStateFlag(state);
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
                lastState = state;
            }
        } else if (mobileConnected) {
            int state = 1;
            if (lastState != state) {
                activity.setNetStateFlag(state);
                lastState = state;
            }
        } else {
            int state = 2;
            if (lastState != state) {
                activity.setNetStateFlag(state);
                lastState = state;
            }
        }

    }
}
