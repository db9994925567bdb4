/*
 * Answers whether the device's currently active network is up and of a given transport type, Wi-Fi
 * or mobile. It reads the system ConnectivityManager on every call and caches nothing.
 */
package ir.evrerex.mardaninobatdehi.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network is examined. With both Wi-Fi and mobile up, the one the system
        // reports as active decides and the other type answers false. With no active network, info
        // is null and the result is false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }
}
