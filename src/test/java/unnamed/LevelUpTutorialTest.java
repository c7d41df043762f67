package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first level-up opens the skill tutorial; its keys lead through one free lesson and back to play. */
public class LevelUpTutorialTest {

	static GameHarness.Condition tutorialStep(final int step) {
		return new GameHarness.Condition() {
			public boolean holds() {
				return GameState.screen.busy && GameState.screen.tutorialStep == step;
			}
		};
	}

	@Test
	public void theSkillTutorialTeachesOneSkillAndReturnsToPlay() {
		GameHarness.startAtTitle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the first map", NewGameTest.onMap(1));
		Hero hero = GameState.player;
		// 200 experience must give exactly one level, up to 2.
		hero.addExp(200);
		assertEquals(2, hero.level);
		NewGameTest.closeDialogs();
		// The tutorial reaches step 1 only after the level-up boxes are closed.
		GameHarness.waitFor("the tutorial's second step", tutorialStep(1));
		GameHarness.press(GameHarness.FIRE); // into the skill column
		GameHarness.press(GameHarness.FIRE); // learn the chosen skill
		GameHarness.waitFor("the learnt skill's box", tutorialStep(3));
		GameHarness.waitFor("the learnt skill's box", new GameHarness.Condition() {
			public boolean holds() {
				return GameState.screen.dialogBox.isActive();
			}
		});
		// The point the level gave is spent by the lesson, leaving 0.
		assertEquals("the lesson spends the point", 0, hero.skillPoints);
		NewGameTest.closeDialogs();
		GameHarness.waitFor("the last words", tutorialStep(4));
		GameHarness.press(GameHarness.RIGHT_SOFT); // ends the tutorial
		GameHarness.press(GameHarness.RIGHT_SOFT); // back to the categories
		GameHarness.press(GameHarness.RIGHT_SOFT); // leaves the menu
		assertFalse(GameState.screen.busy);
		int y = hero.baseY;
		// Three presses down; the hero must have moved, which shows keys reach play again.
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		assertTrue("the hero walks again", hero.baseY > y);
	}
}
