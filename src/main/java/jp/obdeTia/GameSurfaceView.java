/*
 * GL view that hands every touch to GameManager.handleTouchEvent and always returns true, so it
 * keeps receiving the rest of each gesture.
 */
package jp.obdeTia;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class GameSurfaceView extends GLSurfaceView {
   final GameManager owner;


   GameSurfaceView(GameManager manager, Context context) {
      super(context);
      this.owner = manager;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      this.owner.handleTouchEvent(event);
      return true;
   }
}
