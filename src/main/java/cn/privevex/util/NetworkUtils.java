package cn.privevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when a network is connected; otherwise shows the tip as a toast and returns false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnectWithTip(Context context, String tip) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network. A network that is still connecting also counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        PromptUtil.show(context, tip);
        return false;
    }
}
