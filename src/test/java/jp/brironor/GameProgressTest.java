/*
 * Checks GameProgress rules directly on the progress object that a fresh Session reaches at the
 * title. The tests cover the saved values and the merging of best scores, the tolerance of the
 * score-sum check, how owned products become unlocks, and how starting a stage counts plays and
 * ends a trial. Each test sets fields by hand and calls one method, so no round is played.
 */
package jp.brironor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of GameProgress (issue 8) that the game's jobs rest on, on the game the program starts. */
@RunWith(RobolectricTestRunner.class)
public class GameProgressTest {

	@Test
	public void theTimerFileReadsBackWhatItWroteAndAHigherStoredBestIsMerged() {
		GameProgress p = Session.start().title();
		p.bestScore0 = 7;
		p.bestScore2 = 4;
		p.stageOneTrial = 3;
		p.followPromptPlays = 9;
		p.stageThreeTime = 11;
		p.totalScore1 = 12;
		p.stageTwoUnlock = 13;
		p.saveAll();
		// Zeroing every field first shows that loadAll restores the values, so the assert cannot
		// pass on leftovers.
		p.bestScore0 = p.bestScore2 = p.stageOneTrial = p.followPromptPlays = p.stageThreeTime = p.totalScore1 = p.stageTwoUnlock = 0;
		p.loadAll();
		assertArrayEquals(new int[] {7, 4, 3, 9, 11, 12, 13},
				new int[] {p.bestScore0, p.bestScore2, p.stageOneTrial, p.followPromptPlays, p.stageThreeTime, p.totalScore1, p.stageTwoUnlock});

		// saveAll merges with the stored data: a lower own best (2 against the stored 7) is
		// replaced, while a higher own best of 5 is kept.
		p.bestScore0 = 2;
		p.bestScore1 = 5;
		p.saveAll();
		assertEquals("the stored best wins", 7, p.bestScore0);
		assertEquals("the own best wins", 5, p.bestScore1);
		p.loadAll();
		assertEquals(7, p.bestScore0);
	}

	@Test
	public void verifyScoreSumAllowsTenPercent() {
		GameProgress p = Session.start().title();
		p.score = 0;
		assertTrue(p.verifyScoreSum());
		p.score = 1;
		assertFalse(p.verifyScoreSum());
		// These entries sum to 100, so 110 (ten percent above) passes and 89 (more than ten
		// percent below) fails; with no entries only a score of 0 passes.
		p.screen.rankAdapterList.addAll(Arrays.asList(30, 40, 30));
		p.score = 110;
		assertTrue(p.verifyScoreSum());
		p.score = 89;
		assertFalse(p.verifyScoreSum());
	}

	@Test
	public void updateUnlocksTurnsOwnedProductsIntoModesHeartsAndAdRemoval() {
		Session s = Session.start();
		GameProgress p = s.title();
		// Owning product 9 alone opens two modes, marks products 0 to 2 owned, gives two heart
		// slots and suspends ads by writing 1 to "Ads". Owning 3 to 15 as well stops the hearts at
		// 5.
		p.billing.purchased[9] = true;
		p.updateUnlocks();
		assertEquals(2, p.unlockedModes);
		assertTrue(p.billing.purchased[0] && p.billing.purchased[1] && p.billing.purchased[2]);
		assertEquals(2, p.heartSlots);
		assertTrue(s.game.adManager.suspended);
		assertEquals(1, s.game.dataManager.readNumberFile("Ads").intValue());
		for (int i = 3; i < 16; i++) {
			p.billing.purchased[i] = true;
		}
		p.updateUnlocks();
		assertEquals("hearts are capped", 5, p.heartSlots);
	}

	@Test
	public void startStageCountsPlaysAndEndsATrial() {
		GameProgress p = Session.start().title();
		// A one-play trial of mode 1 is used up by this start (-1) and the mode closes again; with
		// continuing set, a second start leaves playCount at 1.
		GameProgress.currentMode = 1;
		p.stageOneTrial = 1;
		p.unlockedModes = 1;
		p.startStage();
		assertEquals(1, GameProgress.gameState);
		assertEquals(1, p.playCount);
		assertEquals(1, p.stageTwoPlays);
		assertEquals(-1, p.stageOneTrial);
		assertEquals("the trial's mode closes again", 0, p.unlockedModes);
		GameProgress.continuing = true;
		p.startStage();
		assertEquals("a continue is no new play", 1, p.playCount);
	}
}
