/*
 * An image view that opens the URL given to its constructor when touched, through
 * IconClickListener. The public fields hold the ad id, the ad type and the GameManager used to
 * report the click.
 */
package jp.obdeTia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ClickableIconView extends ImageView
{
public String adType = "";
   public String adId = "";
  public  GameManager owner = null;
  /**
   * Set by IconClickListener on the first touch it handles, so later touches do nothing.
   * pickAndShowAd clears it when the view is shown again.
   */
  boolean clicked = false;

    public ClickableIconView(Context context, Drawable drawable, String url)
    {
        super(context);
        this.setImageDrawable(drawable);
        this.setScaleType(ImageView.ScaleType.FIT_XY);
        this.setClickable(true);
        this.setOnTouchListener(new IconClickListener(this, context, url));
    }
}
