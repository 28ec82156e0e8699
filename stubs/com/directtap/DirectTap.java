// Stand-in for the DirectTap SDK, which can't be had here: the full-screen ad is a plain placeholder dialog, and an
// icon shows a placeholder of its size once loaded (at build, or by load(activity)); nothing is fetched.
package com.directtap;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class DirectTap {
    public static class FullScreen {
        private final Activity activity;

        public FullScreen(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            new AlertDialog.Builder(activity).setMessage("DirectTap").setPositiveButton("Close", null).show();
        }
    }

    public static class Icon {
        private static final ArrayList<TextView> waiting = new ArrayList<TextView>();
        private final Activity activity;
        private int iconSize = 60;
        private boolean loadOnCreate = true;

        public Icon(Activity activity) {
            this.activity = activity;
        }

        public Icon setIconSize(int size) {
            iconSize = size;
            return this;
        }

        public Icon setLoadOnCreate(boolean load) {
            loadOnCreate = load;
            return this;
        }

        // a placeholder never changes, so there is nothing to refresh
        public Icon setRefreshTimeInterval(long millis) {
            return this;
        }

        // nor anything to release
        public Icon setReleaseOnDetached(boolean release) {
            return this;
        }

        public View build() {
            TextView icon = new TextView(activity);
            icon.setMinWidth(iconSize);
            icon.setMinHeight(iconSize);
            icon.setGravity(Gravity.CENTER);
            icon.setTextColor(Color.WHITE);
            if (loadOnCreate) {
                fill(icon);
            } else {
                waiting.add(icon);
            }
            return icon;
        }

        public static void load(Activity activity) {
            for (TextView icon : new ArrayList<TextView>(waiting)) {
                if (icon.getContext() == activity) {
                    fill(icon);
                    waiting.remove(icon);
                }
            }
        }

        private static void fill(TextView icon) {
            icon.setText("DirectTap");
            icon.setBackgroundColor(0xFF37474F);
        }
    }
}
