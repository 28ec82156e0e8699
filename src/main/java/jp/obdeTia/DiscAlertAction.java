package jp.obdeTia;

class DiscAlertAction extends AbstractButtonInfo {
    final RankCardRenderer holder;

    DiscAlertAction(RankCardRenderer _cardHolder, String crt, String crm, String cb0, String cb1, String cb2){
        super(crt, crm, cb0, cb1, cb2);
        this.holder=_cardHolder;
    }

    @Override
    public void onAccept() {
        AppHelper sd=holder.storage;
        holder.gameScreen.rankCardAlertStat=-1;
        sd.putPrefInt("game_count", "rankCardDiscAlertStat", -1);
    }

}
