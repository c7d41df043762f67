package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest {

	/** Walks onto the mission board's tile (7, 4) of map1 from the row above it, until its dialog shows. */
	private static void stepOnBoard() {
		final Hero hero = GameState.player;
		GameHarness.waitFor("the row above the board", new GameHarness.Condition() {
			public boolean holds() {
				GameHarness.press(hero.baseY >> 4 >= 4 ? GameHarness.UP : GameHarness.RIGHT);
				return hero.baseX >> 4 == 7 && hero.baseY >> 4 < 4;
			}
		});
		GameHarness.waitFor("the board's dialog", new GameHarness.Condition() {
			public boolean holds() {
				if (hero.baseY >> 4 < 4) {
					GameHarness.press(GameHarness.DOWN);
				}
				return GameState.screen.dialogBox.isActive();
			}
		});
	}

	private static void closeDialogs() {
		final Dialog box = GameState.screen.dialogBox;
		GameHarness.waitFor("the dialogs answered", new GameHarness.Condition() {
			public boolean holds() {
				if (box.isActive() && !box.revealing) {
					GameHarness.press(GameHarness.FIRE);
				}
				return !box.isActive() && (GameState.dropTableA == null || GameState.dropTableA.isFinished());
			}
		});
	}

	@Test
	public void theBoardGivesMissionsAndPaysOnceOneIsDone() {
		GameHarness.startAtTitle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("play", new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.top() instanceof GameView && GameState.screen.gameState == 2;
			}
		});
		MissionManager missions = MissionManager.getInstance();
		assertEquals(5, missions.missions.size);
		stepOnBoard();
		closeDialogs();
		for (short id = 1; id <= 5; id++) {
			assertTrue("mission " + id, missions.getTask(id).pending);
		}
		Task potion = missions.getTask((short) 5);
		assertFalse(potion.active);

		new Item((short) 17).applyEffects();       // the goal: use a potion
		int money = GameState.player.money;
		stepOnBoard();
		closeDialogs();
		assertFalse(potion.pending);
		assertTrue(potion.active);
		assertEquals(money + 20, GameState.player.money);
		assertTrue(missions.getTask((short) 1).pending);
	}
}
