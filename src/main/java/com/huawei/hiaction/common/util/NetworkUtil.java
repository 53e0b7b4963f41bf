package com.huawei.hiaction.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NetWork Util.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /**
     * This is one hour in milliseconds: 3600 * 1000 = 3,600,000.
     */
    private static final long NETWORK_INTERVAL_TIME = 3600 * 1000L;

    private NetworkUtil() {}

    /**
     * whether ignore network change.
     *
     * @param lastConnectChangeTime the time of last time connect change
     * @return true if interval of two time is within an hour,otherwise return false
     */
    public static boolean ignoreNetworkChange(long lastConnectChangeTime) {
        long currentTime = System.currentTimeMillis();
        LogX.d(TAG, "ignoreNetworkChange(): currentTime is " + SimpleDateFormat.getDateTimeInstance().format(
                new Date(currentTime)) + ", lastConnectChangeTime is "
                + SimpleDateFormat.getDateTimeInstance().format(new Date(lastConnectChangeTime)));
        // Math.abs makes a last-change time up to an hour in the future also count as recent. The
        // comparison is strict, so a gap of exactly 3,600,000 ms is not ignored.
        boolean isIgnore = Math.abs(currentTime - lastConnectChangeTime) < NETWORK_INTERVAL_TIME;
        LogX.d(TAG, "isIgnore:" + isIgnore);
        return isIgnore;
    }

    /**
     * Judge network is available or not.
     *
     * @param context context
     * @return return true when network is available ,otherwise return false
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            LogX.w(TAG, "context is null, ignore.");
            return false;
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager = null;
        // The instanceof test also rejects a null service, leaving connectivityManager null.
        if (object instanceof android.net.ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }
        if (connectivityManager == null) {
            LogX.w(TAG, "connectivityManager is null, ignore.");
            return false;
        }
        // This is null when there is no active network, which is handled as unavailable.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        LogX.w(TAG, "network is unavailable, ignore.");
        return false;
    }

    /**
     * check the url is valid or not.
     *
     * @param str url string
     * @return true if url is valid, otherwise return false.
     */
    public static boolean isUrlValid(String str) {
        // Both null and "" are rejected before the pattern is applied.
        if (TextUtils.isEmpty(str)) {
            LogX.e(TAG, "isUrlValid: str is null");
            return false;
        }
        String regExpress = "[{}\\[\\]<>|\\^~`#%]";
        Pattern pat = Pattern.compile(regExpress);
        Matcher mat = pat.matcher(str);
        boolean isUrlIllegal = mat.find();
        if (isUrlIllegal) {
            LogX.e(TAG, "invalid url.");
            return false;
        } else {
            LogX.i(TAG, "valid url.");
            return true;
        }
    }
}
