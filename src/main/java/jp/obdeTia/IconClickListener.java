/*
 * Touch handler for ClickableIconView that opens the view's URL with an ACTION_VIEW intent and
 * reports the click. The icon's clicked flag lets only the first touch act. Any touch event counts
 * and is consumed.
 */
package jp.obdeTia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

class IconClickListener implements View.OnTouchListener
{
    private final Context context;
    private final String url;
    final ClickableIconView icon;

    IconClickListener(ClickableIconView iconView, Context context, String url)
    {
        this.icon = iconView;
        this.context = context;
        this.url = url;
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        if (!icon.clicked)
        {
            icon.clicked = true;
            PackageManager packageManager = this.context.getPackageManager();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The activity is started only when some activity resolves the intent, which avoids
            // ActivityNotFoundException. If none resolves, clicked stays true and further touches
            // are ignored.
            if (packageManager.queryIntentActivities(intent, 0).size() > 0)
            {
                this.context.startActivity(intent);

                // Without an owner no click is reported, and clicked is cleared so the icon can be
                // tapped again.
                if (icon.owner != null)
                {
                    (new AdRequestController(icon.owner)).sendAdClick(icon.adId, this.icon.adType);
                }
                else
                {
                    icon.clicked = false;
                }
            }
        }

        return true;
    }
}
