package jp.obdeTia;

import android.view.View;

/** The ranking screen's back button: closes it as the back key does (drawFrame then calls endStage). */
class BackButtonListener implements View.OnClickListener{

    final GameScreen owner;

    BackButtonListener(GameScreen gameScreen){
        this.owner=gameScreen;
    }

    @Override
    public void onClick(View view) {
        owner.exitPending=true;
    }

}
