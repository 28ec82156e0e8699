/*
 * One ranking list entry: a numbered spacer or banner slot, or a player entry with index -1.
 */
package jp.obdeTia;

public class Slot {
	RankingEntry player;
	int index=-1;
	int top;
	int height;

	Slot(int index){
		this.index=index;
	}
	
	Slot(RankingEntry entry){
		player=entry;
	}
}
