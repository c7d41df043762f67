/*
 * Drives the running game through key presses to check two combat powers the elder grants, plus
 * two lower-level rules. The tests run in name order and share one game, so each builds on the
 * state the one before left. Test a starts a new game, weakens the wolf, turns down the prompt to
 * buy more when qi is short, then fires the finisher and waits for the kill. Test b reuses that
 * hero and fires the ultimate until its refills run out. Tests c and d build a script and a strike
 * by hand and check what they change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The elder on map1 gives a 法宝 (key 3: the finisher) and then a 神器 (key 9: the ultimate). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinisherAndUltimateTest {

	/**
	 * Raw key codes for the number keys 3 and 9. These are the character codes of '3' and '9',
	 * which is what MIDP canvases report for those keys.
	 */
	private static final int KEY_3 = 51, KEY_9 = 57;

	/** Holds a key until the condition holds, then lets it go. */
	private static void pressUntil(int key, String what, GameHarness.Condition condition) {
		// The key is released only after the condition holds, so the game sees it held for as long
		// as the action needs to start.
		GameState.engine.keyPressed(key);
		GameHarness.waitFor(what, condition);
		GameState.engine.keyReleased(key);
	}

	private static String question() {
		// Waits for an active box whose text has stopped revealing, then returns its characters so
		// they can be compared whole.
		final Dialog box = GameState.screen.dialogBox;
		GameHarness.waitFor("a question", new GameHarness.Condition() {
			public boolean holds() {
				return box.isActive() && !box.revealing;
			}
		});
		return new String(box.textChars);
	}

	@Test
	public void a_key3FinishesAWeakenedWolfWithTheGemsStrike() {
		final Hero hero = NewGameTest.newGame();
		NewGameTest.talkToTheElder();
		assertEquals(118, hero.equipped[2].getId());
		Monster wolf = null;
		// Strikes up to 30 times and stops as soon as the scene manager reports a lingering mark.
		// wolf keeps the monster from the last strike for the checks below.
		for (int i = 0; i < 30 && !SceneManager.getInstance().hasLingering; i++) {
			wolf = NewGameTest.strikeTheWolf();
		}
		assertTrue("the key-3 mark over the wolf", wolf.aggroed && wolf.life > 0);

		// Saves the real qi and drops it to 10, below the finisher's cost of 45 checked later, so
		// key 3 brings up the prompt to buy more instead of the strike.
		int qi = hero.qi;
		hero.qi = 10;
		GameHarness.press(KEY_3);
		assertEquals("真气不足，是否购买天仙玉露补充真气？", question());
		// DOWN then FIRE picks the second option. qi staying at 10 shows nothing was bought or
		// spent.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);           // no
		assertEquals(10, hero.qi);

		// Restoring qi lets the finisher be paid for, so after the strike qi must equal the saved
		// value minus 45.
		hero.qi = qi;
		final GameView view = GameState.screen;
		pressUntil(KEY_3, "the finisher", new GameHarness.Condition() {
			public boolean holds() {
				return view.finisherActive;
			}
		});
		assertEquals("the 炽炎魔珠's cost", qi - 45, hero.qi);
		final Monster struck = wolf;
		// The strike counts as over only when the wolf is dead and the finisher flag has dropped
		// again.
		GameHarness.waitFor("the strike's end", new GameHarness.Condition() {
			public boolean holds() {
				return struck.life <= 0 && !view.finisherActive;
			}
		});
		// Closes any dialogs, then waits for play to be idle before the key checks below.
		NewGameTest.closeDialogs();
		MenuTest.settle();                              // the kill's achievement messages hold play meanwhile
		// One LEFT press must move the hero, showing that control came back after the finisher.
		int x = hero.baseX;
		GameHarness.press(GameHarness.LEFT);
		assertTrue("the hero walks again", hero.baseX != x);
		// LEFT_SOFT must open the menu, which sets busy, and RIGHT_SOFT backs out of it, leaving
		// plain play for test b.
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertTrue("the menu opens", view.busy);
		GameHarness.press(GameHarness.RIGHT_SOFT);
	}

	@Test
	public void b_key9UnleashesTheArtifactsPowerUntilItRunsOut() {
		// No new game here: this is the hero that test a left behind, which the name order runs
		// first.
		final Hero hero = GameState.player;
		NewGameTest.talkToTheElder();                 // the 神器 and its tutorial, to its end
		assertEquals(142, hero.equipped[3].getId());
		assertEquals(100, hero.power);
		final GameView view = GameState.screen;
		// Runs once per potion of item 127, plus once more. Each run spends the power, which is
		// back to 100 while potions remain and 0 after the last. With 2 potions the loop runs with
		// potions at 2, 1 and 0, expecting 100, 100 and 0.
		for (int potions = hero.getItemCount((short) 127); potions >= 0; potions--) {
			pressUntil(KEY_9, "the ultimate", new GameHarness.Condition() {
				public boolean holds() {
					return view.autoPlaying;
				}
			});
			GameHarness.waitFor("the ultimate's end", new GameHarness.Condition() {
				public boolean holds() {
					return !view.autoPlaying;
				}
			});
			assertEquals("the power refilled from a 神水 while one is left", potions > 0 ? 100 : 0, hero.power);
		}
		// With no power and no potion left, key 9 asks to buy more. FIRE accepts the offer, and
		// after sendTheCost the power is still 0 and the ultimate has not started.
		GameHarness.press(KEY_9);
		assertEquals("神力不足，是否购买神水补充神力？", question());
		GameHarness.press(GameHarness.FIRE);          // yes: the SMS offer
		ShopTest.sendTheCost();
		assertEquals("unpaid", 0, hero.power);
		assertFalse(view.autoPlaying);
	}

	@Test
	public void c_aSkillsBonusPastAByteArgumentIsGivenAndTakenBack() throws IOException {
		// Builds, field by field, the bytes ActionScript.load reads, with two instructions. apply
		// must add 25 to attackBonus and revert must take back exactly that.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The leading fields are zero or empty; only the instruction list matters to the checks.
		out.writeByte(0);
		out.writeUTF("test");
		out.writeUTF("");
		out.writeShort(0);
		out.writeByte(0);                                 // kind 0
		out.writeByte(2);                                 // two instructions:
		// Instruction 1's short and byte come first, so load must step over both to read
		// instruction 6's value of 25. Reading them at a wrong width would leave a bonus other
		// than 25.
		out.writeByte(1);                                 // 1, a short and a byte
		out.writeShort(3);
		out.writeByte(1);
		out.writeByte(6);                                 // 6, attack +25
		out.writeShort(25);
		out.writeInt(0);
		out.writeByte(-1);                                // no animation
		out.write(new byte[7]);                           // no second one, no skill
		ActionScript script = new ActionScript();
		script.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Hero hero = GameState.player;
		int bonus = hero.attackBonus;
		script.apply();
		assertEquals(bonus + 25, hero.attackBonus);
		script.revert();
		assertEquals(bonus, hero.attackBonus);
	}

	@Test
	public void d_aStrikeOnOneWithNoHurtActionHurtsAndLeavesItAsItWas() {
		// Looks the monster up by the escaped name as written.
		Monster head = SceneManager.getInstance().findObject("\u6751\u957f");
		Animation[] actions = head.species.anims;
		// Keeps only the first four animations for the strike. The finally block puts the full
		// array back even if onHit throws, so later code sees the whole set.
		head.species.anims = new Animation[] { actions[0], actions[1], actions[2], actions[3] };
		Attack strike = new Attack();
		strike.attack = 10;
		int life = head.life, state = head.moveState;
		try {
			head.onHit(strike);
		} finally {
			head.species.anims = actions;
		}
		// The strike must still cost life and leave the monster in the move state it had before.
		assertTrue(head.life < life);
		assertEquals(state, head.moveState);
	}
}
