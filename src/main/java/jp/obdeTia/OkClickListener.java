/*
 * Handles the exit prompt's Ok button: it pauses the game logic, marks the game inactive and
 * finishes the activity.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
   final ExitDialogTask host;


   OkClickListener(ExitDialogTask task) {
      this.host = task;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.host.owner.gameLogic.onPause();
      this.host.owner.isActive = false;
      this.host.owner.activity.finish();
   }
}
