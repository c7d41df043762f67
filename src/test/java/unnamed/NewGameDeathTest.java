/*
 * Plays a new game into the first map, brings the wolf beside a hero with no life potion and only
 * 5 life, declines the revival purchase and checks that game over returns to the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hero's death ends the game at the title (its own JVM: the game is over afterwards). */
public class NewGameDeathTest {

	@Test
	public void deathOffersARevivalWhichFailsUnpaidAndGameOverReturnsToTheTitle() {
		GameHarness.startAtTitle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the first map", NewGameTest.onMap(1));
		final Hero hero = GameState.player;
		NewGameTest.wolfBeside();
		// With no potion and so little life, the wolf's next hits take life below zero.
		hero.lifePotion = null;
		hero.life = 5;
		GameHarness.waitFor("the revival offer", new GameHarness.Condition() {
			public boolean holds() {
				return hero.life < 0 && GameState.screen.dialogBox.isActive();
			}
		});
		// The pause lets the offer's box take keys before FIRE.
		GameHarness.pause(500);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the billing screen", GameState.screen.shopScreen.isBusy());
		// Nothing here calls Cost.answerPaid(true), so the purchase is answered unpaid on its own
		// thread; the 3 s pause gives that answer time to arrive before level and life are
		// checked.
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.pause(3000);
		assertEquals("unpaid: no revival, no levels", 1, hero.level);
		assertTrue(hero.life < 0);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		GameHarness.waitFor("the title", new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.top() instanceof TitleCanvas;
			}
		});
	}
}
