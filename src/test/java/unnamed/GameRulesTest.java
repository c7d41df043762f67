/*
 * Checks small game rules directly on objects, with no key input. It covers the draw list after a
 * clear, the spread of random draws, skills read from hand-built bytes, and a script step that
 * meets a note already unlocked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GameRulesTest {

	private static Sprite sprite(int x, int y) {
		Sprite s = new Sprite();
		s.baseX = x;
		s.baseY = y;
		return s;
	}

	/** The sprites the list draws, counted up to 10. */
	private static int drawn(EntityList list) {
		// The inner loop stops at 10, so a row whose nextInRow links loop back on themselves still
		// ends with a count of 10.
		int n = 0;
		for (DrawNode node = list.head; node != null; node = node.next) {
			for (Sprite s = node.sprite; s != null && n < 10; s = s.nextInRow) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aClearedListDrawsOnlyWhatIsPutInAgain() {
		EntityList list = new EntityList();
		Sprite a = sprite(10, 50), b = sprite(20, 50), c = sprite(30, 50);
		list.insert(a);
		list.insert(b);
		list.insert(c);
		assertEquals(3, drawn(list));
		list.clear();
		list.insert(b);
		assertEquals(1, drawn(list));
		// a is moved to x 40 before it goes back in. A count of 2 means the links left from before
		// clear add nothing.
		a.baseX = 40;
		list.insert(a);
		assertEquals(2, drawn(list));
	}

	@Test
	public void randomNumbersDrawnTogetherDiffer() {
		Set<Integer> drawn = new HashSet<Integer>();
		for (int i = 0; i < 20; i++) {
			drawn.add(GameState.randomRange(0, 1000000));
		}
		// Requires more than 15 distinct values out of 20 draws over a range of a million, so the
		// test fails if calls made close together return mostly equal numbers.
		assertTrue("distinct: " + drawn.size(), drawn.size() > 15);
	}

	/**
	 * Writes a type byte, two shorts and a percent byte, the order Skill.create reads here.
	 */
	private static DataInputStream skill(int type, int first, int second, int percent) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(type);
		out.writeShort(first);
		out.writeShort(second);
		out.writeByte(percent);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void aDrainLastsItsTimeInTicksAndACopiedPushKeepsItsDirection() throws IOException {
		// Type 4 with 500 as the first value gives a duration of 5, so one tick is 100 ms.
		Skill drain = Skill.create(skill(4, 500, 10, 100)); // 500 ms
		assertEquals(5, drain.duration);
		// Type 6 with 3 as the second value: the copy must keep pushDirection 3.
		Skill push = Skill.create(skill(6, 16, 3, 100));   // 16 px to the right, always
		assertEquals(3, push.copy().pushDirection);
	}

	@Test
	public void aNoteAlreadyUnlockedLetsItsScriptGoOn() {
		Task task = MissionManager.getInstance().getTask((short) 1);
		// Marks task 1 pending before the script runs, so the unlock step meets a note already
		// unlocked. isFinished then shows the script carried on past that step.
		task.pending = true;
		ScriptRunner runner = new ScriptRunner();
		runner.reader = new ByteReader(new byte[] { 0, 3, 25, 0, 1 }); // unlock the note of task 1
		runner.end = 1;
		runner.run();
		assertTrue(runner.isFinished());
	}
}
