/*
 * Undoes the exit prompt's pause when it is cancelled: the game becomes active again and sound
 * resumes if a sound manager exists.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
   final ExitDialogTask host;


   CancelListener(ExitDialogTask task) {
      this.host = task;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.host.owner.isActive = true;
      if(this.host.owner.soundManager != null) {
         this.host.owner.soundManager.resume();
      }

   }
}
