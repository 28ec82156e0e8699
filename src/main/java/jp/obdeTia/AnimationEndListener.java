/*
 * Flags an AdBanner for repositioning when an Android view animation finishes. Only the end
 * callback acts; start and repeat do nothing.
 */
package jp.obdeTia;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    AdBanner target;
    
    AnimationEndListener(AdBanner banner) {
      this.target = banner;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
      target.needsReposition = true;
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
      
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
      
    }
}
