package jp.obdeTia;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    AdBanner target;
    
    AnimationEndListener(AdBanner paramAdBanner) {
      this.target = paramAdBanner;
    }
    
    @Override
    public void onAnimationEnd(Animation paramAnimation) {
      target.needsReposition = true;
    }
    
    @Override
    public void onAnimationRepeat(Animation paramAnimation) {
      
    }
    
    @Override
    public void onAnimationStart(Animation paramAnimation) {
      
    }
}
