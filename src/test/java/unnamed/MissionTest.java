package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest {

	/** The mission board's script, run as a tile runs it (Hero: scriptAt -> reset, run). */
	private static void stepOnBoard() {
		final ScriptRunner board = new ScriptRunner("m_board");
		board.reset();
		GameState.dropTableA = board;
		board.run();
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
