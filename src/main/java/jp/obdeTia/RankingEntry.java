/*
 * Holds one ranking row: the score, the display name and the player's level.
 */
package jp.obdeTia;

public class RankingEntry {
    public String userName;
    public int level;
    public long score;

    RankingEntry(long score, String userName, int level) {
        this.score = score;
        this.userName = userName;
        this.level = level;
    }
}
