/*
 * Alert button action whose accept handler sets the rank card alert state to -1, both on the
 * GameScreen and in the stored "game_count" preferences, so the two stay matched.
 */
package jp.obdeTia;

class DiscAlertAction extends AbstractButtonInfo {
    final RankCardRenderer holder;

    DiscAlertAction(RankCardRenderer cardRenderer, String title, String message, String label0, String label1, String label2){
        super(title, message, label0, label1, label2);
        this.holder=cardRenderer;
    }

    @Override
    public void onAccept() {
        holder.gameScreen.rankCardAlertStat=-1;
        holder.storage.putPrefInt("game_count", "rankCardDiscAlertStat", -1);
    }

}
