package jp.obdeTia;

public class Slot {
	RankingEntry player;
	int index=-1;
	int bonus;
	int points;

	Slot(int index){
		this.index=index;
	}
	
	Slot(RankingEntry rankData){
		player=rankData;
	}
}
