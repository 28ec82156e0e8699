/*
 * Handles the exit prompt's No button: the game becomes active again and sound resumes if a sound
 * manager exists.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {
   final ExitDialogTask host;


   NeutralClickListener(ExitDialogTask task) {
      this.host = task;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.host.owner.isActive = true;
      if(this.host.owner.soundManager != null) {
         this.host.owner.soundManager.resume();
      }

   }
}
