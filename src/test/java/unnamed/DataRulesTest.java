package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DataRulesTest {

	@Test
	public void sortedShortMapKeepsKeysOrderedAndFindsThem() {
		SortedShortMap map = new SortedShortMap(2);
		short[] keys = { 40, 7, 199, 12, 0, 85 };
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], "v" + keys[i]);
		}
		map.put((short) 12, "again");
		assertEquals(6, map.size);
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
		out.writeUTF("杨小风 a");
		out.writeBoolean(true);
		ByteReader reader = new ByteReader(bytes.toByteArray());
		assertEquals(-2, reader.readShort());
		assertEquals(123456789, reader.readInt());
		assertEquals("杨小风 a", reader.readUtf());
		assertEquals(true, reader.readBoolean());
	}
}
