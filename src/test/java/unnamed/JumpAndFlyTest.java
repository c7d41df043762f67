package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Map1's spots west of the pond, heading east: a jump from tile (7, 7), a flight from (7, 8) to (11, 8). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JumpAndFlyTest {

	/** Holds the right key until the hero takes the given state, then waits for him to leave it. */
	private static void holdRightThrough(final int state) {
		final Hero hero = GameState.player;
		// The key is let go as soon as the state starts. The move then finishes on its own, which
		// the second wait checks.
		GameState.engine.keyPressed(GameHarness.RIGHT);
		GameHarness.waitFor("state " + state + ", " + NewGameTest.hero(), new GameHarness.Condition() {
			public boolean holds() {
				return hero.moveState == state;
			}
		});
		GameState.engine.keyReleased(GameHarness.RIGHT);
		GameHarness.waitFor("the landing, " + NewGameTest.hero(), new GameHarness.Condition() {
			public boolean holds() {
				return hero.moveState != state;
			}
		});
	}

	private static void walksOnEast() {
		int x = GameState.player.baseX;
		GameHarness.press(GameHarness.RIGHT);
		assertTrue(NewGameTest.hero(), GameState.player.baseX > x);
	}

	@Test
	public void a_theJumpSpotLeapsThePond() {
		NewGameTest.newGame();                   // the fly spot's message would open the skill tutorial, tested on its own
		// Up to row 3, down column 5 to row 7, then one step east: (6, 7) is just west of the jump
		// spot (7, 7).
		NewGameTest.walkTo(5, 3);
		NewGameTest.walkTo(5, 7);
		NewGameTest.walkTo(6, 7);
		holdRightThrough(6);
		Hero hero = GameState.player;
		// baseX >> 4 gives the tile column, with tiles of 16 pixels.
		assertEquals(NewGameTest.hero(), 11, hero.baseX >> 4);     // 64 pixels on from the spot's edge
		assertEquals(NewGameTest.hero(), 7, hero.baseY >> 4);
		walksOnEast();
	}

	@Test
	public void b_theFlySpotWantsTheFlyingArtThenFliesToItsTarget() {
		Hero hero = GameState.player;
		NewGameTest.walkTo(11, 9);
		NewGameTest.walkTo(6, 9);
		NewGameTest.walkTo(6, 8);
		Dialog box = GameState.screen.dialogBox;
		// At most six steps east until the spot's message opens, since the flying art is not yet
		// known.
		for (int i = 0; i < 6 && !box.isActive(); i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		assertEquals(new String(StringTable.getInstance().getChars((short) 183)), new String(box.textChars));
		// Without the art the hero stays on the spot's column, 7, and does not fly.
		assertEquals(NewGameTest.hero(), 7, hero.baseX >> 4);
		NewGameTest.closeDialogs();
		NewGameTest.talkToTheElder();                                // he teaches 御剑飞天
		NewGameTest.walkTo(6, 9);
		NewGameTest.walkTo(6, 8);
		// The flight is state 9, where the jump was 6.
		holdRightThrough(9);
		assertEquals(NewGameTest.hero(), 11, hero.baseX >> 4);
		assertEquals(NewGameTest.hero(), 8, hero.baseY >> 4);
		walksOnEast();
	}
}
