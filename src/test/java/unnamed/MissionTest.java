package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MissionTest {

	/** Along the column first, then across: from map2's exit the way keeps clear of the wolf. */
	private static void walkTo(int tx, int ty) {
		Hero hero = GameState.player;
		// Rows first, then columns, each capped at 80 presses. The walk ends on the tile or at the
		// cap, with no assertion.
		for (int i = 0; i < 80 && hero.baseY >> 4 != ty; i++) {
			GameHarness.press(hero.baseY >> 4 > ty ? GameHarness.UP : GameHarness.DOWN);
		}
		for (int i = 0; i < 80 && hero.baseX >> 4 != tx; i++) {
			GameHarness.press(hero.baseX >> 4 > tx ? GameHarness.LEFT : GameHarness.RIGHT);
		}
	}

	/** Onto the mission board's tile (7, 4) of map1 from the one below, and back off it. */
	private static List<String> board() {
		walkTo(7, 5);
		walkTo(7, 4);
		List<String> seen = answer();
		// Stepping off lets the next visit start the board's script again.
		GameHarness.press(GameHarness.DOWN);
		return seen;
	}

	/** Faces the village head (6, 4) from below and talks to him. */
	private static List<String> talk() {
		walkTo(6, 5);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		return answer();
	}

	/** Answers every box until play goes on; the texts seen, each once, the talk's lines left out. */
	private static List<String> answer() {
		final Dialog box = GameState.screen.dialogBox;
		final List<String> boxes = new ArrayList<String>();
		// Gives the script time to open its first box, so the wait does not find nothing open and
		// return at once.
		GameHarness.pause(400);
		GameHarness.waitFor("the dialogs answered", new GameHarness.Condition() {
			public boolean holds() {
				if (box.isActive() && !box.revealing) {
					String text = new String(box.textChars);
					// Texts ending in "。" are the talk's lines. Only the reports are kept, each
					// once.
					if (!boxes.contains(text) && !text.endsWith("。")) {
						boxes.add(text);
					}
					// FIRE is pressed from inside the condition, so each poll answers the box on
					// screen.
					GameHarness.press(GameHarness.FIRE);
				}
				// Done once no box is open and no script is still running.
				return !box.isActive() && (GameState.activeScript == null || GameState.activeScript.isFinished());
			}
		});
		return boxes;
	}

	/** A potion used from the menu's item tab. */
	private static void usePotion() {
		final GameView view = GameState.screen;
		GameHarness.waitFor("the menu", new GameHarness.Condition() {
			public boolean holds() {
				// LEFT_SOFT is pressed on every poll until the menu is open.
				GameHarness.press(GameHarness.LEFT_SOFT);
				return view.busy;
			}
		});
		GameHarness.press(GameHarness.RIGHT);
		// At most 12 presses down to reach item 17.
		for (int i = 0; i < 12 && (view.selectedItem == null || view.selectedItem.getId() != 17); i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		// The right soft key, at most 4 times, until the menu is closed.
		for (int i = 0; i < 4 && view.busy; i++) {
			GameHarness.press(GameHarness.RIGHT_SOFT);
		}
	}

	private static List<String> killTheWolf() {
		for (int i = 0; i < 30 && SceneManager.getInstance().findObject(NewGameTest.WOLF) != null; i++) {
			NewGameTest.strikeTheWolf();
		}
		return answer();
	}

	/**
	 * An empty list: nothing reported.
	 */
	private static final List<String> NONE = Arrays.asList();

	/** Each mission taken at the board is paid once, where a script reports it, whatever comes between. */
	@Test
	public void eachMissionTakenAtTheBoardPaysOnce() {
		Hero hero = NewGameTest.newGame();
		MissionManager missions = MissionManager.getInstance();
		usePotion();                            // before the missions are taken: counts for mission 5 only
		assertEquals(NONE, talk());
		int money = hero.money;
		assertEquals(Arrays.asList("新任务:野狼之患", "新任务:拜见村长", "新任务:巡视山林", "新任务:村长的考验",
				"新任务:试用药品", "任务:试用药品 已完成", "获得金钱20"), board());
		assertEquals(money + 20, hero.money);
		assertEquals(Arrays.asList("任务:拜见村长 已完成", "获得金钱30"), talk());
		assertEquals(money + 50, hero.money);
		assertEquals(NONE, killTheWolf());     // one of two; a level up
		int exp = hero.exp;
		NewGameTest.walkThroughTheEastExit();
		GameHarness.waitFor("map2", NewGameTest.onMap(2));
		assertEquals(Arrays.asList("任务:巡视山林 已完成", "获得经验50"), answer());
		assertEquals(exp + 50, hero.exp);
		assertEquals(Arrays.asList("任务:野狼之患 已完成", "获得经验100", "获得金钱50"), killTheWolf());
		for (int i = 0; i < 60 && GameState.map.id == 2; i++) {
			// On map2: down until y reaches 160 (row 10), then left to the way back to map1.
			GameHarness.press(hero.baseY < 160 ? GameHarness.DOWN : GameHarness.LEFT);
		}
		GameHarness.waitFor("map1", NewGameTest.onMap(1));
		assertEquals(NONE, answer());
		int potions = hero.getItemCount((short) 17);
		assertEquals(Arrays.asList("任务:村长的考验 已完成", "获得回复药2个"), board());   // 100 gold held
		assertEquals(potions + 2, hero.getItemCount((short) 17));
		money = hero.money;
		// Second visits pay nothing: money and potions stay unchanged.
		assertEquals(NONE, board());
		assertEquals(NONE, talk());
		assertEquals(money, hero.money);
		assertEquals(potions + 2, hero.getItemCount((short) 17));
		for (short id = 1; id <= 5; id++) {
			Task task = missions.getTask(id);
			// Each of missions 1 to 5 must end done and no longer pending.
			assertTrue("mission " + id + " shown done", !task.pending && task.isComplete());
		}
	}
}
