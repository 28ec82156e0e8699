/*
 * Builds the exit AlertDialog with the given message, stores it in the owner's exitDialog and
 * shows it. No and cancel resume the game, and Ok finishes the activity.
 */
package jp.obdeTia;

import android.app.AlertDialog;

class ExitDialogTask implements Runnable {
   final GameManager owner;
   private final String message;


   ExitDialogTask(GameManager manager, String message) {
      this.owner = manager;
      this.message = message;
   }

   @Override
   public void run() {
      this.owner.exitDialog = (new AlertDialog.Builder(this.owner.activity)).setMessage(this.message).setNeutralButton("No", new NeutralClickListener(this)).setPositiveButton("Ok", new OkClickListener(this)).setOnCancelListener(new CancelListener(this)).create();
      this.owner.exitDialog.show();
   }
}
