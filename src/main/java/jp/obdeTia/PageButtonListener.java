package jp.obdeTia;

import android.view.View;

/**
 * The ranking screen's arrows (-1 left, +1 right): page to the next unlocked board; at either end the
 * arrow is the "PR" button (see updateArrowAlpha), which opens the wall ad.
 */
class PageButtonListener implements View.OnClickListener{
    private final int direction;

    final GameScreen owner;

    PageButtonListener(GameScreen gameScreen, int direction){
        this.owner=gameScreen;
        this.direction=direction;
    }

    @Override
    public void onClick(View view) {
        owner.effectPlayer.play(owner.clickSoundId);
        int position=owner.stageData.stageLinks[owner.currentStage]+direction;
        if(position>=0&&position<owner.unlockedStages){
            // the board shown now gives way to the next one, which buildRankList adds
            for(int i=0;i<owner.visibleRankCount;i++){
                owner.adManager.removeAdSlot(owner.adSlotIds[i]);
            }
            if(owner.stageLayouts[owner.currentStage]!=null){
                owner.stageLayouts[owner.currentStage].removeAllViews();
            }
            owner.rankOffset=direction;
            owner.moveRequest=1;
        }else if(owner.adManager.hasWallAd()){
            owner.prButtonCount++;
            owner.adManager.showWall();
        }
    }

}
