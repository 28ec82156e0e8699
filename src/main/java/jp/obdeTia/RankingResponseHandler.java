/*
 * Parses the ranking reply for one score slot and stores the results on the owner and the game
 * logic. The reply is "~"-separated: a score that is written back into scores, the ranking total,
 * the player's rank, then triples of score, name and level. Every exit hides the loading dialog
 * and clears rankingLoading for the slot; only a fully parsed reply clears rankingFailed and sets
 * rankingLoaded.
 */
package jp.obdeTia;

import jp.obdeTia.util.ResponseHandler;
import jp.obdeTia.util.Tokenizer;

class RankingResponseHandler extends ResponseHandler {
    final FetchRankingTask parent;
    private final int index;

    RankingResponseHandler(FetchRankingTask fetchRankingTask, int index) {
        this.parent = fetchRankingTask;
        this.index = index;
    }

    @Override
    public void onSuccess(String response) {
        DebugLog.log("getRanking res=" + response);
        // When input is disabled the reply is dropped, and the slot's failed and loaded flags stay
        // as they were.
        if (!this.parent.owner.game.gameLogic.inputEnabled) {
            this.parent.owner.hideLoading();
            this.parent.owner.rankingLoading[this.index] = false;
            return;
        }
        // The slot is marked failed up front so that every early return below leaves it failed.
        this.parent.owner.rankingFailed[this.index] = true;
        Tokenizer tokenizer = new Tokenizer(response);
        String token = tokenizer.nextToken("~");
        if (token == null || token.length() == 0) {
            this.parent.owner.hideLoading();
            this.parent.owner.rankingLoading[this.index] = false;
            return;
        }
        this.parent.owner.game.gameLogic.scores[this.index] = Long.parseLong(token);
        token = tokenizer.nextToken("~");
        if (token == null || token.length() == 0) {
            this.parent.owner.hideLoading();
            this.parent.owner.rankingLoading[this.index] = false;
            return;
        }
        this.parent.owner.game.gameLogic.rankTotals[this.index] = Integer.parseInt(token);
        token = tokenizer.nextToken("~");
        if (token == null || token.length() == 0) {
            this.parent.owner.hideLoading();
            this.parent.owner.rankingLoading[this.index] = false;
            return;
        }
        this.parent.owner.game.gameLogic.ranks[this.index] = Integer.parseInt(token);
        // A rank above the total, or a zero total, ends parsing with the slot still failed and the
        // old rows kept.
        if (this.parent.owner.game.gameLogic.ranks[this.index] > this.parent.owner.game.gameLogic.rankTotals[this.index]) {
            this.parent.owner.hideLoading();
            this.parent.owner.rankingLoading[this.index] = false;
        } else if (this.parent.owner.game.gameLogic.rankTotals[this.index] == 0) {
            this.parent.owner.hideLoading();
            this.parent.owner.rankingLoading[this.index] = false;
        } else {
            // Old rows are cleared so that a shorter list leaves no stale entries beyond
            // rankingCounts.
            for (int i = 0; i < this.parent.owner.rankings[this.index].length; i++) {
                this.parent.owner.rankings[this.index][i] = null;
            }
            this.parent.owner.rankingCounts[this.index] = 0;
            // rankLevels starts at 100 and is raised to the row count only when more than 100 rows
            // arrive; no more rows are read than the slot's array holds.
            this.parent.owner.game.gameLogic.rankLevels[this.index] = 100;
            // each entry is score, user name and level
            for (int i = 0; i < this.parent.owner.rankings[this.index].length; i++) {
                token = tokenizer.nextToken("~");
                // The list ends when no score token remains.
                if (token == null) {
                    break;
                }
                String userName = tokenizer.nextToken("~");
                // A missing or empty name shows as "No Name", and control characters below space
                // become spaces, so "A\tB" shows as "A B".
                if (userName == null || userName.length() == 0) {
                    userName = "No Name";
                }
                char[] userNameChars = userName.toCharArray();
                for (int j = 0; j < userNameChars.length; j++) {
                    if (userNameChars[j] < ' ') {
                        userNameChars[j] = ' ';
                    }
                }
                userName = String.valueOf(userNameChars);
                this.parent.owner.rankings[this.index][i] = new RankingEntry(Long.parseLong(token), userName, Integer.parseInt(tokenizer.nextToken("~")));
                this.parent.owner.rankingCounts[this.index]++;
            }
            if (this.parent.owner.rankingCounts[this.index] > 100) {
                this.parent.owner.game.gameLogic.rankLevels[this.index] = this.parent.owner.rankingCounts[this.index];
            }
            this.parent.owner.game.gameLogic.pendingAction = 1;
            this.parent.owner.hideLoading();
            this.parent.owner.rankingLoading[this.index] = false;
            this.parent.owner.rankingFailed[this.index] = false;
            this.parent.owner.rankingLoaded[this.index] = true;
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        this.parent.owner.rankingLoading[this.index] = false;
        this.parent.owner.rankingFailed[this.index] = true;
        this.parent.owner.hideLoading();
    }
}
