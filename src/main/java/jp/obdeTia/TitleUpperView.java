/*
 * Drives two overlays on the game's root layout. One is a title banner that slides down from the
 * top with one promoted app's icon, texts and a close label. The other is a small icon frame
 * showing one gallery entry's view. setUpperView, reached through loadTitleIcon, builds the banner
 * views for an ad entry. tick tries to pick an icon on every call and counts up; once tickCount
 * reaches countMax it attaches or re-shows the banner with a slide-in. The listeners share this
 * object's fields: clicked blocks repeat taps and closes, pendingRemoval stops counting for a
 * hidden banner, and shownCount gates loading a new icon after a close.
 */
package jp.obdeTia;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.metaps.ExchangerPrelude;

import java.util.ArrayList;

import jp.maru.mrd.IconLoader;

class TitleUpperView
{
    /**
     * Icon edge length in unscaled units, set to 60 by setUpperView. It sets the banner height,
     * the icon size and the text positions.
     */
    public float iconSize;
    TextView closeView;
   public ImageView iconView;
    String appUrl;
    /**
     * Shared with UpperIconTouchListener and HideUpperViewRunnable, so one banner show handles a
     * single icon tap or close. tick clears it each time the banner slides in.
     */
    boolean clicked;
   /**
    * True while an icon fetch started by loadTitleIcon is outstanding. setUpperView and
    * resetLoading clear it.
    */
   boolean loading;
  public   FrameLayout container;
    /**
     * Number of ticks needed before the banner shows. It is read from preferences, and
     * CountAnimationListener raises it by one after each show, up to countCap.
     */
    int countMax;
    private FrameLayout iconFrame;
    /**
     * Set when the banner is hidden or discarded, and cleared just before a new slide-in, so a
     * late animation end does not update the counts.
     */
    boolean pendingRemoval;
    /**
     * App URL of the banner currently built. When appUrl differs from it, tick discards the old
     * banner and builds a new one.
     */
    String shownUrl;
    int tickCount;
    /**
     * Number of completed banner shows for the current entry. HideAnimationListener loads a new
     * icon on close only when this is above zero.
     */
    public int shownCount;
    /**
     * Upper bound for countMax: the entry's icon interval plus two.
     */
    int countCap;
    GameManager host;
 /**
  * Counter passed to AdRequestController.pickAd and saved under "adSycleCount". setUpperView
  * raises it for each entry it accepts.
  */
 public int cycleCount;
    TextView titleView;
    TextView detailView;
    /**
     * Start x, start y, end x and end y of the icon frame's slide, in unscaled units, as set by
     * setOffsets.
     */
    private float[] offsets;
    IconLoader iconLoader;
    ExchangerPrelude exchanger;
    public TitleUpperView(GameManager manager)
    {
        this.appUrl = "";
        this.shownUrl = "";
        this.iconView = null;
        this.titleView = null;
        this.detailView = null;
        this.closeView = null;
        this.clicked = false;
        this.loading = false;
        this.shownCount = 0;
        this.cycleCount = 0;
        this.container = null;
        this.iconFrame = null;
        this.offsets = new float[4];
        this.iconLoader = null;
        this.exchanger = null;
        this.host = manager;
        // The saved cycle count is reused, except when randomBelow(3) returns 0; then it starts
        // over from 0.
        this.cycleCount = manager.dataManager.readPrefInt("TitleUpperView", "adSycleCount", 0);
        if (manager.dataManager.randomBelow(3) == 0)
            this.cycleCount = 0;
    }

