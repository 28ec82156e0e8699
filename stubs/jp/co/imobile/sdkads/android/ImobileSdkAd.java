// Stand-in for the i-mobile SDK, which can't be had here: a started spot shows a plain placeholder (in a container,
// or full screen as a dialog that reports its close); a spot not started fails. Nothing is fetched.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;

public class ImobileSdkAd {
    private static final HashSet<String> started = new HashSet<String>();
    private static final HashMap<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();

    public static void start(String spotId) {
        started.add(spotId);
    }

    public static void stop(String spotId) {
        started.remove(spotId);
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    public static void showAd(final Activity activity, final String spotId, final ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No spot here ever gets onAdReadyCompleted, which the i-mobile SDK calls once an
                // ad is ready, so only onAdShowCompleted, onAdCloseCompleted and onFailed reach a
                // listener.
                ImobileSdkAdListener listener = listeners.get(spotId);
                if (!started.contains(spotId)) {
                    if (listener != null) listener.onFailed(FailNotificationReason.NOT_STARTED);
                    return;
                }
                // a banner's size, 320x50 dp
                float dp = activity.getResources().getDisplayMetrics().density;
                // Every inline spot gets the same fixed 320x50 dp view in this stub, whatever kind
                // of spot it is in the i-mobile SDK.
                container.addView(placeholder(activity, "i-mobile"), new FrameLayout.LayoutParams((int) (320 * dp), (int) (50 * dp)));
                if (listener != null) listener.onAdShowCompleted();
            }
        });
    }

    public static void showAd(final Activity activity, final String spotId) {
        final ImobileSdkAdListener listener = listeners.get(spotId);
        if (!started.contains(spotId)) {
            if (listener != null) listener.onFailed(FailNotificationReason.NOT_STARTED);
            return;
        }
        final Dialog dialog = new Dialog(activity);
        TextView text = placeholder(activity, "i-mobile full screen");
        text.setMinHeight(300);
        // A tap on the placeholder only closes it, and onAdCliclkCompleted is never called, unlike
        // the i-mobile SDK, which reports a click on its ad through that callback.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onAdCloseCompleted();
            }
        });
        dialog.show();
        if (listener != null) listener.onAdShowCompleted();
    }

    private static TextView placeholder(Activity activity, String label) {
        TextView text = new TextView(activity);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFFC62828);
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
