/*
 * Drives the network manager and its broadcast receiver under Robolectric. Each step swaps the
 * shadow ConnectivityManager's active network, then either sends a connectivity broadcast or calls
 * the receiver directly. A single recording listener turns each status callback into a "connected
 * N" or "disconnected N" string, so each test compares the whole event list at the end. The
 * quality test follows the manager's ping cycle through both its listener calls and its log lines.
 * The shared reset helper runs before each test calls getInstance.
 */
package com.garritia.intelligence.assistant.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garritia.intelligence.assistant.ui.web.WebViewActivityTest;
import com.garritia.intelligence.assistant.util.net.receiver.NetWorkChangReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetWorkManagerTest {

    private Application mApp;
    private ConnectivityManager mCm;
    /**
     * Events are kept in arrival order. The numbers are ConnectivityManager type constants, so 1
     * is Wi-Fi and 0 is mobile.
     */
    private final List<String> mEvents = new ArrayList<>();

    private final OnNetworkStatusChangeListener mStatus = new OnNetworkStatusChangeListener() {
        @Override
        public void onNetworkConnected(int netType) {
            mEvents.add("connected " + netType);
        }

        @Override
        public void onNetworkDisconnected(int netType) {
            mEvents.add("disconnected " + netType);
        }
    };

    @Before
    public void setUp() throws Exception {
        WebViewActivityTest.resetNetWorkManager();
        mApp = RuntimeEnvironment.getApplication();
        mCm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Sets the device's active network. A null state means no active network at all. Any other
     * state gives a network of the given type whose detailed state matches, so only CONNECTED
     * reads as connected.
     */
    private void network(int type, NetworkInfo.State state) {
        NetworkInfo info = state == null ? null : ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, state);
        shadowOf(mCm).setActiveNetworkInfo(info);
    }

    private void broadcast() {
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the registered receiver before the next
        // step runs.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void broadcastsReachStatusListenersOnceEach() {
        NetWorkManager manager = NetWorkManager.getInstance(mApp);
        manager.addNetStatusChangeListener(mStatus);

        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        broadcast();
        // The repeated Wi-Fi broadcast adds nothing; the expected list holds a single "connected
        // 1".
        broadcast();
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        broadcast();
        // Losing the active network after the mobile disconnect adds no event either.
        network(0, null);
        broadcast();
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        broadcast();
        // After removal, the last broadcast must not reach mStatus.
        manager.removeNetStatusChangeListener(mStatus);
        network(ConnectivityManager.TYPE_WIFI, null);
        broadcast();

        assertEquals(List.of("connected 1", "disconnected 0", "connected 0"), mEvents);
    }

    @Test
    public void receiverTellsConnectedOnlyForWifiAndMobile() {
        NetWorkChangReceiver receiver = new NetWorkChangReceiver(mStatus);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A connected Ethernet network yields no callback. The screen-on intent is ignored even
        // with Wi-Fi up, so only the later Wi-Fi broadcast counts.
        network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED);
        receiver.onReceive(mApp, intent);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        receiver.onReceive(mApp, new Intent(Intent.ACTION_SCREEN_ON));
        receiver.onReceive(mApp, intent);
        // With no active network, the receiver reports a disconnect with type 1.
        network(0, null);
        receiver.onReceive(mApp, intent);
        assertEquals(List.of("connected 1", "disconnected 1"), mEvents);
    }

    @Test
    public void qualityListenersHearPingChangesAndNoneOnDisconnect() throws InterruptedException {
        NetWorkManager manager = NetWorkManager.getInstance(mApp);
        BlockingQueue<NetworkQuality> heard = new LinkedBlockingQueue<>();
        // Collects listener calls so the test can wait for them with a timeout.
        OnNetworkQualityChangeListener listener = heard::add;
        manager.addNetQualityChangeListener(listener);

        // Tests ping this machine (iflybuds.ping.host), which answers at once.
        manager.onNetworkConnected(ConnectivityManager.TYPE_WIFI);
        assertEquals(NetworkQuality.EXCELLENT, heard.poll(10, TimeUnit.SECONDS));
        // The next ping is due 5 s after this one; it rates the same and tells nobody.
        Thread.sleep(200);
        // The log is cleared before the main looper is advanced 5 s. Any "ping: quality" line
        // found afterwards therefore comes from the next ping, which the loop below waits for for
        // up to 10 s.
        ShadowLog.clear();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        String rated = null;
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (rated == null && System.nanoTime() < end) {
            Thread.sleep(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("iFLYBUDS_NetWorkManager")) {
                if (item.msg.startsWith("ping: quality")) rated = item.msg;
            }
        }
        assertTrue(rated, rated.startsWith("ping: quality = [EXCELLENT => EXCELLENT]"));
        // An unchanged rating must leave the queue empty.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS));

        manager.onNetworkDisconnected(ConnectivityManager.TYPE_WIFI);
        // Disconnecting sets quality to NONE and tells listeners at once, so a plain poll with no
        // wait already finds it.
        assertEquals(NetworkQuality.NONE, heard.poll());
        assertEquals(NetworkQuality.NONE, manager.getNetworkQuality());
        manager.removeNetQualityChangeListener(listener);
    }

    @Test
    public void connectivityQueriesFollowTheDevice() {
        NetWorkManager manager = NetWorkManager.getInstance(mApp);
        // Robolectric's default active network counts as available before the test sets any.
        assertTrue(manager.isNetworkAvailable());
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        assertTrue(NetWorkManager.isNetConnected(mApp));
        assertFalse(NetWorkManager.isWifiConnected(mApp));
        network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED);
        // Ethernet also passes the Wi-Fi check, while mobile does not.
        assertTrue(NetWorkManager.isWifiConnected(mApp));
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertFalse(NetWorkManager.isWifiConnected(mApp));
        // A DISCONNECTED Wi-Fi network fails all three checks, the same as having no network.
        assertFalse(NetWorkManager.isNetConnected(mApp));
        assertFalse(manager.isNetworkAvailable());
        network(0, null);
        assertFalse(manager.isNetworkAvailable());

        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = Shadow.newInstanceOf(android.net.wifi.WifiInfo.class);
        ((ShadowWifiInfo) Shadow.extract(info)).setFrequency(5180);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals(5180, NetWorkManager.getWifiFrequency(mApp));
        assertEquals(0, NetWorkManager.getWifiFrequency(null));
    }

    @Test
    public void getTimeReadsThePingTime() {
        NetWorkManager manager = NetWorkManager.getInstance(mApp);
        // getTime takes the number between "time=" and " ms". A line with no "time=", with no "
        // ms" after it, or with a non-numeric value gives -1.
        assertEquals(23.4f, manager.getTime("64 bytes from h: icmp_seq=1 ttl=64 time=23.4 ms"), 0);
        assertEquals(-1f, manager.getTime("1 packets transmitted, 0 received"), 0);
        assertEquals(-1f, manager.getTime("time=23.4"), 0);
        assertEquals(-1f, manager.getTime("time=abc ms"), 0);
    }
}