    /**
     * Places a chosen gallery view in a new icon frame and slides it in. Nothing happens when no
     * entry is picked.
     */
    private void showIconAnimation(boolean showAd)
    {
        String shownId = pickAndShowAd(showAd);
        DebugLog.log("showIconView", shownId);

        if (shownId != null)
        {
            if (shownId.equals("AST") && iconLoader != null)
                iconLoader.startLoading();

            // The frame is padded to the end position, so translating from (start minus end) times
            // scale to zero makes it travel from start to end. Example: start (0, 0), end (100,
            // 40) and scale 2 give padding (200, 80) and a slide starting at (-200, -80).
            TranslateAnimation animation = new TranslateAnimation((this.offsets[0] - this.offsets[2]) * this.host.viewport.scale, 0.0F, (this.offsets[1] - this.offsets[3]) * this.host.viewport.scale, 0.0F);
            animation.setDuration(1000L);
          this.  iconFrame.startAnimation(animation);
        }
    }
    /**
     * Detaches the icon frame and empties both it and its inner frame, so a gallery view it held
     * can be added to a new frame. A view that still has a parent cannot be added elsewhere.
     */
    private void removeIconFrame()
    {
        if (iconFrame != null)
        {
            ViewParent parent = iconFrame.getParent();

            if (parent != null)
                ((FrameLayout) parent).removeView(iconFrame);

            View child = iconFrame.getChildAt(0);

            if (child != null)
                ((FrameLayout) child).removeAllViews();

            iconFrame.removeAllViews();
        }
    }

