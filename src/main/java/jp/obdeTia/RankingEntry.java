package jp.obdeTia;

public class RankingEntry {
    public String userName;
    public int level;
    public long score;

    RankingEntry(long j, String str, int i) {
        this.score = j;
        this.userName = str;
        this.level = i;
    }
}
