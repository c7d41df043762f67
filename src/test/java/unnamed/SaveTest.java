/*
 * Walks a full save cycle in one test, on one RMS store: continue with no save, new game, set
 * money, items, a variable, a task, a treasure and its extra effect, save from the in-game menu,
 * change money, quit to the title, refuse a new game over the save, then continue and check every
 * value. Finally the loaded map's east exit is taken, reusing NewGameTest's helpers. titleAt,
 * inPlay and answerYes hold the repeated title, play and dialog steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

	/**
	 * At most 6 presses reach any item, since RIGHT steps through the six items.
	 */
	private static TitleCanvas titleAt(int item) {
		final TitleCanvas title = GameHarness.startAtTitle();
		for (int i = 0; i < 6 && title.menuIndex != item; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		assertEquals(item, title.menuIndex);
		return title;
	}

	private static GameView inPlay() {
		GameHarness.waitFor("play", new GameHarness.Condition() {
			public boolean holds() {
				// Game view on top, in state 2, with a player: play has begun.
				return GameHarness.top() instanceof GameView && ((GameView) GameHarness.top()).gameState == 2
						&& GameState.player != null;
			}
		});
		return (GameView) GameHarness.top();
	}

	/**
	 * FIRE is held back until the question has finished revealing.
	 */
	private static void answerYes(final Dialog box) {
		GameHarness.waitFor("the question drawn", new GameHarness.Condition() {
			public boolean holds() {
				return box.isActive() && !box.revealing;
			}
		});
		GameHarness.press(GameHarness.FIRE);
	}

	/** One run: the RMS store starts empty and is shared by the steps. */
	@Test
	public void saveQuitToTitleAndContinue() {
		TitleCanvas title = titleAt(1);
		GameHarness.press(GameHarness.FIRE);
		assertEquals("您没有存档", new String(title.dialog.textChars));
		final Dialog box = title.dialog;
		// Presses FIRE on every poll until the box closes.
		GameHarness.waitFor("the box closed by a key", new GameHarness.Condition() {
			public boolean holds() {
				GameHarness.press(GameHarness.FIRE);
				return !box.isActive();
			}
		});

		titleAt(0);
		GameHarness.press(GameHarness.FIRE);
		final GameView view = inPlay();
		Hero hero = GameState.player;
		// Values a new game would not have, so the reload shows that they came back.
		hero.money = 1234;
		hero.addItems((short) 17, 2);
		GameState.setVariable("回复药", 7);
		MissionManager.getInstance().getTask((short) 2).pending = true;
		hero.toggleStarterTreasure(99);               // script opcode 60 lends and wears the 法宝 118
		Item gem = hero.equipped[2];
		gem.extraData = new byte[] { 0, 6, 0, 7, 0, 0, 0, 4 };   // an extra effect: defence +4
		gem.extraCount = 1;
		String effects = gem.describeEffects();
		int x = hero.baseX, y = hero.baseY, life = hero.life, level = hero.level, potions = hero.getItemCount((short) 17);

		GameHarness.press(GameHarness.LEFT_SOFT);
		// LEFT until the menu reaches screen 7, where the save sits.
		while (view.screenState != 7) {
			GameHarness.press(GameHarness.LEFT);
		}
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);       // save
		answerYes(view.dialogBox);
		GameHarness.waitFor("the save", new GameHarness.Condition() {
			public boolean holds() {
				return GameState.hasSaveData() && !view.saving;
			}
		});
		// Changed after saving, so the 1234 read back must come from the save.
		hero.money = 1;
		// Cursor 4 is the back-to-title item.
		while (view.menuCursor != 4) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);       // back to the title
		answerYes(view.dialogBox);
		GameHarness.waitFor("the title", new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.top() instanceof TitleCanvas;
			}
		});

		title = titleAt(0);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(title.dialogOpen);              // a new game over a save asks first
		final Dialog ask = title.dialog;
		GameHarness.waitFor("the question drawn", new GameHarness.Condition() {
			public boolean holds() {
				return !ask.revealing;
			}
		});
		// DOWN moves to the answer that refuses, so the title stays.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);       // no
		assertTrue(GameHarness.top() instanceof TitleCanvas);

		titleAt(1);
		GameHarness.press(GameHarness.FIRE);
		GameView loaded = inPlay();
		// A new GameView shows that loading built play afresh.
		assertNotSame(view, loaded);
		Hero back = GameState.player;
		assertEquals(x, back.baseX);
		assertEquals(y, back.baseY);
		assertEquals(1234, back.money);
		assertEquals(life, back.life);
		assertEquals(level, back.level);
		assertEquals(potions, back.getItemCount((short) 17));
		assertEquals("map1", Hero.mapName);
		assertEquals(1, GameState.map.id);
		assertEquals(7, GameState.getVariable("回复药"));
		assertTrue(MissionManager.getInstance().getTask((short) 2).pending);
		// Task 1 was never set, so its flag stays false after loading.
		assertFalse(MissionManager.getInstance().getTask((short) 1).pending);
		assertEquals(118, back.equipped[2].getId());
		assertEquals(effects, back.equipped[2].describeEffects());

		// the map's exits came back with it, and the next scene finds the hero by his name
		NewGameTest.walkThroughTheEastExit();
		GameHarness.waitFor("the second map", NewGameTest.onMap(2));
		// At most tile 3 allows a key still held at the change to carry him one tile on.
		assertTrue("placed on the entry tile: " + back.baseX, back.baseX / 16 <= 3);
	}
}