    // Picks one entry at random, weighted by its index, and shows its view in the icon frame
    private String pickAndShowAd(boolean showAd)
    {
        // Returns null when ads are wanted but the ad manager is suspended. An entry matches when
        // its url equals "ad" if showAd is true, or differs from "ad" if showAd is false. Each
        // matching entry's chance follows its weight: a fresh roll below the remaining total picks
        // the current entry when the roll is under its weight; otherwise that weight is taken off
        // the total. Example: weights 2 and 3 give a total of 5, so rolls 0 to 1 pick the first (2
        // in 5). Otherwise the total drops to 3 and any roll picks the second.
        if (!showAd || !host.adManager.suspended)
        {
            int totalWeight = 0;
            for (GalleryItem item : (ArrayList<GalleryItem>)host.galleryItems)
            {
                if (showAd == item.url.equals("ad"))
                    totalWeight += item.weight;
            }

            for (GalleryItem item : (ArrayList<GalleryItem>)host.galleryItems)
            {
                if (showAd == item.url.equals("ad"))
                {
                    int weight = item.weight;
                    DebugLog.log(Boolean.valueOf(showAd), "showIconViewSetingPow", item.id, item.url, Integer.valueOf(totalWeight), Integer.valueOf(weight));

                    if (weight > 0 && totalWeight > 0)
                    {
                        // A new roll is drawn for each matching entry still in play, not once for
                        // the whole list.
                        int roll = host.dataManager.randomBelow(totalWeight);

                        if (roll < weight)
                        {
                            View adView = item.view;

                            // In devMode, a picked non-ad entry is replaced by a fresh pick among
                            // the ad entries.
                            if (GameSettings.devMode && !showAd)
                                return pickAndShowAd(true);

                            // The AKUNOSOSHIKI entry has no view until setUpperView fills one in;
                            // without a view it also falls back to an ad pick.
                            if (item.id.equals("AKUNOSOSHIKI") && adView == null)
                                return pickAndShowAd(true);

                            // Any other entry without a view is skipped: its weight leaves the
                            // total and the loop moves on, so later entries can still be picked.
                            if (adView == null)
                            {
                                totalWeight -= weight;
                                continue;
                            }

                            // A ClickableIconView that is shown again accepts one tap again.
                            if (adView instanceof ClickableIconView)
                                ((ClickableIconView) adView).clicked = false;

                            removeIconFrame();
                            iconFrame = new FrameLayout(host.activity);
                            iconFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            // The outer frame fills its parent and is padded to the end offsets.
                            // The inner frame is 70 by 70 scaled units on black with 5-unit
                            // padding; AST and GFEAT get a smaller left padding, and EXCHA gets
                            // none on the top and left.
                            iconFrame.setPadding((int)(offsets[2] * host.viewport.scale), (int)(offsets[3] * host.viewport.scale), 0, 0);
                            FrameLayout frame = new FrameLayout(host.activity);
                            frame.setLayoutParams(new FrameLayout.LayoutParams((int)(70.0F * host.viewport.scale), (int)(70.0F * host.viewport.scale)));
                            frame.setBackgroundColor(Color.BLACK);
                            int leftPadding = (int)(5.0F * host.viewport.scale);
                            int topPadding = (int)(5.0F * host.viewport.scale);
                            if (item.id.equals("AST"))
                                leftPadding = (int)(0.20000076F * host.viewport.scale);
                            if (item.id.equals("GFEAT"))
                                leftPadding = (int)(0.20000076F * host.viewport.scale);
                            if (item.id.equals("EXCHA"))
                            {
                                topPadding = 0;
                                leftPadding = 0;
                            }
                            frame.setPadding(leftPadding, topPadding, (int)(5.0F * host.viewport.scale), (int)(5.0F * host.viewport.scale));
                            frame.addView(adView);
                            iconFrame.addView(frame);
                            host.rootLayout.addView(iconFrame);
                            return item.id;
                        }

                        totalWeight -= weight;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Posts IconLoaderInitializer to the UI thread, where it only creates views that do not exist
     * yet.
     */
    private void initAdIcons()
    {
        host.activity.runOnUiThread(new IconLoaderInitializer(this));
    }
    /**
     * Each call first tries to show an icon frame for a non-ad entry, then advances the banner
     * count.
     */
    public void tick()
    {
        showIconAnimation(false);

        // In devMode the count is forced high so the banner reaches countMax at once.
        if (GameSettings.devMode)
            tickCount = 100;

        // Nothing is counted until setUpperView has created iconView; the other banner views are
        // created along with it.
        if (iconView != null)
        {
            ++tickCount;

            // Example: with countMax 5, the fifth tick after a reset shows the banner.
            // CountAnimationListener sets tickCount back to 0 when the slide-in ends.
            if (tickCount >= countMax)
            {
                ViewParent parent;

                // A banner built for another app is detached and emptied. This also frees
                // iconView, titleView and detailView so they can join the new banner.
                if (container != null && !appUrl.equals(shownUrl))
                {
                    parent = container.getParent();

                    if (parent != null)
                        ((FrameLayout) parent).removeView(container);

                    container.removeAllViews();
                    pendingRemoval = true;
                    container.clearAnimation();
                    container = null;
                }

                // From here on the banner matches appUrl, so an unchanged URL re-shows the
                // existing container instead of rebuilding it.
                shownUrl = appUrl;

                if (container != null)
                {
                    container.setVisibility(View.VISIBLE);
                }
                else
                {
                    container = new FrameLayout(host.activity);
                    container.setPadding(0, 0, 0, 0);
                    container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
                    RelativeLayout background = new RelativeLayout(host.activity);
                    background.setPadding(0, 0, 0, 0);
                    // The width spans the game width plus both side margins. The height is the
                    // icon size plus 25 in landscape or 45 in portrait. Both are multiplied by the
                    // scale.
                    background.setLayoutParams (new LinearLayout.LayoutParams((int)((GameManager.gameWidth + host.viewport.marginX * 2.0F) * host.viewport.scale), (int)(((host.isLandscape ? 25 : 45) + iconSize) * host.viewport.scale)));
                    background.setBackgroundColor(Color.argb(230, 0, 0, 0));
                    background.setClickable(true);
                    container.addView(background);
                    // Each row gives the x and y padding for the label, the title and the detail
                    // text. With iconSize 60 in portrait, they are (72, 10), (80, 38) and (10,
                    // 72), which puts the detail text below the icon.
                    float[][] textOffsets;

                    if (host.isLandscape)
                    {
                        textOffsets = (new float[][] {{iconSize + 10.0F, 2.0F}, {20.0F + iconSize, 14.0F}, {35.0F + iconSize, 44.0F}});
                    }
                    else
                    {
                        textOffsets = (new float[][] {{12.0F + iconSize, 10.0F}, {20.0F + iconSize, 38.0F}, {10.0F, iconSize + 10.0F + 2.0F}});
                    }

                    iconView.setVisibility(View.VISIBLE);
                    float scale = host.viewport.scale;
                    int padding = (int)(10.0F * host.viewport.scale);
                    iconView.setPadding((int)(scale * 10.0F), padding, 0, 0);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int)((iconSize + 10.0F) * host.viewport.scale), (int)((iconSize + 10.0F) * host.viewport.scale));
                    iconView.setLayoutParams(iconParams);
                    container.addView(iconView);
                    TextView label = new TextView(host.activity);
                    label.setPadding((int)(textOffsets[0][0] * host.viewport.scale), (int)(textOffsets[0][1] * host.viewport.scale), 0, 0);
                    label.setText(GameManager.isJapanese ? "←ほしぞら工房無料ゲーム♪" : "←ほしぞら工房 Free Game!");
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11.0F * host.viewport.scale);
                    container.addView(label);
                    titleView.setPadding((int)(textOffsets[1][0] * host.viewport.scale), (int)(textOffsets[1][1] * host.viewport.scale), 0, 0);
                    container.addView(titleView);
                    detailView.setPadding((int)(textOffsets[2][0] * host.viewport.scale), (int)(textOffsets[2][1] * host.viewport.scale), 0, 0);
                    container.addView(detailView);
                    // closeView may still sit in the previous banner's RelativeLayout. Emptying
                    // the old container does not empty that layout, so the label is detached here
                    // before it joins a new one.
                    ViewParent closeParent = closeView.getParent();

                    if (closeParent != null)
                        ((RelativeLayout) closeParent).removeAllViews();

                    RelativeLayout closeLayout = new RelativeLayout(host.activity);
                    // The left padding pushes the close label toward the right edge: the full
                    // width times scale, minus four times the label's text size.
                    closeLayout.setPadding((int)((GameManager.gameWidth + host.viewport.marginX * 2.0F) * host.viewport.scale - closeView.getTextSize() * 4.0F), (int)(8.0F * host.viewport.scale), 0, 0);
                    closeLayout.addView(closeView);
                    container.addView(closeLayout);
                    host.rootLayout.addView(container);
                }

                // Cleared before the slide-in so that CountAnimationListener counts this show.
                pendingRemoval = false;
                // Slides down from 100 units above in landscape or 150 in portrait, times the
                // scale, over one second. The close path moves the same distance upward.
                TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, (host.isLandscape ? -100 : -150) * host.viewport.scale, 0.0F);
                animation.setDuration(1000L);
                animation.setAnimationListener(new CountAnimationListener(this));
                container.startAnimation(animation);
                clicked = false;
                initAdIcons();
            }
        }
    }
    /**
     * Builds the banner views for an ad entry and installs a ClickableIconView of its icon as the
     * AKUNOSOSHIKI gallery view. If the entry is null or there is no AKUNOSOSHIKI item, it only
     * clears loading.
     */
    public void setUpperView(Drawable drawable, AdEntry entry)
    {
        loading = false;
        GalleryItem item = GalleryItem.findById(host.galleryItems, "AKUNOSOSHIKI");

        if (entry != null && item != null)
        {
            ClickableIconView clickableIcon = new ClickableIconView(host.activity, drawable.mutate(), host.storeUrl + entry.packageId);
            clickableIcon.owner = host;
            clickableIcon.adId = entry.key;
            clickableIcon.adType = "icon";
            item.view = clickableIcon;
            // Each accepted entry advances and saves the cycle count that was read at
            // construction.
            host.dataManager.putPrefInt("TitleUpperView", "adSycleCount", ++cycleCount);
            iconSize = 60.0F;
            // countMax resumes from the saved value. When randomBelow(3) returns 0, it restarts
            // from the entry's interval instead.
            countMax = host.dataManager.readPrefInt("TitleUpperView", "countMax", entry.iconInterval);

            if (host.dataManager.randomBelow(3) == 0)
                countMax = entry.iconInterval;

            this.shownCount = 0;
            tickCount = 0;
            countCap = entry.iconInterval + 2;
            // Caching the drawable under the key plus "Icon" lets loadTitleIcon reuse it without
            // another fetch.
            host.adManager.imageCache.put(entry.key + "Icon", drawable);
            appUrl = host.storeUrl + entry.packageId;
            iconView = new ImageView(host.activity);
            iconView.setVisibility(View.INVISIBLE);
            iconView.setImageDrawable(drawable);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            iconView.setClickable(true);
            iconView.setOnTouchListener(new UpperIconTouchListener(this, entry.key));
            // In iconDescriptions, row 0 is used for Japanese and row 1 otherwise. Column 0 is the
            // title, and columns 1 and 2 are the two detail lines.
            int languageIndex = GameManager.isJapanese ? 0 : 1;
            titleView = new TextView(host.activity);
            titleView.setText("[" + entry.iconDescriptions[languageIndex][0] + "]");
            System.out.println("タイトルテキスト  " + titleView.getText());
            titleView.setTextColor(Color.rgb(255, 255, 0));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (host.isLandscape ? 24 : 16) * host.viewport.scale);
            titleView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            detailView = new TextView(host.activity);
            detailView.setText(entry.iconDescriptions[languageIndex][1] + "\n" + entry.iconDescriptions[languageIndex][2]);
            detailView.setTextColor(Color.rgb(255, 255, 255));
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (host.isLandscape ? 14 : 12) * host.viewport.scale);
            detailView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            closeView = new TextView(host.activity);
            closeView.setText(GameManager.isJapanese ? "閉じる" : "CLOSE");
            closeView.setTextColor(Color.rgb(150, 150, 150));
            closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F * host.viewport.scale);
            closeView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            float[] radii = {3.0F, 3.0F, 3.0F, 3.0F, 3.0F, 3.0F, 3.0F, 3.0F};
            // The close label's background is a grey rounded ring with 3-unit corners and 2-unit
            // insets.
            ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, new RectF(2.0F, 2.0F, 2.0F, 2.0F), radii));
            background.getPaint().setColor(Color.rgb(150, 150, 150));
            background.setPadding(7, 5, 7, 5);
            closeView.setBackgroundDrawable(background);
            closeView.setClickable(true);
            closeView.setOnTouchListener(new CloseTouchListener(this));
            initAdIcons();
        }
    }

    public void resetLoading()
    {
        loading = false;
    }

    /**
     * Picks the next icon entry. A cached drawable is applied at once; otherwise a fetch starts,
     * and loading blocks further calls until setUpperView or resetLoading clears it.
     */
    public void loadTitleIcon()
    {
        if (!loading)
        {
            AdEntry entry = AdRequestController.pickAd(host.adEntries, cycleCount, 1, "icon");

            if (entry != null)
                if (host.adManager.imageCache.containsKey(entry.key + "Icon"))
                {
                    DebugLog.log("TitleUpperView containsKey true ->setUpperView");
                    setUpperView((Drawable) host.adManager.imageCache.get(entry.key + "Icon"), entry);
                }
                else
                {
                    DebugLog.log("TitleUpperView ->initWithGetTitleUpperIcon");
                    new AdRequestController(host).fetchTitleUpperIcon(entry.key, false);
                    loading = true;
                }
        }
    }

    public boolean isShowing()
    {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    /**
     * The values are in unscaled units; showIconAnimation and pickAndShowAd scale them when they
     * build and move the frame.
     */
    public void setOffsets(float startX, float startY, float endX, float endY)
    {
        offsets[0] = startX;
        offsets[1] = startY;
        offsets[2] = endX;
        offsets[3] = endY;
    }

    /**
     * Hides the banner without detaching it, so tick can re-show the same container while appUrl
     * is unchanged. The icon frame, by contrast, is removed entirely.
     */
    public void hide()
    {
        if (container != null)
        {
            container.setVisibility(View.INVISIBLE);
            pendingRemoval = true;
            container.clearAnimation();
        }

        removeIconFrame();
    }
}
