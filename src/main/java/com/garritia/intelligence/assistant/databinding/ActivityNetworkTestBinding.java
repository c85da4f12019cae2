/*
 * Inflates the network test layout without a parent and pairs its root LinearLayout with the back
 * icon and the result text, both looked up by id, so callers reach those views as fields and
 * attach the root themselves.
 */
package com.garritia.intelligence.assistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.intelligence.assistant.R;

/**
 * View binding for layout activity_network_test, written as the generator would write it.
 */
public final class ActivityNetworkTestBinding {

    private final LinearLayout rootView;

    public final ImageView back;

    public final TextView testWebsiteResult;

    private ActivityNetworkTestBinding(LinearLayout rootView, ImageView back, TextView testWebsiteResult) {
        this.rootView = rootView;
        this.back = back;
        this.testWebsiteResult = testWebsiteResult;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityNetworkTestBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root view, unattached,
        // and leaves attaching it to the caller.
        View root = inflater.inflate(R.layout.activity_network_test, null, false);
        // The cast requires the layout's root to be a LinearLayout; if either id were absent,
        // findViewById would return null and that field would hold null.
        return new ActivityNetworkTestBinding((LinearLayout) root,
                root.findViewById(R.id.back), root.findViewById(R.id.test_website_result));
    }
}
