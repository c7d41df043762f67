/*
 * Drives one shared game through the emulator harness, with the tests named so that NAME_ASCENDING
 * runs them a to h. Each test picks up the game where the previous one left it: the new game,
 * walking and the camera, the village head's talk, the east exit, the wolf fight on the second
 * map, its box, the return charm and a scripted walk. The static helpers press keys in bounded
 * loops, steer by the hero's baseX and baseY read from GameState, and are reused by the other test
 * classes. Most walking helpers stop quietly when their loop runs out, leaving the next wait or
 * assertion to fail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game into the first map, then one job after the other on the same game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

	/**
	 * Object name that findObject uses to find the wolf in the current scene.
	 */
	static final String WOLF = "\u91ce\u72fc";

	/**
	 * Item id of the box the wolf drops, used up in f_.
	 */
	static final short BOX = 165;

	/**
	 * Requires no active script as well, so a wait on this condition ends only after any script
	 * run on entering the map has finished.
	 */
	static GameHarness.Condition onMap(final int id) {
		return new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.top() instanceof GameView && GameState.screen.gameState == 2
						&& GameState.map.id == id && GameState.activeScript == null;
			}
		};
	}

	/** One step of the hero toward (x, y): across first, then along. */
	static void stepToward(int x, int y) {
		Hero hero = GameState.player;
		int dx = x - hero.baseX;
		int dy = y - hero.baseY;
		// An axis counts as reached within 12 px, and x is corrected before y; for example dx = 20
		// and dy = -5 presses RIGHT, while dx = 10 and dy = -5 only pauses 300 ms and lets the
		// target come closer.
		if (Math.abs(dx) > 12) {
			GameHarness.press(dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT);
		} else if (Math.abs(dy) > 12) {
			GameHarness.press(dy > 0 ? GameHarness.DOWN : GameHarness.UP);
		} else {
			GameHarness.pause(300);
		}
	}

	/**
	 * Presses FIRE at most 10 times, each after a 500 ms pause so the box is ready for keys, and
	 * stops as soon as no box is active.
	 */
	static void closeDialogs() {
		for (int i = 0; i < 10 && GameState.screen.dialogBox.isActive(); i++) {
			GameHarness.pause(500);
			GameHarness.press(GameHarness.FIRE);
		}
	}

	/** Walks the hero onto tile (tx, ty): across first, then along. */
	static void walkTo(int tx, int ty) {
		Hero hero = GameState.player;
		// A tile's centre is tile * 16 + 8, so tile (2, 13) is (40, 216); the walk ends within 6
		// px on both axes or after 150 presses, without failing.
		for (int i = 0; i < 150 && (Math.abs(tx * 16 + 8 - hero.baseX) > 6 || Math.abs(ty * 16 + 8 - hero.baseY) > 6); i++) {
			int dx = tx * 16 + 8 - hero.baseX;
			int dy = ty * 16 + 8 - hero.baseY;
			// Corrects x while it is more than 6 px off, then y.
			GameHarness.press(Math.abs(dx) > 6 ? (dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT)
					: (dy > 0 ? GameHarness.DOWN : GameHarness.UP));
		}
	}

	/** From the row above him, talks to the elder on map1's tile (2, 14) and answers every box until play goes on. */
	static void talkToTheElder() {
		walkTo(2, 13);
		// Facing down, toward the elder's tile, before FIRE.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		final GameView view = GameState.screen;
		GameHarness.waitFor("the elder's talk", new GameHarness.Condition() {
			public boolean holds() {
				return GameState.activeScript != null;
			}
		});
		// Each poll presses FIRE once the box has finished revealing, so waiting also answers the
		// boxes. It holds when no box is open, the view is not busy, there is no artifact
		// tutorial, and the script is gone or finished.
		GameHarness.waitFor("the boxes answered", new GameHarness.Condition() {
			public boolean holds() {
				if (view.dialogBox.isActive() && !view.dialogBox.revealing) {
					GameHarness.press(GameHarness.FIRE);
				}
				return !view.dialogBox.isActive() && !view.busy && !view.artifactTutorialActive
						&& (GameState.activeScript == null || GameState.activeScript.isFinished());
			}
		});
	}

	/**
	 * Position and move state for assertion messages.
	 */
	static String hero() {
		return "hero " + GameState.player.baseX + "," + GameState.player.baseY + " state " + GameState.player.moveState;
	}

	/** On map1: east along a row clear of the pond and the shopkeeper, then down to the exit's row and through it. */
	static void walkThroughTheEastExit() {
		Hero hero = GameState.player;
		// First leg: presses right until baseX reaches 13 * 16 = 208, at most 40 presses.
		for (int i = 0; i < 40 && hero.baseX < 13 * 16; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		// Then, while still on map 1, steers to y = 168 (row 10's centre, 10 * 16 + 8) within 6 px
		// and presses right until the map changes, at most 120 presses.
		for (int i = 0; i < 120 && GameState.map.id == 1; i++) {
			int dy = 168 - hero.baseY;
			GameHarness.press(Math.abs(dy) > 6 ? (dy > 0 ? GameHarness.DOWN : GameHarness.UP) : GameHarness.RIGHT);
		}
	}

	/** A new game from the title, in play on map1; the level-up's skill tutorial (tested on its own) taken as done. */
	static Hero newGame() {
		GameHarness.startAtTitle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the first map", onMap(1));
		GameState.setVariable("\u6280\u80fd\u6559\u5b66", 1);
		return GameState.player;
	}

	/** Walks beside the wolf, turns to it and strikes. */
	static Monster strikeTheWolf() {
		Monster wolf = wolfBeside();
		Hero hero = GameState.player;
		// Faces along the axis with the larger gap; for example dx = -18 and dy = 5 presses LEFT.
		int dx = wolf.baseX - hero.baseX;
		int dy = wolf.baseY - hero.baseY;
		GameHarness.press(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT)
				: (dy > 0 ? GameHarness.DOWN : GameHarness.UP));
		GameHarness.press(GameHarness.FIRE);
		return wolf;
	}

	static Monster wolfBeside() {
		// Within 20 px on both axes counts as beside; after 120 steps without getting there the
		// test fails with the hero's position.
		for (int i = 0; i < 120; i++) {
			Monster wolf = SceneManager.getInstance().findObject(WOLF);
			Hero hero = GameState.player;
			if (Math.abs(wolf.baseX - hero.baseX) <= 20 && Math.abs(wolf.baseY - hero.baseY) <= 20) {
				return wolf;
			}
			stepToward(wolf.baseX, wolf.baseY);
		}
		throw new AssertionError("the wolf kept away: " + hero());
	}

	@Test
	public void a_newGameAsksBeforeOverwritingASaveThenLoadsTheFirstMap() {
		TitleCanvas title = GameHarness.startAtTitle();
		// A non-empty save makes a new game ask first, and a score of 30 lets the assertion below
		// show that the new game resets it; (56, 40) is the start position.
		GameState.saveData = new byte[] { 1 };
		ProgressData.getInstance().score = 30;             // achievements' points of an earlier game
		GameHarness.press(GameHarness.FIRE);
		assertTrue(title.dialogOpen);
		GameHarness.pause(500); // the box opens before it takes keys
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the first map", onMap(1));
		assertEquals(56, GameState.player.baseX);
		assertEquals(40, GameState.player.baseY);
		assertEquals(0, ProgressData.getInstance().score);

		// the loading screen's tip: a marker breaks the line once
		final List<Integer> rows = new ArrayList<Integer>();
		// The Graphics records the y of every glyph drawn from y = 100: the two chars before '&'
		// land on 100, the two after it on 114 (a 14 px line), and '&' itself draws nothing.
		GameUtil.drawWrappedText(new Graphics() {
			public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
				rows.add(y);
			}

			public void drawChar(char c, int x, int y, int anchor) {
				rows.add(y);
			}
		}, "提示&村长".toCharArray(), 100, 220);
		assertEquals("[100, 100, 114, 114]", rows.toString());
	}

	@Test
	public void b_arrowsMoveTheHeroWallsStopHimAndTheCameraFollows() {
		Hero hero = GameState.player;
		int y = hero.baseY;
		for (int i = 0; i < 30; i++) {
			GameHarness.press(GameHarness.UP); // the first keys wait for the map name to fade
		}
		assertTrue(hero.baseY < y);
		// The top wall keeps baseY in 16..23, tile row 1.
		assertTrue("the top wall holds", hero.baseY >= 16 && hero.baseY < 24);
		int x = hero.baseX;
		for (int i = 0; i < 10; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		assertTrue(hero.baseX > x + 20);
		// Walking right leaves the camera at the top; only the 40 presses down afterwards scroll
		// it.
		assertEquals(0, GameState.screen.cameraY);
		for (int i = 0; i < 40; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		assertTrue(GameState.screen.cameraY > 0);
	}

	@Test
	public void c_fireBesideTheVillageHeadRunsHisTalk() {
		Monster head = SceneManager.getInstance().findObject("\u6751\u957f");
		// Lines up first vertically, with baseY within 3 px of the head's baseY + 14 (just below
		// him), then within 8 px horizontally, then presses UP to face him.
		for (int i = 0; i < 80 && Math.abs(GameState.player.baseY - head.baseY - 14) > 3; i++) {
			GameHarness.press(GameState.player.baseY > head.baseY + 16 ? GameHarness.UP : GameHarness.DOWN);
		}
		for (int i = 0; i < 80 && Math.abs(GameState.player.baseX - head.baseX) > 8; i++) {
			GameHarness.press(GameState.player.baseX < head.baseX ? GameHarness.RIGHT : GameHarness.LEFT);
		}
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		assertNotNull(hero() + " head " + head.baseX + "," + head.baseY, GameState.activeScript);
		assertEquals("talk_npc1", GameState.activeScript.fileName);
		assertTrue(GameState.screen.dialogBox.isActive());
		// Each FIRE waits 500 ms for the box; the first shows the second line and the second ends
		// the talk.
		GameHarness.pause(500);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the second line", GameState.screen.dialogBox.isActive());
		GameHarness.pause(500);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the talk's end", onMap(1));
	}

	@Test
	public void e_strikingTheWolfKillsItForExpLevelGoldAndItsDrop() {
		Hero hero = GameState.player;
		// Count of item 17 before the fight, compared with the drop below.
		int potions = hero.getItem((short) 17).count;
		GameState.setVariable("\u6280\u80fd\u6559\u5b66", 1); // the level-up's skill tutorial has its own test
		Monster wolf = null;
		// Strikes at most 20 times, 300 ms apart, while the wolf is still found; wolf keeps the
		// last one struck, for its life and place.
		for (int i = 0; i < 20 && SceneManager.getInstance().findObject(WOLF) != null; i++) {
			wolf = strikeTheWolf();
			GameHarness.pause(300);
		}
		assertNotNull(wolf);
		assertTrue("damage shown and taken", wolf.life < wolf.maxLife);
		GameHarness.waitFor("the wolf's end", new GameHarness.Condition() {
			public boolean holds() {
				return SceneManager.getInstance().findObject(WOLF) == null;
			}
		});
		// 160 exp leaves level 2 with 10, so level 2 took 150; then addExp(20) with expBonus 100
		// adds 40, and 10 + 40 gives 50.
		assertEquals("160 exp: one level", 2, hero.level);
		assertEquals(10, hero.exp);
		hero.expBonus = 100;                               // exp doubled: the bonus is on what is gained
		hero.addExp(20);
		hero.expBonus = 0;
		assertEquals(50, hero.exp);
		assertEquals("the drop", potions + 1, hero.getItem((short) 17).count);
		closeDialogs();
		// The gold is picked up by walking onto the spot where the wolf died, within 4 px on each
		// axis, at most 40 tries, stopping once money is non-zero.
		for (int i = 0; i < 40 && hero.money == 0; i++) {
			int dx = wolf.baseX - hero.baseX;
			int dy = wolf.baseY - hero.baseY;
			if (Math.abs(dx) > 4) {
				GameHarness.press(dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT);
			} else if (Math.abs(dy) > 4) {
				GameHarness.press(dy > 0 ? GameHarness.DOWN : GameHarness.UP);
			} else {
				GameHarness.pause(300);
			}
		}
		assertEquals(15, hero.money);
	}

	@Test
	public void d_theEastExitLeadsToTheSecondMap() {
		// Clears any box still open from the village head's talk before walking.
		closeDialogs();
		walkThroughTheEastExit();
		GameHarness.waitFor("the second map, from " + hero(), onMap(2));
		// placed on the entry tile (2, 10); a key still held at the change may move him a tile on
		assertEquals(10, GameState.player.baseY / 16);
		assertTrue(hero(), GameState.player.baseX / 16 == 2 || GameState.player.baseX / 16 == 3);
	}

	@Test
	public void f_theWolfsBoxOpensForItsArmourAndSword() {
		final Hero hero = GameState.player;
		// The wolf dropped one box in e_.
		assertEquals(1, hero.getItemCount(BOX));
		MenuTest.useItem(BOX);
		// The box's use prompt with its two choices.
		assertEquals("打开取消", MenuTest.dialogText());
		GameHarness.press(GameHarness.FIRE);             // open: the box's script goes on in play
		MenuTest.play();
		// Presses FIRE at every poll as talkToTheElder does; it holds once the script has ended
		// and item 10 is held.
		GameHarness.waitFor("the box's script", new GameHarness.Condition() {
			public boolean holds() {
				if (GameState.screen.dialogBox.isActive() && !GameState.screen.dialogBox.revealing) {
					GameHarness.press(GameHarness.FIRE);
				}
				return GameState.activeScript == null && hero.getItemCount((short) 10) == 1;
			}
		});
		// The box is used up, items 10 and 1 are added, and its script sets the variable to 1.
		assertEquals(0, hero.getItemCount(BOX));
		assertEquals(1, hero.getItemCount((short) 1));
		assertEquals(1, GameState.getVariable("开宝箱"));
	}

	@Test
	public void g_theReturnCharmTakesTheHeroBackToTheVillageAndIsKept() {
		Hero hero = MenuTest.play();
		assertEquals(2, GameState.map.id);
		// The map hands over one item 152; after use the hero stands at the village start (56, 40)
		// and still holds it.
		GameState.map.giveItem((short) 152, 1);
		MenuTest.useItem((short) 152);
		GameHarness.waitFor("the village", onMap(1));
		assertEquals(56, hero.baseX);
		assertEquals(40, hero.baseY);
		assertEquals(1, hero.getItemCount((short) 152));
		MenuTest.play();
		// One press down shows that keys reach play again in the village.
		GameHarness.press(GameHarness.DOWN);
		assertTrue("the hero walks in the village", hero.baseY > 40);
	}

	@Test
	public void h_aWalkAlongAPathTurnsOnItsWaypointsRow() {
		MenuTest.play();
		final Monster head = SceneManager.getInstance().findObject("\u6751\u957f");
		// The speed is set back to 0 in finally even if the wait fails, so later tests do not
		// start with this animation at 4.
		FrameInfo walk = (FrameInfo) head.species.anims[1];
		walk.setSpeed(4);                               // a villager who walks 4 px a frame
		int x = head.baseX, y = head.baseY;
		try {
			// Waypoints (x, y + 31) and then (x + 80, y + 63); the wait ends on turning east
			// (direction 3) or on stopping.
			head.followPath(new ScriptRunner(), new int[] { x, x + 80 }, new int[] { y + 31, y + 63 });
			GameHarness.waitFor("the turn east", new GameHarness.Condition() {
				public boolean holds() {
					return head.direction == 3 || !head.moving;
				}
			});
			// He must turn on exactly the row of the waypoint that moves east, y + 63, even though
			// 63 is not a multiple of the 4 px step.
			assertEquals(y + 63, head.baseY);
		} finally {
			walk.setSpeed(0);
		}
	}
}
