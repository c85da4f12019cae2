/*
 * Runs a connectivity check on demand. websiteTest shows a loading dialog and pings a fixed host
 * on a background thread. It then switches back to the UI thread and writes a failure, slow or
 * fast message into the result view. ping runs the system ping command and collects its output,
 * has NetWorkManager extract a time from it, and combines that time with the exit status to pick a
 * NetworkQuality. The back button only finishes the activity.
 */
package com.garritia.intelligence.assistant.ui.test;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garritia.intelligence.assistant.databinding.ActivityNetworkTestBinding;
import com.garritia.intelligence.assistant.util.DebugLog;
import com.garritia.intelligence.assistant.util.net.NetWorkManager;
import com.garritia.intelligence.assistant.util.net.NetworkQuality;
import com.garritia.intelligence.assistant.view.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkTestActivity extends AppCompatActivity {
    private static final String TAG = "NetworkTestActivity";
    private ActivityNetworkTestBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNetworkTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void websiteTest(View view) {
        DebugLog.d(TAG, "websiteTest: ");
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The ping blocks for up to the command's deadline, so it runs off the main thread, and
        // view updates are posted back with runOnUiThread.
        new Thread(() -> {
            NetworkQuality networkQuality = ping("www.official-site.example");
            DebugLog.d(TAG, "websiteTest: ping " + networkQuality);
            runOnUiThread(() -> {
                if (NetworkQuality.NONE == networkQuality) {
                    binding.testWebsiteResult.setText("连接官网失败");
                } else if (NetworkQuality.POOR == networkQuality) {
                    binding.testWebsiteResult.setText("连接官网速度很慢");
                } else {
                    binding.testWebsiteResult.setText("连接官网速度很快");
                }
                // The dialog closes one second after the message is set, so it stays visible
                // briefly even when the ping returns quickly.
                binding.testWebsiteResult.postDelayed(() -> {
                    loadingDialog.dismiss();
                }, 1000);
            });

        }).start();
    }

    // Pings the host once and rates the connection by the measured round-trip time
    private NetworkQuality ping(String host) {
        String line;
        NetworkQuality networkQuality = null;
        String content = null;
        Process process = null;
        BufferedReader reader = null;
        try {
            // -c 1 sends a single echo request and -w 3 limits the whole command to three seconds,
            // which bounds how long the worker thread waits.
            process = Runtime.getRuntime().exec("ping -c 1 -w 3 " + host);
            InputStream is = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder contentBuilder = new StringBuilder();
            // Output lines are joined with no separators before being handed to getTime.
            while ((line = reader.readLine()) != null) {
                contentBuilder.append(line);
            }
            float time = NetWorkManager.getInstance(getApplicationContext()).getTime(contentBuilder.toString());
            content = "content = [" + contentBuilder.toString() + "]";
            // The output is drained before waitFor so the child process cannot stall on a full
            // output pipe.
            int status = process.waitFor();
            // A non-zero exit status gives NONE whatever time was parsed. With status 0, a time of
            // -1 also gives NONE, 950 gives POOR and 120 gives EXCELLENT, since only values above
            // 800 count as slow.
            if (status == 0) {
                if (-1.0f == time) {
                    networkQuality = NetworkQuality.NONE;
                } else if (time > 800) {
                    networkQuality = NetworkQuality.POOR;
                } else {
                    networkQuality = NetworkQuality.EXCELLENT;
                }
            } else {
                networkQuality = NetworkQuality.NONE;
            }
        } catch (Exception e) {
            // Any exception, not only an IO failure, is logged under this label and reported as
            // NONE.
            content = "IOException";
            networkQuality = NetworkQuality.NONE;

        } finally {
            try {
                // The collected output is logged on every path, including after a failure.
                DebugLog.d(TAG, "ping: " + content);
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        DebugLog.e(TAG, "close error: ", e);
                    }
                }

            } catch (Exception e) {
                DebugLog.v(TAG, "", e);
            }
        }
        return networkQuality;
    }
}
