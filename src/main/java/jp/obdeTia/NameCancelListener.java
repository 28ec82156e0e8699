/*
 * Cancel handler for the name dialog; clicking it changes nothing, so the stored user name stays
 * as it was.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class NameCancelListener implements DialogInterface.OnClickListener{

    final NameDialogTask dialog;

    NameCancelListener(NameDialogTask dlg){
        this.dialog=dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Canceled.
    }

}
