/*
 * Singleton that follows connectivity through system broadcasts and, while quality listeners are
 * registered, pings a host on a background HandlerThread to grade network quality.
 * NetWorkChangReceiver reports back into onNetworkConnected and onNetworkDisconnected, which drop
 * repeated events through isConnected and pass the rest on to status listeners. Each quality check
 * schedules the next one through startNetQualityListen(true). The loop stops when the last quality
 * listener is removed, when a disconnect cancels the queued check, or when a check throws.
 */
package com.garritia.intelligence.assistant.util.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.garritia.intelligence.assistant.util.AndroidUtil;
import com.garritia.intelligence.assistant.util.DebugLog;
import com.garritia.intelligence.assistant.util.net.receiver.NetWorkChangReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetWorkManager implements OnNetworkStatusChangeListener {
    private static final String TAG = "NetWorkManager";
    /**
     * Volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile NetWorkManager mInstance;
    private List<OnNetworkStatusChangeListener> mNetStatusChangeListeners;
    /**
     * A CopyOnWriteArrayList lets the check thread iterate over a snapshot while listeners are
     * added or removed from other threads.
     */
    private List<OnNetworkQualityChangeListener> mNetQualityChangeListeners;
    private Context mContext;
    /**
     * Starts at NONE, so a first ping graded POOR or EXCELLENT fires a change, while a first NONE
     * result fires nothing.
     */
    private NetworkQuality mLastQuality = NetworkQuality.NONE;
    /**
     * Runs checkNetWork on the "CheckNetWork" thread. startNetQualityListen keeps at most one
     * check message queued at a time.
     */
    private Handler mCheckHandler;
    private static final int MSG_CHECK_NETWORK = 1;
    /**
     * Delay in ms between the end of one check and the start of the next. Since the ping itself
     * can take up to 3 s, the real period is longer than this.
     */
    private static final int CHECK_INTERVAL = 5000;
    private boolean hasRegister = false;
    /**
     * While the value is null, the first event of either kind is always passed on.
     */
    private Boolean isConnected = null;  //不为null的话表明是当前的网络状态

    public Boolean isOfflineStateChange = false;

    private NetWorkManager(Context context) {
        mContext = context;
        mNetQualityChangeListeners = new CopyOnWriteArrayList<>();
        mNetStatusChangeListeners = new ArrayList<>();

        HandlerThread ht = new HandlerThread("CheckNetWork");
        ht.start();
        mCheckHandler = new Handler(ht.getLooper(), (msg) -> {
            if (msg.what == MSG_CHECK_NETWORK) {
                checkNetWork();
            }
            return false;
        });

        // The receiver is given this instance as its listener, so system broadcasts arrive as
        // calls to onNetworkConnected and onNetworkDisconnected.
        NetWorkChangReceiver receiver = new NetWorkChangReceiver(this);
        IntentFilter filter = new IntentFilter();
        // 监听wifi的打开与关闭，与wifi的连接无关
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // One change may be reported under more than one of these actions, and the connect and
        // disconnect handlers drop the repeats.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AndroidUtil.registerVisionReceiver(mContext, receiver, filter);
        hasRegister = true;
        DebugLog.v(TAG, "初始化，注册Receiver");
    }

    /**
     * Grades the ping: exit code 0 with a parsed time up to 800 ms gives EXCELLENT, and above 800
     * ms gives POOR. A missing time, a nonzero exit code or any exception gives NONE. For example,
     * "time=35.2 ms" parses to 35.2, which gives EXCELLENT.
     */
    private void checkNetWork() {
        try {
            NetworkQuality quality;
            BufferedReader reader = null;
            Process p = null;
            String resultString = null;
            try {
                // One packet with a 3 s deadline; this thread blocks until ping exits. The system
                // property iflybuds.ping.host points it at another host, such as this machine.
                p = Runtime.getRuntime().exec("ping -c 1 -w 3 "
                        + System.getProperty("iflybuds.ping.host", "www.baidu.com"));
                InputStream inputStream = p.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder contentBuilder = new StringBuilder();

                String line;
                // Output lines are joined with no separator. getTime only needs the first "time="
                // and the " ms" after it, so that is enough.
                while ((line = reader.readLine()) != null) {
                    contentBuilder.append(line);
                }

                float timeValue = getTime(contentBuilder.toString());
                resultString = "content = [" + contentBuilder.toString() + "]";
                // waitFor is called after the output has been read to the end, so the process
                // never stalls on a full output pipe.
                int status = p.waitFor();
                if (status == 0) {
                    if (-1f == timeValue) {
                        quality = NetworkQuality.NONE;
                    } else if (timeValue > 800) {
                        quality = NetworkQuality.POOR;
                    } else {
                        quality = NetworkQuality.EXCELLENT;
                    }
                } else {
                    quality = NetworkQuality.NONE;
                }
            } catch (Exception e) {
                // Every exception type is logged under the label "IOException" and is treated as
                // no network.
                resultString = "IOException";
                quality = NetworkQuality.NONE;
            } finally {
                DebugLog.d(TAG, "ping: " + resultString);
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        DebugLog.e(TAG, "close error: ", e);
                    }
                }
                if (null != p) {
                    // destroy makes sure the ping process is gone even when an exception skipped
                    // waitFor.
                    p.destroy();
                }
            }
            // getWifiFrequency returns either a frequency in MHz or one of its small marker
            // values.
            DebugLog.d(TAG, "ping: quality = [" + mLastQuality + " => " + quality + "]: " + NetWorkManager.getWifiFrequency(mContext));
            // Listeners hear only real changes, and mLastQuality is updated after they have been
            // told.
            if (quality != mLastQuality && mNetQualityChangeListeners != null) {
                for (OnNetworkQualityChangeListener listener : mNetQualityChangeListeners) {
                    listener.onNetworkQualityChange(quality);
                }
            }
            mLastQuality = quality;
            // The next check is queued only while quality listeners remain, so removing all of
            // them ends the loop.
            startNetQualityListen(true);
        } catch (Exception e) {
            // If a listener throws, the check above is skipped, and no further checks run until
            // startNetQualityListen is called again.
            DebugLog.v(TAG, "", e);
        }
    }

    /**
     * Takes the number between "time=" and " ms". For example, "icmp_seq=1 ttl=52 time=12.3 ms"
     * gives 12.3. Returns -1 when either marker is missing or the text is not a valid float.
     */
    public float getTime(String content) {
        int start = content.indexOf("time=");
        if (-1 == start) return -1f;
        start += 5;
        String resultString = content.substring(start);
        int end = resultString.indexOf(" ms");
        if (-1 == end) return -1f;
        resultString = resultString.substring(0, end);

        try {
            return Float.parseFloat(resultString);
        } catch (NumberFormatException e) {
            DebugLog.e(TAG, "getTime: ", e);
        }
        return -1f;
    }

    /**
     * Stores the application context so that no Activity is kept alive. A context passed on later
     * calls is ignored.
     */
    public static NetWorkManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NetWorkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetWorkManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }


    public boolean isNetworkAvailable() {
        return new ConnectivityAgent(mContext).isNetworkConnected() && inNetworkCap();
    }

    private boolean inNetworkCap() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = null;
        if (connectivityManager != null) {
            try {
                networkCapabilities = connectivityManager.getNetworkCapabilities(
                        connectivityManager.getActiveNetwork());
            } catch (Exception e) {
                DebugLog.e(TAG, "", e);
            }
        }
        // When the capabilities cannot be read, the network counts as available, and the
        // ConnectivityAgent check alone decides.
        if (networkCapabilities == null) return true;
        // An active network with only another transport, such as Bluetooth, counts as unavailable.
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    public void addNetStatusChangeListener(OnNetworkStatusChangeListener listener) {
        if (!mNetStatusChangeListeners.contains(listener)) {
            mNetStatusChangeListeners.add(listener);
        }
        // Adding a status listener also starts an immediate quality check, if quality listeners
        // exist and no check is queued.
        startNetQualityListen(false);
    }

    public void removeNetStatusChangeListener(OnNetworkStatusChangeListener listener) {
        mNetStatusChangeListeners.remove(listener);
    }

    /**
     * Adding a quality listener does not start checks by itself. They begin on the next connect
     * event, the next status listener added, or a direct call to startNetQualityListen.
     */
    public void addNetQualityChangeListener(OnNetworkQualityChangeListener listener) {
        if (mNetQualityChangeListeners != null && !mNetQualityChangeListeners.contains(listener)) {
            mNetQualityChangeListeners.add(listener);
        }
    }

    public void removeNetQualityChangeListener(OnNetworkQualityChangeListener listener) {
        if (mNetQualityChangeListeners != null) {
            mNetQualityChangeListeners.remove(listener);
        }
        if (mNetQualityChangeListeners == null || mNetQualityChangeListeners.isEmpty()) {
            // Only the queued message is removed. A check that is already running finishes, and it
            // does not reschedule because the list is now empty.
            mCheckHandler.removeMessages(MSG_CHECK_NETWORK);
        }
    }

    /**
     * Holds the latest graded result, which can be up to one check interval old.
     */
    public NetworkQuality getNetworkQuality() {
        return mLastQuality;
    }

    public void startNetQualityListen(boolean withDelay) {
        if (mNetQualityChangeListeners == null || mNetQualityChangeListeners.isEmpty()) {
            return;
        }
        // A check that is running is no longer a queued message. A call with false during a check
        // therefore queues one immediate check, and the running check's reschedule then sees that
        // message and is skipped.
        if (!mCheckHandler.hasMessages(MSG_CHECK_NETWORK)) {
            if (withDelay) {
                mCheckHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, CHECK_INTERVAL);
            } else {
                mCheckHandler.sendEmptyMessage(MSG_CHECK_NETWORK);
            }
        }
    }

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    public static final int NETWORK_MOBILE = 6;

    /**
     * @param context 上下文
     * @return boolean true当前有网络 false 当前无网络
     */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Uses the older NetworkInfo API. The result is false when there is no connectivity
            // service or no active network.
            return (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED);
        }
        return false;
    }

    public static synchronized boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                // Wired Ethernet also counts as connected here, not only Wi-Fi.
                if (type == ConnectivityManager.TYPE_WIFI) { // wifi
                    return info.isConnected();
                } else if (type == ConnectivityManager.TYPE_ETHERNET) { // 有线
                    return info.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * Returns the Wi-Fi frequency in MHz, such as 2412 or 5180. It returns 0 for a null context or
     * an exception, 1 when there is no WifiManager and 2 when there is no WifiInfo.
     */
    public static int getWifiFrequency(Context cxt) {
        if (cxt == null) {
            return 0;
        } else {
            try {
                int value = 0;
                WifiManager wifiManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    value = 1;
                } else {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo == null) {
                        value = 2;
                    } else {
                        value = wifiInfo.getFrequency();
                    }
                }
                return value;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public void onNetworkConnected(int type) {
        // Repeated connect events are ignored. The first event after startup or after a disconnect
        // passes through.
        if (isConnected != null && isConnected) {
            DebugLog.d(TAG, "connected: ing return type = [" + type + "]");
            return;
        }
        DebugLog.d(TAG, "connected: type = [" + type + "]");
        isConnected = true;
        // Starts an immediate quality check as soon as a connection appears, if anyone is
        // listening for quality.
        startNetQualityListen(false);
        if (mNetStatusChangeListeners != null) {
            for (OnNetworkStatusChangeListener listener : mNetStatusChangeListeners) {
                listener.onNetworkConnected(type);
            }
        }
    }

    @Override
    public void onNetworkDisconnected(int type) {
        if (isConnected != null && !isConnected) {
            DebugLog.d(TAG, "disconnected: ing return type = [" + type + "]");
            return;
        }
        DebugLog.d(TAG, "disconnected: type = [" + type + "]");
        isConnected = false;
        // Cancels the queued check so that no new ping starts while offline. A check that is
        // already running is not interrupted, and it reschedules itself when it ends.
        mCheckHandler.removeMessages(MSG_CHECK_NETWORK);
        DebugLog.d(TAG, "disconnected: quality = [" + mLastQuality + " => NONE] when ka ca");
        // NONE is sent on every disconnect, even when mLastQuality was already NONE. This differs
        // from checkNetWork, which reports only changes.
        if (mNetQualityChangeListeners != null) {
            for (OnNetworkQualityChangeListener listener : mNetQualityChangeListeners) {
                listener.onNetworkQualityChange(NetworkQuality.NONE);
            }
            mLastQuality = NetworkQuality.NONE;
        }
        if (mNetStatusChangeListeners != null) {
            for (OnNetworkStatusChangeListener listener : mNetStatusChangeListeners) {
                listener.onNetworkDisconnected(type);
            }
        }
        isOfflineStateChange = false;
    }
}
