/*
 * Builds the icon-ad views for one network. It releases the old layouts and picks a network name,
 * forced to iconAMOAD when GameSettings.amoadOnly is set. It creates that network's loader if
 * needed, then handles up to ten icon rectangles. For each one it reuses or creates a FrameLayout
 * wrapper holding one icon view, positions and sizes it from the rectangle and viewport.scale,
 * stores it in the owner's layouts map and adds it to the host's root layout. It finishes by
 * resuming ads and, for iconDTAP, loading the icons once all views exist.
 */
package jp.obdeTia;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amoad.amoadsdk.view.APSDKAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;

class IconAdLoadTask implements Runnable {
	final AdManager owner;
	private final int iconCount;
	/**
	 * Each row is x, y, width, height in game units. At least min(iconCount, 10) rows must exist,
	 * or the loop indexes past the array.
	 */
	private final float[][] iconRects;
	IconAdLoadTask(AdManager parent, int count, float[][] rects) {
		this.owner = parent;
		this.iconCount = count;
		this.iconRects = rects;
	}

	@Override
	public void run() {
		this.owner.releaseLayouts();

		String adType;
		if(GameSettings.amoadOnly) {
			adType = "iconAMOAD";
		} else {
			// pickNetwork receives an empty list here. A null result builds no icons.
			adType = this.owner.pickNetwork(AdManager.iconNetworks, new ArrayList());
		}
		DebugLog.log("adIconName", adType);

		if(adType != null) {
			// inflate enlarges the icon box around its rectangle: 1.3 by default, 1.25 for
			// iconGFEAT, and 1.0 for iconDTAP and iconAMOAD. extraHeight adds 50 scaled-space
			// pixels of height, for iconAMOAD only.
			float inflate = 1.3f;
			float extraHeight = 0;
			if(adType.equals("iconAST")) {
				if(owner.iconLoader == null) {
					this.owner.iconLoader = new IconLoader(this.owner.adConfig.astaIconId, this.owner.adHost.activity);
					this.owner.iconLoader.setRefreshInterval(20);
				}
			} else if(adType.equals("iconGFEAT")) {
				if(this.owner.gameFeatController == null) {
					// This task never creates gameFeatController, so without one it returns having
					// built nothing.
					return;
				}
				inflate = 1.25f;
			} else if(adType.equals("iconNEND")) {
				if(owner.nendIconLoader == null) {
					owner.nendIconLoader = new NendAdIconLoader(owner.adHost.activity, owner.adConfig.nendApiKey, owner.adConfig.nendSpotId);
				}
			} else if(adType.equals("iconDTAP")) {
				inflate = 1.0f;
			} else if(adType.equals("iconAMOAD")) {
				inflate = 1.0f;
				extraHeight = 50;
			} else {
				// An unrecognised name returns after the layouts were already released, leaving no
				// icons shown.
				return;
			}

			// Capped at ten so each network's keys stay within its own block of ten.
			for(int i = 0; i < iconCount && i < 10; ++i) {
				// Each ad network uses its own range of layout keys.
				int layoutKey = i;
				if(adType.equals("iconGFEAT")) {
					layoutKey += 10;
				}
				if(adType.equals("iconNEND")) {
					layoutKey += 20;
				}
				if(adType.equals("iconDTAP")) {
					layoutKey += 30;
				}
				if(adType.equals("iconAMOAD")) {
					layoutKey += 50;
				}

				FrameLayout wrapper = this.owner.layouts.get(layoutKey);
				View contentView = null;
				// A stored wrapper that already has a child is reused together with that child.
				// Otherwise, a missing wrapper is created and a new icon view is built.
				if((wrapper != null) && (wrapper.getChildCount() != 0)) {
					contentView = wrapper.getChildAt(0);
				}
				if((wrapper == null) || (contentView == null)) {
					if(wrapper == null)
						wrapper = new FrameLayout(this.owner.adHost.activity);

					if(adType.equals("iconAST")) {
						contentView = new IconCell(this.owner.adHost.activity, null);
						((IconCell)contentView).addToIconLoader(this.owner.iconLoader);
						((IconCell)contentView).setTitleColor(Color.argb(255, 255, 185, 0));
						((IconCell)contentView).setTitleShadowColor(Color.argb(255, 0, 0, 0));
					} else if(adType.equals("iconGFEAT")) {
						contentView = new GameFeatIconView(this.owner.adHost.activity);
						((GameFeatIconView)contentView).addLoader(this.owner.gameFeatController);
						DebugLog.log("iconGFEATiconGFEATiconGFEAT");
					} else if(adType.equals("iconNEND")) {
						contentView = new NendAdIconView(this.owner.adHost.activity);
						((NendAdIconView)contentView).setTitleVisible(false);
						this.owner.nendIconLoader.a((NendAdIconView)contentView);
					} else if(adType.equals("iconDTAP")) {
						// Loading is deferred here; the whole set is loaded by DirectTap.Icon.load
						// after the loop. The icon size is 1.15 times the rectangle width.
						contentView = new com.directtap.DirectTap.Icon(this.owner.adHost.activity)
								.setIconSize((int)(this.iconRects[i][2] * 1.15f))
								.setLoadOnCreate(false)
								.setRefreshTimeInterval(20000L)
								.setReleaseOnDetached(false)
								.build();
					} else if(adType.equals("iconAMOAD")) {
						Map<String, String> adOption = new HashMap<String, String>();
						// With a rectangle width of 100, isz is 100 and iuz is 115.
						adOption.put("isz", ""+(int)(this.iconRects[i][2]));
						adOption.put("iuz", ""+(int)(this.iconRects[i][2] * 1.15f));
						adOption.put("idt", "true");
						adOption.put("itc", "#FFFFFF");
						contentView = new APSDKAdView(this.owner.adHost.activity, this.owner.adConfig.amoadSlotId, 1, adOption);
					}
				}
				// This also detaches a reused child, so it can be added back below with fresh
				// layout params.
				wrapper.removeAllViews();
				if(adType.equals("iconAST") || adType.equals("iconNEND")) {
					contentView.setPadding(-20, 0, 0, 0);
				} else if (adType.equals("iconGFEAT")) {
					// A view that still has a parent cannot be added again, so the GFEAT wrapper
					// is first detached from its old parent.
					FrameLayout parent = (FrameLayout)wrapper.getParent();
					if(parent != null) {
						parent.removeView(wrapper);
					}
				}
				// The left padding centres the inflated box on the rectangle. With x 100, width 60
				// and inflate 1.3, it is 100 − 60 × 0.3 / 2 = 91 units before scaling. The top
				// padding is y times the scale.
				wrapper.setPadding((int)(((this.iconRects[i][0]-(this.iconRects[i][2]*(inflate-1.0f)/2)) * this.owner.adHost.viewport.scale)), (int)((this.iconRects[i][1] * this.owner.adHost.viewport.scale)), 0, 0);
				if(contentView != null) {
					// A 60x60 rectangle at scale 2 with inflate 1.3 becomes 156x156. For
					// iconAMOAD, 50 is added to the height.
					wrapper.addView(contentView, new LinearLayout.LayoutParams((int)(this.iconRects[i][2] * inflate * this.owner.adHost.viewport.scale), (int)((this.iconRects[i][3] * inflate * this.owner.adHost.viewport.scale)+extraHeight)));
				}

				// Stored under its key so that later runs, AdShowTask and AdHideTask reach the
				// same wrapper.
				this.owner.layouts.put(layoutKey, wrapper);
				this.owner.adHost.rootLayout.addView(wrapper);
			}

			// Called only after every wrapper is attached.
			this.owner.resumeAds();

			if(adType.equals("iconDTAP")) {
				com.directtap.DirectTap.Icon.load(this.owner.adHost.activity);
			}
		}
	}
}
