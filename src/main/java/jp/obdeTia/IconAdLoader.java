/*
 * Creates four hidden icon ad views and adds them to the root layout under keys 10 to 13, then
 * starts icon ad loading. Each view sits in a frame with padding 9999 on top and left and is 75 by
 * 75 times the viewport scale, so a scale of 2 gives 150 pixels.
 */
package jp.obdeTia;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;

class IconAdLoader implements Runnable {
   final AdManager owner;

   IconAdLoader(AdManager manager) {
      this.owner = manager;
   }

   @Override
   public void run() {
      for(int index = 0; index < 4; ++index) {
         FrameLayout layout = new FrameLayout(this.owner.adHost.activity);
         GameFeatIconView iconView = new GameFeatIconView(this.owner.adHost.activity);
         iconView.addLoader(this.owner.gameFeatController);
         layout.setPadding(9999, 9999, 0, 0);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(75.0F * this.owner.adHost.viewport.scale), (int)(75.0F * this.owner.adHost.viewport.scale));
         layout.addView(iconView, params);
         layout.setVisibility(View.INVISIBLE);
         this.owner.adHost.rootLayout.addView(layout);
         this.owner.layouts.put(index + 10, layout);
      }

      this.owner.gameFeatController.startIconAd();
   }
}
