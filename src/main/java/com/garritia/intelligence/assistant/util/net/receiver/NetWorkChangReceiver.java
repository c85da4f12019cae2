/*
 * Turns system connectivity and Wi-Fi broadcasts into connected or disconnected calls on an
 * optional OnNetworkStatusChangeListener. On each matching broadcast, onReceive looks up the
 * ConnectivityManager once, caches it, then reads the active network's state and type. It reports
 * a connection only for Wi-Fi or mobile networks. It reports a disconnection for any other state,
 * or when there is no active network at all. Built with the no-argument constructor, the receiver
 * only logs and notifies nobody.
 */
package com.garritia.intelligence.assistant.util.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garritia.intelligence.assistant.util.DebugLog;
import com.garritia.intelligence.assistant.util.net.OnNetworkStatusChangeListener;

public class NetWorkChangReceiver extends BroadcastReceiver {
    private static final String TAG = "NetWorkChangReceiver";

    /**
     * Fetched lazily on the first broadcast and reused for every later one.
     */
    private ConnectivityManager mConnectivityManager;
    /**
     * Stays null when the no-argument constructor is used, so each notification below is guarded.
     */
    private OnNetworkStatusChangeListener mListener;

    public NetWorkChangReceiver() {
    }

    public NetWorkChangReceiver(OnNetworkStatusChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // Only these three actions are handled; any other broadcast is ignored after the manager
        // lookup.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // If the system service lookup gave null, the broadcast is dropped without notifying
            // anyone.
            if (mConnectivityManager == null) {
                return;
            }
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (NetworkInfo.State.CONNECTED == info.getState()
                        && info.isAvailable()) {
                    // A connected network of any other type, such as Ethernet, is neither logged
                    // nor reported.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI
                            || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        DebugLog.d(TAG, getConnectionType(info.getType()) + "连上");
                        if (null != mListener) {
                            mListener.onNetworkConnected(info.getType());
                        }
                    }
                } else {
                    // Any state other than connected-and-available counts as a disconnect and
                    // carries that network's own type.
                    DebugLog.d(TAG, getConnectionType(info.getType()) + "断开");
                    if (null != mListener) {
                        mListener.onNetworkDisconnected(info.getType());
                    }
                }
            } else {
                // With no active network, the listener still gets a disconnect, reported with the
                // Wi-Fi type constant.
                DebugLog.d(TAG, "断开");
                if (null != mListener) {
                    mListener.onNetworkDisconnected(ConnectivityManager.TYPE_WIFI);
                }
            }
        }
    }

    /**
     * Builds a label for the log; types other than mobile and Wi-Fi give an empty string, so only
     * the status word is logged.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}
