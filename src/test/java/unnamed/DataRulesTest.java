/*
 * Unit tests for the data rules. They check that SortedShortMap keeps keys ordered, replaces
 * values and removes keys, and that ByteReader reads back what DataOutputStream writes. They also
 * check how RichText splits an '&'-marked string and what Animation.readBlock gives for an action
 * without action codes. Every input is built in memory with DataOutputStream, so no resource file
 * is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class DataRulesTest {

	@Test
	public void sortedShortMapKeepsKeysOrderedAndFindsThem() {
		SortedShortMap map = new SortedShortMap(2);
		short[] keys = { 40, 7, 199, 12, 0, 85 };
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], "v" + keys[i]);
		}
		// Putting a key that is already there replaces its value, so the size stays at six, as the
		// next line asserts.
		map.put((short) 12, "again");
		assertEquals(6, map.size);
		// Strictly ascending keys prove both the sorting and that the replaced key was not stored
		// twice.
		for (int i = 1; i < map.size; i++) {
			assertEquals(true, map.keyAt(i - 1) < map.keyAt(i));
		}
		assertEquals("v199", map.get((short) 199));
		assertEquals("again", map.get((short) 12));
		assertNull(map.get((short) 13));
		map.remove((short) 40);
		assertNull(map.get((short) 40));
		assertEquals("v85", map.get((short) 85));
	}

	@Test
	public void byteReaderReadsWhatDataOutputWrites() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(-2);
		out.writeInt(123456789);
		// CJK characters take three bytes each in this encoding, so this covers multi-byte
		// decoding.
		out.writeUTF("杨小风 a");
		out.writeBoolean(true);
		ByteReader reader = new ByteReader(bytes.toByteArray());
		assertEquals(-2, reader.readShort());
		assertEquals(123456789, reader.readInt());
		assertEquals("杨小风 a", reader.readUtf());
		assertEquals(true, reader.readBoolean());
	}

	/**
	 * The timeout turns a reader that never stops into a failure instead of a hang.
	 */
	@Test(timeout = 5000)
	public void byteReaderReadsLongStringsAndPassesOverAStrayByte() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The length prefix of 40000 is above 32767. It reads back right only when taken as
		// unsigned; as a signed short it would be -25536.
		char[] text = new char[40000];
		Arrays.fill(text, 'a');
		out.writeUTF(new String(text));
		out.writeShort(7);
		out.write(new byte[] { 0, 3, 'a', (byte) 0x80, 'b' }); // a continuation byte with no lead byte
		ByteReader reader = new ByteReader(bytes.toByteArray());
		assertEquals(new String(text), reader.readUtf());
		assertEquals(7, reader.readShort());
		assertEquals("ab", reader.readUtf());
	}

	@Test
	public void richTextKeepsEverySegmentBetweenItsMarkers() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The seven segments give fourteen values, which fit one (start, length) pair each. For
		// example, "bb" is (2, 2) and "g" is (13, 1).
		out.writeUTF("a&bb&c&d&e&f&g");
		out.writeInt(9);
		out.writeUTF("");
		RichText text = new RichText();
		text.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(14, text.segments.length);
		assertEquals(2, text.segments[2]);
		assertEquals(2, text.segments[3]);
		assertEquals(13, text.segments[12]);
		assertEquals(1, text.segments[13]);
		assertEquals(9, text.color);
	}

	@Test
	public void anActionWithoutActionCodesRaisesNone() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1); // AnimationData
		out.writeByte(0);
		out.writeByte(1); // one row
		out.writeByte(0);
		for (int direction = 0; direction < 4; direction++) {
			out.writeShort(5);
			out.writeShort(direction);
			out.writeByte(0);
		}
		out.writeByte(0); // no action codes
		Animation action = Animation.readBlock(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Looking up (0, 1) on a block with no action codes must give 0.
		assertEquals(0, action.lookup(0, 1));
	}
}
