/*
 * Saves the name typed into the dialog: non-empty input has control characters replaced by spaces,
 * is stored and sent under three language keys, and the ranking list is redrawn.
 */
package jp.obdeTia;

import android.content.DialogInterface;

class NameOkListener implements DialogInterface.OnClickListener{

    final NameDialogTask dialog;

    NameOkListener(NameDialogTask dlg){
        this.dialog=dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.dialog.owner.game.userName = this.dialog.input.getText().toString();
        if(this.dialog.owner.game.userName!=null&&!this.dialog.owner.game.userName.equals("")&&this.dialog.owner.game.userName.length()!=0){
            char[] ch=this.dialog.owner.game.userName.toCharArray();
            // Characters below 32 are control codes; a tab in "A\tB" turns it into "A B".
            for(int i=0;i<ch.length;i++){
                if(ch[i]<32)ch[i]=' ';
            }
            this.dialog.owner.game.userName = String.valueOf(ch);
            this.dialog.owner.appHelper.saveString("userName", this.dialog.owner.game.userName);
            this.dialog.owner.appHelper.sendRequest("userNameJP", this.dialog.owner.game.userName, "userNameKR", this.dialog.owner.game.userName, "userNameEN", this.dialog.owner.game.userName);
        }else{
            // Empty input clears the name to an empty string without saving or sending it.
            this.dialog.owner.game.userName="";
        }
        // Redraws the ranking so the player's own row shows the new name.
        if(this.dialog.owner.rankAdapter!=null)this.dialog.owner.rankAdapter.notifyDataSetChanged();
    }

}
